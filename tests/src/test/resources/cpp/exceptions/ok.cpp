class F {
public:
	~F() { }
};
void g()
{
	try { } catch (F& e) { }
}
