#include <stdlib.h>
int f(double d, const char* s)
{
	char* p = (char*) s;
	int i = (int) d;
	return abs(d) + i + p[0];
}
int h()
{
	int (*fp)(void) = 0;
	return (int) fp;
}
