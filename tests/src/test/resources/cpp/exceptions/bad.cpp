class E {
public:
	~E() { throw 1; }
};
void f()
{
	try { } catch (E e) { }
}
class G {
public:
	~G() { try { } catch (...) { close(); } }
	void close();
};
