package app.context

import kotlin.coroutines.CoroutineContext

/**
 * The old values of a context's thread context elements, stored in fold order by setValue and
 * read back in the same order by value() after reset().
 */
internal class ThreadState(private val context: CoroutineContext, n: Int) {
  private val values = arrayOfNulls<Any>(n)
  private var index = 0

  fun context(): CoroutineContext = context

  fun setValue(value: Any?) {
    values[index++] = value
  }

  fun value(): Any? = values[index++]

  fun reset() {
    index = 0
  }
}
