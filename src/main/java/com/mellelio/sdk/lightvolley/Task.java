/*
 * Base Runnable for queued work: holds a cancel flag, reports a fixed NORMAL priority, and keeps
 * the owning TaskQueue set through setRequestQueue so finish can report back.
 */
package com.mellelio.sdk.lightvolley;

class Task implements Runnable {

	/** Task priority levels */
	public interface Priority {
		public static final int LOW = 0;
		public static final int NORMAL = 1;
		public static final int HIGH = 2;
		public static final int IMMEDIATE = 3;
	}

	private boolean canceled;

	TaskQueue taskQueue;

	@Override
	public void run() {
	}

	/*
	 * Marks the task as canceled.
	 */
	public void cancel() {
		this.canceled = true;
	}

	public boolean isCanceled() {
		return this.canceled;
	}

	public int getPriority() {
		return Priority.NORMAL;
	}

	public void finish() {
		// Does nothing if no queue was attached.
		if (taskQueue != null)
			taskQueue.finish(this);
	}
	
	public void setRequestQueue(TaskQueue _taskQueue){
		taskQueue = _taskQueue;
	}
}
