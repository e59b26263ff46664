package de.dortario.kom.p2psim.api.overlay;

/**
 * Is told of the events an overlay node raises.
 */
public interface OverlayEventHandler {

	void eventOccurred(OverlayEvent event);
}
