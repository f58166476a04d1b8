class Shape {
public:
	int w, h;
};
