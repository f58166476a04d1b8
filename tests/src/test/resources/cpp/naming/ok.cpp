class Account {
public:
	void deposit();
};
