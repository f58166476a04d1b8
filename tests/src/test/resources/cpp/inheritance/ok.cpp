class D {
public:
	virtual ~D();
};
class E : public D {
};
