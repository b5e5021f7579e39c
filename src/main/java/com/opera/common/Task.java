package com.opera.common;

/**
 * A unit of work that TaskExecutor runs on its pool, or that a Handler posts.
 */
public abstract class Task implements Runnable {
}
