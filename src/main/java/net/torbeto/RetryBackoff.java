/*
 * Throttles requests after failed responses: recordResponse counts failures and sets a
 * blocked-until time, and isRequestAllowed checks against it. Every instance method is
 * synchronized, so the counter and the deadline change together.
 */
package net.torbeto;

import com.google.firebase.installations.Utils;

import java.util.concurrent.TimeUnit;

class RetryBackoff {
  private static final long DEFAULT_DELAY_MILLIS = TimeUnit.HOURS.toMillis(24);
  private static final long MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(30);

  private final Utils clock = Utils.getInstance();

  private int failureCount;
  private long blockedUntilMillis;

  /**
   * Gives the delay for the failure just counted: 24 hours for any status other than 429 or 5xx,
   * otherwise an exponential wait.
   */
  private synchronized long computeDelayMillis(int statusCode) {
    if (!isRetryableStatus(statusCode)) {
      return DEFAULT_DELAY_MILLIS;
    }

    // Grows as 2 to the power of failureCount plus the clock's random delay, capped at 30 minutes;
    // after the third failure, for example, the exponential part is 2^3 = 8.
    return (long) Math.min(Math.pow(2, failureCount) + clock.getRandomDelayForSyncPrevention(),
            MAX_BACKOFF_MILLIS);
  }

  private synchronized void resetFailures() {
    failureCount = 0;
  }

  /**
   * A zero count allows requests even if an older blockedUntilMillis is still in the future.
   */
  public synchronized boolean isRequestAllowed() {
    return failureCount == 0 || clock.currentTimeInMillis() > blockedUntilMillis;
  }

  public synchronized void recordResponse(int statusCode) {
    if (isTerminalStatus(statusCode)) {
      resetFailures();
      return;
    }

    // The count rises before computeDelayMillis reads it, so the first failure already uses 2^1; a
    // status such as 400 is neither terminal nor retryable and blocks for 24 hours.
    failureCount++;
    blockedUntilMillis = clock.currentTimeInMillis()
            + computeDelayMillis(statusCode);
  }

  private static boolean isRetryableStatus(int statusCode) {
    return statusCode == 429
            || (statusCode >= 500 && statusCode < 600);
  }

  private static boolean isTerminalStatus(int statusCode) {
    return (statusCode >= 200 && statusCode < 300)
            || statusCode == 401
            || statusCode == 404;
  }
}
