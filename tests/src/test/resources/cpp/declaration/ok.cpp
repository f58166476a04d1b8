int g()
{
	int a = 1;
	return a;
}
int h(int, int)
{
	return 0;
}
class Flags {
	int a : 3;
	int : 0;
	int b : 4;
	int : 2;
};
