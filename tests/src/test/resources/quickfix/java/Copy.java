package copy;

public class Copy {
}
