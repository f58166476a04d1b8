int f(void)
{
	int a = 1, b = 2;
	a = (a, b);
	return a ? a : b;
}
