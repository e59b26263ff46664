/*
 * Pairs a stored key with its timestamped value and tracks two mutable times, a timeout and the
 * last republish. The key and value are fixed at construction. The times are overwritten by their
 * setters without any check against earlier values.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

public class KademliaTimestampedEntry {

	final private KademliaOverlayKey key;
	
	final private KademliaTimestampedValue value;
	
	private long timeout;
	
	private long lastRepublish;
	
	public KademliaTimestampedEntry(KademliaOverlayKey key, 
			KademliaTimestampedValue value, long timeout, long lastRepublish) {
		this.key = key;
		this.value = value;
		this.timeout = timeout;
		this.lastRepublish = lastRepublish;
	}

	public KademliaOverlayKey getKey() {
		return key;
	}

	public KademliaTimestampedValue getValue() {
		return value;
	}
	
	/**
	 * Replaces the timeout outright; a smaller value than before is accepted.
	 */
	public void updateTimeout(long timeout){
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}
	
	protected long getLastRepublish(){
		return lastRepublish;
	}
	
	/**
	 * Protected, so only this package or subclasses can move the republish time.
	 */
	protected void setLastRepublish(long lastRepublish){
		this.lastRepublish = lastRepublish;
	}
	
	@Override
	public String toString(){
		return "entry (key= " + key + ", value=" + value + " timeout=" 
				+ timeout + " lastRepublish=" + lastRepublish+ ")";
	}
}
