#include <stdio.h>
#include <stdlib.h>
void g(int* p)
{
	scanf("%d", p);
	free(p);
}
