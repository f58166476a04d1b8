void g()
{
	int* a;
	a = new int[2];
	delete[] a;
}
