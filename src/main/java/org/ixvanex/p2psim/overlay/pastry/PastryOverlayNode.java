package org.ixvanex.p2psim.overlay.pastry;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.DHTNode;
import de.dortario.kom.p2psim.api.overlay.DHTObject;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayKey;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.DefaultTransportAddress;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.overlay.pastry.api.PastryApplication;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;
import org.ixvanex.p2psim.overlay.pastry.operations.PastryJoinOperation;
import org.ixvanex.p2psim.overlay.pastry.operations.PastryLeaveOperation;
import org.ixvanex.p2psim.overlay.pastry.operations.PastryRejectOperation;
import org.ixvanex.p2psim.overlay.pastry.operations.PastryRemoveOperation;
import org.ixvanex.p2psim.overlay.pastry.operations.PastryRouteOperation;
import org.ixvanex.p2psim.overlay.pastry.operations.PastrySendOperation;

/**
 * Pastry node for the simulator. The generic join, leave, fail, storage, lookup and
 * createOperation entry points all throw UnsupportedOperationException; callers use the pastry*
 * methods, and those only act after pastryInit has succeeded.
 */
public class PastryOverlayNode implements OverlayNode, DHTNode {

    private PastryOverlayID overlayId;
    private MessageManager messageManager;
    private TransportAddress transAddr;
    private PeerStatus peerStatus;
    private List<OverlayEventHandler> handlers;
    private int operationCounter;
    private boolean init;
    /**
     * Higher level overlay application
     */
    private PastryApplication application;
    private JDKRandomGenerator randomGenerator;
    /**
     * Pastry Routing Table
     */
    private PastryRoutingTable routingTable;
    private PastryLeafSet leafSet;
    /**
     * Mutable join statistics that other classes read and write directly.
     */
    public StatJoin statJoin;
    private int messageCount;

    /**
     * Join statistics.
     */
    public class StatJoin {

        public long startTime;
        public long endTime;
        public int hopCount;
    }

    public enum PeerStatus {

        CONNECTED,
        DISCONNECTED,
        JOINING,
        LEAVING
    }

    public PastryOverlayNode(MessageManager messageManager) {

        this.messageCount = 0;
        this.messageManager = messageManager;

        // The same PASTRY_PORT is used for this address and for the message handler registration
        // below, so the node receives on the port it advertises.
        this.transAddr = new DefaultTransportAddress(this.messageManager.getLocalNetID(), PastryConfig.PASTRY_PORT);
        this.handlers = new LinkedList<OverlayEventHandler>();
        this.operationCounter = 0;
        this.randomGenerator = new JDKRandomGenerator();
        this.init = false;
        // The routing table and leaf set get this node before overlayId is set, so they must not
        // read the node's ID until pastryInit has run.
        this.routingTable = new PastryRoutingTable(this);
        this.peerStatus = PeerStatus.DISCONNECTED;
        this.leafSet = new PastryLeafSet(this);
        this.statJoin = new StatJoin();

        // Registration with the bootstrap manager happens here, before any overlay ID exists; only
        // the transport address is registered.
        PastryBootstrapManager.getInstance().registerAgent(transAddr);

        this.messageManager.registerMessageHandler(new PastryMessageHandler(this.messageManager, this), PastryConfig.PASTRY_PORT);
    }

