/*
 * Builds Kademlia overlay nodes for the simulator in one of two modes chosen by setIsGroup. In
 * group mode every node gets a fresh ID from a counter shared by all factories. Otherwise every
 * node reuses the single ID given to setId, so setId must run before any node is created. The
 * setters (setPort, setId, setIsGroup, setIdRange) are configuration and must be applied before
 * newOverlayNode is called. IDs handed out by the non-group and string paths are recorded in
 * usedIds.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.network.NetworkWrapper;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.overlay.OverlayNodeFactory;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math.random.RandomGenerator;

public class KademliaOverlayNodeFactory implements OverlayNodeFactory {

	private short port;
	private KademliaOverlayID id;
	private List<KademliaOverlayID> idRange;
	private boolean isGroup;
	Set<OverlayID> usedIds = new HashSet<OverlayID>();
	/**
	 * Static, so the sequence is shared across every factory instance; the first group-mode node
	 * gets 2, the next 3, and so on.
	 */
	public static int idCounter = 2;

	public OverlayNode createKademliaOverlayNode(MessageManager manager) {
		if (isGroup) {
			return new KademliaOverlayNode(createNewId(), port, manager);
		} else {
		// Records the configured ID; repeated calls add the same ID again, and the set keeps one
		// copy.
		usedIds.add(id);

			return new KademliaOverlayNode(id, port, manager);
		}
	}

	/**
	 * Takes the ID from the given string and ignores isGroup entirely.
	 */
	public OverlayNode createKademliaOverlayNode(String overlayId, MessageManager manager) {
		OverlayID parsedId = parseNewId(overlayId);
		usedIds.add(parsedId);
		return new KademliaOverlayNode(parsedId, port, manager);
	}

	/*
	 * ----- OVERLAY NODE FACTORY ------
	 */

	public void setPort(long port) {
		// The narrowing cast keeps only the low 16 bits, so 70000 becomes 4464 and 40000 becomes
		// -25536.
		this.port = (short) port;
	}

	private OverlayID createNewId() {
		return new KademliaOverlayID(idCounter++);
	}

	private OverlayID parseNewId(String id) {
		return new KademliaOverlayID(id);
	}



	public OverlayNode newOverlayNode(MessageManager manager, RandomGenerator random) {
		// The random generator is not passed on; ID choice depends only on isGroup and the counter
		// or configured ID.
		return createKademliaOverlayNode(manager);
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public void setId(int overlayId) {
		id = new KademliaOverlayID(overlayId);
	}

	public void setIdRange(String idRange) {
		// An inclusive range such as "5-8" yields IDs 5, 6, 7 and 8; with no dash, bounds[1]
		// throws, and a start above the end leaves the list empty.
		String[] bounds = idRange.split("-");
		int startIndex = Integer.valueOf(bounds[0]);
		int lastIndex = Integer.valueOf(bounds[1]);

		this.idRange = new LinkedList<KademliaOverlayID>();

		for (int i = startIndex; i <= lastIndex; i++) {
			this.idRange.add(new KademliaOverlayID(i));
		}
	}

	@Override
	public OverlayNode newOverlayNode(String overlayPeerId, NetworkWrapper net) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public OverlayNode newOverlayNode(NetworkWrapper net) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
