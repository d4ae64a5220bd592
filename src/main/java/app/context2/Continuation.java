package app.context2;

/**
 * The result is a plain Object, so both sides must agree on its shape.
 */
public interface Continuation<T> {
/**
 * The context of the coroutine that corresponds to this continuation.
 */
public CoroutineContext getContext();

/**
 * Resumes the corresponding coroutine with the given [result].
 */
public void resumeWith(Object result);
}
