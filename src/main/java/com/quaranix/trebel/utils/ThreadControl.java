package com.quaranix.trebel.utils;

/**
 * The gate of a worker loop: the loop calls waitIfPaused at each step and stops once isCancelled.
 * Cancelling also lets a paused loop through, so it can see the cancel and end.
 */
public class ThreadControl {

	private boolean m_B_Paused;
	private boolean m_B_Cancelled;

	public synchronized void pause() {
		m_B_Paused = true;
	}

	public synchronized void resume() {
		m_B_Paused = false;
		notifyAll();
	}

	public synchronized void cancel() {
		m_B_Cancelled = true;
		notifyAll();
	}

	public synchronized boolean isCancelled() {
		return m_B_Cancelled;
	}

	/** Blocks the calling thread while paused and not cancelled. */
	public synchronized void waitIfPaused() throws InterruptedException {
		while (m_B_Paused && !m_B_Cancelled)
			wait();
	}
}
