/*
 * Makes a context element that holds one key act as a one-element context by delegating to
 * ElementDefaults. get returns this element only when the requested key equals its own, and
 * minusKey of its own key yields EmptyCoroutineContext, otherwise this. fold applies the operation
 * once with this element, and plus merges through CoroutineContext.Plus.
 */
package app.context2;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for the [CoroutineContext.Element] implementation.
 */
public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
/**
 * Key for this element.
 */
private final CoroutineContext.Key<?> key;

public AbstractCoroutineContextElement(CoroutineContext.Key<?> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    this.key = key;
}

@Override
public <R> R fold(R initial, Function2<? super R,? super CoroutineContext.Element,? extends R> operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    return CoroutineContext.Element.ElementDefaults.fold(this, initial, operation);
}

@Override
public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return CoroutineContext.Element.ElementDefaults.get(this, key);
}

@Override
public CoroutineContext.Key<?> getKey() {
    return key;
}

@Override
public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return CoroutineContext.Element.ElementDefaults.minusKey(this, key);
}

/**
 * Not an interface override; adding EmptyCoroutineContext returns this element unchanged.
 */
public CoroutineContext plus(CoroutineContext context) {
    Intrinsics.checkNotNullParameter(context, "context");
    return CoroutineContext.Element.ElementDefaults.plus(this, context);
}
}
