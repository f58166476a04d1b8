template <class T> class W {
public:
	void put(T t);
};
