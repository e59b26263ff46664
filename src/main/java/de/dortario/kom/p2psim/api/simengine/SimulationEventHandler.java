package de.dortario.kom.p2psim.api.simengine;

/**
 * Is called by the scheduler when an event it scheduled comes due.
 */
public interface SimulationEventHandler {

	void eventOccurred(SimulationEvent se);
}
