package de.dortario.kom.p2psim.api.overlay;

/**
 * The identifier of an overlay node or key.
 */
public interface OverlayID extends Comparable<OverlayID> {

	Object getUniqueValue();

	byte[] getBytes();
}
