package de.dortario.kom.p2psim.impl.network.simple;

import de.dortario.kom.p2psim.api.network.NetID;

/**
 * The net id of one host of the simple network: the host's number.
 */
public class SimpleNetID implements NetID {

	private final int id;

	SimpleNetID(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "host" + id;
	}
}
