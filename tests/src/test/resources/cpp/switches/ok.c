int g(int x)
{
	switch (x) {
	case 1:
		return 2;
	case 2:
	case 3:
		return 3;
	default:
		return 0;
	}
}
