package de.dortario.kom.p2psim.api.overlay;

/**
 * A key in an overlay's key space.
 */
public interface OverlayKey {
}
