/*
 * Checks that NamedThreadFactory gives each thread exactly the name it was built with and runs the
 * given task on it. A null name must throw a NullPointerException carrying a fixed message.
 */
package thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedThreadFactoryTest {

    @Test
    public void threadsCarryTheNameAndRunTheTask() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread thread = new NamedThreadFactory("sync").newThread(ran::countDown);

        assertEquals("sync", thread.getName());
        thread.start();
        // await gives false after five seconds if the task never ran, so a thread that ignored its
        // Runnable fails here instead of hanging.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aNullNameIsRefusedWithItsMessage() {
        NullPointerException e = assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null));
        assertEquals("Name must not be null", e.getMessage());
    }
}
