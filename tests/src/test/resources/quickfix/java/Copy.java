package copy;

/**
 * Kept package-private because only Copy may be the public type in this file.
 */
enum Kind {
	A // the only kind
}

public class Copy {
}
