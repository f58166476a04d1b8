int g(int a, int b)
{
	return a < b;
}
int h(int a, int b, int c)
{
	if (a && b == c)
		return 1;
	return 0;
}
