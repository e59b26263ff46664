package de.dortario.kom.p2psim.api.transport;

/**
 * Receives messages: those sent to the port it is registered on, or the replies to the messages
 * it sent.
 */
public interface MessageReceiver {

	void receive(Message msg, TransportAddress senderAddr, int commId);

	/**
	 * No reply came for the message sent under commId before its timeout.
	 */
	void messageTimeoutOccured(int commId);
}
