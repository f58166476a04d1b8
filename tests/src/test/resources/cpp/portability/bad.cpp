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
#define FOO
#ifdef FOO
#ifdef FOO
#include "a.h"
#endif
#include "b.h"
#endif
#ifdef BAR
#ifdef FOO
#endif
#include "c.h"
#endif
