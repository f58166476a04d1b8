class A {
public:
	virtual void f(int x = 1);
	~A();
};
class B {
};
class C : public A, public B {
public:
	void f(int x = 2);
};
