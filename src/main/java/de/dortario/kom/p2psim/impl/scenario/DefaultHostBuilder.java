package de.dortario.kom.p2psim.impl.scenario;

import de.dortario.kom.p2psim.api.overlay.OverlayNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the hosts of the configuration, by the id their Host element gives them. The simulator
 * builds each host from the components its Host element names.
 */
public class DefaultHostBuilder {

	private int experimentSize;
	private final Map<String, OverlayNode> hosts = new LinkedHashMap<String, OverlayNode>();

	public void setExperimentSize(int experimentSize) {
		this.experimentSize = experimentSize;
	}

	public void addHost(String id, OverlayNode node) {
		hosts.put(id, node);
	}

	/**
	 * The overlay node of the host with this id, or null if there is none.
	 */
	public OverlayNode getNode(String id) {
		return hosts.get(id);
	}
}
