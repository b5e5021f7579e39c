/*
 * Shares one eagerly created cached thread pool for running Task objects, and getInstance always
 * returns it. A task the pool rejects, for example after shutdown, is dropped silently. shutdown
 * interrupts running tasks and leaves the pool unable to accept new ones.
 */
package com.opera.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

public final class TaskExecutor {
    private static TaskExecutor instance = new TaskExecutor();
    private ExecutorService executor;
    private LinkedBlockingQueue taskQueue;

    private TaskExecutor() {
        this.taskQueue = new LinkedBlockingQueue();
        this.executor = Executors.newCachedThreadPool();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public final void execute(Task task) {
        try {
            this.executor.execute(task);
        } catch (RejectedExecutionException e) {
        }
    }

    public final void shutdown() {
        this.executor.shutdownNow();
    }
}
