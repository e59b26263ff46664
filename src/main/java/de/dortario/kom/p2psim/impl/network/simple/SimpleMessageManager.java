/*
 * Delivers messages between the hosts of one SimpleNetworkFactory, which supplies the commIds, the
 * latency and the lookup from net id to each host's manager. Every delivery is a MESSAGE_DELIVERY
 * event scheduled latency milliseconds ahead. The waiting map ties a request to its reply:
 * sendMessage with a receiver fills it, and the timeout event and deliverReply each hand over only
 * while the entry is still non-null. sendReply reads the waiting map of the manager on the
 * destination host.
 */
package de.dortario.kom.p2psim.impl.network.simple;

import de.dortario.kom.p2psim.api.network.NetID;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;
import de.dortario.kom.p2psim.impl.transport.base.DefaultTransportAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * One host's transport on the simple network. A message arrives after the latency at the
 * receiver registered on the destination's port; it comes from the sender's host and the
 * message's overlay port. A reply to a message sent with a reply receiver goes to that receiver
 * if it arrives before the timeout; any other reply goes to the port it is addressed to.
 */
public class SimpleMessageManager implements MessageManager {

	private final SimpleNetworkFactory network;
	private final NetID netId;
	/**
	 * One receiver per port; registering again on a port replaces the earlier receiver.
	 */
	private final Map<Short, MessageReceiver> handlers = new HashMap<Short, MessageReceiver>();
	/** Reply receivers by commId; an entry is kept, set to null, once answered or timed out. */
	private final Map<Integer, MessageReceiver> waiting = new HashMap<Integer, MessageReceiver>();

	SimpleMessageManager(SimpleNetworkFactory network, NetID netId) {
		this.network = network;
		this.netId = netId;
	}

	@Override
	public NetID getLocalNetID() {
		return netId;
	}

	@Override
	public void registerMessageHandler(MessageReceiver handler, short port) {
		handlers.put(port, handler);
	}

	@Override
	public int sendMessage(Message msg, TransportAddress to, ServiceCategory cat) {
		// The counter lives in the shared factory, so each commId is unique across all its hosts.
		int commId = network.nextCommId();
		deliver(msg, to, commId);
		return commId;
	}

	@Override
	public int sendMessage(Message msg, TransportAddress to, ServiceCategory cat,
			final MessageReceiver replyTo, long timeout) {
		final int commId = network.nextCommId();
		// Example: latency 10 and timeout 15 sent at time 0 mean the message lands at 10 and a
		// reply sent then lands at 20, so the timeout at 15 wins and the reply is dropped.
		waiting.put(commId, replyTo);
		Scheduler.getScheduler().scheduleEvent(commId,
				Scheduler.getScheduler().getCurrentTime() + timeout, new SimulationEventHandler() {
					@Override
					public void eventOccurred(SimulationEvent se) {
						// A null entry means the reply already came, so no timeout is reported.
						if (waiting.get(commId) != null) {
							waiting.put(commId, null);
							replyTo.messageTimeoutOccured(commId);
						}
					}
				}, SimulationEvent.Type.TIMEOUT_EXPIRED);
		deliver(msg, to, commId);
		return commId;
	}

	@Override
	public void sendReply(Message reply, TransportAddress to, int commId) {
		SimpleMessageManager target = network.getHost(to.getNetId());
		// containsKey is also true for entries already answered or timed out, so a late or second
		// reply takes this path and deliverReply drops it.
		if (target != null && target.waiting.containsKey(commId)) {
			target.deliverReply(reply, senderAddress(reply, to), commId);
		} else {
			deliver(reply, to, commId);
		}
	}

	private TransportAddress senderAddress(Message msg, TransportAddress to) {
		// Example: a BaseOverlayMessage with port 5 sent to port 7 comes from port 5; any other
		// message comes from port 7.
		short port = msg instanceof BaseOverlayMessage ? ((BaseOverlayMessage) msg).getPort()
				: to.getPort();
		return new DefaultTransportAddress(netId, port);
	}

	private void deliver(final Message msg, final TransportAddress to, final int commId) {
		final SimpleMessageManager target = network.getHost(to.getNetId());
		final TransportAddress from = senderAddress(msg, to);
		at(network.getLatency(), new SimulationEventHandler() {
			@Override
			public void eventOccurred(SimulationEvent se) {
				// The receiver is looked up at arrival, so an unknown host or an unregistered port
				// drops the message without notice.
				MessageReceiver receiver = target == null ? null : target.handlers.get(to.getPort());
				if (receiver != null) {
					receiver.receive(msg, from, commId);
				}
			}
		});
	}

	private void deliverReply(final Message reply, final TransportAddress from, final int commId) {
		at(network.getLatency(), new SimulationEventHandler() {
			@Override
			public void eventOccurred(SimulationEvent se) {
				// The entry is read at arrival, not at send time, so a timeout that fired
				// meanwhile wins.
				MessageReceiver receiver = waiting.get(commId);
				if (receiver != null) {
					waiting.put(commId, null);
					receiver.receive(reply, from, commId);
				}
			}
		});
	}

	private static void at(long delay, SimulationEventHandler action) {
		Scheduler.getScheduler().scheduleEvent(null,
				Scheduler.getScheduler().getCurrentTime() + delay, action,
				SimulationEvent.Type.MESSAGE_DELIVERY);
	}
}
