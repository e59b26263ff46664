package de.dortario.kom.p2psim.impl.network.simple;

import de.dortario.kom.p2psim.api.network.NetID;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.commons.math.random.RandomGenerator;

/**
 * A network in which every host reaches every other after the latency model's delay. It gives
 * each host its own net id and message manager.
 */
public class SimpleNetworkFactory {

	private StaticLatencyModel latencyModel = new StaticLatencyModel();
	private RandomGenerator positionDistribution;
	private final Map<NetID, SimpleMessageManager> hosts = new IdentityHashMap<NetID, SimpleMessageManager>();
	private int nextCommId = 1;

	public void setLatencyModel(StaticLatencyModel latencyModel) {
		this.latencyModel = latencyModel;
	}

	/**
	 * Where hosts are placed; the static latency does not depend on it.
	 */
	public void setPositionDistribution(RandomGenerator positionDistribution) {
		this.positionDistribution = positionDistribution;
	}

	public MessageManager newMessageManager() {
		SimpleNetID netId = new SimpleNetID(hosts.size());
		SimpleMessageManager manager = new SimpleMessageManager(this, netId);
		hosts.put(netId, manager);
		return manager;
	}

	long getLatency() {
		return latencyModel.getLatency();
	}

	SimpleMessageManager getHost(NetID netId) {
		return hosts.get(netId);
	}

	int nextCommId() {
		return nextCommId++;
	}
}
