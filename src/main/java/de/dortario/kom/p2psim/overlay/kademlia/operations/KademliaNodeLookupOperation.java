package de.dortario.kom.p2psim.overlay.kademlia.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaConfig;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayContact;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayNode;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaXorComparator;
import de.dortario.kom.p2psim.overlay.kademlia.messages.KademliaOverlayMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.NodeLookupMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.NodeLookupReplyMsg;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An iterative Kademlia node lookup. It asks up to ALPHA of the K contacts closest to the key at
 * a time, adds the contacts each answer names, and ends successfully once the K closest known
 * contacts have all answered and nothing is pending. A contact that does not answer in time is
 * dropped from the lookup and the routing table; the whole lookup fails at its timeout.
 */
public class KademliaNodeLookupOperation extends Operation implements MessageReceiver
{
	protected enum State
	{
		NEW, PENDING, PROCESSED, FAILED
	}

	protected final KademliaOverlayNode myNode;
	protected final KademliaOverlayKey key;
	protected final OverlayMessageCategory category;
	protected final MessageManager messageManager;
	protected final Map<KademliaOverlayContact, State> closestNeigbors = new HashMap<KademliaOverlayContact, State>();
	protected boolean isValueLookup = false;

	private final Map<Integer, KademliaOverlayContact> pending = new HashMap<Integer, KademliaOverlayContact>();

	public KademliaNodeLookupOperation(int operationId, KademliaOverlayKey key, KademliaOverlayNode myAgent,
			OverlayMessageCategory category, MessageManager manager)
	{
		super(operationId);
		this.key = key;
		this.myNode = myAgent;
		this.category = category;
		this.messageManager = manager;
	}

	@Override
	protected void execute()
	{
		closestNeigbors.put(myNode.getLocalContact(), State.PROCESSED);
		updateClosestNeighbors(myNode.getRoutingTable().localLookup(key, KademliaConfig.K));
		scheduleOperationTimeout(KademliaConfig.LOOKUP_OPERATION_TIMEOUT);
		coordinateLookup();
	}

	/** Adds contacts not known to this lookup yet. */
	protected void updateClosestNeighbors(List<OverlayContact> contacts)
	{
		for (OverlayContact contact : contacts)
		{
			if (!closestNeigbors.containsKey(contact))
			{
				closestNeigbors.put((KademliaOverlayContact) contact, State.NEW);
			}
		}
	}

	/** @return the known contacts that have not failed, closest to the key first, at most K */
	private List<KademliaOverlayContact> closestAlive()
	{
		List<KademliaOverlayContact> alive = new ArrayList<KademliaOverlayContact>();
		for (Map.Entry<KademliaOverlayContact, State> entry : closestNeigbors.entrySet())
		{
			if (entry.getValue() != State.FAILED)
			{
				alive.add(entry.getKey());
			}
		}
		Collections.sort(alive, new KademliaXorComparator((BigInteger) key.getUniqueValue()));
		return alive.subList(0, Math.min(KademliaConfig.K, alive.size()));
	}

	/**
	 * Sends requests to the closest contacts not asked yet while fewer than ALPHA are pending, and
	 * finishes the lookup when none is left to ask or waited for.
	 */
	protected void coordinateLookup()
	{
		if (isFinished())
		{
			return;
		}
		for (KademliaOverlayContact contact : closestAlive())
		{
			if (pending.size() >= KademliaConfig.ALPHA)
			{
				break;
			}
			if (closestNeigbors.get(contact) == State.NEW)
			{
				NodeLookupMsg msg = new NodeLookupMsg(myNode.getOverlayID(), contact.getOverlayID(), category, key,
						myNode.getPort(), isValueLookup);
				int commId = messageManager.sendMessage(msg, contact.getTransportAddress(), new ServiceCategoryImpl(false,
						false), this, KademliaConfig.LOOKUP_MESSAGE_TIMEOUT);
				closestNeigbors.put(contact, State.PENDING);
				pending.put(commId, contact);
			}
		}
		if (pending.isEmpty())
		{
			operationFinished(true);
		}
	}

	/** @return the K closest contacts that answered, this node included */
	protected List<KademliaOverlayContact> getClosestContacts()
	{
		List<KademliaOverlayContact> answered = new ArrayList<KademliaOverlayContact>();
		for (KademliaOverlayContact contact : closestAlive())
		{
			if (closestNeigbors.get(contact) == State.PROCESSED)
			{
				answered.add(contact);
			}
		}
		return answered;
	}

	public void receive(Message msg, TransportAddress senderAddr, int commId)
	{
		KademliaOverlayContact contact = pending.remove(commId);
		if (contact == null || isFinished())
		{
			return;
		}
		if (((KademliaOverlayMsg) msg).getType() == KademliaOverlayMsg.Type.NODE_LOOKUP_REPLY)
		{
			closestNeigbors.put(contact, State.PROCESSED);
			myNode.getRoutingTable().addContact(contact);
			updateClosestNeighbors(((NodeLookupReplyMsg) msg).getContacts());
		}
		coordinateLookup();
	}

	public void messageTimeoutOccured(int commId)
	{
		KademliaOverlayContact contact = pending.remove(commId);
		if (contact != null)
		{
			closestNeigbors.put(contact, State.FAILED);
			myNode.getRoutingTable().removeContact(contact.getOverlayID());
			coordinateLookup();
		}
	}

	@Override
	protected void notifyEventHandler(boolean success)
	{
		myNode.notifyHandlers(new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, myNode, getOperationID()));
	}

	@Override
	protected String getErrorDescription()
	{
		return null;
	}

	@Override
	protected Object getResult()
	{
		return getClosestContacts();
	}

	@Override
	protected void operationTimeoutOccured()
	{
		operationFinished(false);
	}
}
