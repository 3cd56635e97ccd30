/*
 * Worker thread that repeatedly takes tasks from a shared blocking queue, finishing canceled ones
 * without running them, and otherwise running and then finishing each. quit() sets a flag and
 * interrupts the thread, so a blocked take() wakes and the loop returns; the flag is also checked
 * after each take, before a task runs.
 */
package com.mellelio.sdk.lightvolley;

import android.util.Log;

import com.mellelio.sdk.utils.Constants;

import java.util.concurrent.BlockingQueue;

public class TaskDispatcher extends Thread {

    private final BlockingQueue<TaskQueue.ComparableTask> selfBlockingQueue;
    private boolean quit;

    public TaskDispatcher(BlockingQueue<TaskQueue.ComparableTask> queue) {
        selfBlockingQueue = queue;
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * Repeated calls return early, so this method interrupts the thread at most once.
     */
    public void quit() {
        if (quit) {
            return;
        }

        quit = true;

        interrupt();
    }

    private boolean isQuited() {
        return quit;
    }

    @Override
    public void run() {
        TaskQueue.ComparableTask task = null;
        while (true) {
            try {
                task = selfBlockingQueue.take();
                if (task == null) {
                    continue;
                }

                if (task.isCanceled()) {
                    task.finish();
                    continue;
                }

                // Checked after the take and after the cancel check, so a live task taken once
                // quit is set is neither run nor finished.
                if (isQuited()) {
                    if (Constants.isLocalLogEnabled()) {
                        Log.d("Yees", "quit cmd received before next task");
                    }
                    return;
                }

                if (Constants.isLocalLogEnabled()) {
                    Log.d("Yees", String.format("task dispatcher %s run task %s",
                            this, task.task()));
                }

                task.run();
                task.finish();

            } catch (InterruptedException e) {
                // An interrupt without quit set just loops back to take().
                if (isQuited()) {
                    if (Constants.isLocalLogEnabled()) {
                        Log.d("Yees", "quit cmd received before task available");
                    }
                    return;
                }
            }
        }

    }
}
