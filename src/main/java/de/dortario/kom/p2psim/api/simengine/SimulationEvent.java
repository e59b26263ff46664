package de.dortario.kom.p2psim.api.simengine;

/**
 * An event of the simulation, handed to its handler at its time.
 */
public class SimulationEvent {

	public enum Type {
		TIMEOUT_EXPIRED, OPERATION_EXECUTE, MESSAGE_DELIVERY
	}

	private final Object data;
	private final long time;
	private final Type type;

	public SimulationEvent(Object data, long time, Type type) {
		this.data = data;
		this.time = time;
		this.type = type;
	}

	public Object getEventData() {
		return data;
	}

	public long getSimulationTime() {
		return time;
	}
}
