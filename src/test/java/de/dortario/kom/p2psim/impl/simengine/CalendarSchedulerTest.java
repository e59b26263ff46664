/*
 * Checks two things about the shared calendar scheduler: events run in time order with ties kept
 * in scheduling order, and a run ends at the finishAt limit. After each test, finishAt is reset to
 * Long.MAX_VALUE, because the scheduler is a singleton and a limit set in one test would otherwise
 * cut short later runs.
 */
package de.dortario.kom.p2psim.impl.simengine;

import static org.junit.Assert.assertEquals;

import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CalendarSchedulerTest {

	private final CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();
	private final List<String> log = new ArrayList<String>();

	@After
	public void noFinish() {
		scheduler.setFinishAt(Long.MAX_VALUE);
	}

	/**
	 * Schedules an event whose data is the name, which logs itself as name@time when it fires.
	 */
	private void at(long time, String name) {
		scheduler.scheduleEvent(name, time, new SimulationEventHandler() {
			public void eventOccurred(SimulationEvent se) {
				log.add(se.getEventData() + "@" + scheduler.getCurrentTime());
			}
		}, SimulationEvent.Type.TIMEOUT_EXPIRED);
	}

	@Test
	public void eventsRunInTimeOrderAndEqualTimesInScheduleOrder() {
		long t = scheduler.getCurrentTime();
		// Scheduled out of order on purpose: "c" first but latest, then "a" and "b" at the same
		// time.
		at(t + 20, "c");
		at(t + 10, "a");
		at(t + 10, "b");
		scheduler.start();
		assertEquals(List.of("a@" + (t + 10), "b@" + (t + 10), "c@" + (t + 20)), log);
	}

	@Test
	public void runStopsAtFinishAt() {
		long t = scheduler.getCurrentTime();
		scheduler.setFinishAt(t + 100);
		// An event exactly at finishAt still runs, while one a single unit later does not.
		at(t + 100, "last");
		at(t + 101, "late");
		scheduler.start();
		assertEquals(List.of("last@" + (t + 100)), log);
		// The clock stops at the limit rather than advancing to the dropped event.
		assertEquals(t + 100, scheduler.getCurrentTime());
	}

}
