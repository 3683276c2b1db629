package com.ObleVel.biyontterpro.Util;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue of waiting jobs and a count of the tasks running now, with the most that may run at once.
 */
public class ActionQueue<T> extends ConcurrentLinkedQueue<T> {
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_MAX_TASK = 3;
	private final int maxTask;
	private int taskNum = 0;

	public ActionQueue() {
		this(DEFAULT_MAX_TASK);
	}

	public ActionQueue(int maxTask) {
		this.maxTask = maxTask;
	}

	public int getMaxTask() {
		return maxTask;
	}

	public synchronized int getTaskNum() {
		return taskNum;
	}

	public synchronized int addTaskNum() {
		return ++taskNum;
	}

	/**
	 * Returns the count after this task's slot is released.
	 */
	public synchronized int minusTaskNum() {
		if (taskNum > 0) {
			taskNum--;
		}
		return taskNum;
	}

	public boolean offerItem(T item) {
		return offer(item);
	}

	public T pollItem() {
		return poll();
	}

	public int getSize() {
		return size();
	}
}
