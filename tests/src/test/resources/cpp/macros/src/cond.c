#include "config.h"
int f(int a)
{
#ifdef FOO
	goto foo;
foo:
#endif
#ifdef FROM_HEADER
	goto header;
header:
#endif
	return a;
}
