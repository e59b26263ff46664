/*
 * Holds one node's view of a multicast tree: a parent address set together with its level, and a
 * list of child addresses. getChildren returns the live list, so changes made by callers change
 * this tree directly.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.util.ArrayList;
import java.util.List;

public class MScribeTree {
	
	private List<TransportAddress> children;
	private TransportAddress parent;
	/**
	 * Stays 0 until setParent is first called.
	 */
	private int level;
	
	public MScribeTree(){
		this.children = new ArrayList<TransportAddress>();	
	}
	
	public TransportAddress getParent() {
		return parent;
	}
	
	public void setParent(TransportAddress parent, int level) {
		this.parent = parent;
		this.level = level;
	}
	
	public void addChild(TransportAddress child){
		children.add(child);
	}
	
	public void removeChild(TransportAddress child){
		children.remove(child);
	}
	
	public void clearChildren(){
		children.clear();
	}
	
	public List<TransportAddress> getChildren(){
		return children;
	}
	
	public boolean hasChild(TransportAddress child){
		return children.contains(child);
	}
	
	public int getLevel(){
		return level;
	}
}
