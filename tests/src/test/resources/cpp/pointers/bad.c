#include <stdio.h>
#include <stdlib.h>
void f(int n)
{
	scanf("%d", n);
	free(n);
}
