int g()
{
	int a = 1;
	return a;
}
