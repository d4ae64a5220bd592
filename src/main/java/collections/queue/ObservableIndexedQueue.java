/*
 * Indexed queue that is also Cancellable, adding no members of its own.
 */
package collections.queue;

import stream.Cancellable;

public interface ObservableIndexedQueue<T>
        extends IndexedQueue<T>, Cancellable
{
}
