int f(int a, int b)
{
	if (a = b)
		return 1;
	if (!a)
		return 2;
	else
		return 3;
}
int h(int x, char c)
{
	if (x > 0 && c < 'z')
		return 1;
	return 0;
}
