/*
 * Runs one peer that owns several overlay ids, which share a random low-bit suffix and differ only
 * in a high-bit slot index. mPastryInit must run first: it creates the ids and binds the
 * application, and until then every other mPastry request method does nothing or returns false.
 * Requests become operations numbered from a shared counter and are scheduled at once. Incoming
 * traffic reaches the handler registered on the overlay port and comes back through
 * mPastryDeliver, mPastryForward and the notify methods to the application. One routing table
 * serves all ids, each id has its own leaf set, and a published flag per id decides which ids
 * count as local, which leaf sets join the fallback lookup and which contacts getContacts reports.
 */
package org.ixvanex.p2psim.overlay.mpastry2;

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
import org.ixvanex.p2psim.overlay.mpastry2.api.MPastryApplication;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryJoinOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryLeaveOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryRejectOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryRemoveOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryRouteOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastrySendOperation;

public class MPastryOverlayNode implements OverlayNode, DHTNode {
    /**
     * Plain holder for one slot's join measurement; no code in this class reads or writes its
     * fields, and the constructor only creates one instance per slot in statJoin.
     */
    public class StatJoin {
        public long startTime;
        public long endTime;
        public int hopCount;
    }
    /**
     * Per-slot lifecycle state kept in peerStatus; every slot starts DISCONNECTED and only
     * setPeerStatus changes it.
     */
    public enum PeerStatus {
        CONNECTED,
        DISCONNECTED,
        JOINING,
        LEAVING,
    };
    
    /**
     * Used to build the transport address and register the message handler, and passed to every
     * operation this node schedules.
     */
    private MessageManager messageManager;
    /**
     * Indexed by slot; the same index selects the matching entries in publishedIds, peerStatus,
     * leafSets and statJoin, so all these arrays have length LOCAL_IDS.
     */
    private MPastryOverlayID[] overlayIds;
    /**
     * True marks a slot's id as published: it counts as local rather than other, its leaf set
     * joins the fallback lookup and getContacts, and toString marks it with *.
     */
    private boolean[] publishedIds;
    private TransportAddress transAddr;
    private PeerStatus[] peerStatus;
    private List<OverlayEventHandler> handlers;
    /**
     * Last operation number handed out; getNextOperationId pre-increments it, so the first
     * operation gets 1.
     */
    private int operationCounter;
    /**
     * Set by mPastryInit; the request methods return early while it is false.
     */
    private boolean init;
    
    private MPastryApplication application;
    /**
     * Source of the random id suffix; it is created without an explicit seed.
     */
    private JDKRandomGenerator randomGenerator;
    /**
     * One routing table is shared by all slots, while leafSets holds a separate leaf set for each
     * slot.
     */
    private MPastryRoutingTable routingTable;
    private MPastryLeafSet[] leafSets;
    
    /**
     * Counts calls to incMessageCount; nothing here resets it.
     */
    private int messageCount = 0;
    
    public MPastryOverlayNode(MessageManager messageManager) {
        this.messageManager = messageManager;
        
        overlayIds = new MPastryOverlayID[MPastryConfig.LOCAL_IDS];
        publishedIds = new boolean[MPastryConfig.LOCAL_IDS];
        // All local ids share this one transport address, built from the host's network id and the
        // fixed overlay port.
        transAddr = new DefaultTransportAddress(messageManager.getLocalNetID(), MPastryConfig.PASTRY_PORT);
        peerStatus = new PeerStatus[MPastryConfig.LOCAL_IDS];
        handlers = new LinkedList<OverlayEventHandler>();
        operationCounter = 0;
        randomGenerator = new JDKRandomGenerator();
        init = false;
        statJoin = new MPastryOverlayNode.StatJoin[MPastryConfig.LOCAL_IDS];
        
        routingTable = new MPastryRoutingTable(this);
        leafSets = new MPastryLeafSet[MPastryConfig.LOCAL_IDS];
        // The loop index is a byte, so LOCAL_IDS must stay below 128 for the loop to end.
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            peerStatus[index] = PeerStatus.DISCONNECTED;
            leafSets[index] = new MPastryLeafSet(this, index);
            statJoin[index] = new MPastryOverlayNode.StatJoin();
        }
        
        // The address is registered with the singleton bootstrap manager as soon as the node
        // exists, before any id is created.
        MPastryBootstrapManager.getInstance().registerAgent(transAddr);
        
