package de.dortario.kom.p2psim.api.overlay;

/**
 * The contacts an overlay node routes through.
 */
public interface OverlayRoutingTable {
}
