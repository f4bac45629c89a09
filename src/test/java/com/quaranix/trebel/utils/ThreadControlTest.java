/*
 * Checks ThreadControl's pause gate from a second thread: waitIfPaused holds a paused caller until
 * resume or cancel. After cancel the gate stays open, or the final waitIfPaused on the test thread
 * would hang.
 */
package com.quaranix.trebel.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThreadControlTest {

	@Test
	public void pausedLoopWaitsUntilResumeOrCancel() throws Exception {
		ThreadControl l_TC = new ThreadControl();
		l_TC.pause();
		Thread l_Thread = blockedOn(l_TC);
		l_TC.resume();
		l_Thread.join(5000);
		assertFalse(l_Thread.isAlive());

		l_TC.pause();
		l_Thread = blockedOn(l_TC);
		l_TC.cancel();
		l_Thread.join(5000);
		assertFalse(l_Thread.isAlive());
		assertTrue(l_TC.isCancelled());
		// a cancelled gate stays open even when paused again
		l_TC.pause();
		l_TC.waitIfPaused();
	}

	// Starts a thread at the gate and returns once it waits there
	private static Thread blockedOn(final ThreadControl a_TC) throws InterruptedException {
		Thread l_Thread = new Thread(new Runnable() {
			public void run() {
				try {
					a_TC.waitIfPaused();
				} catch (InterruptedException e) {
				}
			}
		});
		l_Thread.start();
		// Polls up to 500 times 10 ms, so resume or cancel comes only once the thread really
		// waits.
		for (int i = 0; i < 500 && l_Thread.getState() != Thread.State.WAITING; i++)
			Thread.sleep(10);
		assertTrue(l_Thread.getState() == Thread.State.WAITING);
		return l_Thread;
	}
}
