/*
 * Thread pool whose workers can be held before each task starts. pause sets a flag under the lock,
 * and beforeExecute runs on the worker thread before every task, waiting on the condition while
 * the flag is set. resume clears the flag and wakes all waiting workers. Tasks already running are
 * not stopped, and queued tasks still wait in the queue.
 */
package com.elsadex.libs.spa.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private ReentrantLock lock = new ReentrantLock();
    private Condition pauseCondition = lock.newCondition();
    private boolean paused;

    public PausableThreadPoolExecutor(int corePoolSize, int maxmiumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maxmiumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t,  Runnable r)  {
        super.beforeExecute(t, r);
        lock.lock();
        try {
            while (paused) {
                pauseCondition.await();
            }
        } catch (InterruptedException e) {
            // An interrupted wait ends the loop and restores the worker's interrupt flag, so that
            // task then runs even while the pool is paused.
            t.interrupt();
        }
        finally {
            lock.unlock();
        }
    }

    public void pause() {
        lock.lock();
        try {
            paused = true;
        } finally {
            lock.unlock();
        }
    }

    public void resume() {
        lock.lock();
        try {
            paused = false;
            pauseCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
