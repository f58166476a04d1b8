#include <stdio.h>
int f(int x)
{
	if (x = 1)
		goto end;
end:
	return x;
}
