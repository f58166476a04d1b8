static int unused(void) { return 1; }
int f(int a, int b)
{
	return a;
}
int g(int a)
{
	if (a)
		return 1;
}
