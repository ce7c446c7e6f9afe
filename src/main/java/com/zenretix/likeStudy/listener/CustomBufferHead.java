package com.zenretix.likeStudy.listener;

/**
 * Header of one queued camera audio chunk.
 */
public class CustomBufferHead {
	/** Stamped by the receiver on every chunk (0xff00ff). */
	public int startcode;
	/** Number of valid bytes in the chunk's data. */
	public int length;
}
