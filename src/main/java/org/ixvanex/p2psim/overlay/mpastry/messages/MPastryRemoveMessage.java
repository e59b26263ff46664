/*
 * Tells contacts that a node is leaving by carrying the overlay IDs to remove and, at the same
 * index, a contact for each of them. Only sender IDs are set, and the message always uses the
 * fixed Pastry port.
 */
package org.ixvanex.p2psim.overlay.mpastry.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;

public class MPastryRemoveMessage extends MPastryMessage {

	private MPastryOverlayID[] removeIds;

	/**
	 * Index-aligned with removeIds: as MPastryLeaveOperation builds it, entry i is the sender's
	 * lookup result for removeIds[i].
	 */
	private MPastryOverlayContact[] contacts;

	public MPastryRemoveMessage(MPastryOverlayID[] senderIds, MPastryOverlayID[] removeIds,
			MPastryOverlayContact[] contacts) {
		super(null, senderIds, null, MPastryConfig.PASTRY_PORT, OverlayMessageCategory.USER,
				MPastryMessage.MessageType.REMOVE);
		this.removeIds = removeIds;
		this.contacts = contacts;
	}

	public MPastryOverlayID[] getRemoveIds() {
		return removeIds;
	}

	public MPastryOverlayContact[] getContacts() {
		return contacts;
	}
}
