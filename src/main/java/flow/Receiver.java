package flow;

/**
 * Something items are handed to.
 */
public interface Receiver<T> {
}
