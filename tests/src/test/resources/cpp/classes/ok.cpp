class Point {
public:
	Point();
	Point(const Point& p);
	~Point();
	Point& operator=(const Point& p);
	int x() const;
private:
	int px;
};
