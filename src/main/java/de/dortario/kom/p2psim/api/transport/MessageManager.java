package de.dortario.kom.p2psim.api.transport;

import de.dortario.kom.p2psim.api.network.NetID;

/**
 * A host's transport layer.
 */
public interface MessageManager {

	/**
	 * Sends msg to the receiver registered on the address's host and port. A reply to it goes to
	 * the receiver registered on the sender's host and port.
	 *
	 * @return the communication id the receiver gets with the message
	 */
	int sendMessage(Message msg, TransportAddress to, ServiceCategory cat);

	/**
	 * Sends msg as the three-argument form does, but hands a reply to replyTo, or calls its
	 * messageTimeoutOccured when no reply came within timeout milliseconds.
	 */
	int sendMessage(Message msg, TransportAddress to, ServiceCategory cat, MessageReceiver replyTo,
			long timeout);

	/**
	 * Answers the message that was received under commId.
	 */
	void sendReply(Message reply, TransportAddress to, int commId);

	void registerMessageHandler(MessageReceiver handler, short port);

	NetID getLocalNetID();
}
