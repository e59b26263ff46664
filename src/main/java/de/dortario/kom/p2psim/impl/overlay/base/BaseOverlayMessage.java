package de.dortario.kom.p2psim.impl.overlay.base;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.Message;

/**
 * Base of overlay messages: who started the exchange, who sends, who it is for, the overlay port
 * it is sent from and to, and its category.
 */
public abstract class BaseOverlayMessage implements Message {

	private final OverlayID initiator;
	private final OverlayID sender;
	private final OverlayID destination;
	private final short port;
	private final OverlayMessageCategory category;

	public BaseOverlayMessage(OverlayID initiator, OverlayID sender, OverlayID destination,
			short port, OverlayMessageCategory category) {
		this.initiator = initiator;
		this.sender = sender;
		this.destination = destination;
		this.port = port;
		this.category = category;
	}

	public OverlayID getInitiator() {
		return initiator;
	}

	public OverlayID getSender() {
		return sender;
	}

	public OverlayID getDestination() {
		return destination;
	}

	public short getPort() {
		return port;
	}

	public OverlayMessageCategory getMessageCategory() {
		return category;
	}
}
