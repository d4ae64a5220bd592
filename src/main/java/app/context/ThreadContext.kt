/*
 * Carries ThreadContextElement values onto the current thread and back for a coroutine context.
 * updateThreadContext takes a count from countOrElement, or computes one, installs each element's
 * value and returns the saved state. restoreThreadContext must later get that returned state to
 * undo the installs.
 */
package app.context

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Saved state comes in three shapes: the NULL sentinel with nothing to undo, a ThreadState holding
 * several old values, or a single element's old value, whose element is found again by folding.
 */
public fun CoroutineContext.restoreThreadContext(oldState: Any?) {
  if (oldState === NULL) return // fast path: no thread context element was updated
  if (oldState is ThreadState) {
    oldState.reset()
    // Old values are read back in fold order, the same order updateState stored them.
    fold(oldState, restoreState)
  } else {
    val element = fold(null, findElement) as ThreadContextElement<Any?>
    element.restoreThreadContext(this, oldState)
  }
}

// Either the number of thread context elements or the single element itself
public fun CoroutineContext.countOrElement(): Any = fold(0, countAccumulator)


public fun CoroutineContext.updateThreadContext(threadStateOrCount: Any?): Any? {

  val threadStateOrZero = threadStateOrCount ?: countOrElement()

  return when {
    threadStateOrZero === 0 -> NULL
    threadStateOrZero is Int -> {
      val ts = ThreadState(this, threadStateOrZero)
      fold(ts, updateState)
    }
    else -> {
      val te = threadStateOrZero as ThreadContextElement<Any?>
      te.updateThreadContext(this)
    }
  }

}

private val NULL = Symbol("ZERO")
/**
 * Worked fold: start at 0, the first element replaces 0, a second sees a non-Int and gives 1+1=2,
 * a third gives 3.
 */
private val countAccumulator = { o: Any, ele: CoroutineContext.Element ->
  when (ele) {
    is ThreadContextElement<*> -> {
      // a zero count becomes the first element, a count is incremented
      (o as? Int ?: 1)
        .let { if (it == 0) ele else it + 1 }
    }
    else -> o
  }
}

private val findElement = { ele0: ThreadContextElement<*>?, ele1: CoroutineContext.Element ->
  if (ele0 == null) ele1 as? ThreadContextElement<*> else ele0
}



private val restoreState = { t: ThreadState, ele: CoroutineContext.Element ->
  if (ele is ThreadContextElement<*>) {
    val te = ele as ThreadContextElement<Any?>
    val oldValue = t.value()
    te.restoreThreadContext(t.context(), oldValue)
  }
  t
}

private val updateState = { t: ThreadState, ele: CoroutineContext.Element ->
  if (ele is ThreadContextElement<*>) {
    val te = ele as ThreadContextElement<Any?>
    val oldValue =
      te.updateThreadContext(t.context())
    t.setValue(oldValue)
  }
  t
}
