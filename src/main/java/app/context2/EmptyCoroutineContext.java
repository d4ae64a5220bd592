package app.context2;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * An empty coroutine context.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
/**
 * The only instance; Plus and ElementDefaults.minusKey rely on comparing against it by identity.
 */
public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

private EmptyCoroutineContext() {
}

@Override
public <R> R fold(R initial, Function2<? super R,? super CoroutineContext.Element,? extends R> operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    // There are no elements, so operation is never called.
    return initial;
}

@Override
public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return null;
}

@Override
public int hashCode() {
    // equals is not overridden, so equality is by identity.
    return 0;
}

@Override
public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return this;
}

@Override
public String toString() {
    return "EmptyCoroutineContext";
}

// Deserializing yields the one instance, so the identity checks still hold.
private Object readResolve() {
    return INSTANCE;
}
}
