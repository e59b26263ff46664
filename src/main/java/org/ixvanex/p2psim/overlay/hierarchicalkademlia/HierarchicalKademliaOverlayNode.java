package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.DHTNode;
import de.dortario.kom.p2psim.api.overlay.DHTObject;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayKey;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.DefaultTransportAddress;

import java.util.LinkedList;
import java.util.List;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaJoinOperation;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaLeaveOperation;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaStoreOperation;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaValueLookupOperation;

/**
 * This class hold the class for a peer of the Kademlia overlay This class will
 * hold the operations of the peer It handles the peer application interaction
 * and operations handling
 */
public class HierarchicalKademliaOverlayNode implements OverlayNode, DHTNode {

    /**
     * index of this peer
     */
    private int peerIndex;
    /**
     * the kademlia routing table
     */
    private HierarchicalKademliaRoutingTable routingTable0;
    /**
     * Global routing table. It is created only for super peers and stays null otherwise, so
     * callers must check getSuperLevel() first.
     */
    private HierarchicalKademliaRoutingTable routingTable1;
    /**
     * Flag that shows whether the local peer is a super peer, i.e. the global
     * routing table exists.
     */
    private boolean superLevel;
    /**
     * stores the current presence status of the peer
     */
    private PeerStatus peerStatus;
    /**
     * the overlay ID
     */
    private HierarchicalKademliaOverlayID peerID;
    /**
     * attached application handlers
     */
    private List<OverlayEventHandler> handlers;
    /**
     * the port for the message handler
     */
    private short port;
    /**
     * attached message manager
     */
    private MessageManager messageManager;
    /**
     * keeps track of the last operationID used the next operationID is computed
     * using this variable
     */
    private int operationCounter;

    private HierarchicalKademliaOverlayContact superPeer;
    private HierarchicalKademliaNetworkMaintainer networkMaintainer;
    private HierarchicalKademliaOverlayContact localContact;
    /**
     * Stress counter, increased by incStress().
     */
    private int stress = 0;
    /**
     * Hash table for stored data.
     */
    private HierarchicalKademliaHashTable hashTable;

    /**
     * ABSENT is the starting state. leave() and fail() return the peer to it.
     */
    public enum PeerStatus {

        ABSENT, PRESENT, TO_JOIN
    }

    public HierarchicalKademliaOverlayNode(int peerIndex, OverlayID peerID,
            HierarchicalKademliaOverlayContact superPeer,
            short port, MessageManager messageManager,
            boolean superLevel) {
        // be absent initially

        this.peerIndex = peerIndex;
        // peerID must be a HierarchicalKademliaOverlayID; any other OverlayID makes this cast
        // throw ClassCastException.
        this.peerID = (HierarchicalKademliaOverlayID) peerID;
        this.superPeer = superPeer;
        this.peerStatus = PeerStatus.ABSENT;
        this.handlers = new LinkedList<OverlayEventHandler>();
        this.port = port;
        this.messageManager = messageManager;
        this.superLevel = superLevel;

        // initialize operations counter
        operationCounter = 0;

        // The local contact uses the message manager's net ID together with this node's port. It
        // must exist before the routing tables are built from this node.
        TransportAddress localAddr = new DefaultTransportAddress(this.getMessageManager().getLocalNetID(), port);
        localContact = new HierarchicalKademliaOverlayContact(this.peerID, localAddr);
        HierarchicalKademliaBootstrapManager.getInstance().registerPeer(localContact);
        HierarchicalKademliaNeighborListener neighborListener
                = new HierarchicalKademliaNeighborListener(this, this.messageManager);
        // Both routing tables share one neighbor listener. The flag marks which table is the
        // global one: false for local, true for global.
        this.routingTable0 = new HierarchicalKademliaRoutingTable(this, neighborListener, false);
        if (this.superLevel) {
            // create global routing table for super peer
            this.routingTable1 = new HierarchicalKademliaRoutingTable(this, neighborListener, true);
        }
        //creating message handler for application
        MessageReceiver messageHandler = new HierarchicalKademliaMessageHandler(this.messageManager, this);
        // The handler is registered on this port while the node is being built, so messages can
        // reach it before any join.
        this.messageManager.registerMessageHandler(messageHandler, this.port);

        //creating the hash table
        this.hashTable = new HierarchicalKademliaHashTable(this);
        // create network maintainer
        this.networkMaintainer = new HierarchicalKademliaNetworkMaintainer(this, messageManager);
    }

