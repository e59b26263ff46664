/*
 * Process-wide registry, created on the first getInstance call, that maps each group index to the
 * overlay id of the node that created the group. Creators register their id, while joiners and
 * multicasters look it up and get null until then.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;

/**
 * Bootstrap - Manager for managing Multicast Group
 *
 */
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
