/*
 * Exercises the package's own CoroutineContext types, where elements are told apart by key
 * identity. plus keeps one element per key, minusKey drops one, and fold visits elements in order,
 * so names turns that order into a string. An element under ContextElement.Key is kept last as
 * others are added.
 */
package app.context2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CoroutineContextTest {

    /**
     * Each anonymous subclass is a distinct instance, so A and B are different keys even though
     * both carry Named.
     */
    private static final CoroutineContext.Key<Named> A = new CoroutineContext.Key<Named>() { };
    private static final CoroutineContext.Key<Named> B = new CoroutineContext.Key<Named>() { };

    private static class Named extends AbstractCoroutineContextElement {
        private final String name;

        Named(CoroutineContext.Key<?> key, String name) {
            super(key);
            this.name = name;
        }

        /**
         * Returns the name alone, which is what fold concatenates in names.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    private static final class Interceptor extends Named implements ContextElement {
        Interceptor() {
            super(ContextElement.Key, "i");
        }
    }

    private static String names(CoroutineContext context) {
        return context.fold("", (acc, element) -> acc + element);
    }

    @Test
    public void plusGetAndMinusKeyKeepOneElementPerKey() {
        Named a = new Named(A, "a");
        Named b = new Named(B, "b");
        Named a2 = new Named(A, "a2");
        CoroutineContext ab = a.plus(b);

        assertSame(a, ab.get(A));
        assertSame(b, ab.get(B));
        assertEquals(ab, a.plus(ab));
        // Adding a2 under A, which ab already holds, removes a and appends a2 after b, hence the
        // order "ba2".
        CoroutineContext replaced = CoroutineContext.Plus.plus(ab, a2);
        assertSame(a2, replaced.get(A));
        assertEquals("ba2", names(replaced));

        assertSame(b, ab.minusKey(A));
        // A fresh key matches nothing, so minusKey hands back the same instance unchanged.
        assertSame(ab, ab.minusKey(new CoroutineContext.Key<Named>() { }));
        assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(A));
        assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));
        assertSame(a, CoroutineContext.Plus.plus(EmptyCoroutineContext.INSTANCE, a));
        assertNull(EmptyCoroutineContext.INSTANCE.get(A));
        assertEquals("x", EmptyCoroutineContext.INSTANCE.fold("x", (acc, element) -> acc + element));
    }

    @Test
    public void combinedContextsAreEqualRegardlessOfOrder() {
        Named a = new Named(A, "a");
        Named b = new Named(B, "b");

        assertEquals(a.plus(b), b.plus(a));
        assertEquals(a.plus(b).hashCode(), b.plus(a).hashCode());
        assertEquals("[a, b]", a.plus(b).toString());
        // Equality goes by the element instances: a second Named with the same key and name makes
        // the two sums unequal.
        assertNotEquals(a.plus(b), new Named(A, "a").plus(b));
    }

    @Test
    public void theInterceptorElementStaysLast() {
        Named a = new Named(A, "a");
        Named b = new Named(B, "b");
        Interceptor interceptor = new Interceptor();

        // Built as interceptor, then a, then b; fold still yields "abi" because the interceptor
        // moves behind each later addition.
        CoroutineContext context = CoroutineContext.Plus.plus(interceptor.plus(a), b);

        assertEquals("abi", names(context));
        assertSame(interceptor, context.get(ContextElement.Key));
    }
}