    public int getPeerIndex() {
        return peerIndex;
    }

    /**
     * joins the overlay, without a bootstrap address
     */
    public int join() {
        // create a new HierarchicalKademliaJoin operation
        HierarchicalKademliaJoinOperation joinOp = new HierarchicalKademliaJoinOperation(
                this.getNextOperationID(), messageManager, this, null, superLevel);
        // A join without a bootstrap address runs at once. The returned operation ID can be
        // matched against later events.
        joinOp.scheduleImmediately();
        return joinOp.getOperationID();
    }

    /**
     * joins the overlay, through contact node
     */
    public void scheduleJoin(TransportAddress bootstrapAddress, long time) {
        HierarchicalKademliaJoinOperation joinOp = new HierarchicalKademliaJoinOperation(
                this.getNextOperationID(), messageManager, this, bootstrapAddress, superLevel);
        joinOp.scheduleAtTime(time);
    }

    /**
     * graceful peer leave
     */
    public int leave() {
        // Only marks the peer absent. Routing tables, the hash table and handlers are left as they
        // are, and the returned 0 is not an operation ID.
        peerStatus = PeerStatus.ABSENT;
        return 0;
    }

    public void scheduleLeave(long time) {
        // create a new HierarchicalKademliaLeave operation
        HierarchicalKademliaLeaveOperation leaveOp = new HierarchicalKademliaLeaveOperation(
                getNextOperationID(), this);
        leaveOp.scheduleAtTime(time);
    }

    /**
     * peer fail
     */
    public void fail() {
        // just set the peer to be absent
        peerStatus = PeerStatus.ABSENT;
    }

    /**
     * Not supported; always returns 0.
     */
    public int nodeLookup(OverlayKey key) {
        return 0;
    }

    /**
     * Not supported; always returns 0.
     */
    public int store(OverlayKey key, DHTObject object) {
        return 0;
    }

    public void scheduleStore(long time, HierarchicalKademliaOverlayID key, Object data) {
        // The stored value is stamped with the scheduled time, not the time this method is called.
        HierarchicalKademliaHashValue value = new HierarchicalKademliaHashValue(data, time);
        HierarchicalKademliaStoreOperation storeOp = new HierarchicalKademliaStoreOperation(
                getNextOperationID(), key, value, this, OverlayMessageCategory.USER, messageManager);
        storeOp.scheduleAtTime(time);
    }

    /**
     * Not supported; always returns 0.
     */
    public int valueLookup(OverlayKey key) {
        return 0;
    }

    public void scheduleValueLookup(long time, HierarchicalKademliaOverlayID key) {
        HierarchicalKademliaValueLookupOperation lookupOp = new HierarchicalKademliaValueLookupOperation(
                getNextOperationID(), key, this, OverlayMessageCategory.USER, messageManager);
        lookupOp.scheduleAtTime(time);
    }

    /**
     * All keys are looked up by one operation under a single operation ID.
     */
    public void scheduleValueLookup(long time, List<HierarchicalKademliaOverlayID> keys) {
        HierarchicalKademliaValueLookupOperation lookupOp = new HierarchicalKademliaValueLookupOperation(
                getNextOperationID(), keys, this, OverlayMessageCategory.USER, messageManager);
        lookupOp.scheduleAtTime(time);
    }

