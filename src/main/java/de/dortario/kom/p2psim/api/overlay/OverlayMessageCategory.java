package de.dortario.kom.p2psim.api.overlay;

/**
 * What an overlay message is for.
 */
public enum OverlayMessageCategory {
	JOIN, MAINTENANCE, RESULT, USER
}
