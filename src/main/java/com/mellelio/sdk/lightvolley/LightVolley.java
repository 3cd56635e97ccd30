package com.mellelio.sdk.lightvolley;

public class LightVolley {
    /**
     * Creates a default instance of the worker pool and calls {@link TaskQueue#start()} on it.
     *
     * @return A started {@link TaskQueue} instance.
     */
    public static TaskQueue newTaskQueue() {
        // The returned queue is already running, so callers only add tasks and later stop it.
        TaskQueue queue = new TaskQueue();
        queue.start();
        return queue;
    }
}