    /**
     * The operation for an actions-file line: "join" (the first peer), "join prefix suffix" through
     * the peer with that ID, "store prefix suffix value", "lookup_value prefix suffix" and "leave".
     * IDs are decimal. A join through an unknown ID fails. Other verbs give null.
     */
    public Operation createOperation(String opName, String[] params) {
        if (opName.equals("join")) {
            TransportAddress bootstrapAddr = null;
            if (params.length >= 2) {
                HierarchicalKademliaOverlayContact entry = HierarchicalKademliaBootstrapManager.getInstance()
                        .getContact(new HierarchicalKademliaOverlayID(params[0], params[1]));
                bootstrapAddr = null != entry ? entry.getTransportAddress() : null;
            }
            return new HierarchicalKademliaJoinOperation(getNextOperationID(), messageManager, this, bootstrapAddr,
                    superLevel);
        } else if (opName.equals("store")) {
            HierarchicalKademliaHashValue value = new HierarchicalKademliaHashValue(params[2],
                    Scheduler.getScheduler().getCurrentTime());
            return new HierarchicalKademliaStoreOperation(getNextOperationID(),
                    new HierarchicalKademliaOverlayID(params[0], params[1]), value, this, OverlayMessageCategory.USER,
                    messageManager);
        } else if (opName.equals("lookup_value")) {
            return new HierarchicalKademliaValueLookupOperation(getNextOperationID(),
                    new HierarchicalKademliaOverlayID(params[0], params[1]), this, OverlayMessageCategory.USER,
                    messageManager);
        } else if (opName.equals("leave")) {
            return new HierarchicalKademliaLeaveOperation(getNextOperationID(), this);
        }
        return null;
    }

    public void registerEventHandler(OverlayEventHandler handler) {
        this.handlers.add(handler);
    }

    public void unregisterEventHandler(OverlayEventHandler handler) {
        this.handlers.remove(handler);
    }

    //getters and setters
    public OverlayID getOverlayID() {
        return peerID;
    }

    public HierarchicalKademliaOverlayID getHierarchicalKademliaOverlayID() {
        return peerID;
    }

    public short getPort() {
        return port;
    }

    public HierarchicalKademliaOverlayContact getLocalContact() {
        return localContact;
    }

    public HierarchicalKademliaNetworkMaintainer getNetworkMaintainer() {
        return networkMaintainer;
    }

    public HierarchicalKademliaRoutingTable getRoutingTable0() {
        return routingTable0;
    }

    public HierarchicalKademliaRoutingTable getRoutingTable1() {
        return routingTable1;
    }

    public boolean getSuperLevel() {
        return superLevel;
    }

    public void setPeerStatus(PeerStatus peerStatus) {
        this.peerStatus = peerStatus;
    }

    public int getNextOperationID() {
        // Pre-increment makes the first ID 1, so the counter never hands out 0. A 0 return from
        // the unsupported methods or leave() therefore never clashes with a real operation.
        return ++this.operationCounter;
    }

    public List<OverlayEventHandler> getEventHandlers() {
        // This is the live handler list, not a copy, so changes made through it affect
        // notifyHandlers().
        return this.handlers;
    }

    /**
     * Handlers are called in registration order. They must not register or unregister handlers
     * from inside eventOccurred, because the LinkedList iterator would throw
     * ConcurrentModificationException.
     */
    public void notifyHandlers(OverlayEvent event) {
        for (OverlayEventHandler handler : handlers) {
            handler.eventOccurred(event);
        }
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public HierarchicalKademliaOverlayContact getSuperPeer() {
        return superPeer;
    }

    public HierarchicalKademliaHashTable getHashTable() {
        return hashTable;
    }

    /**
     * The value is always a PeerStatus, even though the declared type is Object.
     */
    public Object getPeerStatus() {
        return peerStatus;
    }

    @Override
    public String toString() {
        // "S" marks a super peer and "C" any other peer, followed by the hex form of the ID.
        return (superLevel ? "S" : "C") + this.peerID.toString();
    }

    /**
     * Stress only counts upward; nothing in this class resets it.
     */
    public void incStress() {
        stress++;
    }

    public int getStress() {
        return stress;
    }
}
