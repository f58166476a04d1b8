void g()
{
	int* a = new int[2];
	delete[] a;
}
