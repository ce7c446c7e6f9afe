package com.zenretix.likeStudy.listener;

import java.util.LinkedList;

/**
 * Thread-safe queue of camera audio chunks: the bridge callback adds, the AudioPlayer takes.
 */
public class CustomBuffer {

	private final LinkedList<CustomBufferData> list = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData data) {
		list.addLast(data);
	}

	/**
	 * The oldest chunk, or null when the queue is empty.
	 */
	public synchronized CustomBufferData RemoveData() {
		return list.isEmpty() ? null : list.removeFirst();
	}

	public synchronized void ClearAll() {
		list.clear();
	}
}
