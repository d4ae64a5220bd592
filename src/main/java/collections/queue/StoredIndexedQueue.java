/*
 * Indexed queue that is also Releasable, combining both contracts without new members.
 */
package collections.queue;

import common.Releasable;

public interface StoredIndexedQueue<T> extends IndexedQueue<T>, Releasable
{
}
