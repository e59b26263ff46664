package de.dortario.kom.p2psim.impl.transport.base;

import de.dortario.kom.p2psim.api.network.NetID;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

/**
 * A host's net id and a port. Two addresses are equal when they name the same host and port.
 */
public class DefaultTransportAddress implements TransportAddress {

	private final NetID netId;
	private final short port;

	public DefaultTransportAddress(NetID netId, short port) {
		this.netId = netId;
		this.port = port;
	}

	@Override
	public NetID getNetId() {
		return netId;
	}

	@Override
	public short getPort() {
		return port;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TransportAddress)) {
			return false;
		}
		TransportAddress other = (TransportAddress) o;
		return netId == other.getNetId() && port == other.getPort();
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(netId) * 31 + port;
	}

	@Override
	public String toString() {
		return netId + ":" + port;
	}
}
