package thread;

import android.os.Process;

/**
 * Sets the priority of the current thread before running the wrapped {@link Runnable}.
 */
final class PriorityRunnable implements Runnable {
private final Runnable task;
private final int      priority;

public PriorityRunnable(Runnable task, int priority) {
    this.task = task;
    this.priority = priority;
}

@Override
public final void run() {
    // The priority applies to the thread that calls run, and is set before the task starts.
    Process.setThreadPriority(priority);
    task.run();
}
}
