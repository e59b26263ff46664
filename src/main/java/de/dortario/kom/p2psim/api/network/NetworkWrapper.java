package de.dortario.kom.p2psim.api.network;

/**
 * A host's view of the network, the argument of the factory forms that build a node from it.
 */
public interface NetworkWrapper {
}
