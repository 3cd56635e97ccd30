/*
 * Runs submitted tasks on a pool of four dispatcher threads that share one priority queue, and
 * tracks every added task in a set so it can be canceled by identity or by filter. add() enqueues
 * the task, records it, hands the task this queue and starts the dispatchers on first use;
 * finish() removes a task from the set. start() always stops existing dispatchers first, and
 * stop() ends them through quit() without clearing the tasks still queued.
 */
package com.mellelio.sdk.lightvolley;

import android.util.Log;

import com.mellelio.sdk.utils.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public final class TaskQueue {

    private static final int DEFAULT_DISPACHER_COUNT = 4;
    private final Set<Task> mCurrentTaskSet = new HashSet<Task>();
    /**
     * Ordered by ComparableTask.compareTo, so the highest priority value is taken first.
     */
    private final BlockingQueue<ComparableTask> blockingQueue = new PriorityBlockingQueue<ComparableTask>();
    private final List<TaskDispatcher> dispatchers = new ArrayList<TaskDispatcher>();

    TaskQueue() {
    }

    public synchronized void start() {
        stop();
        dispatchers.clear();
        // getDispatcherCount() is re-read each iteration and returns 4, so four threads are
        // created and started.
        for(int i = 0; i < getDispatcherCount(); i ++) {
            dispatchers.add(new TaskDispatcher(blockingQueue));
            dispatchers.get(dispatchers.size() - 1).start();
        }
    }

    public synchronized void stop() {
        for(TaskDispatcher dispatcher : dispatchers) {
            if (dispatcher == null) {
                continue;
            }
            dispatcher.quit();
        }
        dispatchers.clear();
    }

    /**
     * Not synchronized itself; add() calls it inside synchronized(this), the same lock start() and
     * stop() hold.
     */
    public boolean isRunning() {
        return !dispatchers.isEmpty();
    }

    public void add(Task task) {
        if (task == null) {
            return;
        }

        // Each add wraps the task in a new ComparableTask, so adding the same task twice queues it
        // twice while the set holds it once.
        blockingQueue.add(new ComparableTask(task));

        if (Constants.isLocalLogEnabled()) {
            Log.d("Yees", "TaskQueue add a new task");
        }
        synchronized (mCurrentTaskSet) {
            mCurrentTaskSet.add(task);
        }

        task.setRequestQueue(this);

        // Checking and starting under the queue's lock keeps concurrent adds from each starting a
        // pool of dispatchers.
        synchronized (this) {
            if (!isRunning()) {
                start();
            }
        }
    }

    /**
     * Matches by reference, not equals(), so only that exact instance is canceled.
     */
    public void cancel(final Task task) {
        cancelAll(new TaskFilter() {
            @Override
            public boolean apply(Task request) {
                if (request == task) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Calls cancel() on each matching tracked task while holding the set's lock; the entries stay
     * in the priority queue.
     */
    public void cancelAll(TaskFilter filter) {
        synchronized (mCurrentTaskSet) {
            for (Task request : mCurrentTaskSet) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void finish(Task task) {
        // remove this task from the set of current tasks
        synchronized (mCurrentTaskSet) {
            mCurrentTaskSet.remove(task);
        }
    }

    public interface TaskFilter {
        public boolean apply(Task request);
    }

    public int size() {
        return blockingQueue == null ? 0 : blockingQueue.size();
    }

    private int getDispatcherCount() {
        return DEFAULT_DISPACHER_COUNT;
    }

    /**
     * Queue entry wrapping one task; a null task reports itself canceled, and run, cancel and
     * finish then do nothing.
     */
    static class ComparableTask implements Comparable<ComparableTask> {

        private Task self;

        ComparableTask(Task task) {
            self = task;
        }

        public Task task() {
            return self;
        }

        @Override
        public int compareTo(ComparableTask another) {
            // Example: priorities 5 and 1 give -4, so priority 5 runs first. A null on either side
            // compares as equal.
            return (another != null && self != null) ? another.task().getPriority() - self.getPriority() : 0;
        }

        public void run() {
            if (self == null) {
                return;
            }

            self.run();
        }

        public void cancel() {
            if (self == null) {
                return;
            }

            self.cancel();
        }

        public boolean isCanceled() {
            if (self == null) {
                return true;
            }

            return self.isCanceled();
        }

        public void finish() {
            if (self == null) {
                return;
            }

            self.finish();
        }
    }
}
