#include <stdio.h>
void k(int n, int m)
{
	printf("%d %d\n", n, m);
}
