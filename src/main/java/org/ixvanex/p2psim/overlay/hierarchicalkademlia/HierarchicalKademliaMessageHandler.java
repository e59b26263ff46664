package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.BaseMessageReceiver;

import java.util.ArrayList;
import java.util.List;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaConnectAcknowledgeMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaConnectMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaConnectRefuseMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaNodeLookupMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaNodeLookupReplyMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaOverlayMsg;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaValueMsg;

/**
 * A message receiver for hierarchical Kademlia overlay messages.
 * <p>
 * Upon receipt of a {@link HierarchicalKademliaOverlayMsg} at first the sender is added to the
 * matching routing table. Afterwards, according to the message type
 * the contents of the respective message are processed.
 */
public class HierarchicalKademliaMessageHandler extends BaseMessageReceiver {

    /**
     * Package-private; the handler reads peer status, tables and hash table from this node on
     * every message.
     */
    HierarchicalKademliaOverlayNode node;

    /************************************************************************************************
     * CONSTRUCTORS and METHODS
     ************************************************************************************************/

    public HierarchicalKademliaMessageHandler(MessageManager manager, HierarchicalKademliaOverlayNode node) {
        super(manager);
        this.node = node;
    }

    /**
     * This method handles incoming messages and according to their
     * contained message type, the respective sub-method is called.
     *
     * <p><b>Note:</b> In our model, this method is responsible for adding {@link HierarchicalKademliaOverlayContact}s
     * to the routing tables of the HierarchicalKademliaOverlayNode.</p>
     *
     *
     * @param msg A message wrapping some {@link HierarchicalKademliaOverlayMsg}
     * @param senderAddr The sending node's address
     * @param commID Identifier of the particular communication between both nodes
     */
    @Override
    public void receive(final Message msg, final TransportAddress senderAddr, final int commID) {

        // A null message or sender is dropped before any contact is learned or stress is counted.
        if (null == msg) {
            return;
        }

        if (null == senderAddr) {
            return;
        }

        // do nothing if node is not present
        if (node.getPeerStatus() != HierarchicalKademliaOverlayNode.PeerStatus.PRESENT) {
            // A node that is not present neither counts stress nor learns contacts from incoming
            // traffic.
            return;
        }

        // increment stress count
        node.incStress();
        // The sender is added before the message is processed, so a lookup reply built below may
        // already include the sender. The cast assumes every incoming message is a
        // HierarchicalKademliaOverlayMsg; anything else throws ClassCastException.
        addContact((HierarchicalKademliaOverlayMsg)msg, senderAddr);


        // process message depending on message type
        final HierarchicalKademliaOverlayMsg overlayMsg = (HierarchicalKademliaOverlayMsg) msg;
        // There is no default branch: any other message type only updates the routing tables here.
        switch (overlayMsg.getType()){
            case CONNECT:
                processConnect((HierarchicalKademliaConnectMsg) msg, senderAddr, commID);
                break;

            case NODE_LOOKUP:
                processNodeLookup((HierarchicalKademliaNodeLookupMsg) msg, senderAddr, commID);
                break;

            // Value lookups reuse the node lookup message class; only the type field tells them
            // apart.
            case VALUE_LOOKUP:
                processValueLookup((HierarchicalKademliaNodeLookupMsg) msg, senderAddr, commID);
                break;

            case VALUE:
                processValue((HierarchicalKademliaValueMsg) msg, senderAddr, commID);
                break;
        }

    }

