/*
 * Queue extended with priorityOf, returning an int priority for index i.
 */
package collections.queue;

public interface IndexedQueue<T>
        extends Queue<T>
{
    int priorityOf(int i);
}
