/*
 * Keeps a node's contacts by converting every contact ID or lookup key into its XOR distance from
 * the local node ID, then delegating to a KademliaContactSpace. The local ID's BigInteger is taken
 * once in the constructor and shared by every distance calculation. Adds, removals and
 * refresh-time updates pass distances. localLookup instead passes the raw key. The list-returning
 * methods create a fresh ArrayList for the contact space to fill.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayKey;
import de.dortario.kom.p2psim.api.overlay.OverlayRoutingTable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class KademliaRoutingTable implements OverlayRoutingTable {

	final private BigInteger localBigId;
	final private KademliaContactSpace myContactSpace;
	
	public KademliaRoutingTable(KademliaOverlayContact local, KademliaNeighborListener neighborListener){
		myContactSpace = new KademliaContactSpace(local, neighborListener);
		// Cached because every add, remove and refresh computes a distance against it.
		localBigId = ((KademliaOverlayID)local.getOverlayID()).getBigInt();
	}

	public int getNumberOfContacts() {
		return myContactSpace.getNumberOfContacts();
	}

	public long getMinimumRefreshTime() {
		return myContactSpace.getMinimumRefreshTime();
	}

	public void updateRefreshTime(KademliaOverlayKey lookupKey) {
		// The key's unique value must be a BigInteger, otherwise the cast throws
		// ClassCastException.
		myContactSpace.updateRefreshTime(calculateLocalXorDist((BigInteger) lookupKey.getUniqueValue()));
		
	}

	public List<KademliaOverlayKey> getRefreshList(long timeStamp) {
		List<KademliaOverlayKey> results = new ArrayList<KademliaOverlayKey>();
		return myContactSpace.getRefreshList(timeStamp, results);
	}
	
	public List<KademliaOverlayKey> getCompleteRefreshList(){
		List<KademliaOverlayKey> results = new ArrayList<KademliaOverlayKey>();
		return myContactSpace.getRefreshList(results);
	}
	
	public List<KademliaOverlayContact> getAllContacts() {
		List<KademliaOverlayContact> results = new ArrayList<KademliaOverlayContact>();
		myContactSpace.getAllContacts(results);
		return results;
	}
	
	public void clearContacts() {
		throw new UnsupportedOperationException("Not yet supported");
	}

	public void addContact(OverlayContact contact) {
		KademliaOverlayContact newCon = (KademliaOverlayContact) contact;
		BigInteger newBigId = ((KademliaOverlayID)newCon.getOverlayID()).getBigInt();
		// The contact is stored under its distance from the local node, not under its own ID.
		myContactSpace.addContact(calculateLocalXorDist(newBigId), newCon);
	}

	public void removeContact(OverlayID oid) {
		// Recomputes the same distance used when the contact was added, so the contact space
		// receives matching inputs for add and remove.
		myContactSpace.removeContact(oid,calculateLocalXorDist(((KademliaOverlayID)oid).getBigInt()));
	}

	public List<OverlayContact> getReplicaSet(OverlayKey keyId, int num) {
		throw new UnsupportedOperationException("Not yet supported");
	}

	public List<OverlayContact> getNeighborSet(int num) {
		return myContactSpace.getNeighborSet(num);
	}
	
	public List<OverlayContact> localLookup(OverlayKey key, int num){
		// Unlike add and remove, the key is handed over without converting it to a distance.
		return myContactSpace.localLookup(key, num);
	}

	public OverlayContact getContact(OverlayID oid) {
		throw new UnsupportedOperationException("Not yet supported");
	}

	/**
	 * Calculates the XOR-distance between the local overlay node ID and the given ID
	 * @param destId the destination ID to calculate the distance
	 * @return the XOR-distance as a BigInteger
	 */
	private BigInteger calculateLocalXorDist(BigInteger destId){
		// For example, local 10 (1010) and destination 6 (0110) give 12 (1100), and the local ID
		// against itself gives zero.
		return localBigId.xor(destId);
	}

	protected KademliaContactSpace debugGetContactSpace(){
		return myContactSpace;
	}

}
