int g()
{
	int a = 1;
	return a;
}
int h(int, int)
{
	return 0;
}
