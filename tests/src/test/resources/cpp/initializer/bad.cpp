void free(void *);
class T { public: int v; };
T &make()
{
	T *t = new T;
	return *t;
}
void f(int a, int b)
{
	int *one = new int[2];
	delete one;
	int *two = new int;
	free(two);
	double q = a / b;
	int *p = &a;
	int &r = *p;
	if (a) {
		int *n = new int(3);
	}
}
