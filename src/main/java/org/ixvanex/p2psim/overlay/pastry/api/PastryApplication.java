package org.ixvanex.p2psim.overlay.pastry.api;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;

/**
 * A Pastry Application is a process that instantiates a Pastry node and
 * uses its services. Depending on the application needs, it might want
 * to be notified of message arrivals, message routed in transit or update
 * of the application data.
 */
public interface PastryApplication {
	/**
	 * Upon message arrival, this method will deliver the message to the
	 * application that created it. Along with the message the overlay id
	 * sent by the application comes.
	 * @param source Transport address of the sender
	 * @param message Application message
	 * @param destinationKey The destination ID of the sender.
	 */
	public void pastryDeliver(TransportAddress source, PastryMessage message, PastryOverlayID destinationKey);

	/**
	 * This method is called when the Pastry overlay is about to forward any 
	 * given message in route. This will allow the application to bypass message
	 * forwarding (stop the routing process), or alter in any way the contents
	 * of the message.
	 * @param source Transport address of the sender
	 * @param message Application message
	 * @param destinationKey The destination ID of the sender.
	 * @param nextHop The next hop chosen by the overlay
	 * @return The next hop. Can allow to modify the message next hop.
	 */
    public PastryOverlayID pastryForward(TransportAddress source, PastryMessage message, PastryOverlayID destinationKey, PastryOverlayID nextHop);
	
	/**
	 * Notifies the application when there is a change in the leaf set or the
	 * neighborhood set.
	 * @param source Transport address of the sender
	 * @param leafset The new leaf set
	 * @param neighborhood The new neighborhood set
	 */
	public void pastryNotifyId(TransportAddress source, PastryOverlayID[] leafset, PastryOverlayID[] neighborhood);
	
	/**
	 * Notifies the application that a join message was rejected.
	 * @param source Transport address of the sender
	 * @param joinMessage The join message
	 */
	public void pastryNotifyReject(TransportAddress source, PastryMessage joinMessage);
}
