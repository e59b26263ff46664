package org.ixvanex.p2psim.overlay.mpastry;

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
import org.ixvanex.p2psim.overlay.mpastry.api.MPastryApplication;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryJoinOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryLeaveOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryRejectOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryRemoveOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryRouteOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastrySendOperation;

/**
 * This class constitutes the global node data. It implements the OverlayNode and
 * the DHTNode interface.
 * 
 */
public class MPastryOverlayNode implements OverlayNode, DHTNode {

    /**
     * State of the peer
     * 
     */
    public enum PeerStatus {

        // connected
        CONNECTED,
        // disconnected
        DISCONNECTED,
        // waiting for assigning the leaf set
        JOINING,
        // waiting for being removed from leaf sets of other peers
        LEAVING,
    }

    // local identifiers associated to the peer
    private MPastryOverlayID[] overlayIds;
    private boolean[] publishedIds;
    
    // messageManager is necessary in order to send out messages over to the network
    private MessageManager messageManager;
    private TransportAddress transAddr;
    private PeerStatus[] peerStatus;
    private List<OverlayEventHandler> handlers;
    private int operationCounter;
    private int messageCount = 0;
    private boolean init;
    private MPastryApplication application;
    private JDKRandomGenerator randomGenerator;
    private MPastryRoutingTable routingTable;
    private MPastryLeafSet[] leafSets;
    /**
     * One entry per local id index, created in the constructor.
     */
    public StatJoin[] statJoin;
    
    public class StatJoin {
    	public long startTime;
    	public long endTime;
    	public int hopCount;
    }

    /**
     * It takes messageManager as input that sends the messages to the network.
     * 
     * @param messageManager
     */
    public MPastryOverlayNode(MessageManager messageManager) {
        this.messageManager = messageManager;
        
        overlayIds = new MPastryOverlayID[MPastryConfig.LOCAL_IDS];
        publishedIds = new boolean[MPastryConfig.LOCAL_IDS];

        // generate TransportAddress for the MPastryMessageHandler to register. When other peers receive messages
        // from us they will be sending to this address.
        transAddr = new DefaultTransportAddress(messageManager.getLocalNetID(), MPastryConfig.PASTRY_PORT);
        peerStatus = new PeerStatus[MPastryConfig.LOCAL_IDS];
        handlers = new LinkedList<OverlayEventHandler>();
        operationCounter = 0;
        randomGenerator = new JDKRandomGenerator();
        init = false;
        
        statJoin = new StatJoin[MPastryConfig.LOCAL_IDS];

        // create routing table
        routingTable = new MPastryRoutingTable(this);

        // create leaf sets
        leafSets = new MPastryLeafSet[MPastryConfig.LOCAL_IDS];

        // The byte counters here and in the other loops limit LOCAL_IDS to 127. Each local id gets
        // its own leaf set and status, but all of them share one routing table.
        for (byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            peerStatus[it] = PeerStatus.DISCONNECTED;
            leafSets[it] = new MPastryLeafSet(this, it);
            statJoin[it] = new StatJoin();
        }

        // register the TransportAddress in the bootstrap server
        MPastryBootstrapManager.getInstance().registerAgent(transAddr);

        // this is the magic that makes sure our handler receives incoming messages
        // generate MessageHandler object to handle incoming transport layer messages.
        // The handler is associated with MessageManager and listens on PASTRY_PORT which is defined in the MPastryConfig
        this.messageManager.registerMessageHandler(
                new MPastryMessageHandler(this.messageManager, this), MPastryConfig.PASTRY_PORT);
    }


	public int join() {
        throw new UnsupportedOperationException("Not supported");
    }


	public int leave() {
		throw new UnsupportedOperationException("Not supported");
	}


	public void fail() {
		throw new UnsupportedOperationException("Not supported");
	}


	public int store(OverlayKey key, DHTObject obj) {
		throw new UnsupportedOperationException("Not supported");
	}


	public int valueLookup(OverlayKey key) {
		throw new UnsupportedOperationException("Not supported");
	}


	public int nodeLookup(OverlayKey key) {
		throw new UnsupportedOperationException("Not supported");
	}


	public void incMessageCount() {
	    messageCount ++;
    }


	public int getMessageCount() {
		return messageCount;
	}


