/*
 * Tracks which nodes may serve as bootstrap contacts for joining the overlay, through one shared
 * instance created on first use. A node must be registered before it can be activated, and only
 * active nodes are handed out. Addresses match when their network ID and port are equal.
 */
package org.ixvanex.p2psim.overlay.pastry;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;

public class PastryBootstrapManager {

	/**
	 * getInstance creates this on its first call without synchronisation, and the public
	 * constructor can also create separate instances with their own lists.
	 */
	private static PastryBootstrapManager instance = null;

	public static PastryBootstrapManager getInstance() {
		if (null == instance) {
			instance = new PastryBootstrapManager();
		}
		return instance;
	}

	private List<TransportAddress> registeredAgents;

	private List<TransportAddress> activeAgents;

	private JDKRandomGenerator randomGenerator;

	public PastryBootstrapManager() {
		this.registeredAgents = new LinkedList<TransportAddress>();
		this.activeAgents = new LinkedList<TransportAddress>();
		this.randomGenerator = new JDKRandomGenerator();
	}

	/**
	 * Registra un nodo potencial a ser usado
	 * como bootstrap
	 * @param transAddr
	 */
	public void registerAgent(TransportAddress transAddr){
		if (!hasRegisteredAgent(transAddr)){
			registeredAgents.add(transAddr);
		}
	}

	/**
	 * Desregistra un nodo bootstrap potencial
	 * @param transAddr
	 */
	public void unregisterAgent(TransportAddress transAddr){

		if (hasActiveAgent(transAddr))
			activeAgents.remove(transAddr);

		if (hasRegisteredAgent(transAddr))
			registeredAgents.remove(transAddr);

	}

	public void activateAgent(TransportAddress transAddr){
		// Unregistered addresses are ignored here, and unregisterAgent drops an address from both
		// lists, so every active agent is also registered.
		if (!hasRegisteredAgent(transAddr)) return;
		if (!hasActiveAgent(transAddr))
			activeAgents.add(transAddr);
	}

	public void deactivateAgent(TransportAddress transAddr){
		if (hasActiveAgent(transAddr))
			activeAgents.remove(transAddr);
	}

	public int getActiveAgents(){
		return activeAgents.size();
	}

	public boolean existsBootstrapAgent(TransportAddress transAddr){
		// Returns false when no agent is active, or when the single active agent has the same
		// network ID and port as the asking node.
		if (activeAgents.size() == 0) return false;
		if (activeAgents.size() == 1 &&
				activeAgents.get(0).getNetId() == transAddr.getNetId() && 
				activeAgents.get(0).getPort() == transAddr.getPort()) return false;
		return true;
	}

	public TransportAddress getBootstrapAddress() {
		// Picks a random active agent. With no active agents, nextInt(0) throws, so callers should
		// check existsBootstrapAgent first.
		return activeAgents.get(randomGenerator.nextInt(activeAgents.size()));
	}
	
	public boolean hasActiveAgent(TransportAddress transAddr){
		for (TransportAddress addr : activeAgents){
			if (addr.getNetId() == transAddr.getNetId() &&
					addr.getPort() == transAddr.getPort()){
				return true;
			}    
		}
		return false;
	}

	public boolean hasRegisteredAgent(TransportAddress transAddr){
		for (TransportAddress addr : registeredAgents){
			if (addr.getNetId() == transAddr.getNetId() &&
					addr.getPort() == transAddr.getPort()){
				return true;
			}    
		}
		return false;
	}
}
