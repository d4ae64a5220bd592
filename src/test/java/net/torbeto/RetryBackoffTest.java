/*
 * Checks that RetryBackoff allows requests at first, blocks them after a recorded 403 and allows
 * them again after a recorded 404.
 */
package net.torbeto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RetryBackoffTest {

    @Test
    public void aFailureBlocksRequestsUntilASuccessClearsIt() {
        RetryBackoff backoff = new RetryBackoff();
        assertTrue(backoff.isRequestAllowed());

        backoff.recordResponse(403);
        assertFalse(backoff.isRequestAllowed());

        backoff.recordResponse(404);
        assertTrue(backoff.isRequestAllowed());
    }
}
