class A { };
class B : public A { };
class C : public B { };
int f(int x)
{
	x++;
	x++;
	x++;
	x++;
	return x;
}
