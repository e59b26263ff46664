package de.dortario.kom.p2psim.api.simengine;

import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;

/**
 * The clock of the simulation. Time is a long in milliseconds.
 */
public abstract class Scheduler {

	/**
	 * The one scheduler of the simulation.
	 */
	public static Scheduler getScheduler() {
		return CalendarScheduler.getCalendarScheduler();
	}

	public abstract long getCurrentTime();

	/**
	 * Calls handler.eventOccurred with an event carrying data at the absolute time.
	 */
	public abstract void scheduleEvent(Object data, long time, SimulationEventHandler handler,
			SimulationEvent.Type type);
}
