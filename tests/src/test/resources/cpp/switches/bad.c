int f(int x)
{
	switch (x) {
	case 1:
		x = 2;
	case 2:
		return 1;
	}
	return x;
}
