/*
 * Bundles several MPastry messages so they travel as one CONTAINER message on the fixed Pastry
 * port. Messages are appended with addMessage and read back in insertion order through
 * getMessages.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import java.util.ArrayList;
import java.util.List;

import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;

/**
 * A container that bundles several MPastry messages into one.
 */
public class MPastryContainerMessage extends MPastryMessage {

	/**
	 * getMessages returns this list itself, so callers see any later additions.
	 */
	private List<MPastryMessage> messages = new ArrayList<>();

	public MPastryContainerMessage() {
		super(null, null, null, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER,
				MPastryMessage.MessageType.CONTAINER);
	}

	public void addMessage(MPastryMessage msg) {
		messages.add(msg);
	}

	public List<MPastryMessage> getMessages() {
		return messages;
	}
}
