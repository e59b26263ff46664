/*
 * Wraps a Pastry node with per-group Scribe state and turns Scribe actions into messages carried
 * over Pastry. The schedule methods hand this node to timed init, create and join operations, each
 * with its own operation id. scribeInit must run before the other Scribe methods because it sets
 * nodeId and joins the Pastry ring. Group keys are shared through the ScribeBootstrapManager
 * singleton: scribeCreate registers this node's id as a group's key, and scribeJoin and
 * scribeMulticast look that key up and route toward it. For each group the node keeps a
 * ScribeTree, a resource count and a root flag, all indexed by the group byte.
 */
package org.ixvanex.p2psim.overlay.scribe;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayNode;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryForwardMessage;
import org.ixvanex.p2psim.overlay.scribe.messages.ScribeMessage;
import org.ixvanex.p2psim.overlay.scribe.operations.ScribeCreate;
import org.ixvanex.p2psim.overlay.scribe.operations.ScribeInit;
import org.ixvanex.p2psim.overlay.scribe.operations.ScribeJoin;

/**
 * Scribe Node consists of an underlying Pastry layer and an Application layer
 * Scribe Node peforms Scribe specific operations such as initialization, group creation, join, leave and multicast
 * The node that creates a group is marked as the root of that group
 * @see ScribeApplication
 * @see ScribeConfig
 *
 */
public class ScribeNode implements OverlayNode{
    // Underlying Pastry layer
    private PastryOverlayNode pastry;
    /** Application layer */    
    private ScribeApplication application;
    /**
     * Each of these arrays has one entry per multicast group, is indexed by the group byte and is
     * sized to ScribeConfig.MULTICAST_GROUPS in the constructor.
     */
    private ScribeTree[] trees;
    private PastryOverlayID nodeId;
    private int[] resources;
    private boolean[] root;
    /**
     * Counter that gives each scheduled operation on this node a distinct id, starting at 0 and
     * rising in scheduling order.
     */
    private int opId;

    public ScribeNode(MessageManager msgMgr){
        this.pastry = new PastryOverlayNode(msgMgr);                                    // Creation of underlying Pastry layer
        this.application = new ScribeApplication(this);                                 // Creation of Application layer
        trees = new ScribeTree[ScribeConfig.MULTICAST_GROUPS];
        for(byte i=0; i<ScribeConfig.MULTICAST_GROUPS; i++)
            trees[i] = new ScribeTree();
        this.resources = new int[ScribeConfig.MULTICAST_GROUPS];
        this.root = new boolean[ScribeConfig.MULTICAST_GROUPS];
    }

    /**
     * These getters return the live arrays, not copies, so changes made by callers alter this
     * node's own state.
     */
    public ScribeTree[] getTrees(){
        return trees;
    }

    public PastryOverlayNode getPastry(){
        return pastry;
    }

    public boolean[] getRoot(){
        return root;
    }

