/*
 * Drives ThreadContextKt with contexts built by kotlinx asContextElement. updateThreadContext
 * installs each element's value into its ThreadLocal and returns a state object, and passing that
 * same state to restoreThreadContext must put back the values that were there before.
 */
package app.context;

import static org.junit.Assert.assertEquals;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.ThreadContextElementKt;

import org.junit.Test;

public class ThreadContextTest {

    /**
     * Two separate ThreadLocals let the multi-element test show that each gets back its own old
     * value rather than a shared one.
     */
    private final ThreadLocal<String> user = new ThreadLocal<>();
    private final ThreadLocal<String> locale = new ThreadLocal<>();

    @Test
    public void oneElementIsSetAndRestored() {
        user.set("old");
        CoroutineContext context = ThreadContextElementKt.asContextElement(user, "new");

        Object state = ThreadContextKt.updateThreadContext(context, null);
        assertEquals("new", user.get());
        ThreadContextKt.restoreThreadContext(context, state);
        assertEquals("old", user.get());
    }

    @Test
    public void severalElementsAreSetAndEachGetsItsOwnValueBack() {
        user.set("u0");
        locale.set("l0");
        CoroutineContext context = ThreadContextElementKt.asContextElement(user, "u1")
                .plus(ThreadContextElementKt.asContextElement(locale, "l1"));

        // countOrElement reports 2 here, one for each ThreadLocal element in the combined context.
        assertEquals(2, ThreadContextKt.countOrElement(context));
        Object state = ThreadContextKt.updateThreadContext(context, null);
        assertEquals("u1", user.get());
        assertEquals("l1", locale.get());
        ThreadContextKt.restoreThreadContext(context, state);
        assertEquals("u0", user.get());
        assertEquals("l0", locale.get());
    }

    @Test
    public void aContextWithoutElementsChangesNothing() {
        user.set("u0");
        // An empty context has no element to update, yet the returned state must still be accepted
        // by restore and leave the value as it was.
        Object state = ThreadContextKt.updateThreadContext(EmptyCoroutineContext.INSTANCE, null);
        ThreadContextKt.restoreThreadContext(EmptyCoroutineContext.INSTANCE, state);
        assertEquals("u0", user.get());
    }
}
