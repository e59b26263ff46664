package de.dortario.kom.p2psim.api.transport;

import de.dortario.kom.p2psim.api.network.NetID;

/**
 * A host and port that messages are sent to.
 */
public interface TransportAddress {

	NetID getNetId();

	short getPort();
}
