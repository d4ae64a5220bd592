package stream;

/**
 * Something whose work can be called off.
 */
public interface Cancellable {
}
