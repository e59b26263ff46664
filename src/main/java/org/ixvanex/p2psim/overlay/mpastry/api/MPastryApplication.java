package org.ixvanex.p2psim.overlay.mpastry.api;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;

/**
 * Interface used by the application to get data from the MPastry overlay.
 * 
 */
public interface MPastryApplication
{
	/**
	 * Called to deliver a given message to application
	 * 
	 * @param src
	 *            transport address of previous node on message route
	 * @param msg
	 *            message
	 * @param nextId
	 *            nextid to be contacted to
	 */
	public void mPastryDeliver( TransportAddress src, MPastryMessage msg,
			MPastryOverlayID nextId );

	/**
	 * Called on a intermediate overlay node after a message is received and
	 * before being forwarded to the given nextId
	 * 
	 * Note that if the current node is the final node for the message then the
	 * <code>MPastryDeliver</code> method is called.
	 * 
	 * @param src
	 *            transport address of previous node on message route
	 * @param msg
	 *            message
	 * @param nextId
	 *            nextid to be contacted to
	 * @param rankId
	 *            current rank id
	 * @return new rankId or null if no routing required
	 */
	public MPastryOverlayID mPastryForward( TransportAddress src,
			MPastryMessage msg, MPastryOverlayID nextId, MPastryOverlayID rankId );

	/**
	 * Called when in a Pastry node, the node and ranks cache has been updated
	 * 
	 * Nodes and ranks are given as an array (priority order, HP first)
	 * 
	 * @param src
	 *            transport address of previous node on message route
	 * @param nodeIds
	 *            node ids
	 * @param rankIds
	 *            rank ids
	 */
	public void mPastryNotifyId( TransportAddress src,
			MPastryOverlayID[] nodeIds, MPastryOverlayID[] rankIds );

	/**
	 * Called when in a Pastry node, signal that Pastry refuses to route
	 * message. This method will be called instead of mPastryForward
	 * 
	 * @param src
	 *            transport address of previous node on message route
	 * @param msg
	 *            message
	 */
	public void mPastryNotifyReject( TransportAddress src, MPastryMessage msg );
}
