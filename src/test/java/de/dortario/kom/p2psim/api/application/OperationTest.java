/*
 * Tests how Operation works with the calendar scheduler: when execute runs after
 * scheduleImmediately or scheduleAtTime, and when an operation timeout fires. Probe writes each
 * execute, with the scheduler time, to the shared log and counts timeouts and notifications. Tests
 * drive everything by scheduling events and calling start().
 */
package de.dortario.kom.p2psim.api.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OperationTest {

	private final CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();
	private final List<String> log = new ArrayList<String>();

	/** Records what the scheduler makes it do. */
	private class Probe extends Operation {
		int timeouts = 0;
		int notified = 0;

		Probe() {
			super(1);
		}

		@Override
		protected void execute() {
			log.add("execute@" + scheduler.getCurrentTime());
		}

		@Override
		protected void notifyEventHandler(boolean success) {
			notified++;
		}

		@Override
		protected String getErrorDescription() {
			return null;
		}

		@Override
		protected Object getResult() {
			return null;
		}

		@Override
		protected void operationTimeoutOccured() {
			timeouts++;
			// Finishing inside the timeout handler is what makes isFinished true for the late
			// probe.
			operationFinished(false);
		}
	}

	@Test
	public void scheduleImmediatelyRunsAfterTheCurrentEvent() {
		final Probe op = new Probe();
		scheduler.scheduleEvent(null, scheduler.getCurrentTime(), new SimulationEventHandler() {
			public void eventOccurred(SimulationEvent se) {
				op.scheduleImmediately();
				// Logged after scheduleImmediately returns, yet expected first: execute must not
				// run inside that call.
				log.add("caller");
			}
		}, SimulationEvent.Type.TIMEOUT_EXPIRED);
		scheduler.start();
		// execute runs at the same simulated time as the event that scheduled it.
		assertEquals(List.of("caller", "execute@" + scheduler.getCurrentTime()), log);
	}

	@Test
	public void timeoutFiresOnceOnlyForAnUnfinishedOperation() {
		final Probe late = new Probe();
		final Probe done = new Probe();
		scheduler.scheduleEvent(null, scheduler.getCurrentTime(), new SimulationEventHandler() {
			public void eventOccurred(SimulationEvent se) {
				late.scheduleOperationTimeout(50);
				done.scheduleOperationTimeout(50);
				// Finishing before the 50 unit deadline must stop the timeout from firing.
				done.operationFinished(true);
				// A second finish must be ignored, so notified stays at 1.
				done.operationFinished(false);
			}
		}, SimulationEvent.Type.TIMEOUT_EXPIRED);
		long t = scheduler.getCurrentTime();
		scheduler.start();
		// The late probe's timeout is the last event, so the clock stops at t + 50.
		assertEquals(t + 50, scheduler.getCurrentTime());
		assertEquals(1, late.timeouts);
		assertTrue(late.isFinished());
		assertEquals(0, done.timeouts);
		assertEquals(1, done.notified);
	}

	@Test
	public void scheduleAtTimeRunsExecuteAtThatTime() {
		long t = Scheduler.getScheduler().getCurrentTime();
		Probe op = new Probe();
		op.scheduleAtTime(t + 30);
		// Scheduling alone must neither run nor finish the operation; execute waits for start().
		assertFalse(op.isFinished());
		scheduler.start();
		assertEquals(List.of("execute@" + (t + 30)), log);
	}
}