    /**
     * Adds the overlay contact of the sender to the correct routing table, depending
     * if the sender is part of the same superpeer set (same ID prefix) or if he is
     * from a different superpeer set.
     * @param msg Message msg of the incoming connection
     * @param senderAddr Transport address of the node that has send the message
     */
    private void addContact(HierarchicalKademliaOverlayMsg msg, TransportAddress senderAddr) {
        // The contact's ID is taken from the sender field inside the message, and its address from
        // the transport layer.
        HierarchicalKademliaOverlayID overlaySender = (HierarchicalKademliaOverlayID) msg.getSender();
        // Same prefix always goes to routing table 0, whatever the level of either side. A
        // different prefix goes to routing table 1 only when both sides are superpeers; otherwise
        // the sender is not stored.
        HierarchicalKademliaOverlayContact overlayContact = new HierarchicalKademliaOverlayContact(overlaySender, senderAddr);

        // check if sender is from local superpeer set.
        if (overlaySender.getIDPrefix().equals(node.getHierarchicalKademliaOverlayID().getIDPrefix())) {
            // sender is from same superpeer set
            // -> add contact to the routing table
            node.getRoutingTable0().addContact(overlayContact);

        } else {
            // sender is from a different superpeer set.

            // only if the local node is a superpeer and if the sender is
            // a superpeer as well. The sender will not be added in any other case.
            if (node.getSuperLevel() && msg.getInitiatorLevel()) {
                // -> add to external neighbourlist (RoutingTable1 of the local node!)
                node.getRoutingTable1().addContact(overlayContact);
            }
        }
    }

    /**
     * Upon receipt of a {@link HierarchicalKademliaConnectMsg}, it returns a
     * {@link HierarchicalKademliaConnectAcknowledgeMsg}, unless the sender is a child-node
     * from a different ID prefix; in that case it returns a {@link HierarchicalKademliaConnectRefuseMsg}.
     *
     * @param msg A message wrapping some {@link HierarchicalKademliaOverlayMsg}
     * @param senderAddr The sending node's address
     * @param commID Identifier of the particular communication between both nodes
     */
    private void processConnect(HierarchicalKademliaConnectMsg msg, TransportAddress senderAddr, int commID) {
        // parse message
        HierarchicalKademliaOverlayID senderID = (HierarchicalKademliaOverlayID) msg.getSender();

        // refuse a child-node whose ID prefix differs from ours
        if (!msg.getInitiatorLevel() && !senderID.getIDPrefix().equals(node.getHierarchicalKademliaOverlayID().getIDPrefix())) {
            // refuse the node
            HierarchicalKademliaConnectRefuseMsg replyMsg = new HierarchicalKademliaConnectRefuseMsg(senderID, node.getPort());
            // Only a child node with a foreign prefix is refused; superpeers of any prefix and
            // children of the local prefix are acknowledged.
            messageManager.sendReply(replyMsg, senderAddr, commID);

        } else {
            // The acknowledgement carries the local superpeer flag along with the local ID and
            // port.
            HierarchicalKademliaConnectAcknowledgeMsg replyMsg = new HierarchicalKademliaConnectAcknowledgeMsg(node.getOverlayID(),
                    senderID, node.getSuperLevel(), node.getPort());
            messageManager.sendReply(replyMsg, senderAddr, commID);

        }
    }

    /**
     *  When receiving a request for NodeLookup, the node returns a reply with its <code> bucketSize </code>
     *  closest nodes from its routing table, so that the requesting node can continue the process of contacting
     * closer and closer nodes.
     *
     * @param msg A message wrapping some {@link HierarchicalKademliaOverlayMsg}
     * @param senderAddr The sending node's address
     * @param commID Identifier of the particular communication between both nodes
     */
    private void processNodeLookup(HierarchicalKademliaNodeLookupMsg msg, TransportAddress senderAddr, int commID) {
        HierarchicalKademliaOverlayID key = msg.getKey();
        List<OverlayContact> contacts;

        // check node type (superpeer or childpeer?)
        if (node.getSuperLevel()) {
            // A superpeer answers local-prefix keys from routing table 0 and foreign-prefix keys
            // from routing table 1, returning up to BUCKET_SIZE (20) contacts.
            if (key.getIDPrefix().equals(node.getHierarchicalKademliaOverlayID().getIDPrefix())) {
                // get contact list from rt0
                contacts = node.getRoutingTable0().localLookup(key, HierarchicalKademliaConfig.BUCKET_SIZE);

            } else {
                // get contact list from rt1
                contacts = node.getRoutingTable1().localLookup(key, HierarchicalKademliaConfig.BUCKET_SIZE);
            }
        } else {
            // node is childnode
            if (key.getIDPrefix().equals(node.getHierarchicalKademliaOverlayID().getIDPrefix())) {
                // the key is in the local id space
                // -> return the local contacts of rt0
                contacts = node.getRoutingTable0().localLookup(key, HierarchicalKademliaConfig.BUCKET_SIZE);

            } else {
                // the key is in an external id space
                // -> return the superpeer contact only
                contacts = new ArrayList<OverlayContact>(1);
                // A child node answers every foreign-prefix key with exactly one contact, its
                // superpeer.
                contacts.add(node.getSuperPeer());
            }
        }

        // The reply keeps the request's message category and is addressed to the requesting ID.
        HierarchicalKademliaNodeLookupReplyMsg replyMsg = new HierarchicalKademliaNodeLookupReplyMsg(node.getOverlayID(),
                                                    msg.getSender(), node.getSuperLevel(), msg.getMessageCategory(), contacts, node.getPort())
                                                            ;
        messageManager.sendReply(replyMsg, senderAddr, commID);
    }

