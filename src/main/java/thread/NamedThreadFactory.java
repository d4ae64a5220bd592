package thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Thread factory that gives names to the threads it creates.
 */
public class NamedThreadFactory implements ThreadFactory {
/**
 * Every thread from this factory gets exactly this name, so several live threads can share it.
 */
private final String        threadName;
private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

/**
 * Creates a factory that gives every new thread the given name.
 *
 * @param name name of the thread
 */
public NamedThreadFactory(String name) {
    this(name, 0);
}

private NamedThreadFactory(String name, int priority) {
    super();

    this.threadName = Preconditions.checkNotNull(name, "Name must not be null");
}

@Override
public Thread newThread(Runnable runnable) {
    // Priority 0 is passed, so each task runs at Android's default thread priority.
    PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, 0);
    Thread           thread           = defaultFactory.newThread(priorityRunnable);
    thread.setName(threadName);
    return thread;
}
}
