/*
 * Tests the task queue's dispatching on plain JUnit threads. occupyDispatchers parks all four
 * dispatchers on latches so that later tasks stay queued. A test can then check the queue's size,
 * cancel a waiting task, or free one dispatcher to see the order in which waiting tasks are taken.
 * tearDown releases every latch before stopping the queue so that no dispatcher stays blocked.
 */
package com.mellelio.sdk.lightvolley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class TaskQueueTest {
	/**
	 * Each test instance gets a new queue, so no test sees another test's tasks.
	 */
	private final TaskQueue queue = LightVolley.newTaskQueue();
	private final List<CountDownLatch> blockers = new ArrayList<CountDownLatch>();

	@After
	public void tearDown() {
		for (CountDownLatch blocker : blockers)
			blocker.countDown();
		queue.stop();
	}

	private static Task task(final int priority, final Runnable body) {
		return new Task() {
			@Override
			public int getPriority() {
				return priority;
			}

			@Override
			public void run() {
				body.run();
			}
		};
	}

	/** Occupies all four dispatchers until each blocker is counted down. */
	private void occupyDispatchers() throws InterruptedException {
		final CountDownLatch started = new CountDownLatch(4);
		for (int i = 0; i < 4; i++) {
			final CountDownLatch blocker = new CountDownLatch(1);
			blockers.add(blocker);
			queue.add(task(Task.Priority.NORMAL, () -> {
				started.countDown();
				try {
					blocker.await();
				} catch (InterruptedException e) {
				}
			}));
		}
		// Waiting until all four tasks have started ensures every dispatcher is busy before the
		// test adds more tasks.
		assertTrue(started.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void highestPriorityIsTakenFirst() throws InterruptedException {
		occupyDispatchers();
		final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		final CountDownLatch done = new CountDownLatch(4);
		for (final int priority : new int[] { Task.Priority.LOW, Task.Priority.IMMEDIATE, Task.Priority.NORMAL,
				Task.Priority.HIGH }) {
			queue.add(task(priority, () -> {
				order.add(priority);
				done.countDown();
			}));
		}
		// All four tasks are still waiting, since every dispatcher is blocked.
		assertEquals(4, queue.size());
		// One dispatcher is freed, so it alone takes the four tasks in queue order.
		blockers.get(0).countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(Task.Priority.IMMEDIATE, Task.Priority.HIGH, Task.Priority.NORMAL,
				Task.Priority.LOW), order);
	}

	@Test
	public void canceledTaskIsFinishedWithoutRunning() throws InterruptedException {
		occupyDispatchers();
		final boolean[] ran = new boolean[1];
		final CountDownLatch finished = new CountDownLatch(1);
		Task canceled = new Task() {
			@Override
			public void run() {
				ran[0] = true;
			}

			@Override
			public void finish() {
				super.finish();
				finished.countDown();
			}
		};
		queue.add(canceled);
		// The task is canceled while it is still waiting, so the dispatcher that takes it must
		// call finish without calling run.
		queue.cancel(canceled);
		blockers.get(0).countDown();
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		// The canceled flag stays set after finish.
		assertTrue(canceled.isCanceled());
		assertFalse(ran[0]);
	}

	@Test
	public void addAfterStopStartsTheQueueAgain() throws InterruptedException {
		queue.stop();
		assertFalse(queue.isRunning());
		// As in the sample, the next task comes after the stopped dispatchers have quit.
		Thread.sleep(200);
		CountDownLatch ran = new CountDownLatch(1);
		queue.add(task(Task.Priority.NORMAL, ran::countDown));
		// add itself restarts the queue, so isRunning is true before the task has run.
		assertTrue(queue.isRunning());
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}
}
