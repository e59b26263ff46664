package de.dortario.kom.p2psim.api.overlay;

import de.dortario.kom.p2psim.api.network.NetworkWrapper;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import org.apache.commons.math.random.RandomGenerator;

/**
 * Builds the overlay node of each host that names it in the configuration.
 */
public interface OverlayNodeFactory {

	OverlayNode newOverlayNode(MessageManager manager, RandomGenerator random);

	OverlayNode newOverlayNode(String overlayPeerId, NetworkWrapper net);

	OverlayNode newOverlayNode(NetworkWrapper net);

	void setPort(long port);
}
