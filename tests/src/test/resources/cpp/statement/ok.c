void g(int x)
{
	if (x) {
		x = 2;
	}
}
int h(int x)
{
	if (x++) {
		return x;
	}
	return 0;
}
