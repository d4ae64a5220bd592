/*
 * Minimal queue contract: offer items, peek, test emptiness and clear.
 */
package collections.queue;

public interface Queue<T>
{
    void clear();

    T peek();

    boolean isEmpty();

    boolean offer(T item);
}
