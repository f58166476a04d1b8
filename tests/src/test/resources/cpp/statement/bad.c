void f(int x)
{
	goto end;
unused:
end:
	if (x)
		x = 2;
}