        // Messages arriving on the overlay port go to a handler bound to this node.
        messageManager.registerMessageHandler(new MPastryMessageHandler(messageManager, this), MPastryConfig.PASTRY_PORT);
    }
    
    /*
     * OverlayNode API
     */
    
    @Override
    public int join() {
        // Only the mPastry methods drive the overlay; the generic join, leave, fail, store, lookup
        // and operation factory entry points all throw.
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
    
    /*
     * DHTNode API
     */
    
    @Override
    public int store(OverlayKey key, DHTObject obj) {
        throw new UnsupportedOperationException("Not supported");
    }
    
    @Override
    public int valueLookup(OverlayKey key) {
        throw new UnsupportedOperationException("Not supported");
    }
    
    public void incMessageCount() {
        messageCount++;
    }
    
    public int getMessageCount() {
        return messageCount;
    }
    
    @Override
    public int nodeLookup(OverlayKey key) {
        throw new UnsupportedOperationException("Not supported");
    }
    
    /*
     * Operation Factory
     */
    
    @Override
    public Operation createOperation(String opName, String[] params) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /*
     * Overlay API
     */
    
    public MPastryOverlayID[] mPastryInit(MPastryApplication application) {
        // A null application leaves the node uninitialised and returns null.
        if (null == application)
            return null;
        init = true;
        this.application = application;
        // generate a common suffix for local ids
        BigInteger suffix = new BigInteger(MPastryConfig.ID_SUFFIX_LENGTH_BIT, randomGenerator);
        // generate local ids
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            // Each id is the slot index shifted above the shared random suffix. With a 4-bit
            // suffix of 10, index 2 gives 2 shifted left by 4 = 32, plus 10 = 42. Ids therefore
            // differ only in their high bits and rise with the index. Calling mPastryInit again
            // replaces every id with a fresh suffix and unpublishes all of them.
            BigInteger id = new BigInteger(String.valueOf(index));
            id = id.shiftLeft(MPastryConfig.ID_SUFFIX_LENGTH_BIT).add(suffix);
            overlayIds[index] = new MPastryOverlayID(id);
            publishedIds[index] = false;
        }
        // Returns the node's own array, not a copy, so writes by the caller change the node's ids.
        return overlayIds;
    }
    
    public void mPastryJoin(byte idIndex) {
        if (! init)
            return;
        // Join works on one slot; the operation receives the index and runs at once.
        MPastryJoinOperation op = new MPastryJoinOperation(getNextOperationId(), messageManager, this, idIndex);
        op.scheduleImmediately();
    }
    
    public void mPastryLeave(byte idIndex) {
        if (! init)
            return;
        // The id is unpublished before the leave operation is scheduled, so lookups and
        // getLocalIds stop using it at once; the operation itself is not given the index.
        deactivateId(idIndex);
        MPastryLeaveOperation op = new MPastryLeaveOperation(getNextOperationId(), messageManager, this);
        op.scheduleImmediately();
    }

    public boolean mPastryRoute(MPastryMessage msg, MPastryOverlayID key) {
        if (! init)
            return false;
        // False means lookup found no contact at least as close to the key as the best local id,
        // and nothing is scheduled.
        MPastryOverlayContact nextContact = lookup(key);
        if (null == nextContact)
            return false;
        MPastryRouteOperation op = new MPastryRouteOperation(getNextOperationId(), messageManager, this, nextContact, msg);
        op.scheduleImmediately();
        return true;
    }
    
    public boolean mPastryQuarterRoute(MPastryMessage msg, MPastryOverlayID key) {
        if (! init)
            return false;
        // Uses the quarter lookup, whose first two stages may return a contact even when it is
        // farther from the key.
        MPastryOverlayContact nextContact = lookupQuarter(key);
        if (null == nextContact)
            return false;
        MPastryRouteOperation op = new MPastryRouteOperation(getNextOperationId(), messageManager, this, nextContact, msg);
        op.scheduleImmediately();
        return true;
    }
    
    public void mPastrySend(MPastryMessage msg, TransportAddress destination) {
        if (! init)
            return;
        MPastrySendOperation op = new MPastrySendOperation(getNextOperationId(), messageManager, this, destination, msg);
        op.scheduleImmediately();
    }
    
    public void mPastryRemove(TransportAddress destination, byte idIndex) {
        if (! init)
            return;
        // The remove operation carries the id of slot idIndex together with the destination.
        MPastryRemoveOperation op = new MPastryRemoveOperation(getNextOperationId(), messageManager, this, getOverlayID(idIndex), destination);
        op.scheduleImmediately();
    }
    
    public void mPastryReject(TransportAddress destination, MPastryMessage msg) {
        if (! init)
            return;
        MPastryRejectOperation op = new MPastryRejectOperation(getNextOperationId(), messageManager, this, destination, msg);
        op.scheduleImmediately();
    }
    
    /*
     * MPastry API
     */
    
    public void mPastryDeliver(TransportAddress sender, MPastryMessage msg, MPastryOverlayID key) {
        // These callbacks pass straight to the application, so they need mPastryInit to have run;
        // before that the application field is null and calling it throws NullPointerException.
        application.mPastryDeliver(sender, msg, key);
    }
    
    public MPastryOverlayID mPastryForward(TransportAddress sender, MPastryMessage msg, MPastryOverlayID key, MPastryOverlayID nextId) {
        return application.mPastryForward(sender, msg, key, nextId);
    }
    
    public void mPastryNotifyId(TransportAddress sender, MPastryOverlayID[] localIds, MPastryOverlayID[] otherIds) {
        application.mPastryNotifyId(sender, localIds, otherIds);
    }
    
    public void mPastryNotifyReject(TransportAddress sender, MPastryMessage msg) {
        application.mPastryNotifyReject(sender, msg);
    }
    
    /*
     * Observable implementation
     */
    
    @Override
    public void registerEventHandler(OverlayEventHandler handler) {
        // The LinkedList accepts the same handler twice; unregister removes only its first
        // occurrence.
        handlers.add(handler);
    }
    
    @Override
    public void unregisterEventHandler(OverlayEventHandler handler) {
        handlers.remove(handler);
    }
    
    /*
     * helper
     */
    
    public MPastryOverlayID getOverlayID(byte index) {
        return overlayIds[index];
    }
    
    public MPastryOverlayContact getOverlayContact(byte index) {
        return new MPastryOverlayContact(overlayIds[index], transAddr);
    }
    
    @Override
    public OverlayID getOverlayID() {
        // The generic overlay id is the last slot, the one with the highest index prefix.
        return overlayIds[MPastryConfig.LOCAL_IDS - 1];
    }
    
    public short getPort() {
        return transAddr.getPort();
    }
    
    public TransportAddress getAddress() {
        return transAddr;
    }
    
    public PeerStatus getPeerStatus(byte idIndex) {
        return peerStatus[idIndex];
    }
    
    public MPastryRoutingTable getRoutingTable() {
        return routingTable;
    }
    
    public MPastryLeafSet getLeafSet(byte index) {
        return leafSets[index];
    }
    
    public int getNextOperationId() {
        return ++operationCounter;
    }
    
    public List<OverlayEventHandler> getEventHandlers() {
        // Returns the live list, so changes made through it affect notifyHandlers.
        return handlers;
    }
    
    public void notifyHandlers(OverlayEvent event) {
        // Handlers run in registration order; adding or removing one from inside a handler makes
        // the list iterator throw ConcurrentModificationException.
        for (OverlayEventHandler handler : handlers)
            handler.eventOccurred(event);
    }
    
    public MessageManager getMessageManager() {
        return messageManager;
    }
    
    public MPastryOverlayContact lookup(MPastryOverlayID key) {
        // Stage one picks the local id that shares the longest prefix with the key and breaks ties
        // by smaller distance; strict comparisons keep the earlier index on a full tie. Example:
        // prefixes 1, 3, 3, 0 with distances 9, 5, 2, 7 select index 0, then 1, then 2, and index
        // 3 is skipped.
        byte idIndex = 0;
        byte prefix = 0;
        BigInteger dist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        
        // find index of the overlay id closest to the key
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            // check the shared prefix len
            if (prefix < key.getSharedPrefixLength(overlayIds[index])) {
                dist = key.distanceTo(overlayIds[index]);
                prefix = key.getSharedPrefixLength(overlayIds[index]);
                idIndex = index;
                continue;
            }
            
            // check the distance
            if (prefix == key.getSharedPrefixLength(overlayIds[index]) && dist.compareTo(key.distanceTo(overlayIds[index])) > 0) {
                dist = key.distanceTo(overlayIds[index]);
                prefix = key.getSharedPrefixLength(overlayIds[index]);
                idIndex = index;
                continue;
            }
        }
        
        // first try to forward to your leaf set
        MPastryOverlayContact contact = leafSets[idIndex].lookup(key);
        // A leaf-set hit ends the search. It is returned only if it is not farther from the key
        // than the chosen local id, and an equal distance is kept; otherwise null comes back
        // without trying the routing table. This leaf set is consulted even when its id is
        // unpublished.
        if (null != contact) {
            // only return, if contact is closer to the key than the current id
            if (null != contact && key.distanceTo((MPastryOverlayID) contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0) {
                contact = null;
            }
            return contact;
        }
        
        // second try to forward to the routing table
        contact = routingTable.lookup(key, idIndex);
        // The routing table lookup for the chosen slot follows the same rule: a hit that is
        // farther yields null with no third stage.
        if (null != contact) {
            // only return, if contact is closer to the key than the current id
            if (null != contact && key.distanceTo((MPastryOverlayID) contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0) {
                contact = null;
            }
            return contact;
        }
        
        // third try to forward to any leaf set
        contact = routingTable.lookupAny(key);
        // Stage three scans every contact. routingTable.lookupAny sets the starting best distance,
        // then each published slot's leaf set may replace it only with a strictly smaller
        // distance, so the routing table wins ties.
        BigInteger distMin;
        if (null != contact)
            distMin = key.distanceTo((MPastryOverlayID) contact.getOverlayID());
        else
            distMin = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (publishedIds[index]) {
                MPastryOverlayContact leafContact = leafSets[index].lookupAny(key);
                if (null != leafContact) {
                    dist = key.distanceTo((MPastryOverlayID) leafContact.getOverlayID());
                    if (dist.compareTo(distMin) < 0) {
                        contact = leafContact;
                        distMin = dist;
                    }
                }
            }
        }
        
        // only return, if contact is closer to the key than the current id
        if (null != contact && key.distanceTo((MPastryOverlayID) contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0) {
            // Final check against the chosen local id, so any contact lookup returns is never
            // farther from the key than this node's best id.
            contact = null;
        }
        return contact;
    }
    
    public MPastryOverlayContact lookupQuarter(MPastryOverlayID key) {
        byte idIndex = 0;
        byte prefix = 0;
        // Picks the local slot exactly as lookup does.
        BigInteger dist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        
        // find index of the overlay id closest to the key
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            // check the shared prefix len
            if (prefix < key.getSharedPrefixLength(overlayIds[index])) {
                dist = key.distanceTo(overlayIds[index]);
                prefix = key.getSharedPrefixLength(overlayIds[index]);
                idIndex = index;
                continue;
            }
            
            // check the distance
            if (prefix == key.getSharedPrefixLength(overlayIds[index]) && dist.compareTo(key.distanceTo(overlayIds[index])) > 0) {
                dist = key.distanceTo(overlayIds[index]);
                prefix = key.getSharedPrefixLength(overlayIds[index]);
                idIndex = index;
                continue;
            }
        }
        
        // first try to forward to your leaf set
        MPastryOverlayContact contact = leafSets[idIndex].lookupQuarter(key);
        // Unlike lookup, the leaf set and routing table quarter results skip the distance check,
        // and the routing table quarter call is not given the slot index.
        if (null != contact) {
            // return quarter route regardless of the distance
            return contact;
        }
        
        // second try to forward to the routing table
        contact = routingTable.lookupQuarter(key);
        if (null != contact) {
            // return quarter route regardless of the distance
            return contact;
        }
        
        // third try to forward to any leaf set
        contact = routingTable.lookupAny(key);
        // Same fallback as the third stage of lookup, including the final distance filter.
        BigInteger distMin;
        if (null != contact)
            distMin = key.distanceTo((MPastryOverlayID) contact.getOverlayID());
        else
            distMin = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (publishedIds[index]) {
                MPastryOverlayContact leafContact = leafSets[index].lookupAny(key);
                if (null != leafContact) {
                    dist = key.distanceTo((MPastryOverlayID) leafContact.getOverlayID());
                    if (dist.compareTo(distMin) < 0) {
                        contact = leafContact;
                        distMin = dist;
                    }
                }
            }
        }
        
        // only return, if contact is closer to the key than the current id
        if (null != contact && key.distanceTo((MPastryOverlayID) contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0) {
            contact = null;
        }
        return contact;
    }
    
    public List<MPastryOverlayContact> getContacts() {
        // Starts from the routing table's list and appends the leaf contacts of published slots
        // that the list does not yet contain, so the cost grows with the product of both sizes.
        List<MPastryOverlayContact> contacts = routingTable.getContacts();
        // add contacts from all published leaf sets, excluding duplicates
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (publishedIds[index]) {
                List<MPastryOverlayContact> leafContacts = leafSets[index].getContacts();
                for (MPastryOverlayContact contact : leafContacts) {
                    if (! contacts.contains(contact)) {
                        contacts.add(contact);
                    }
                }
            }
        }
        return contacts;
    }
    
    public MPastryOverlayID[] getLocalIds() {
        // Two passes: count the published slots to size the array, then copy their ids in slot
        // order.
        byte numIds = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (publishedIds[index])
                numIds++;
        }
        MPastryOverlayID[] localIds = new MPastryOverlayID[numIds];
        byte idx = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (publishedIds[index])
                localIds[idx++] = overlayIds[index];
        }
        return localIds;
    }
    
    public MPastryOverlayID[] getOtherIds() {
        // Mirror of getLocalIds for unpublished slots; together the two arrays hold each slot
        // exactly once.
        byte numIds = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (! publishedIds[index])
                numIds++;
        }
        MPastryOverlayID[] otherIds = new MPastryOverlayID[numIds];
        byte idx = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (! publishedIds[index])
                otherIds[idx++] = overlayIds[index];
        }
        return otherIds;
    }
    
    public MPastryOverlayID[] getAllIds() {
        byte numIds = MPastryConfig.LOCAL_IDS;
        // A new array holding the same id objects in slot order, unlike mPastryInit, which hands
        // out the node's own array.
        MPastryOverlayID[] allIds = new MPastryOverlayID[numIds];
        byte idx = 0;
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            allIds[index] = overlayIds[index];
        }
        return allIds;
    }
    
    public int getIdIndex(MPastryOverlayID oid) {
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            // Equality uses compareTo; the method returns -1 when no slot matches.
            if (oid.compareTo(overlayIds[index]) == 0)
                return index;
        }
        return -1;
    }
    
    public boolean isLocalId(MPastryOverlayID oid) {
        // A matching id counts as local only while it is published; a null or unknown id gives
        // false.
        if (oid == null) {
            return false;
        }
        
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (overlayIds[index].compareTo(oid) == 0)
                return publishedIds[index];
        }
        return false;
    }
    
    public boolean isOtherId(MPastryOverlayID oid) {
        // True only for a known id that is not published.
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (overlayIds[index].compareTo(oid) == 0)
                return ! publishedIds[index];
        }
        return false;
    }
    
    public boolean isId(MPastryOverlayID oid) {
        // Matches any slot, published or not.
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (overlayIds[index].compareTo(oid) == 0)
                return true;
        }
        return false;
    }
    
    public void activateId(byte index) {
        // Publishing changes getLocalIds, isLocalId, the fallback lookup and getContacts at once;
        // it does not touch peerStatus.
        publishedIds[index] = true;
    }
    
    public void deactivateId(byte index) {
        publishedIds[index] = false;
    }
    
    public void setPeerStatus(byte idIndex, PeerStatus status) {
        peerStatus[idIndex] = status;
    }
    
    public boolean isPeerConnected() {
        // True as soon as any slot is CONNECTED.
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            if (peerStatus[index] == PeerStatus.CONNECTED)
                return true;
        }
        return false;
    }
    
    public void addContact(MPastryOverlayContact contact) {
        // ignore addition of a local id
        if (isId((MPastryOverlayID)contact.getOverlayID()))
            return;
        
        // The node's own ids, published or not, never enter the tables; any other contact is
        // offered to the routing table and to the leaf set of every slot, including unpublished
        // ones.
        routingTable.addContact(contact);
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index) {
            leafSets[index].addContact(contact);
        }
    }
    
    public void removeContact(MPastryOverlayID oid) {
        // The routing table is always asked to remove the id, while a leaf set is asked only when
        // it holds it.
        routingTable.removeContact(oid);
        for (byte index = 0; index < MPastryConfig.LOCAL_IDS; ++index)
            if (leafSets[index].contains(oid))
                leafSets[index].removeContact(oid);
    }
    
    @Override
    public String toString() {
        // Prints slots 0 to 3, each marked * if published and - if not, so LOCAL_IDS must be at
        // least 4.
        return transAddr.getNetId().toString() + "[" + overlayIds[0] + "/" + (publishedIds[0] ? "*" : "-") + " " + overlayIds[1] + "/" + (publishedIds[1] ? "*" : "-") + " "
                + overlayIds[2] + "/" + (publishedIds[2] ? "*" : "-") + " " + overlayIds[3] + "/" + (publishedIds[3] ? "*" : "-") + "]";
    }
    /**
     * One join record per slot, created in the constructor; no other method here touches this
     * public field.
     */
    public StatJoin statJoin[];
}
