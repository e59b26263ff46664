/*
 * Overlay node that runs Scribe multicast over its own Pastry node, which keeps ids per group plus
 * an extra id at index MULTICAST_GROUPS. For each group it holds a tree, a remaining child
 * capacity and a root flag, all handed out by reference so the application callbacks change them
 * in place. Work runs as scheduled operations, and init must come before create, because create
 * reads the nodeIds that init fills. Create publishes the group id; join and multicast route a
 * Scribe message toward that id, and leave sends one to the parent.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mscribe2.messages.MScribeMessage;
import org.ixvanex.p2psim.overlay.mscribe2.operations.MScribeCreate;
import org.ixvanex.p2psim.overlay.mscribe2.operations.MScribeInit;
import org.ixvanex.p2psim.overlay.mscribe2.operations.MScribeJoin;

public class MScribeNode implements OverlayNode {

    private MPastryOverlayNode pastry;
    private MScribeApplication application;
    private MScribeTree[] trees;
    private MPastryOverlayID[] nodeIds;
    private int[] resources;
    private boolean[] root;

    /**
     * Gives each scheduled operation a distinct id, starting at 0.
     */
    private int opId;

    public MScribeNode(MessageManager messageManager) {
        pastry = new MPastryOverlayNode(messageManager);
        application = new MScribeApplication(this);
        trees = new MScribeTree[MScribeConfig.MULTICAST_GROUPS];
        // Every group gets a tree up front; capacities start at zero and root flags start false.
        for (byte index = 0; index < MScribeConfig.MULTICAST_GROUPS; index++) {
            trees[index] = new MScribeTree();
        }
        resources = new int[MScribeConfig.MULTICAST_GROUPS];
        root = new boolean[MScribeConfig.MULTICAST_GROUPS];
    }

    public MScribeTree[] getTrees() {
        return trees;
    }

    public MPastryOverlayNode getPastry() {
        return pastry;
    }

    public boolean[] getRoot() {
        return root;
    }

    public int[] getResources() {
        return resources;
    }

    @Override
    public int join() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int leave() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fail() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void registerEventHandler(OverlayEventHandler handler) {
        pastry.registerEventHandler(handler);
    }

    @Override
    public void unregisterEventHandler(OverlayEventHandler handler) {
        pastry.unregisterEventHandler(handler);
    }

    @Override
    public OverlayID getOverlayID() {
        return pastry.getOverlayID();
    }

    @Override
    public short getPort() {
        return pastry.getPort();
    }

    /**
     * Each scheduler builds an operation with the next id and schedules it for the given time.
     */
    public void scheduleInit(long time, int[] resources) {
        MScribeInit op = new MScribeInit(opId++, this, resources);
        op.scheduleAtTime(time);
    }

    public void scheduleCreate(long time, byte group) {
        MScribeCreate op = new MScribeCreate(opId++, this, group);
        op.scheduleAtTime(time);
    }

    public void scheduleJoin(long time, byte group) {
        MScribeJoin op = new MScribeJoin(opId++, this, group);
        op.scheduleAtTime(time);
    }

    @Override
    public Operation createOperation( String opName, String[] params ) {
        return null;
    }

    public void mScribeInit(int[] resources) {
        // The ids returned here are what create later publishes as nodeIds[groupIndex].
        nodeIds = pastry.mPastryInit(application);

        // All activations happen before any ring is joined. Only groups with positive capacity get
        // their id activated, while the extra id at index MULTICAST_GROUPS is always activated and
        // joined.
        for (byte index = 0; index < MScribeConfig.MULTICAST_GROUPS; index++) {
            if (resources[index] > 0) {
                pastry.activateId(index);
            }
        }
        pastry.activateId(MScribeConfig.MULTICAST_GROUPS);

        for (byte index = 0; index < MScribeConfig.MULTICAST_GROUPS; index++) {
            // Counts are copied element by element, so later changes leave the caller's array
            // alone; for example, {10000, 0, 10000} joins rings 0, 2 and 3.
            this.resources[index] = resources[index];
            if (this.resources[index] > 0) {
                pastry.mPastryJoin(index);
            }
        }
        pastry.mPastryJoin(MScribeConfig.MULTICAST_GROUPS);
    }

    public void mScribeCreate(byte groupIndex, Operation op) {
        // Publishes this node's id for the group and marks the node as root, which lets it accept
        // children for that group; a CREATE message is then routed toward the same id.
        MScribeBootstrapManager.getInstance().registerGroup(nodeIds[groupIndex], groupIndex);
        root[groupIndex] = true;
        MScribeMessage scribeMsg = new MScribeMessage(MScribeMessage.ScribeMessageType.CREATE, this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry.getLocalIds(), pastry.getLocalIds(), pastry
                .getOtherIds(), null, nodeIds[groupIndex], scribeMsg, pastry.getAddress());
        pastry.mPastryRoute(pastryMsg, nodeIds[groupIndex]);
    }

    public boolean mScribeJoin(byte groupIndex, Operation op) {
        MPastryOverlayID groupId = MScribeBootstrapManager.getInstance().getGroupId(groupIndex);
        // For an unknown group, false is returned and nothing is sent.
        if (groupId == null) {
            return false;
        }
        MScribeMessage scribeMsg = new MScribeMessage(MScribeMessage.ScribeMessageType.JOIN, this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry.getLocalIds(), pastry.getLocalIds(), pastry
                .getOtherIds(), null, groupId, scribeMsg, pastry.getAddress());

        return pastry.mPastryQuarterRoute(pastryMsg, groupId);
    }

    public void mScribeLeave(byte groupIndex, Operation op) {
        TransportAddress parent = trees[groupIndex].getParent();
        // Without a parent there is nobody to tell, so nothing is sent.
        if (null == parent) {
            return;
        }
        MScribeMessage scribeMsg = new MScribeMessage(MScribeMessage.ScribeMessageType.LEAVE, this, op);
        // The leave goes straight to the parent with no target id, and the parent's delivery
        // handler treats the sender as the child to remove.
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry.getLocalIds(), pastry.getLocalIds(), pastry
                .getOtherIds(), null, null, scribeMsg, pastry.getAddress());
        pastry.mPastrySend(pastryMsg, parent);
    }

    public void mScribeMulticast(byte groupIndex, Operation op) {
        MPastryOverlayID groupId = MScribeBootstrapManager.getInstance().getGroupId(groupIndex);
        if (groupId == null) {
            return;
        }
        MScribeMessage scribeMsg = new MScribeMessage(MScribeMessage.ScribeMessageType.MULTICAST, this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry.getLocalIds(), pastry.getLocalIds(), pastry
                .getOtherIds(), null, groupId, scribeMsg, pastry.getAddress());
        pastry.mPastryRoute(pastryMsg, groupId);
    }

    @Override
    public String toString() {
        // Lists capacities and parents for groups 0 to 2 only.
        return pastry.toString() + "/" + resources[0] + ":" + resources[1] + ":" + resources[2] + "/" + trees[0]
                .getParent() + ":" + trees[1].getParent() + ":" + trees[2].getParent();
    }
}
