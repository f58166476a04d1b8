#include "../x/y.h"
class A {
	mutable int m;
};
int f(int x)
{
	;
	if (x)
		return 1;
	return 0;
}
