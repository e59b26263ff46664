package org.ixvanex.p2psim.overlay.scribe;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;

/**
 * This class is used exclusively to be queried by new nodes to know what are the nodeId of the groups in
 * this simulation. It is not used for lookup protocol purposes.
 * 
 */
public class ScribeBootstrapManager {
	
	/**
	 * Created lazily on first call, without synchronization.
	 */
	private static ScribeBootstrapManager instance = null;
	
	public static ScribeBootstrapManager getInstance() {
		if (null == instance) {
			instance = new ScribeBootstrapManager();
		}
		return instance;
	}
	
	/**
	 * Sized from MULTICAST_GROUPS when the instance is built, so later changes to that value do
	 * not resize it.
	 */
	PastryOverlayID[] groupIds = new PastryOverlayID[ScribeConfig.MULTICAST_GROUPS];
	
	public void registerGroup(PastryOverlayID overlayId, byte groupIndex) {
		// Registering again replaces the earlier id; an index never registered returns null.
		groupIds[groupIndex] = overlayId;
	}
	
	public PastryOverlayID getGroupId(byte groupIndex) {
		return groupIds[groupIndex];
	}
	

}
