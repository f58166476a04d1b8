#include <stdio.h>
#define SIZE 10
#define EMPTY
