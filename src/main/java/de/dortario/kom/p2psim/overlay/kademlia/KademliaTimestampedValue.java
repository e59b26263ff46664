/*
 * Wraps an arbitrary object with a release timestamp. Neither can change after construction
 * because there are no setters, and the value may be any object.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

public class KademliaTimestampedValue {
	
	private long releaseTimestamp;
	
	private Object value;

	public KademliaTimestampedValue(Object value, long releaseTimestamp) {
		this.releaseTimestamp = releaseTimestamp;
		this.value = value;
	}
	
	public long getReleaseTimestamp(){
		return releaseTimestamp;
	}
	
	public Object getValue(){
		return value;
	}

	@Override
	public String toString(){
		return "value (releaseTimestamp=" + releaseTimestamp + " value=" + value + ")";
	}
	
}
