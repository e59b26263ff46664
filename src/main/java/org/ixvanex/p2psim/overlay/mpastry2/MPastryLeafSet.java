package org.ixvanex.p2psim.overlay.mpastry2;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.overlay.mpastry2.comparators.MPastryOverlayContactComparator;

/**
 * An instance of this class represents a Pastry leaf set. The leaf set is an integral part of the 
 * Pastry overlay, together with the network locality-based routing table. This class represents one
 * single leaf set, and hence it can only handle one ID space.  
 * 
 *
 */
public class MPastryLeafSet {
	
	/**
	 * A bucket of leaf set contacts that share one quarter value.
	 */
	private class MPastryRoutingTableQuarter extends ArrayList<MPastryOverlayContact> {
		
	}
	
	/**
	 * The overlay node where this leaf set is contained
	 */
	private MPastryOverlayNode node; 
	
	/**
	 * The ID for which this leaf set applies
	 */
	private byte indexId;
	/**
	 * Contacts with IDs lower and higher than the local ID, each list kept sorted
	 * by its comparator.
	 */
	private List<MPastryOverlayContact> contactsLo;
	private List<MPastryOverlayContact> contactsHi;
	
	/**
	 * Each contact held in contactsLo or contactsHi is also held in the bucket for its
	 * getQuarter(). Adds and evictions update both together.
	 */
	private MPastryRoutingTableQuarter[] rtQuarter;
	
	/**
	 * Random generator used to return a random contact of a given quarter
	 * from our leaf set.
	 */
	private JDKRandomGenerator rand;

	/**
	 * Constructs a new leaf set.
	 * 
	 * @param node
	 * 			The local Pastry node.
	 * @param indexId
	 * 			The local index ID belonging to this leaf set.
	 */
	public MPastryLeafSet(MPastryOverlayNode node, byte indexId) {
		this.node = node;
		this.indexId = indexId;
		
		contactsLo = new ArrayList<MPastryOverlayContact>();		
		contactsHi = new ArrayList<MPastryOverlayContact>();		
		rtQuarter = new MPastryRoutingTableQuarter[MPastryConfig.LOCAL_IDS];
		
		for (byte i = 0; i < MPastryConfig.LOCAL_IDS; ++i)
			rtQuarter[i] = new MPastryRoutingTableQuarter();
		
		rand = new JDKRandomGenerator();
	}	
	
	/**
	 * Adds a contact to this leaf set. The routine is performed as follows:
	 * 1) If our ID is greater than the received contact's ID, then we should consider it low..
	 * 2) If we still do not have the preferred number of contacts, add it directly and sort the list
	 * 3) If we have, then add IF this contact's ID is greater (if high, lower) than the first of our current contacts
	 * 4) In both cases, the maximum number of contacts is kept the same. 
	 * 
	 * @param contact
	 * 			The entry that this leaf set should add.
	 */
	public void addContact(MPastryOverlayContact contact) {
		byte _q = contact.getQuarter();
		// A contact whose ID equals the local ID goes to the high side. removeContact and
		// getContact pick the side by the same test.
		if (node.getOverlayID(indexId).compareTo(contact.getOverlayID()) > 0) {
			if (contactsLo.size() < MPastryConfig.LEAF_SET_SIZE) {
				if (!contactsLo.contains(contact)) {
					rtQuarter[_q].add(contact);
					contactsLo.add(contact);
					// After sorting, index 0 holds the outermost low contact. It is the one
					// evicted when the list is full and the lower bound used by contains().
					Collections.sort(contactsLo, new MPastryOverlayContactComparator(true));
				}
			} else if (contact.compareTo(contactsLo.get(0)) > 0) {
				// The duplicate check comes before eviction, so re-adding a known contact never
				// drops another one.
				if (!contactsLo.contains(contact)) {
					// The bucket removal reads get(0), so it must run before contactsLo.remove(0).
					rtQuarter[contactsLo.get(0).getQuarter()].remove(contactsLo.get(0));
					rtQuarter[_q].add(contact);
					contactsLo.remove(0);
					contactsLo.add(contact);
					Collections.sort(contactsLo, new MPastryOverlayContactComparator(true));
				}
			}
		} else {
			if (contactsHi.size() < MPastryConfig.LEAF_SET_SIZE) {
				if (!contactsHi.contains(contact)) {
					rtQuarter[_q].add(contact);
					contactsHi.add(contact);
					Collections.sort(contactsHi, new MPastryOverlayContactComparator(false));
				}
			} else if (contact.compareTo(contactsHi.get(0)) < 0) {
				if (!contactsHi.contains(contact)) {
					rtQuarter[contactsHi.get(0).getQuarter()].remove(contactsHi.get(0));
					rtQuarter[_q].add(contact);
					contactsHi.remove(0);
					contactsHi.add(contact);
					Collections.sort(contactsHi, new MPastryOverlayContactComparator(false));
				}
			}
		}
	}
	
