/*
 * Combines one Pastry overlay node with per-group Scribe state for MScribeConfig.MULTICAST_GROUPS
 * groups: a tree of parent and children, a resource count and a root flag. Scheduled operations
 * lead to mScribeInit, mScribeCreate and mScribeJoin, each of which wraps an MScribeMessage in an
 * MPastryForwardMessage and hands it to Pastry for routing or direct sending. MScribeApplication
 * is built here around this node, receives those messages and changes the arrays returned by the
 * getters in place. Init must precede create, because create reads nodeIds filled by init.
 */
package org.ixvanex.p2psim.overlay.mscribe;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mscribe.messages.MScribeMessage;
import org.ixvanex.p2psim.overlay.mscribe.operations.MScribeCreate;
import org.ixvanex.p2psim.overlay.mscribe.operations.MScribeInit;
import org.ixvanex.p2psim.overlay.mscribe.operations.MScribeJoin;

/**
 * This class implements the node for the M-Scribe protocol
 *
 */
public class MScribeNode implements OverlayNode {

    private MPastryOverlayNode pastry;
    private MScribeApplication application;
    private MScribeTree[] trees;
    /**
     * Ids returned by mPastryInit and indexed by group. The array is null until mScribeInit runs,
     * so mScribeCreate depends on init having run first.
     */
    private MPastryOverlayID[] nodeIds;
    /**
     * Remaining child slots per group. MScribeApplication decrements this on each accepted JOIN
     * and deactivates the group id when it reaches zero; it increments it on LEAVE.
     */
    private int[] resources;
    /**
     * True for the group this node created. Together with a non-null parent, this flag decides
     * whether an incoming JOIN is accepted.
     */
    private boolean[] root;
    /**
     * Counter that gives each scheduled operation a distinct id, starting at 0.
     */
    private int opId;

    public MScribeNode(MessageManager messageManager) {
        pastry = new MPastryOverlayNode(messageManager);
        application = new MScribeApplication(this);
        trees = new MScribeTree[MScribeConfig.MULTICAST_GROUPS];
        // All trees are created up front, so trees[b] is non-null for every valid group index.
        for (byte b = 0; b < MScribeConfig.MULTICAST_GROUPS; b++) {
            trees[b] = new MScribeTree();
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
    
    /**
     * @see OverlayNode
     *
     */
    public int join() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @see OverlayNode
     *
     */
    public int leave() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @see OverlayNode
     *
     */
    public void fail() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registerEventHandler(OverlayEventHandler handler) {
        pastry.registerEventHandler(handler);
    }

    public void unregisterEventHandler(OverlayEventHandler handler) {
        pastry.unregisterEventHandler(handler);
    }

    /**
     * @see OverlayNode
     *
     */
    public OverlayID getOverlayID() {
        return pastry.getOverlayID();
    }

    /**
     * @see OverlayNode
     *
     */
    public short getPort() {
        return pastry.getPort();
    }
    
    /**
     * Each schedule method takes the next opId and queues its operation at the given simulation
     * time.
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

    public Operation createOperation(String opName, String[] params) {
        return null;
    }

    /**
     * The array must hold at least MULTICAST_GROUPS entries, and every activation happens before
     * any join. For example, resources {5,0,5} activates and joins ids 0 and 2, plus the extra id
     * MULTICAST_GROUPS, which is activated and joined regardless of resources.
     */
    public void mScribeInit(int[] resources) {
        nodeIds = pastry.mPastryInit(application);
        for(byte b = 0 ; b < MScribeConfig.MULTICAST_GROUPS; b++){
            if(resources[b] > 0){
                pastry.activateId(b);
            }            
        }
        pastry.activateId(MScribeConfig.MULTICAST_GROUPS);
        for (byte b = 0; b < MScribeConfig.MULTICAST_GROUPS; b++) {
            // The values are copied into this node's own array, so later changes to the caller's
            // array do not reach it.
            this.resources[b] = resources[b];
            
            if(this.resources[b] > 0){
                pastry.mPastryJoin(b);
            }
        }
        pastry.mPastryJoin(MScribeConfig.MULTICAST_GROUPS);
    }

    /**
     * Registers this node's id for the group globally and marks the node as root. It then routes a
     * CREATE message toward that id.
     */
    public void mScribeCreate(byte groupIndex, Operation op) {
        MScribeBootstrapManager.getInstance().registerGroup(
                nodeIds[groupIndex], groupIndex);
        root[groupIndex] = true;
        MScribeMessage scribeMsg = new MScribeMessage(
                MScribeMessage.ScribeMessageType.CREATE, this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry
                .getLocalIds(), pastry.getLocalIds(), pastry.getOtherIds(),
                null, nodeIds[groupIndex], scribeMsg, pastry.getAddress());
        pastry.mPastryRoute(pastryMsg, nodeIds[groupIndex]);
    }

    /**
     * Returns false without sending anything when no creator has registered the group yet.
     * Otherwise it returns whatever mPastryRoute reports.
     */
    public boolean mScribeJoin(byte groupIndex, Operation op) {
        MPastryOverlayID groupId = MScribeBootstrapManager.getInstance()
                .getGroupId(
                groupIndex);
        if(groupId == null){
            return false;
        }
        MScribeMessage scribeMsg = new MScribeMessage(
                MScribeMessage.ScribeMessageType.JOIN, MScribeNode.this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry
                .getLocalIds(), pastry.getLocalIds(), pastry.getOtherIds(),
                null, groupId, scribeMsg, pastry.getAddress());
        return pastry.mPastryRoute(pastryMsg, groupId);
    }

    /**
     * A node with no parent in this group has nothing to leave. Otherwise the LEAVE message goes
     * straight to the parent with a null target id, and the parent's application removes the
     * sender from its children and frees one resource.
     */
    public void mScribeLeave(byte groupIndex, Operation op) {
        TransportAddress parent = trees[groupIndex].getParent();
        if (null == parent) {
            return;
        }
        MScribeMessage scribeMsg = new MScribeMessage(
                MScribeMessage.ScribeMessageType.LEAVE, MScribeNode.this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastry
                .getLocalIds(), pastry.getLocalIds(), pastry.getOtherIds(),
                null, null, scribeMsg, pastry.getAddress());
        pastry.mPastrySend(pastryMsg, parent);
    }

    /**
     * Does nothing when the group is unregistered. Otherwise it routes the MULTICAST message
     * toward the group id, and receivers forward it to their tree children.
     */
    public void mScribeMulticast(byte groupIndex, Operation op) {
        MPastryOverlayID groupId = 
                MScribeBootstrapManager.getInstance().getGroupId(groupIndex);
        if(groupId == null){
            return;
        }
        MScribeMessage scribeMsg = new MScribeMessage(
                MScribeMessage.ScribeMessageType.MULTICAST, MScribeNode.this, op);
        MPastryForwardMessage pastryMsg = new MPastryForwardMessage(
                pastry.getLocalIds(), pastry.getLocalIds(), 
                pastry.getOtherIds(), null, groupId, scribeMsg,
                pastry.getAddress());
        pastry.mPastryRoute(pastryMsg, groupId);
    }
    
    @Override
    public String toString()
    {
        // Reads indexes 0 to 2 directly, so it needs at least three groups; a null parent prints
        // as null.
        return pastry.toString()
            + "/" + resources[0] + ":" + resources[1] + ":" + resources[2]
            + "/" + trees[0].getParent() + ":" + trees[1].getParent() + 
                ":" + trees[2].getParent();
    }
}