	public Operation createOperation(String opName, String[] params) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Initializes Pastry and returns a list of overlay IDs associated with the peer.
	 * 
	 * @return array of Overlay IDs
	 */
	public MPastryOverlayID[] mPastryInit(MPastryApplication appl) {
	    // A null application leaves the node uninitialised, so every mPastry* call stays a no-op.
	    if( null == appl ) {
            return null;
        }
	    
	    // set pastry active
	    this.init = true;
	    this.application = appl;
	    
	    // All local ids share one random suffix of ID_SUFFIX_LENGTH_BIT bits and differ only in
	    // the bits above it, which hold the index. With an 8-bit suffix of 90, index 2 gives
	    // 2*256+90 = 602. Calling this again draws a new suffix and unpublishes every id.
	    BigInteger suffix = new BigInteger(MPastryConfig.ID_SUFFIX_LENGTH_BIT, randomGenerator);
	    for(byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
	        BigInteger id = new BigInteger(String.valueOf(it));
	        id = id.shiftLeft(MPastryConfig.ID_SUFFIX_LENGTH_BIT).add(suffix);
	        overlayIds[it] = new MPastryOverlayID(id);
	     // set none peers as local peers
	        publishedIds[it] = false; 
	    }	    
	    
	    return overlayIds;
    }
	
	/**
     * Joins the pastry network with the id at the given index.
     */
    public void mPastryJoin(byte id) {
        if( ! init ) {
            return;
        }
        
        // execute join operation
        MPastryJoinOperation op = new MPastryJoinOperation(getNextOperationId(), messageManager, this, id);
        op.scheduleImmediately();
    }
    
    public void mPastryLeave(byte idIndex) {
        if( ! init ) {
            return;
        }
        
        // local ids are withdrawn before the leave operation
        this.deactivateId(idIndex);
        
        MPastryLeaveOperation op = new MPastryLeaveOperation(getNextOperationId(), messageManager, this);
        op.scheduleImmediately();
    }
    
    /**
     * Routes a message through the overlay network.
     * 
     * @return true if a next contact was found and the route operation was started
     */
    public boolean mPastryRoute(MPastryMessage msg, MPastryOverlayID key) {
        if( ! init ) {
            return false;
        }
        
        MPastryOverlayContact nextContact = lookup(key);
        
        if (null == nextContact) {
            return false;
        }
        
        // execute route operation
        MPastryRouteOperation op = new MPastryRouteOperation(getNextOperationId(), messageManager, this, nextContact, msg);
        op.scheduleImmediately();
        
        return true;
    }
    
    public void mPastrySend(MPastryMessage msg, TransportAddress destination) {
        if( ! init ) {
            return;
        }
        
        // execute send operation
        MPastrySendOperation op = new MPastrySendOperation(getNextOperationId(), messageManager, this, destination, msg);
        op.scheduleImmediately();
    }
    
    /**
     * starts a remove operation for the local id at the given index towards the destination
     * 
     * @param destination
     * @param idIndex
     */
    public void mPastryRemove(TransportAddress destination, byte idIndex) {
        
        if( ! init ) {
            return;
        }
        
        MPastryRemoveOperation op = new MPastryRemoveOperation(getNextOperationId(), messageManager, this, getOverlayID(idIndex), destination);
        op.scheduleImmediately();
    }
    
    /**
     * starts a reject operation for the message towards the destination
     * 
     * @param destination
     * @param msg
     */
    public void mPastryReject(TransportAddress destination, MPastryMessage msg) {
        
        if( ! init ) {
            return;
        }
        
        MPastryRejectOperation op = new MPastryRejectOperation(getNextOperationId(), messageManager, this, destination, msg);
        op.scheduleImmediately();
    }
    
    /**
     * upcalls
     */
    public void mPastryDeliver(TransportAddress sender, MPastryMessage msg, MPastryOverlayID key) {
        // The upcalls need mPastryInit to have set the application first.
        this.application.mPastryDeliver(sender, msg, key);
    }
    
    public MPastryOverlayID mPastryForward(TransportAddress sender, MPastryMessage msg, MPastryOverlayID key, MPastryOverlayID nextId ) {
        return this.application.mPastryForward(sender, msg, key, nextId);
    }
    
    public void mPastryNotifyId(TransportAddress sender, MPastryOverlayID id[], MPastryOverlayID[] otherids) {
        this.application.mPastryNotifyId(sender, id, otherids);
    }
    
    public void mPastryNotifyReject(TransportAddress sender, MPastryMessage msg) {
        this.application.mPastryNotifyReject(sender, msg);
    }
    
    public void registerEventHandler(OverlayEventHandler handler) {
        handlers.add(handler);
    }


	public void unregisterEventHandler(OverlayEventHandler handler) {
        handlers.remove(handler);
    }
	
	public MPastryOverlayID getOverlayID(byte id) {
        return overlayIds[id];
    }


    public MPastryOverlayContact getOverlayContact(byte id) {
        // A new contact object is built on each call. It pairs the id with the node's single
        // transport address.
        return new MPastryOverlayContact(overlayIds[id], transAddr);
    }


