/*
 * Checks how two message managers on the simple network deliver requests and replies, with a fixed
 * latency of 10 and the shared calendar scheduler driving time. Each test registers Receiver
 * handlers on port PORT and calls send, which runs the whole simulation. It then compares the full
 * ordered log of arrivals and timeouts, stamped with time since start. The tests cover a plain
 * delivery, a reply to a waiting receiver, a reply that arrives after its timeout, and a reply to
 * a plain send.
 */
package de.dortario.kom.p2psim.impl.network.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;
import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;
import de.dortario.kom.p2psim.impl.transport.base.DefaultTransportAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SimpleMessageManagerTest {

	/**
	 * Used both as the port that handlers register on and as the port carried by every Text
	 * message, so the handlers on PORT receive the messages.
	 */
	private static final short PORT = 400;
	/**
	 * A single scheduler instance shared by all tests, so its clock is not reset between them.
	 */
	private final CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();
	/**
	 * Tests compare the whole list, so both the number of entries and their order matter.
	 */
	private final List<String> log = new ArrayList<String>();
	private MessageManager a;
	private MessageManager b;
	private TransportAddress addrA;
	private TransportAddress addrB;
	/**
	 * Every logged time is an offset from this, so the expected values do not depend on where the
	 * shared clock stood before the test.
	 */
	private long start;

	/**
	 * The only message type used here; Receiver casts each incoming message to it.
	 */
	private static class Text extends BaseOverlayMessage {
		final String text;

		Text(String text) {
			super(null, null, null, PORT, OverlayMessageCategory.USER);
			this.text = text;
		}
	}

	/** Logs what reaches it; when answering, replies to every message it receives. */
	private class Receiver implements MessageReceiver {
		final String name;
		final MessageManager manager;
		final boolean answering;

		Receiver(String name, MessageManager manager, boolean answering) {
			this.name = name;
			this.manager = manager;
			this.answering = answering;
		}

		@Override
		public void receive(Message msg, TransportAddress from, int commId) {
			// The cast means any message that is not a Text would throw a ClassCastException here.
			log.add(name + " got " + ((Text) msg).text + " from " + from + " #" + commId + " @"
					+ (scheduler.getCurrentTime() - start));
			if (answering) {
				// The reply goes back to the sender's address with the request's commId, and that
				// id is what lets the sender pair it with the request.
				manager.sendReply(new Text("re:" + ((Text) msg).text), from, commId);
			}
		}

		@Override
		public void messageTimeoutOccured(int commId) {
			log.add(name + " timeout #" + commId + " @" + (scheduler.getCurrentTime() - start));
		}
	}

	@Before
	public void network() {
		SimpleNetworkFactory network = new SimpleNetworkFactory();
		StaticLatencyModel latency = new StaticLatencyModel();
		// With a latency of 10, a one-way delivery appears as @10 and a request-reply round trip
		// as @20.
		latency.setLatency(10);
		network.setLatencyModel(latency);
		a = network.newMessageManager();
		b = network.newMessageManager();
		// These addresses are what the tests expect in the "from" part of each log line.
		addrA = new DefaultTransportAddress(a.getLocalNetID(), PORT);
		addrB = new DefaultTransportAddress(b.getLocalNetID(), PORT);
		start = scheduler.getCurrentTime();
	}

	/**
	 * Sends text from A to B at the start, through the five-argument form when replyTo is given,
	 * runs the scheduler and returns the commId.
	 */
	private int send(final String text, final MessageReceiver replyTo, final long timeout) {
		// A one-element array lets the anonymous handler hand back the commId, which only exists
		// once the event has run.
		final int[] commId = new int[1];
		// The send is scheduled as an event at start so that it happens inside the simulation, at
		// offset 0.
		scheduler.scheduleEvent(null, start, new SimulationEventHandler() {
			public void eventOccurred(SimulationEvent se) {
				ServiceCategoryImpl udp = new ServiceCategoryImpl(false, false);
				// With a null replyTo the three-argument form is used, and the reply then reaches
				// the sender's port handler. Otherwise replyTo gets the reply, or a timeout once
				// the timeout has elapsed.
				commId[0] = replyTo == null ? a.sendMessage(new Text(text), addrB, udp)
						: a.sendMessage(new Text(text), addrB, udp, replyTo, timeout);
			}
		}, SimulationEvent.Type.TIMEOUT_EXPIRED);
		// By the time start returns, the send event has run and commId[0] is filled.
		scheduler.start();
		return commId[0];
	}

	@Test
	public void messageArrivesAfterTheLatencyFromTheSendersPort() {
		// B does not answer, so the log holds exactly one line.
		b.registerMessageHandler(new Receiver("B", b, false), PORT);
		int c = send("hi", null, 0);
		assertEquals(List.of("B got hi from " + addrA + " #" + c + " @10"), log);
		// The address is expected to keep the very same net id object it was given.
		assertSame(a.getLocalNetID(), new DefaultTransportAddress(a.getLocalNetID(), PORT).getNetId());
	}

	@Test
	public void replyReachesTheWaitingReceiverNotThePortHandler() {
		// The port handler on A is registered so the test can show that the reply bypasses it.
		a.registerMessageHandler(new Receiver("A-port", a, false), PORT);
		b.registerMessageHandler(new Receiver("B", b, true), PORT);
		Receiver op = new Receiver("op", a, false);
		// The timeout of 100 is well above the round trip of 20, so op receives the reply at @20.
		int c = send("q", op, 100);
		assertEquals(List.of("B got q from " + addrA + " #" + c + " @10",
				"op got re:q from " + addrB + " #" + c + " @20"), log);
	}

	@Test
	public void noReplyInTimeCallsTheTimeoutAndDropsTheLateReply() {
		a.registerMessageHandler(new Receiver("A-port", a, false), PORT);
		b.registerMessageHandler(new Receiver("B", b, true), PORT);
		Receiver op = new Receiver("op", a, false);
		// The request arrives at 10 and the reply would arrive at 20, which is after the timeout
		// of 15. So op times out at 15, and the late reply appears in the log for neither op nor
		// A-port.
		int c = send("q", op, 15);
		assertEquals(List.of("B got q from " + addrA + " #" + c + " @10", "op timeout #" + c + " @15"), log);
	}

	@Test
	public void replyToAPlainSendGoesToTheSendersPortHandler() {
		a.registerMessageHandler(new Receiver("A-port", a, false), PORT);
		b.registerMessageHandler(new Receiver("B", b, true), PORT);
		// There is no waiting receiver here, so the reply at @20 lands on A's port handler.
		int c = send("q", null, 0);
		assertEquals(List.of("B got q from " + addrA + " #" + c + " @10",
				"A-port got re:q from " + addrB + " #" + c + " @20"), log);
	}
}
