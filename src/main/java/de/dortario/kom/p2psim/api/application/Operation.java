package de.dortario.kom.p2psim.api.application;

import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;

/**
 * A piece of work a node does at a simulated time: it runs execute() when it comes due, and ends
 * once with operationFinished(), or through operationTimeoutOccured() when a timeout passes first.
 */
public abstract class Operation {

	private final int operationID;
	private boolean finished = false;

	public Operation(int operationID) {
		this.operationID = operationID;
	}

	protected abstract void execute();

	/**
	 * Called once, when the operation finishes.
	 */
	protected abstract void notifyEventHandler(boolean success);

	protected abstract String getErrorDescription();

	protected abstract Object getResult();

	protected abstract void operationTimeoutOccured();

	public int getOperationID() {
		return operationID;
	}

	/**
	 * Runs execute() at the absolute time, in milliseconds.
	 */
	public void scheduleAtTime(long time) {
		Scheduler.getScheduler().scheduleEvent(this, time, new SimulationEventHandler() {
			@Override
			public void eventOccurred(SimulationEvent se) {
				execute();
			}
		}, SimulationEvent.Type.OPERATION_EXECUTE);
	}

	/**
	 * Runs execute() as a new event at the current time, after the event that calls this.
	 */
	public void scheduleImmediately() {
		scheduleAtTime(Scheduler.getScheduler().getCurrentTime());
	}

	/**
	 * Calls operationTimeoutOccured() the given milliseconds from now, unless the operation has
	 * finished by then.
	 */
	protected void scheduleOperationTimeout(long timeout) {
		Scheduler.getScheduler().scheduleEvent(this,
				Scheduler.getScheduler().getCurrentTime() + timeout, new SimulationEventHandler() {
					@Override
					public void eventOccurred(SimulationEvent se) {
						if (!finished) {
							operationTimeoutOccured();
						}
					}
				}, SimulationEvent.Type.TIMEOUT_EXPIRED);
	}

	/**
	 * Marks the operation finished and tells its handler; a second call does nothing.
	 */
	protected void operationFinished(boolean success) {
		if (finished) {
			return;
		}
		finished = true;
		notifyEventHandler(success);
	}

	protected boolean isFinished() {
		return finished;
	}
}
