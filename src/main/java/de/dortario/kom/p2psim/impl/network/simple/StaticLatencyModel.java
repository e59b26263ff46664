package de.dortario.kom.p2psim.impl.network.simple;

/**
 * Delays every message by the same number of milliseconds.
 */
public class StaticLatencyModel {

	private long latency = 0;

	public void setLatency(long latency) {
		this.latency = latency;
	}

	public long getLatency() {
		return latency;
	}
}
