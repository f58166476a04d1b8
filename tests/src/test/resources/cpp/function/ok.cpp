int h(int* q)
{
	int* p;
	p = q;
	return *p;
}
