package de.dortario.kom.p2psim.api.transport;

/**
 * What one host sends another.
 */
public interface Message {
}
