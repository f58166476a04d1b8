#include <stdlib.h>
void f()
{
	int* p = (int*) malloc(4);
	*p = 1;
	int* a;
	a = new int[2];
	delete a;
}
