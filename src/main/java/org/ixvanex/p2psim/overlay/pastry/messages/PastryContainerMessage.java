package org.ixvanex.p2psim.overlay.pastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.ArrayList;
import java.util.List;

import org.ixvanex.p2psim.overlay.pastry.PastryConfig;

/*
 * Used to send more than one message at once.
 */
public class PastryContainerMessage extends PastryMessage
{
	/**
	 * Created empty in the constructor and returned by getMessages as the same list, so messages
	 * added later are visible through it.
	 */
	private List<PastryMessage> messages;

	/*
	 * Instantiates a new <i>PastryContainerMessage</i> object.
	 */
	public PastryContainerMessage()
	{
		// Initiator, sender and destination are all null, and a container always uses the fixed
		// Pastry port and USER category.
		super(null, null, null, PastryConfig.PASTRY_PORT, OverlayMessageCategory.USER, MessageType.CONTAINER);
		messages = new ArrayList<PastryMessage>();
	}

	/*
	 * Adds a new message to the containter or <i>PastryMessage</i> list.
	 * 
	 * @param msg the message to be added
	 */
	public void addMessage(final PastryMessage msg)
	{
		messages.add(msg);
	}

	/*
	 * Returns a <i>list</i> of messages.
	 * 
	 * @return a <i>list</i> of <i>PastryMessage</i> objects.
	 */
	public List<PastryMessage> getMessages()
	{
		return messages;
	}

}
