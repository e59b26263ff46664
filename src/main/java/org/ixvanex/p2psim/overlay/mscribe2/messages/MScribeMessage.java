/*
 * Carries a multicast message through the overlay, tagged with its type, the node that sent it and
 * the operation that started it. Whoever forwards it changes the hop and reject counters in place.
 */
package org.ixvanex.p2psim.overlay.mscribe2.messages;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mscribe2.MScribeConfig;
import org.ixvanex.p2psim.overlay.mscribe2.MScribeNode;

public class MScribeMessage {

	public static enum ScribeMessageType{
		CREATE, JOIN, LEAVE, MULTICAST
	}
	
	private int hopCount = 0;
	/**
	 * Counts down from the configured maximum through decReject, and getReject is true only while
	 * the count equals zero.
	 */
	private int rejectCount = MScribeConfig.MAX_REJECT;
	private MScribeNode node;
	private ScribeMessageType type;
	private Operation op;
	
	public MScribeMessage(ScribeMessageType t, MScribeNode n, Operation o){
		type = t;
		node = n;
		op = o;
	}
	
	public ScribeMessageType getType(){
		return type;
	}
	
	public void incHop(){
		hopCount++;
	}
	
	public int getHop(){
		return hopCount;
	}
	
	public void decReject(){
		rejectCount--;
	}
	
	public boolean getReject(){
		return rejectCount == 0;
	}
	
	public MScribeNode getNode() {
		return node;
	}
	
	public Operation getOperation(){
		return op;
	}
}
