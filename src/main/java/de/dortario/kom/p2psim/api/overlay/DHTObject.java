package de.dortario.kom.p2psim.api.overlay;

/**
 * A value that a DHT node stores under a key.
 */
public interface DHTObject {
}
