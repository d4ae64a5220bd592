/*
 * Queue that only redeclares peek, adding nothing to the base contract.
 */
package collections.queue;

public interface ReadableQueue<T> extends Queue<T>
{
  @Override
  public T peek();
}
