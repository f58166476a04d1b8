int g(int x)
{
	switch (x) {
	case 1:
		return 2;
	default:
		return 0;
	}
}
