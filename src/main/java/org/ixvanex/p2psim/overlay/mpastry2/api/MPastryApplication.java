package org.ixvanex.p2psim.overlay.mpastry2.api;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;

/**
 * The Pastry Application API
 *
 */
public interface MPastryApplication {
    /**
     * Called by the underlying Pastry node when a message arrives and
     * the node is the closest node to the key among all live nodes.
     *
     * @param sourceNode TransportAddress of the node that sent the message.
     * @param message of the message transmission.
     * @param key that the message is being sent to.
     */
    public void mPastryDeliver(TransportAddress sourceNode, MPastryMessage message, MPastryOverlayID key);

    /**
     * Called by the underlying pastry node when a message being forwarded through through the local node.
     * An application may choose to suppress the continued routing of the message by returning null. The next
     * valid hop is nextHop. If this method returns a value other than nextHop, the routed message is sent 
     * directly to that alternate node.
     * @param sourceNode TransportAddress of the node that sent the message.
     * @param message of the message transmission.
     * @param key that the message is being sent to.
     * @param nextHop is the node that the local node will send the message to.
     */
    public MPastryOverlayID mPastryForward(TransportAddress sourceNode, MPastryMessage message, MPastryOverlayID key, MPastryOverlayID nextHop);

    /**
     * Notifies the Pastry node application of changes to the set of immediate neighbors in the node's leaf set.
     * The application is informed of the new leaf set in addition to the differences between the new leafs set
     * and the old leaf set.
     * @param sourceNode TransportAddress of the node that sent the message.
     * @param addedNodes nodes that have been added to the node's leaf set.
     * @param removedNodes nodes that have been removed from the node's leaf set.
     */
    public void mPastryNotifyId(TransportAddress sourceNode, MPastryOverlayID[] addedNodes, MPastryOverlayID[] removedNodes);
    
    /**
     * Used to communicate the failure of a message send.
     *
     * If a message send failure occurs because the transport layer deliverd a rejection message to the sender.
     * @param destinationNode TransportAddress of the node the message was sent to.
     * @param message of the message transmission.
     */
    public void mPastryNotifyReject(TransportAddress destinationNode, MPastryMessage message);
}
