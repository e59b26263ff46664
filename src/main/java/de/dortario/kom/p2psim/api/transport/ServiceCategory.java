package de.dortario.kom.p2psim.api.transport;

/**
 * The kind of transport service a message is sent with.
 */
public interface ServiceCategory {
}
