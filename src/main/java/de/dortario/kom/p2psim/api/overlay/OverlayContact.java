package de.dortario.kom.p2psim.api.overlay;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

/**
 * An overlay node as another node knows it: its identifier and where it is reached.
 */
public interface OverlayContact {

	OverlayID getOverlayID();

	TransportAddress getTransportAddress();
}
