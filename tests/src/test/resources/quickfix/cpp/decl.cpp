int a, b;

int main() {
	return a + b;
}
