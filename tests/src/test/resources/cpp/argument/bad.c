#include <stdio.h>
void g(int a, int b) { }
void h(int n)
{
	printf("%d %d\n", n);
	printf("%d\n", n, n);
	g(n, n);
}