    public int[] getResources(){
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
    public void registerEventHandler(OverlayEventHandler eventHandler) {
        pastry.registerEventHandler(eventHandler);
    }

    @Override
    public void unregisterEventHandler(OverlayEventHandler eventHandler) {
        pastry.unregisterEventHandler(eventHandler);
    }

    public OverlayID getOverlayID() {
        return pastry.getOverlayID();
    }

    public short getPort() {
        return pastry.getPort();
    }

    public void scheduleInit(long time, int[] resources){
        ScribeInit op = new ScribeInit(opId++, this, resources);
        op.scheduleAtTime(time);
    }
    public void scheduleCreate(long time, byte index){
        ScribeCreate op = new ScribeCreate(opId++, this, index);
        op.scheduleAtTime(time);
    }
    public void scheduleJoin(long time, byte index){
        ScribeJoin op = new ScribeJoin(opId++, this, index);
        op.scheduleAtTime(time);
    }
    @Override
    public Operation createOperation(String opName, String[] opArgs) {
        return null;
    }

    /**
     * Copies only the first MULTICAST_GROUPS entries, so the given array must hold at least that
     * many. nodeId is set here, and scribeCreate needs it.
     */
    public void scribeInit(int[] resources){
        this.nodeId = pastry.pastryInit(application);                  // Underlying Pastry layer initialization
        for(byte i=0; i<ScribeConfig.MULTICAST_GROUPS; i++)
            this.resources[i] = resources[i];
        // Joins the Pastry ring only after pastryInit has set the node up with the application
        // layer.
        pastry.pastryJoin();
    }

    public void scribeCreate(byte group, Operation op){
        // Publishes this node's own id as the group's key so that later joins and multicasts for
        // the group route here. nodeId is still null unless scribeInit has run.
        ScribeBootstrapManager.getInstance().registerGroup(nodeId, group);
        root[group] = true;
        ScribeMessage msg = new ScribeMessage(ScribeMessage.ScribeMessageType.CREATE, group,  this, op);
        PastryForwardMessage forwardMessage = new PastryForwardMessage(
                (PastryOverlayID)pastry.getOverlayID(),
                (PastryOverlayID)pastry.getOverlayID(),
                null,
                this.nodeId,
                msg,
                pastry.getAddress());
        // Routes the CREATE message toward this node's own id, with this node filling both sender
        // fields.
        pastry.pastryRoute(forwardMessage, nodeId);
    }

    public boolean scribeJoin(byte group, Operation op){
        PastryOverlayID key = ScribeBootstrapManager.getInstance().getGroupId(group);
        // A missing key means no node has created the group yet, so the join is dropped and false
        // is returned without sending anything.
        if(key == null){
            return false;
        }
        ScribeMessage msg = new ScribeMessage(ScribeMessage.ScribeMessageType.JOIN, group, this, op);
        // The joining node is the first entry in the list, so getHop on this message starts at 1
        // and grows as more nodes are added.
        msg.getNodes().add(this);
        PastryForwardMessage forwardMessage = new PastryForwardMessage(
                (PastryOverlayID)pastry.getOverlayID(),
                (PastryOverlayID)pastry.getOverlayID(),
                null,
                key,
                msg,
                pastry.getAddress());
        // The result is whatever pastryRoute reports for this send.
        return pastry.pastryRoute(forwardMessage, key);
    }

    public void scribeLeave(byte group, Operation op){
        // LEAVE goes straight to this group's parent address instead of being routed by key, so a
        // node whose tree has no parent set sends nothing.
        TransportAddress addr = trees[group].getParent();
        if(null == addr)
            return;
        ScribeMessage msg = new ScribeMessage(ScribeMessage.ScribeMessageType.LEAVE, group, this, op);
        // The target key is null because pastrySend delivers the message to addr directly.
        PastryForwardMessage forwardMessage = new PastryForwardMessage(
                (PastryOverlayID)pastry.getOverlayID(),
                (PastryOverlayID)pastry.getOverlayID(),
                null,
                null,
                msg,
                pastry.getAddress());
        pastry.pastrySend(forwardMessage, addr);
    }

    public void scribeMulticast(byte group, Operation op){
        PastryOverlayID key = ScribeBootstrapManager.getInstance().getGroupId(group);
        // A multicast to a group that has no registered key is skipped silently.
        if(key == null)
            return;
        ScribeMessage msg = new ScribeMessage(ScribeMessage.ScribeMessageType.MULTICAST, group, this, op);
        PastryForwardMessage forwardMessage = new PastryForwardMessage(
                (PastryOverlayID)pastry.getOverlayID(),
                (PastryOverlayID)pastry.getOverlayID(),
                null,
                key,
                msg,
                pastry.getAddress());
        // The message is sent toward the group key, which is the id of the node that created the
        // group.
        pastry.pastryRoute(forwardMessage, key);
    }

    public String toString(){
        // Shows the resources and parents for groups 0 to 2 only.
        return pastry.toString()+"/"+resources[0]+":"+resources[1]+":"+resources[2]+"/"+trees[0].getParent() +":"+trees[1].getParent()+":"+trees[2].getParent() ;
    }
}
