int g(int i)
{
	return i + 1;
}
