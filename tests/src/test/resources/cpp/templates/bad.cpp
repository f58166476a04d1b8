template <class T> class V {
public:
	void put(T t);
	void put(int i);
};
