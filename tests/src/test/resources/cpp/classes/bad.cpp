class main {
public:
	int v;
	friend void f(main& m);
};
