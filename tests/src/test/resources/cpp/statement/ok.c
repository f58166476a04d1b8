void g(int x)
{
	if (x) {
		x = 2;
	}
}