	public OverlayID getOverlayID() {
        // This returns the id with the highest index, which has the largest leading value of all
        // local ids.
        return overlayIds[MPastryConfig.LOCAL_IDS-1];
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
    
    public MPastryLeafSet getLeafSet(byte id) {
        return leafSets[id];
    }


    public int getNextOperationId() {
        // Pre-increment, so the first id handed out is 1.
        return ++operationCounter;
    }

    public List<OverlayEventHandler> getEventHandlers() {
        return handlers;
    }

    public void notifyHandlers(OverlayEvent event) {
        for (OverlayEventHandler handler : handlers)
            handler.eventOccurred(event);
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }
    
    /**
     * performs a lookup
     * 
     * @param key
     * @return
     */
    public MPastryOverlayContact lookup(MPastryOverlayID key) {

        // select closest local identifier (from routing perspective)
        // closest means longest prefix first and the smallest distance
        byte idIndex = 0;
        byte prefix = 0;

        // The bound 2^ID_LENGTH_BIT is replaced by the first id with prefix 0 and a smaller
        // distance. After that, an id wins only with a longer shared prefix, or with an equal
        // prefix and a strictly smaller distance.
        BigInteger dist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        for (byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            if ( prefix < key.getSharedPrefixLength(overlayIds[it]) ) {
                dist = key.distanceTo(overlayIds[it]);
                prefix = key.getSharedPrefixLength(overlayIds[it]);
                idIndex = it;
            }
            else if ( prefix == key.getSharedPrefixLength(overlayIds[it]) &&
                      dist.compareTo(key.distanceTo(overlayIds[it])) > 0) {
                dist = key.distanceTo(overlayIds[it]);
                prefix = key.getSharedPrefixLength(overlayIds[it]);
                idIndex = it;
            }
        }
        
        // first check leaf set
        MPastryOverlayContact contact = leafSets[idIndex].lookup(key);
        
        if(null != contact) {
            
            /*
             * Optimization: Return chosen contact only if it is closer to the key than the local node.
             * Otherwise the contact is not passed on and we forward the message too the local node.
             */
            if( null != contact ) {
                // A null result means the chosen local id is closer to the key than the contact.
                // mPastryRoute then returns false. A contact at equal distance is kept.
                if( key.distanceTo(contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0 ) {
                    contact = null;
                }
            }
            
            return contact;
        }
        
        // there was no hit in the leaf set - check routing table
        contact = routingTable.lookup(key,idIndex);
        
        if(null != contact) {
            
            /*
             * Optimization: Return chosen contact only if it is closer to the key than the local node.
             * Otherwise the contact is not passed on and we forward the message too the local node.
             */
            if( null != contact ) {
                if( key.distanceTo(contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0 ) {
                    contact = null;
                }
            }
            
            return contact;
        }
        
        // no hit in the leaf set or routing table - fall back to lookupAny and check all contacts
        contact = routingTable.lookupAny(key);
        BigInteger distMin;
        if(null != contact) {
            distMin = key.distanceTo(contact.getOverlayID());
        } else {
            distMin = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
        }
        
        for(byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it){
            
            if( ! publishedIds[it] ) 
                continue;
            
            MPastryOverlayContact leafContact = leafSets[it].lookupAny(key);
            
            if(null == leafContact)
                continue;
            
            dist = key.distanceTo(leafContact.getOverlayID());
            
            if( dist.compareTo(distMin) < 0 ){
                distMin = dist;
                contact = leafContact;
            }
        }
        
        /*
         * Optimization: Return chosen contact only if it is closer to the key than the local node.
         * Otherwise the contact is not passed on and we forward the message too the local node.
         */
        if( null != contact ) {
            // The distance is compared against the local id picked by prefix above, not against
            // whichever local id is nearest to the key.
            if( key.distanceTo(contact.getOverlayID()).compareTo(key.distanceTo(overlayIds[idIndex])) > 0 ) {
                contact = null;
            }
        }
        
        return contact;
    }
    
    public List<MPastryOverlayContact> getContacts() {
        List<MPastryOverlayContact> result = routingTable.getContacts();
        
        // The routing table returns a new list, so adding leaf set contacts does not touch the
        // table. contains() keeps each contact listed once.
        for (byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            if( ! publishedIds[it] ) {
                continue;
            }
            List<MPastryOverlayContact> leafContacts = leafSets[it].getContacts();
            for (MPastryOverlayContact contact : leafContacts) {
                if (!result.contains(contact))
                    result.add(contact);
            }
        }
        
        return result;
    }
    
    /** 
     * retuns all local Ids
     * 
     * @return
     */
    public MPastryOverlayID[] getLocalIds() {
        
        byte numIds = 0;
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it ) {
            if (publishedIds[it]) {
                ++numIds;
            }
        }
        
        // Two passes: the count sizes the array exactly, and the fill keeps index order.
        // getOtherIds is the complement, so the two results together hold every id once.
        MPastryOverlayID[] result = new MPastryOverlayID[numIds];
        byte idx = 0;
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it ) {
            if ( publishedIds[it]) {
                result[idx++] = overlayIds[it];
            }
        }
        
        return result;
    }
    
    /**
     * returns all non local Ids
     * 
     * @return
     */
    public MPastryOverlayID[] getOtherIds() {
        
        byte numIds = 0;
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it ) {
            if ( ! publishedIds[it]) {
                ++numIds;
            }
        }
        
        MPastryOverlayID[] result = new MPastryOverlayID[numIds];
        byte idx = 0;
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it ) {
            if ( ! publishedIds[it]) {
                result[idx++] = overlayIds[it];
            }
        }
        
