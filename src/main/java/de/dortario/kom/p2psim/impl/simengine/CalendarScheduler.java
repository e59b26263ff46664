package de.dortario.kom.p2psim.impl.simengine;

import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;

import java.util.PriorityQueue;

/**
 * Runs the events in time order, events of equal time in the order they were scheduled, until
 * finishAt or until no event is left.
 */
public class CalendarScheduler extends Scheduler {

	private static final CalendarScheduler instance = new CalendarScheduler();

	private final PriorityQueue<Entry> calendar = new PriorityQueue<Entry>();
	private long currentTime = 0;
	private long finishAt = Long.MAX_VALUE;
	private long sequence = 0;

	private static class Entry implements Comparable<Entry> {
		final SimulationEvent event;
		final SimulationEventHandler handler;
		final long sequence;

		Entry(SimulationEvent event, SimulationEventHandler handler, long sequence) {
			this.event = event;
			this.handler = handler;
			this.sequence = sequence;
		}

		@Override
		public int compareTo(Entry o) {
			int byTime = Long.compare(event.getSimulationTime(), o.event.getSimulationTime());
			return byTime != 0 ? byTime : Long.compare(sequence, o.sequence);
		}
	}

	public static CalendarScheduler getCalendarScheduler() {
		return instance;
	}

	@Override
	public long getCurrentTime() {
		return currentTime;
	}

	/**
	 * A time before the current one is taken as the current time.
	 */
	@Override
	public void scheduleEvent(Object data, long time, SimulationEventHandler handler,
			SimulationEvent.Type type) {
		SimulationEvent event = new SimulationEvent(data, Math.max(time, currentTime), type);
		calendar.add(new Entry(event, handler, sequence++));
	}

	public void setFinishAt(long finishAt) {
		this.finishAt = finishAt;
	}

	public long getFinishAt() {
		return finishAt;
	}

	/**
	 * Runs the events up to and including finishAt, then sets the clock to finishAt if events
	 * were left for later.
	 */
	public void start() {
		while (!calendar.isEmpty() && calendar.peek().event.getSimulationTime() <= finishAt) {
			Entry next = calendar.poll();
			currentTime = next.event.getSimulationTime();
			next.handler.eventOccurred(next.event);
		}
		if (!calendar.isEmpty()) {
			currentTime = finishAt;
		}
	}
}
