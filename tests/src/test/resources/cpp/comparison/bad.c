int f(double a, double b, char* s)
{
	if (a == b)
		return 1;
	return s == "x";
}
