/*
 * Supplier whose getQueue returns the queue as a Source of T.
 */
package collections.queue;

import flow.Source;

public interface QueueProvider<T>
{
  Source<T> getQueue();
}
