package app.context2;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Context for the coroutine. It is an indexed set of [Element] instances.
 * An indexed set is a mix between a set and map.
 * Every element in this set has a unique [Key].
 */
public interface CoroutineContext {
/**
 * Returns the element with the given [key] from this context or `null`.
 */
public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

/**
 * Accumulates entries of this context starting with [initial] value and applying [operation]
 * to current accumulator value and each element of this context.
 */
public <R> R fold(R initial, Function2<? super R,? super CoroutineContext.Element,? extends R> operation);

/**
 * Returns a context containing elements from this context, but without an element with
 * the specified [key].
 */
public CoroutineContext minusKey(CoroutineContext.Key<?> key);

/**
 * Key for the elements of [CoroutineContext]. [E] is a type of element with this key.
 */
public static interface Key<E extends CoroutineContext.Element> {
}

/**
 * An element of the [CoroutineContext]. An element of the coroutine context is a context by itself.
 */
public static interface Element extends CoroutineContext {
    /**
     * A key of this coroutine context element.
     */
    public CoroutineContext.Key<?> getKey();

    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

    public static final class ElementDefaults {
        /**
         * Folding one element calls operation once, with initial and the element.
         */
        public static <R> R fold(CoroutineContext.Element element, R initial,
                                                         Function2<? super R,? super CoroutineContext.Element,? extends R> operation) {
            Intrinsics.checkNotNullParameter(operation, "operation");
            return operation.invoke(initial, element);
        }

        public static <E extends CoroutineContext.Element> E get(CoroutineContext.Element element,
                                                                  CoroutineContext.Key<E> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // Uses equals rather than identity to match the key.
            return !Intrinsics.areEqual(element.getKey(), key) ? null : (E) element;
        }

        public static  CoroutineContext minusKey(CoroutineContext.Element element,
                                                                                  CoroutineContext.Key<?> key) {
            Intrinsics.checkNotNullParameter(key, "key");
            // Removing the element's own key yields the empty singleton, which Plus compares by
            // identity.
            return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
        }

        public static CoroutineContext plus(CoroutineContext.Element element,
                                            CoroutineContext context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return CoroutineContext.Plus.plus(element, context);
        }
    }
}

/**
 * Folds the elements of context onto base one by one, so on a key clash the element from context
 * wins.
 */
public final static class Plus {
    public static CoroutineContext plus(final CoroutineContext base,
                                        CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Adding the empty context returns base itself without folding.
        return context == EmptyCoroutineContext.INSTANCE ? base :
                context.fold(base, CoroutineContext.Plus.CombineFunction.INSTANCE);
    }

    /**
     * Stateless, so one shared INSTANCE serves every plus call.
     */
    static final class CombineFunction extends Lambda<CoroutineContext> implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
        public static final CoroutineContext.Plus.CombineFunction INSTANCE;

        CombineFunction() {
            super(2);
        }

        // Adds the element to the accumulated context, keeping the interceptor element last.
        @Override
        public final CoroutineContext invoke(CoroutineContext acc,
                                             CoroutineContext.Element element) {
            Intrinsics.checkNotNullParameter(acc, "acc");
            Intrinsics.checkNotNullParameter(element, "element");
            // Dropping the incoming key first makes the new element replace any older one with the
            // same key.
            CoroutineContext left = acc.minusKey(element.getKey());
            CoroutineContext result;
            // If nothing else remains, the element alone is the result.
            if (left == EmptyCoroutineContext.INSTANCE) {
                result = element;
            } else {
                ContextElement.Key interceptorKey = ContextElement.Key;
                ContextElement interceptor = left.get(interceptorKey);
                if (interceptor == null) {
                    result = new CombinedContext(left, element);
                } else {
                    left = left.minusKey(interceptorKey);
                    result = left == EmptyCoroutineContext.INSTANCE ?
                            new CombinedContext(element, interceptor) :
                            new CombinedContext(new CombinedContext(left, element), interceptor);
                }
            }

            return result;
        }

        static {
            INSTANCE = new CombineFunction();
        }
    }
}
}
