package flow;

/**
 * Something items are taken from.
 */
public interface Source<T> {
}
