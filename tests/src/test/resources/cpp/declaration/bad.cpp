int f()
{
	int a, b;
	int* p;
	a = 1;
	return a;
}
