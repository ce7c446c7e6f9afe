package com.zenretix.likeStudy.listener;

/**
 * One camera audio chunk: its header and its PCM bytes.
 */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
