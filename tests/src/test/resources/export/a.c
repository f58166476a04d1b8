#include <stdio.h>
int main() {
  int *p = 0;
  char b[10];
  scanf("%s", b);
  printf("%d\n");
  return 0;
}
