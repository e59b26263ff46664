package de.dortario.kom.p2psim.api.network;

/**
 * A host's network identifier. Each host has exactly one, so identifiers are compared with ==.
 */
public interface NetID {
}
