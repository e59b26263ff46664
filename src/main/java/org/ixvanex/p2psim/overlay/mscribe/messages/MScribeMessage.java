/*
 * Carries one Scribe request of a given kind along with the sending node and the operation to
 * report back to. It also holds two counters: a hop count that starts at zero and rises with
 * incHop, and a reject budget that starts at MAX_REJECT and falls with decReject.
 */
package org.ixvanex.p2psim.overlay.mscribe.messages;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mscribe.MScribeConfig;
import org.ixvanex.p2psim.overlay.mscribe.MScribeNode;

public class MScribeMessage {
	
	public enum ScribeMessageType {
		CREATE, JOIN, LEAVE, MULTICAST
	}
		
	private ScribeMessageType type;	
	private int hopCount;
	private int rejectCount;	
	private MScribeNode node;
	private Operation op;
	
	public MScribeMessage(ScribeMessageType type, MScribeNode node, Operation op) {
		this.hopCount = 0;
		this.rejectCount = MScribeConfig.MAX_REJECT;
		this.type = type;
		this.node = node;
		this.op = op;
	}
	
	public ScribeMessageType getType() {
		return this.type;
	}
	
	public void incHop() {
		this.hopCount++;
	}
	
	public int getHop() {
		return this.hopCount;
	}
	
	public void decReject() {
		this.rejectCount--;
	}
	
	/**
	 * True only when the budget is exactly zero, so it turns false again once decremented below
	 * zero.
	 */
	public boolean getReject() {
		return (this.rejectCount == 0);
	}
	
	public MScribeNode getNode() {
		return this.node;
	}
	
	public Operation getOperation() {
		return this.op;
	}
}
