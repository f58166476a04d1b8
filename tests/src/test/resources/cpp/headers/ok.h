extern int g;
