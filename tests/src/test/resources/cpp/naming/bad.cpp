class Ab {
public:
	void f();
	int Ab2;
};
