int n(void);
void f(void)
{
	int i;
	for (i = 0; i < n(); i++) { }
	while (i) ;
	for (;;) { break; }
}
