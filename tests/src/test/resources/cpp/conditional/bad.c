int f(int a, int b)
{
	if (a = b)
		return 1;
	if (!a)
		return 2;
	else
		return 3;
}
