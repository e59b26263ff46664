/*
 * Creates the simulator's hierarchical Kademlia nodes and, for generated peers, schedules their
 * join, store, value lookups and leave in advance. Each call uses shared state: peerIndex counts
 * the nodes made so far, superPeers holds the super peers in creation order, and keys holds, per
 * cluster, the keys already scheduled for storing. Calls must therefore come in order: super peers
 * are created first, and later peers choose lookup keys only from keys that earlier peers store.
 * Arrival and leave times come from DataCollector's input, and the number of scheduled actions is
 * reported back through DataCollector's counters.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.network.NetworkWrapper;
import de.dortario.kom.p2psim.api.overlay.OverlayNode;
import de.dortario.kom.p2psim.api.overlay.OverlayNodeFactory;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.RandomGenerator;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataPoissonDistribution;

/**
 * Builds overlay nodes one call at a time: the first getClusters() calls make one super peer per
 * cluster, and later calls make ordinary peers attached to a randomly chosen super peer. A host
 * that gives its own role and IDs (setSuper and the ID setters) gets exactly that node instead.
 */
public class HierarchicalKademliaOverlayNodeFactory implements
		OverlayNodeFactory {
	/**
	 * Chance that a lookup stays in the peer's own cluster: with prob 0.8, a draw of 0.5 picks an
	 * own-cluster key and a draw of 0.9 picks another cluster.
	 */
	private double prob = 0;
	private short port;
	private JDKRandomGenerator randomGen;
	/**
	 * Supplies the gaps added between one peer's successive lookup times.
	 */
	private DataPoissonDistribution dist;
	/**
	 * Index of the next node. It is passed to the node, used to read the node's arrival and leave
	 * times, and decides whether the node becomes a super peer.
	 */
	private int peerIndex = 0;
	/**
	 * Super peers in creation order, so entry i is cluster i's super peer. Only the two scenario
	 * methods fill it.
	 */
	private List<HierarchicalKademliaOverlayNode> superPeers;
	/**
	 * keys[i] holds the keys that peers of cluster i were scheduled to store, in scheduling order;
	 * every lookup key is drawn from these lists.
	 */
	private List<HierarchicalKademliaOverlayID>[] keys;
	private byte scenario = 0; // 0: churn, 1: no churn
	/**
	 * Set by a host's own attributes: the node is then built with exactly these role and IDs, and
	 * the actions file drives it.
	 */
	private Boolean hostSuper = null;
	private String idPrefix, idSuffix, superPrefix, superSuffix;

	/**
	 * The array length and the loop both read DataCollector.getClusters() here, so the cluster
	 * count and prob must be set in DataCollector before the factory is built.
	 */
	public HierarchicalKademliaOverlayNodeFactory() {
		randomGen = new JDKRandomGenerator();
		superPeers = new ArrayList<HierarchicalKademliaOverlayNode>();
		keys = new ArrayList[DataCollector.getClusters()];
		for (int i = 0; i < DataCollector.getClusters(); i++)
			keys[i] = new ArrayList<HierarchicalKademliaOverlayID>();
		prob = DataCollector.getProb();
		dist = new DataPoissonDistribution(30000.0);
	}

	/**
	 * Host-given attributes take precedence over the scenario; an unknown scenario value yields
	 * null instead of a node.
	 */
	public OverlayNode newOverlayNode(MessageManager msgManager,
			RandomGenerator rg) {
		if (null != hostSuper) {
			return createNodeOfHost(msgManager);
		}
		switch (scenario) {
		case 0:
			return createNodeScenarioChurn(msgManager, rg);
		case 1:
			return createNodeScenarioNoChurn(msgManager, rg);
		default:
			return null;
		}
	}

	public OverlayNode newOverlayNode(String overlayPeerId, NetworkWrapper net) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public OverlayNode newOverlayNode(NetworkWrapper net) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * The cast keeps only the low 16 bits, so 40000 becomes -25536 and 70000 becomes 4464.
	 */
	public void setPort(long p) {
		port = (short) p;
	}

	/**
	 * 0: churn, 1: no churn.
	 */
	public void setScenario(byte scenario) {
		this.scenario = scenario;
	}

	public void setSuper(boolean isSuper) {
		hostSuper = isSuper;
	}

	public void setIdPrefix(String idPrefix) {
		this.idPrefix = idPrefix;
	}

	public void setIdSuffix(String idSuffix) {
		this.idSuffix = idSuffix;
	}

	public void setSuperPrefix(String superPrefix) {
		this.superPrefix = superPrefix;
	}

	public void setSuperSuffix(String superSuffix) {
		this.superSuffix = superSuffix;
	}

	/**
	 * A super peer takes its own prefix and suffix; a cluster peer takes its super peer's prefix,
	 * and is attached to that super peer, which its host names before it.
	 */
	private OverlayNode createNodeOfHost(MessageManager msgManager) {
		HierarchicalKademliaOverlayNode node;
		if (hostSuper) {
			node = new HierarchicalKademliaOverlayNode(peerIndex, new HierarchicalKademliaOverlayID(idPrefix,
					idSuffix), null, port, msgManager, true);
		} else {
			HierarchicalKademliaOverlayContact sc = HierarchicalKademliaBootstrapManager.getInstance()
					.getContact(new HierarchicalKademliaOverlayID(superPrefix, superSuffix));
			node = new HierarchicalKademliaOverlayNode(peerIndex, new HierarchicalKademliaOverlayID(superPrefix,
					idSuffix), sc, port, msgManager, false);
		}
		// Advanced here too, so host-built nodes get consecutive indices just like generated ones.
		peerIndex++;
		return node;
	}

	private OverlayNode createNodeScenarioChurn(MessageManager msgManager,
			RandomGenerator rg) {
		HierarchicalKademliaOverlayID oid, key = null;
		HierarchicalKademliaOverlayID lookupKey;
		HierarchicalKademliaOverlayNode sn = null;
		HierarchicalKademliaOverlayContact sc = null;
		BigInteger prefix = null, suffix = null;
		TransportAddress superIp = null;
		boolean isSuper = false;
		int superIndex;
		long peerStart, peerEnd, peerStore, peerLookup;

		// The first getClusters() calls make super peers with a random prefix and suffix. With 3
		// clusters, indices 0, 1 and 2 become super peers and index 3 is the first ordinary peer.
		if (peerIndex < DataCollector.getClusters()) {
			prefix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			suffix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			oid = new HierarchicalKademliaOverlayID(prefix, suffix);
			isSuper = true;
			superIndex = peerIndex;
			// Each super peer after the first joins through a randomly chosen earlier super peer;
			// the first gets a null join address.
			if (peerIndex > 0)
				superIp = superPeers.get(randomGen.nextInt(peerIndex))
						.getLocalContact().getTransportAddress();
		} else {
			// Any cluster can be drawn, so all super peers must already exist when the first
			// ordinary peer is built.
			superIndex = randomGen.nextInt(DataCollector.getClusters());
			sn = superPeers.get(superIndex);
			sc = sn.getLocalContact();
			suffix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			// The peer shares its super peer's prefix and gets its own random suffix.
			oid = new HierarchicalKademliaOverlayID(sn
					.getHierarchicalKademliaOverlayID().getIDPrefix(), suffix);
			superIp = superPeers.get(superIndex).getLocalContact()
					.getTransportAddress();
			// The key to store lies in the peer's own cluster: same prefix, plus a fresh suffix
			// drawn separately from the peer's own suffix.
			prefix = superPeers.get(superIndex)
					.getHierarchicalKademliaOverlayID().getIDPrefix();
			suffix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			key = new HierarchicalKademliaOverlayID(prefix, suffix);
		}
		HierarchicalKademliaOverlayNode node = new HierarchicalKademliaOverlayNode(
				peerIndex, oid, sc, port, msgManager, isSuper);
		if (peerIndex < DataCollector.getClusters())
			superPeers.add(node);
		// A negative time from the input means the peer gets no actions at all, though it still
		// uses up a peerIndex.
		peerStart = DataCollector.getInput().getPeerArrival(peerIndex);
		peerEnd = DataCollector.getInput().getPeerLeave(peerIndex);
		// Store and the base lookup time are both set 100 time units after arrival.
		peerStore = peerStart + 100;
		peerLookup = peerStart + 100;
		if (peerStart >= 0 && peerEnd >= 0
				&& peerIndex < DataCollector.getPeersTotal()) {
			node.scheduleJoin(superIp, peerStart);
			DataCollector.incPeerJoin();
			// Super peers only join; they get no store, lookup or leave here.
			if (!isSuper) {
				// A peer that leaves before its store time stores nothing and looks nothing up,
				// but its leave is still scheduled.
				if (peerStore <= peerEnd) {
					node.scheduleStore(peerStore, key, node);
					DataCollector.incPeerStore();
					// When its own cluster already has keys, the peer schedules up to ten lookups.
					// z runs from 0 to 9, and the loop stops early once the lookup time reaches
					// getTotalTime() times TIME_SECOND.
					if (keys[superIndex].size() > 0) {
						byte z = 0;
						while (z++ < 10
								&& peerLookup < DataCollector.getTotalTime()
										* HierarchicalKademliaConfig.TIME_SECOND) {
							// Each lookup time is the previous one plus a draw from dist, so even
							// the first lookup comes after peerStart + 100.
							peerLookup += dist.generate();
							double res = randomGen.nextDouble();
							boolean sw = true;
							// sw stays true only if no other cluster holds a key; the own cluster
							// is then the only place to look.
							for (int k = 0; k < DataCollector.getClusters()
									&& sw; k++)
								if (keys[k].size() > 0 && k != superIndex)
									sw = false;
							// The lookup stays in the own cluster on a draw below prob, with a
							// single cluster, or when sw shows nothing elsewhere; otherwise
							// another cluster is chosen.
							if (res < prob
									|| DataCollector.getClusters() <= 1 || sw) {
								lookupKey = keys[superIndex].get(randomGen
										.nextInt(keys[superIndex].size()));
								node.scheduleValueLookup(peerLookup, lookupKey);
							} else {
								// Redraws until the cluster has keys and is not the peer's own.
								// This branch runs only when sw is false, so such a cluster
								// exists.
								int clus = randomGen.nextInt(DataCollector
										.getClusters());
								while (keys[clus].size() == 0
										|| clus == superIndex)
									clus = randomGen.nextInt(DataCollector
											.getClusters());
								lookupKey = keys[clus].get(randomGen
										.nextInt(keys[clus].size()));
								node.scheduleValueLookup(peerLookup, lookupKey);
							}
							DataCollector.incPeerLookup();
						}
					} else {
						// With no keys yet in its own cluster, the peer makes a single lookup at
						// peerStart + 100 into another cluster, or none if no other cluster has
						// keys.
						boolean sw = true;
						for (int k = 0; k < DataCollector.getClusters() && sw; k++)
							if (keys[k].size() > 0 && k != superIndex)
								sw = false;
						if (!sw) {
							int clus = randomGen.nextInt(DataCollector
									.getClusters());
							while (keys[clus].size() == 0 || clus == superIndex)
								clus = randomGen.nextInt(DataCollector
										.getClusters());
							lookupKey = keys[clus].get(randomGen
									.nextInt(keys[clus].size()));
							node.scheduleValueLookup(peerLookup, lookupKey);
							DataCollector.incPeerLookup();
						}
					}
					// The key is added only after the lookups are chosen, so this peer's lookups
					// never pick its own key.
					keys[superIndex].add(key);
				}
				node.scheduleLeave(peerEnd);
				DataCollector.incPeerLeave();
			}
		}
		peerIndex++;

		return node;
	}

	private OverlayNode createNodeScenarioNoChurn(MessageManager msgManager,
			RandomGenerator rg) {
		HierarchicalKademliaOverlayID oid, key = null;
		HierarchicalKademliaOverlayID lookupKey;
		HierarchicalKademliaOverlayNode sn = null;
		HierarchicalKademliaOverlayContact sc = null;
		BigInteger prefix = null, suffix = null;
		TransportAddress superIp = null;
		boolean isSuper = false;
		int superIndex;
		int keyIndex;
		long peerStart, peerStore, peerLookup;

		// Builds nodes the same way as the churn path. Here peers never get a leave, store and
		// lookups wait for the transient time, and the stored key's cluster is drawn separately
		// from the peer's.
		if (peerIndex < DataCollector.getClusters()) {
			prefix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			suffix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			oid = new HierarchicalKademliaOverlayID(prefix, suffix);
			isSuper = true;
			superIndex = peerIndex;
			if (peerIndex > 0)
				superIp = superPeers.get(randomGen.nextInt(peerIndex))
						.getLocalContact().getTransportAddress();
		} else {
			superIndex = randomGen.nextInt(DataCollector.getClusters());
			// keyIndex picks the cluster whose prefix the stored key takes and is drawn
			// independently of superIndex; the key is still filed under keys[superIndex] below.
			keyIndex = randomGen.nextInt(DataCollector.getClusters());
			sn = superPeers.get(superIndex);
			sc = sn.getLocalContact();
			suffix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			oid = new HierarchicalKademliaOverlayID(sn
					.getHierarchicalKademliaOverlayID().getIDPrefix(), suffix);
			superIp = superPeers.get(superIndex).getLocalContact()
					.getTransportAddress();
			prefix = superPeers.get(keyIndex)
					.getHierarchicalKademliaOverlayID().getIDPrefix();
			suffix = new BigInteger(HierarchicalKademliaConfig.ID_LENGTH,
					new Random());
			key = new HierarchicalKademliaOverlayID(prefix, suffix);
		}
		HierarchicalKademliaOverlayNode node = new HierarchicalKademliaOverlayNode(
				peerIndex, oid, sc, port, msgManager, isSuper);
		if (peerIndex < DataCollector.getClusters())
			superPeers.add(node);
		peerStart = DataCollector.getInput().getPeerArrival(peerIndex);
		// Store and the base lookup time wait the transient time in seconds after arrival; arrival
		// 5000 with transient time 60 gives 5000 + 60 * TIME_SECOND.
		peerStore = peerStart + DataCollector.getTransientTime() * HierarchicalKademliaConfig.TIME_SECOND;
		peerLookup = peerStart + DataCollector.getTransientTime() * HierarchicalKademliaConfig.TIME_SECOND;
		// The bound is inclusive, so peers with an index up to and including getPeersTransient()
		// join; later ones are built but get no actions.
		if (peerStart >= 0 && peerIndex <= DataCollector.getPeersTransient()) {
			node.scheduleJoin(superIp, peerStart);
			DataCollector.incPeerJoin();
			// Store and lookups are skipped when the transient wait runs past the end of the
			// simulation.
			if (!isSuper && peerStore <= DataCollector.getTotalTime() * HierarchicalKademliaConfig.TIME_SECOND) {
				node.scheduleStore(peerStore, key, node);
				DataCollector.incPeerStore();
				if (keys[superIndex].size() > 0) {
					byte z = 0;
					while (z++ < 10
							&& peerLookup < DataCollector.getTotalTime() * HierarchicalKademliaConfig.TIME_SECOND) {
						peerLookup += dist.generate();
						double res = randomGen.nextDouble();
						boolean sw = true;
						for (int k = 0; k < DataCollector.getClusters() && sw; k++)
							if (keys[k].size() > 0 && k != superIndex)
								sw = false;
						if (res < prob || DataCollector.getClusters() <= 1
								|| sw) {
							lookupKey = keys[superIndex].get(randomGen
									.nextInt(keys[superIndex].size()));
							node.scheduleValueLookup(peerLookup, lookupKey);
						} else {
							int clus = randomGen.nextInt(DataCollector
									.getClusters());
							while (keys[clus].size() == 0 || clus == superIndex)
								clus = randomGen.nextInt(DataCollector
										.getClusters());
							lookupKey = keys[clus].get(randomGen
									.nextInt(keys[clus].size()));
							node.scheduleValueLookup(peerLookup, lookupKey);
						}
						DataCollector.incPeerLookup();
					}
				} else {
					boolean sw = true;
					for (int k = 0; k < DataCollector.getClusters() && sw; k++)
						if (keys[k].size() > 0 && k != superIndex)
							sw = false;
					if (!sw) {
						int clus = randomGen.nextInt(DataCollector
								.getClusters());
						while (keys[clus].size() == 0 || clus == superIndex)
							clus = randomGen.nextInt(DataCollector
									.getClusters());
						lookupKey = keys[clus].get(randomGen
								.nextInt(keys[clus].size()));
						node.scheduleValueLookup(peerLookup, lookupKey);
						DataCollector.incPeerLookup();
					}
				}
				// As in the churn path, the key becomes available to later peers' lookups only
				// after this peer's lookups are scheduled.
				keys[superIndex].add(key);
			}
		}
		peerIndex++;

		return node;
	}
}
