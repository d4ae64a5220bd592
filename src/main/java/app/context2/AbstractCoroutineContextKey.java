package app.context2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for the [CoroutineContext.Key] implementation.
 * [safeCast] is used to downcast an element to type [E].
 * [isKeyOf] is `true` if the given key is identical to
 * this key or to the topmost base key.
 */
public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element,E extends B> implements CoroutineContext.Key<E> {
private final Function1<CoroutineContext.Element,E> safeCast;
private final CoroutineContext.Key<?> topmostKey;

public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey,
                                   Function1<? super CoroutineContext.Element,? extends E> safeCast) {
    Intrinsics.checkNotNullParameter(baseKey, "baseKey");
    Intrinsics.checkNotNullParameter(safeCast, "safeCast");
    this.safeCast = (Function1<CoroutineContext.Element,E>)safeCast;
    // Chains collapse to their root: if C's base is B and B's base is A, C's topmostKey is A.
    this.topmostKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
}

public final boolean isKeyOf(CoroutineContext.Key<?> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    // Identity comparison; only this key itself and the shared root key match.
    return key == this || topmostKey == key;
}

public final E tryCast(CoroutineContext.Element element) {
    Intrinsics.checkNotNullParameter(element, "element");
    // Returns whatever safeCast returns for elements of another type.
    return safeCast.invoke(element);
}
}
