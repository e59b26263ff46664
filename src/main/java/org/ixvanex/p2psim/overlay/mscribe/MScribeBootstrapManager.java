/*
 * Process-wide registry that maps each multicast group index to the overlay id of the node that
 * created the group. Creators register the id, and joiners and multicast senders look it up; the
 * lookup gives null before registration.
 */
package org.ixvanex.p2psim.overlay.mscribe;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MScribeBootstrapManager {

	private static MScribeBootstrapManager instance = null;

	public static MScribeBootstrapManager getInstance() {
		if (null == instance) {
			instance = new MScribeBootstrapManager();
		}
		return instance;
	}

	MPastryOverlayID[] groupIds = new MPastryOverlayID[MScribeConfig.MULTICAST_GROUPS];

	public void registerGroup(MPastryOverlayID overlayId, byte groupIndex) {
		groupIds[groupIndex] = overlayId;

	}

	public MPastryOverlayID getGroupId(byte groupIndex) {
		return groupIds[groupIndex];
	}

}