        return result;
    }
    
    public MPastryOverlayID[] getAllIds() {
        
        MPastryOverlayID[] result = new MPastryOverlayID[MPastryConfig.LOCAL_IDS];
        byte idx = 0;
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            result[it] = overlayIds[it];
        }
        
        return result;
    }
    
    /**
     * returns the id index for a given id 
     * 
     * @param oid
     * @return
     */
    public int getIdIndex(MPastryOverlayID oid) {
        
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            
            if( oid.compareTo(overlayIds[it]) == 0 ) {
                return it;
            }
        }
        
        // -1 means oid matches none of the local ids, published or not.
        return -1;
    }
    
    /**
     * returns true if a specific id is a local id
     * 
     * @param oid
     * @return
     */
    public boolean isLocalId(final MPastryOverlayID oid) {
        
        if (oid == null)
            return false;
        
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            if ( overlayIds[it].compareTo(oid) == 0 ) {
                // A matching id counts as local only while it is published. isOtherId is the
                // reverse, and both return false when nothing matches.
                return publishedIds[it];
            }
        }
        
        return false;
    }
    
    public boolean isOtherId(final MPastryOverlayID oid) {
        
        for( byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            if ( overlayIds[it].compareTo(oid) == 0 ) {
                return ! publishedIds[it];
            }
        }
        
        return false;
    }
    
    /**
     * returns true if oid is one of the peer's ids, published or not
     * 
     * @param oid
     * @return
     */
    public boolean isId(final MPastryOverlayID oid) {
        
        for(byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            
            if( overlayIds[it].compareTo(oid) == 0 ) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * activate an id
     * 
     * @param id
     */
    public void activateId(byte id) {
        publishedIds[id] = true;
    }
    
    /**
     * deactivate an id
     * 
     * @param id
     */
    public void deactivateId(byte id) {
        publishedIds[id] = false;
    }
    
    /**
     * set the status for the id at the given index
     * 
     * @param idIndex
     * @param status
     */
    public void setPeerStatus(byte idIndex, PeerStatus status) {
        peerStatus[idIndex] = status;
    }
    
    /**
     * true if at least one id is connected
     * 
     * @return
     */
    public boolean isPeerConnected() {
        for(byte it = 0; it < MPastryConfig.LOCAL_IDS; ++it) {
            // Statuses start as DISCONNECTED, so this is false until some index is set to
            // CONNECTED.
            if( peerStatus[it] == PeerStatus.CONNECTED ) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * adds a contact to the routing table and all leaf sets
     * 
     * @param contact
     */
    public void addContact(MPastryOverlayContact contact) {
        // The node's own ids, published or not, are never stored as contacts. Every leaf set is
        // offered the contact, whether or not its id is published.
        if(isId(contact.getOverlayID())) {
            return;
        }
        
        routingTable.addContact(contact);
        for(byte id = 0; id < MPastryConfig.LOCAL_IDS; ++id) {
            leafSets[id].addContact(contact);
        }
    }
    
    /**
     * removes a contact from the routing table and all leaf sets
     * 
     * @param oid
     */
    public void removeContact(MPastryOverlayID oid) {
        routingTable.removeContact(oid);
        for(byte id = 0; id < MPastryConfig.LOCAL_IDS; ++id) {
            // Removal is attempted only from leaf sets that report holding the id.
            if(leafSets[id].contains(oid)){
                leafSets[id].removeContact(oid);
           }
        }
    }
    
    
    @Override
    public String toString() {
        return transAddr.getNetId().toString() + "[" + overlayIds[0] + "/" + (publishedIds[0] ? "*" : "-") 
                                                     + " " + overlayIds[1] + "/" + (publishedIds[1] ? "*" : "-")
                                                     + " " + overlayIds[2] + "/" + (publishedIds[2] ? "*" : "-") 
                                                     + " " + overlayIds[3] + "/" + (publishedIds[3] ? "*" : "-") 
                                                     + "]";
    }
}