    /**
     * When receiving a FIND_VALUE RPC, a node has to return a value or a set of closest nodes.
     * Depending the result of the hashtable lookup, either reply with a HierarchicalKademliaValueMsg
     * or a HierarchicalKademliaNodeLookupReplyMsg
     *
     * @param msg A message wrapping some {@link HierarchicalKademliaOverlayMsg}
     * @param senderAddr The sending node's address
     * @param commID Identifier of the particular communication between both nodes
     */
    private void processValueLookup(HierarchicalKademliaNodeLookupMsg msg, TransportAddress senderAddr, int commID) {

        // exists() runs before getValue() and may purge an expired entry; an entry whose timeout
        // equals the current time is purged here and answered with a node lookup reply instead.
        HierarchicalKademliaOverlayID key = msg.getKey();

        // if node has value of the requested key return reply message containing the value
        if (node.getHashTable().exists(key)) {
            // get value object
            HierarchicalKademliaHashValue value = node.getHashTable().getValue(key);

            // send value message to querying node
            HierarchicalKademliaValueMsg valueMsg = new HierarchicalKademliaValueMsg(node.getOverlayID(),
                    msg.getSender(), node.getSuperLevel(), msg.getMessageCategory(), key, value, node.getPort());

            // The value reply replaces the node lookup reply; no contacts are sent with it.
            messageManager.sendReply(valueMsg, senderAddr, commID);


        } else {
            // if node does not contain the value of the requested key ->
            // return a message containing the next set of lookup nodes.
            processNodeLookup(msg, senderAddr, commID);
        }

    }

    /**
     * When receiving a {@link HierarchicalKademliaValueMsg}, a node has to check if the
     * value is already cached and if necessary update it.
     * <p>
     * The value with the highest release timestamp is kept.
     *
     * @param msg A message wrapping some {@link HierarchicalKademliaOverlayMsg}
     * @param senderAddr The sending node's address
     * @param commID Identifier of the particular communication between both nodes
     */
    private void processValue(HierarchicalKademliaValueMsg msg, TransportAddress senderAddr, int commID) {
        HierarchicalKademliaOverlayID key = msg.getKey();
        HierarchicalKademliaHashValue value = msg.getValue();

        // if the value already exists compare timestamps and replace if necessary
        if (node.getHashTable().exists(key)) {
            // keep the value with the later release timestamp
            if (node.getHashTable().getValue(key).getReleaseTimestamp() < value.getReleaseTimestamp()) {
                // Only a strictly newer timestamp replaces the stored value. Example: stored 100,
                // incoming 100 keeps the old value, and 101 replaces it. Values stored from
                // messages are always persistent, and replacing one resets its republish time.
                node.getHashTable().addValue(key, value);
            }

        } else {
            // value does not exists -> store value in hashtable
            node.getHashTable().addValue(key , value);

        }

    }
}