	/**
	 * Removes a contact from this leaf set. The iterator is used to search for the contact.
	 * 
	 * @param oid
	 * 			The ID of the contact that is to be removed.
	 */
	public void removeContact(OverlayID oid) {
		
		if (node.getOverlayID(indexId).compareTo(oid) > 0 ) {
			for (MPastryOverlayContact c : contactsLo) {
				if (c.getOverlayID().compareTo(oid) == 0) {
					final MPastryOverlayContact _c = c;
					// Removing inside the for-each is only safe because the method returns right
					// after. Continuing the loop would throw ConcurrentModificationException.
					rtQuarter[_c.getQuarter()].remove(_c);
					contactsLo.remove(_c);
					return;
				}
			}
		} else {
			for (MPastryOverlayContact c : contactsHi) {
				if (c.getOverlayID().compareTo(oid) == 0) {
					final MPastryOverlayContact _c = c;
					rtQuarter[_c.getQuarter()].remove(_c);
					contactsHi.remove(_c);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns a contact from this leaf set.
	 * 
	 * @param oid
	 * 			The ID of the contact to be returned.
	 */
	public OverlayContact getContact(OverlayID oid) {		
		if (node.getOverlayID(indexId).compareTo(oid) > 0 ) {
			for (MPastryOverlayContact c : contactsLo) {
				if (c.getOverlayID().compareTo(oid) == 0) {
					return c;
				}
			}
		} else {
			for (MPastryOverlayContact c : contactsHi) {
				if (c.getOverlayID().equals(oid)) {
					return c;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns all contacts for this leaf set.
	 * 
	 * @return A list containing all of the nodes of this leaf set, the low
	 * 		contacts first.
	 */
	public List<MPastryOverlayContact> getContacts() {
		// This is a fresh list, so changing it does not change the leaf set.
		final List<MPastryOverlayContact> contacts = new ArrayList<MPastryOverlayContact>();
		
		for (MPastryOverlayContact c : contactsLo)
			contacts.add(c);
		
		for (MPastryOverlayContact c : contactsHi)
			contacts.add(c);
		
		return contacts;
	}
	
	/**
	 * This routine is used to check if an ID is encompassed by this leaf set.
	 * 
	 * @param key
	 * 			The key to be checked.
	 * 
	 * @return True if this leaf set contains the key, false if not.
	 */
	public boolean contains(MPastryOverlayID key) {		
		// An empty leaf set covers no key.
		if (contactsHi.size() == 0 && contactsLo.size() == 0)
			return false;
		
		MPastryOverlayID loId = node.getOverlayID(indexId);
		MPastryOverlayID hiId = node.getOverlayID(indexId);		
		
		if (contactsLo.size() > 0)
			loId = (MPastryOverlayID)contactsLo.get(0).getOverlayID();

		if (contactsHi.size() > 0)
			hiId = (MPastryOverlayID)contactsHi.get(0).getOverlayID();
		
		// With both sides filled, both outer contacts are inclusive bounds. With one side empty,
		// the local ID becomes that side's bound and is exclusive, so a key equal to the local ID
		// is not covered.
		if (contactsHi.size() > 0 && contactsLo.size() > 0) {
			return (loId.compareTo(key) <= 0 && hiId.compareTo(key) >= 0);
		} else if (contactsHi.size() > 0) {
			return (loId.compareTo(key) <  0 && hiId.compareTo(key) >= 0);
		} else if (contactsLo.size() > 0) {
			return (loId.compareTo(key) <= 0 && hiId.compareTo(key) >  0);
		}
		
		return false;
	}
	
	/**
	 * If the key is encompassed by this leaf set, this routine looks for the contact
	 * closest to the key among all low and high contacts.
	 * 
	 * @param key
	 * 			The key to be looked up for.
	 * 
	 * @return The closest contact to this key from this leaf set, or null if the key
	 * 		is not encompassed or the local node is closer to it.
	 */
	public MPastryOverlayContact lookup(MPastryOverlayID key) {
		if (contains(key)) {
			// The search starts at 2^ID_LENGTH_BIT (2^128), so any smaller distance replaces it.
			BigInteger minDist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
			MPastryOverlayContact overlayContact = null;

			for (final MPastryOverlayContact ctct : contactsLo) {
				BigInteger dist = key.distanceTo((MPastryOverlayID)ctct.getOverlayID());
				if (minDist.compareTo(dist) > 0) {
					minDist = dist;
					overlayContact = ctct;
				}
			}
			
			for (final MPastryOverlayContact ctct : contactsHi) {
				BigInteger dist = key.distanceTo((MPastryOverlayID)ctct.getOverlayID());
				// The comparison is strict, so on equal distances the first contact found is kept,
				// and low contacts come first.
				if (minDist.compareTo(dist) > 0) {
					minDist = dist;
					overlayContact = ctct;
				}
			}
			
			// This is reached only if every distance was at least 2^128.
			if (overlayContact == null)
				return null;
			
			// The local node is closer to the key than any contact
			if (key.distanceTo((MPastryOverlayID)overlayContact.getOverlayID()).compareTo(key.distanceTo(node.getOverlayID(indexId))) > 0)
				return null;
			
			// Returned only when the contact is no farther from the key than the local node. On a
			// tie the contact is returned.
			return overlayContact;
		}

		return null;
	}

	/**
	 * Picks a random contact from the bucket of the key's quarter, whatever the key's distance.
	 * Returns null when that bucket is empty.
	 */
	public MPastryOverlayContact lookupQuarter(MPastryOverlayID key) {
		byte _q = key.getQuarter();
		if (0 == rtQuarter[_q].size())
			return null;
		
		return rtQuarter[_q].get(rand.nextInt(rtQuarter[_q].size()));
	}
	
	/**
	 * Looks for the contact closest to the key among all contacts of the leaf set,
	 * regardless of whether the key is encompassed by it.
	 * 
	 * @param key
	 * 			The key to be reached.
	 * 
	 * @return The closest contact to this key, or null if the leaf set is empty. 
	 */
	public MPastryOverlayContact lookupAny(MPastryOverlayID key) {
		// Same scan as lookup() but without the contains() check or the comparison to the local
		// node. Returns null only when both sides are empty.
		BigInteger minDist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
		MPastryOverlayContact overlayContact = null;

		for(final MPastryOverlayContact ctct : contactsLo) {
			BigInteger dist = key.distanceTo((MPastryOverlayID)ctct.getOverlayID());
			if (minDist.compareTo(dist) > 0) {
				minDist = dist;
				overlayContact = ctct;
			}
		}
		
		for(final MPastryOverlayContact ctct : contactsHi) {
			BigInteger dist = key.distanceTo((MPastryOverlayID)ctct.getOverlayID());
			if (minDist.compareTo(dist) > 0) {
				minDist = dist;
				overlayContact = ctct;
			}
		}
		
		return overlayContact;
	}

	/**
	 * Returns the number of contacts in this leaf set.
	 * 
	 * @return The number of contacts in this leaf set.
	 */
	public int getNumberOfContacts() {
		return contactsLo.size() + contactsHi.size();
	}
	
	/**
	 * Clears the leaf sets.
	 */
	public void clearContacts() {
		contactsLo.clear();		
		contactsHi.clear();
		for (MPastryRoutingTableQuarter quarter : rtQuarter) {
			quarter.clear();
		}
	}
}