    @Override
    public int join() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int leave() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void fail() {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int store(OverlayKey key, DHTObject obj) {
        //We do not implement storage
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int valueLookup(OverlayKey key) {
        //We do not implement storage
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int nodeLookup(OverlayKey key) {
        //We do not implement storage
        throw new UnsupportedOperationException("Not supported");
    }

    public void incMessageCount() {
        messageCount++;
    }

    public int getMessageCount() {
        return messageCount;
    }

    @Override
    public Operation createOperation(String name, String[] args) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Initializes the peer with an given application.
     *
     * @param application
     * @return
     */
    public PastryOverlayID pastryInit(PastryApplication application) {
        // A null application leaves the node uninitialised and returns null, so every later
        // pastry* call stays a no-op.
        if (null == application) {
            return null;
        }
        this.init = true;
        this.application = application;
        // Draws a uniform random ID in [0, 2^ID_LENGTH_BIT - 1]. Calling pastryInit again replaces
        // the ID without clearing the routing table or leaf set.
        this.overlayId = new PastryOverlayID(new BigInteger(PastryConfig.ID_LENGTH_BIT, this.randomGenerator));

        return overlayId;
    }

    /**
     * Joins the overlay network.
     */
    public void pastryJoin() {
        // Before pastryInit this returns silently, so callers get no signal that nothing was
        // scheduled.
        if (!this.init) {
            return;
        }
        PastryJoinOperation op = new PastryJoinOperation(this.getNextOperationId(), this.messageManager, this);

        op.scheduleImmediately();

        return;
    }

    /**
     * Leaves the overlay network.
     *
     * @param idIndex
     */
    public void pastryLeave(byte idIndex) {
        if (!this.init) {
            return;
        }
        PastryLeaveOperation op = new PastryLeaveOperation(this.getNextOperationId(), this.messageManager, this);

        op.scheduleImmediately();

        return;
    }

    /**
     * Routes a message.
     *
     * @param message
     * @param key
     * @return
     */
    public boolean pastryRoute(PastryMessage message, PastryOverlayID key) {
        // Returns false both when the node is uninitialised and when no known contact is closer to
        // the key than this node.
        if (!this.init) {
            return false;
        }
        PastryOverlayContact nextContact = this.lookup(key);

        if (null == nextContact) {
            return false;
        }
        PastryRouteOperation op = new PastryRouteOperation(this.getNextOperationId(), this.messageManager, this, nextContact, message);

        op.scheduleImmediately();

        return true;
    }

    /**
     * Sends a message.
     *
     * @param message
     * @param destination
     */
    public void pastrySend(PastryMessage message, TransportAddress destination) {
        if (!this.init) {
            return;
        }
        PastrySendOperation op = new PastrySendOperation(this.getNextOperationId(), this.messageManager, this, destination, message);

        op.scheduleImmediately();

        return;
    }

    /**
     * Detects method called to remove nodeId
     *
     * @param destination
     * @param idIndex
     */
    public void pastryRemove(TransportAddress destination, byte idIndex) {
        if (!this.init) {
            return;
        }
        PastryRemoveOperation op = new PastryRemoveOperation(this.getNextOperationId(), this.messageManager, this, this.overlayId, destination);

        op.scheduleImmediately();

        return;
    }

    /**
     * Rejects delivery and send it closer to the destination.
     *
     * @param destination
     * @param message
     */
    public void pastryReject(TransportAddress destination, PastryMessage message) {
        if (!this.init) {
            return;
        }
        PastryRejectOperation op = new PastryRejectOperation(this.getNextOperationId(), this.messageManager, this, destination, message);

        op.scheduleImmediately();

        return;
    }

    /**
     * Calls delivery in the application.
     *
     * @param sender
     * @param message
     * @param key
     */
    public void pastryDeliver(TransportAddress sender, PastryMessage message, PastryOverlayID key) {
        application.pastryDeliver(sender, message, key);
    }

    /**
     * Notifies forwarding in the application.
     *
     * @param sender
     * @param message
     * @param key
     * @param nextId
     * @return
     */
    public PastryOverlayID pastryForward(TransportAddress sender, PastryMessage message, PastryOverlayID key, PastryOverlayID nextId) {
        return application.pastryForward(sender, message, key, nextId);
    }

    /**
     * Call to the ID change/join... in the application.
     *
     * @param sender
     * @param localIds
     * @param otherIds
     */
    public void pastryNotifyId(TransportAddress sender, PastryOverlayID[] localIds, PastryOverlayID[] otherIds) {
        application.pastryNotifyId(sender, localIds, otherIds);
    }

    /**
     * Notify to reject the message to the application.
     *
     * @param destination
     * @param message
     */
    public void pastryNotifyReject(TransportAddress destination, PastryMessage message) {
        application.pastryNotifyReject(destination, message);
    }

//--------------------------------------------------------------
//Public methods
//--------------------------------------------------------------    
    /**
     * Adds a new event handler.
     *
     * @param handler
     */
    @Override
    public void registerEventHandler(OverlayEventHandler handler) {
        handlers.add(handler);
    }

    /**
     * Removes an event handler.
     *
     * @param handler
     */
    @Override
    public void unregisterEventHandler(OverlayEventHandler handler) {
        handlers.remove(handler);
    }

    public PastryOverlayContact getOverlayContact() {
        return new PastryOverlayContact(this.overlayId, this.transAddr);
    }

    @Override
    public OverlayID getOverlayID() {
        return overlayId;
    }

    /**
     * Get transport port.
     *
     * @return
     */
    @Override
    public short getPort() {
        return transAddr.getPort();
    }

    public TransportAddress getAddress() {
        return transAddr;
    }

    /**
     * Get peer connection status.
     *
     * @return
     */
    public PeerStatus getPeerStatus() {
        return peerStatus;
    }

    /**
     * Get Routing Table.
     *
     * @return
     */
    public PastryRoutingTable getRoutingTable() {
        return this.routingTable;
    }

    public PastryLeafSet getLeafSet() {
        return this.leafSet;
    }

    /**
     * Pre-increment, so the first operation ID is 1.
     */
    public int getNextOperationId() {
        return ++operationCounter;
    }

    /**
     * Returns the live handler list; changes made through it affect notification.
     */
    public List<OverlayEventHandler> getEventHandlers() {
        return this.handlers;
    }

    /**
     * Transmits an event to all registered handlers.
     *
     * @param event
     */
    public void notifyHandlers(OverlayEvent event) {
        // Handlers must not register or unregister from inside eventOccurred, since changing the
        // LinkedList during this loop makes the iterator throw ConcurrentModificationException.
        for (OverlayEventHandler handler : handlers) {
            handler.eventOccurred(event);
        }
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    /**
     * Returns the next hop for key, or null when this node is at least as close as every
     * candidate. Ties with this node's own distance keep the candidate, since only a strictly
     * larger distance is rejected.
     */
    public PastryOverlayContact lookup(PastryOverlayID key) {

        PastryOverlayContact best = null;
        /**
         * Lets test the LeafSet first...
         */
        best = this.leafSet.lookup(key);

        if (null != best) {
            if (best != null && (key.distanceTo((PastryOverlayID) best.getOverlayID())).
                    compareTo(key.distanceTo(this.overlayId)) > 0) {
                best = null;
            }
            return best;
        }

        /**
         * Lets see in the table...
         */
        best = this.routingTable.lookup(key);

        if (best != null) {
            if ((key.distanceTo((PastryOverlayID) best.getOverlayID())).
                    compareTo(key.distanceTo(this.overlayId)) > 0) {
                best = null;
            }
            return best;
        }

        /**
         * At this point, a larger Shared Prefix is probably not reachable... so
         * we search for the closest alternative
         */
        best = this.routingTable.lookupAny(key);

        BigInteger min;

        if (null != best) {
            min = key.distanceTo((PastryOverlayID) best.getOverlayID());
        } else {
            // 2^ID_LENGTH_BIT serves as the "no candidate yet" bound, so any real leaf-set
            // distance below it wins.
            min = BigInteger.ONE.shiftLeft(PastryConfig.ID_LENGTH_BIT);
        }

        PastryOverlayContact gate = this.leafSet.lookupAny(key);

        if (null != gate && (min.compareTo(key.distanceTo((PastryOverlayID) gate.getOverlayID())) > 0)) {
            best = gate;
        }

        if (best != null && (key.distanceTo((PastryOverlayID) best.getOverlayID())).
                compareTo(key.distanceTo(this.overlayId)) > 0) {
            best = null;
        }

        return best;
    }

    /**
     * Returns all the known peers of the node (including the contacts in the
     * leaf set).
     *
     * @return all the known peers of the node (including the contacts in the
     * leaf set)
     */
    public List<PastryOverlayContact> getContacts() {
        // The routing table returns a freshly built list, so adding leaf-set contacts here does
        // not change the table. Duplicates are detected with equals, at a cost of O(table size ×
        // leaf set size).
        List<PastryOverlayContact> res = this.routingTable.getContacts();
        List<PastryOverlayContact> lset = this.leafSet.getContacts();

        for (PastryOverlayContact contact : lset) {
            if (!res.contains(contact)) {
                res.add(contact);
            }
        }
        return res;
    }

    /**
     * Changes the peer status.
     *
     * @param status
     */
    public void setPeerStatus(PeerStatus status) {
        this.peerStatus = status;
    }

    /**
     * Checks if a peer is currently online in the underlying transport.
     *
     * @return True if the peer is active, false otherwise.
     */
    public boolean isPeerConnected() {
        return this.peerStatus == PeerStatus.CONNECTED;
    }

    /**
     * Adds a new contact to the routing table and leaf set. This contact is not
     * added if it has the same ID as this node.
     *
     * @param contact
     */
    public void addContact(PastryOverlayContact contact) {
        // A contact with this node's own ID, i.e. distance zero, is never stored.
        if (this.overlayId.distanceTo((PastryOverlayID) contact.getOverlayID()).compareTo(BigInteger.ZERO) == 0) {
            return;
        }
        this.routingTable.addContact(contact);
        this.leafSet.addContact(contact);
    }

    /**
     * Removes one contact from the routing table and leaf set.
     *
     * @param key
     */
    public void removeContact(PastryOverlayID key) {
        this.routingTable.removeContact(key);
        // The leaf set is only asked to remove a key it reports containing.
        if (this.leafSet.contains(key)) {
            this.leafSet.removeContact(key);
        }
    }

    @Override
    public String toString() {
        // Before pastryInit, overlayId is null and prints as "null".
        return this.transAddr.getNetId().toString() + "[" + this.overlayId + "]";
    }
}
