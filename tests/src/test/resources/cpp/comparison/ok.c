int g(int a, int b)
{
	return a < b;
}
