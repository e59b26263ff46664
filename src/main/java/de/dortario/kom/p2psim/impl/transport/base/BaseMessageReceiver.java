package de.dortario.kom.p2psim.impl.transport.base;

import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;

/**
 * Base of the handlers registered on a port: they answer through their host's message manager.
 */
public abstract class BaseMessageReceiver implements MessageReceiver {

	protected MessageManager messageManager;

	public BaseMessageReceiver(MessageManager messageManager) {
		this.messageManager = messageManager;
	}

	/**
	 * Handlers send no messages that wait for replies, so no timeout reaches them.
	 */
	@Override
	public void messageTimeoutOccured(int commId) {
	}
}
