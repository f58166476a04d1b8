const int size = 10;
