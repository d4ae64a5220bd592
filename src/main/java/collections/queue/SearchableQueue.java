/*
 * Receiver of items that can also report whether it contains one.
 */
package collections.queue;

import flow.Receiver;

public interface SearchableQueue<T>
        extends Receiver<T> {
    boolean contains(T item);
}
