int g(int k)
{
	int i, s = 0;
	for (i = 0; i < k; i++) {
		s += i;
	}
	return s;
}
