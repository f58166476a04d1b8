#include <stdlib.h>
int h()
{
	int* p = (int*) malloc(4);
	if (p == NULL)
		return 0;
	free(p);
	return 1;
}
