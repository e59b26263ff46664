package org.ixvanex.p2psim.overlay.mpastry2;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;

/**
 * This class implements the Bootstrap Manager that stores the addresses of the node to be used as bootstrap.
 * 
 */
public class MPastryBootstrapManager {
	
	/**
	 * Singleton instance.
	 */
	private static MPastryBootstrapManager instance = null;

	/**
	 * Returns the MPastryBootstrapManager instance.
	 * 
	 * @return instance .
	 */
	public static MPastryBootstrapManager getInstance() {
		// Created lazily on the first call; later calls return the same manager.
		if (null == instance) {
			instance = new MPastryBootstrapManager();
		}

		return instance;
	}
		
	/**
	 * Stores the locations of nodes that can be used for bootstrapping.
	 */
	private List<TransportAddress> registeredAgents;
	private List<TransportAddress> activeAgents;
	private JDKRandomGenerator randomGenerator;
	
	/**
	 * Creates a new bootstrap manager.
	 */
	public MPastryBootstrapManager() {		
		registeredAgents = new LinkedList<TransportAddress>();
		activeAgents = new LinkedList<TransportAddress>();
		randomGenerator = new JDKRandomGenerator();
	}
	
	/**
	 * Stores the agent information.
	 * 
	 * @param transAddr
	 *            the address of the bootstrap agent
	 *            
	 */
	public void registerAgent(TransportAddress transAddr) {
		// Addresses are matched by net ID and port, so registering the same address twice keeps
		// one entry.
		if(!hasRegisteredAgent(transAddr)){
			registeredAgents.add(transAddr);
		}
	}

	/**
	 * Deletes the agent information.
	 * 
	 * @param transAddr
	 *            the address of the bootstrap agent
	 *            
	 */
	public void unregisterAgent(TransportAddress transAddr) {
		
		// Unregistering also deactivates, so an agent that is no longer registered is never handed
		// out for bootstrapping.
		if(hasActiveAgent(transAddr)){
			activeAgents.remove(transAddr);
		}
		if(hasRegisteredAgent(transAddr)){
			registeredAgents.remove(transAddr);
		}		
	}
	
	public void activateAgent(TransportAddress transAddr){
	    // Only registered agents can become active, and activating an already active agent adds no
	    // duplicate.
	    if(hasRegisteredAgent(transAddr) && !hasActiveAgent(transAddr)){
	        activeAgents.add(transAddr);
        }
	}

	public void deactivateAgent(TransportAddress transAddr) {
		
		if(hasActiveAgent(transAddr)){
			activeAgents.remove(transAddr);
		}
	}

	/**
	 * Returns a count of active agents, not the agents themselves.
	 */
	public int getActiveAgents(){
		return activeAgents.size();
	}
	/**
	 * Checks whether an active agent other than the given one is available.
	 * 
	 * @param transAddr
	 *            the address of the requesting agent
	 *            
	 */
	public boolean existsBootstrapAgent(TransportAddress transAddr) {
		if(activeAgents.size() == 0){
			return false;
		}else if(activeAgents.size() == 1 && activeAgents.get(0).getNetId() == transAddr.getNetId() && activeAgents.get(0).getPort() == transAddr.getPort()){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the location of a bootstrap agent
	 * 
	 * @return an agent from the list of nodes available 
	 *            
	 */
	public TransportAddress getBootstrapAddress(){
		// With no active agent, nextInt(0) throws, so check existsBootstrapAgent first. The
		// requester itself may be returned when other agents are also active.
		return activeAgents.get(randomGenerator.nextInt(activeAgents.size()));
	}
	
	
	/**
	 * Matches on net ID and port rather than object identity.
	 */
	public boolean hasActiveAgent(TransportAddress transAddr) {

		for(TransportAddress addr : activeAgents) {
			if(addr.getNetId() == transAddr.getNetId() && addr.getPort() == transAddr.getPort()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasRegisteredAgent(TransportAddress transAddr) {

		for(TransportAddress addr : registeredAgents) {
			if(addr.getNetId() == transAddr.getNetId() && addr.getPort() == transAddr.getPort()) {
				return true;
			}
		}
		return false;
	}
}
