package de.dortario.kom.p2psim.api.overlay;

/**
 * An overlay node that stores and finds values by key.
 */
public interface DHTNode extends OverlayNode {

	int store(OverlayKey key, DHTObject obj);

	int valueLookup(OverlayKey key);

	int nodeLookup(OverlayKey key);
}
