/*
 * Keeps a node's leaf set: known contacts split into those with IDs below the node's own and those
 * at or above it, each side capped at LEAF_SET_SIZE and kept sorted. addContact fills a side and,
 * once it is full, evicts its outermost entry when a newcomer ranks closer. contains decides
 * whether a key falls inside the span the set covers. lookup uses it and returns the closest
 * contact only when that contact is no farther than the node itself, while lookupAny skips both
 * checks.
 */
package org.ixvanex.p2psim.overlay.pastry;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.ixvanex.p2psim.overlay.pastry.comparators.PastryOverlayContactComparator;

public class PastryLeafSet {

	private PastryOverlayNode node;
	/**
	 * Index 0 of each list is treated as the outermost contact: it is the one evicted when a side
	 * is full, and it is the range bound that contains uses.
	 */
	private List<PastryOverlayContact> contactsLo;
	private List<PastryOverlayContact> contactsHi;

	private JDKRandomGenerator rand;

	public PastryLeafSet(PastryOverlayNode node) {
		this.node = node;
		contactsLo = new ArrayList<PastryOverlayContact>();
		contactsHi = new ArrayList<PastryOverlayContact>();

		this.rand = new JDKRandomGenerator();
	}

	public void addContact(PastryOverlayContact contact) {

		// Get contact quarter
    	contact.getQuarter();

		// Check node ID is greater or smaller than list IDs
		if (this.node.getOverlayID().compareTo(contact.getOverlayID()) > 0) {
			if (this.contactsLo.size() < PastryConfig.LEAF_SET_SIZE) {
				if (!this.contactsLo.contains(contact)) {
					this.contactsLo.add(contact);
					Collections.sort(this.contactsLo, new PastryOverlayContactComparator(true));
				}
			} else {
				// On a full low side the newcomer must rank above the outermost low contact to
				// replace it. A contact already in the list is ignored, and the list is sorted
				// again after the swap.
				if (contact.compareTo(this.contactsLo.get(0)) > 0) {
					if (!this.contactsLo.contains(contact)) {
						this.contactsLo.remove(0);
						this.contactsLo.add(contact);
						Collections.sort(this.contactsLo, new PastryOverlayContactComparator(true));
					}
				}
			}
		} else {
			if (this.contactsHi.size() < PastryConfig.LEAF_SET_SIZE) {
				if (!this.contactsHi.contains(contact)) {
					this.contactsHi.add(contact);
					Collections.sort(this.contactsHi, new PastryOverlayContactComparator(false));
				}
			} else {
				// The high side follows the mirror rule: the newcomer must rank below the
				// outermost high contact.
				if (contact.compareTo(this.contactsHi.get(0)) < 0) {
					if (!this.contactsHi.contains(contact)) {
						this.contactsHi.remove(0);
						this.contactsHi.add(contact);
						Collections.sort(this.contactsHi, new PastryOverlayContactComparator(false));
					}
				}
			}
		}
	}

	public void removeContact(OverlayID oid) {
		//TODO Optimize: as the contacts are sorted there's no need to iterate over the whole list
		if (this.node.getOverlayID().compareTo(oid) > 0) {
			for (PastryOverlayContact contact : this.contactsLo) {
				if (contact.getOverlayID().compareTo(oid) == 0) {
					// The method returns right after the removal, so the loop never advances its
					// iterator over the changed list.
					this.contactsLo.remove(contact);
					return;
				}
			}
		} else {
			for (PastryOverlayContact contact : this.contactsHi) {
				if (contact.getOverlayID().compareTo(oid) == 0) {
					this.contactsHi.remove(contact);
					return;
				}
			}
		}
	}

	public OverlayContact getContact(OverlayID oid) {
		if (this.node.getOverlayID().compareTo(oid) > 0) {
			for (PastryOverlayContact contact : this.contactsLo) {
				if (contact.getOverlayID().compareTo(oid) == 0) {
					return contact;
				}
			}
		} else {
			for (PastryOverlayContact contact : this.contactsHi) {
				if (contact.getOverlayID().equals(oid)) {
					return contact;
				}
			}
		}
		return null;
	}

	public List<PastryOverlayContact> getContacts() {
		// Builds a new list with the low contacts first, then the high contacts.
		List<PastryOverlayContact> contacts = new ArrayList<PastryOverlayContact>();
		for (PastryOverlayContact contact : this.contactsLo)
			contacts.add(contact);
		for (PastryOverlayContact contact : this.contactsHi)
			contacts.add(contact);
		return contacts;
	}

	public boolean contains(PastryOverlayID key) {
        // Key is in leaf set if it is included
        // between the node with smallest ID
        // and node with highest ID

        if (this.contactsHi.size() == 0 && this.contactsLo.size() == 0) {
            return false;
        } else {
			// Each bound falls back to the node's own ID when that side is empty.
			PastryOverlayID loId = (PastryOverlayID) this.node.getOverlayID();
			PastryOverlayID hiId = (PastryOverlayID) this.node.getOverlayID();
			if (this.contactsLo.size() > 0) {
				loId = (PastryOverlayID) this.contactsLo.get(0).getOverlayID();
			}
			if (this.contactsHi.size() > 0) {
				hiId = (PastryOverlayID) this.contactsHi.get(0).getOverlayID();
			}

			if (this.contactsHi.size() > 0 && this.contactsLo.size() > 0) {
				return loId.compareTo(key) <= 0 && hiId.compareTo(key) >= 0;
			} else if (this.contactsHi.size() > 0) {
				// With only high contacts, the span runs from just above the node's own ID up to
				// the outermost high contact. The next branch is the mirror case for low contacts
				// only.
				return loId.compareTo(key) < 0 && hiId.compareTo(key) >= 0;
			} else if (this.contactsLo.size() > 0) {
				return loId.compareTo(key) <= 0 && hiId.compareTo(key) > 0;
			} else {
				return false;
			}
        }
    }
	
	public PastryOverlayContact lookup(PastryOverlayID key) {
		if (this.contains(key)) {
			// Starts at 2 raised to the ID bit length. The strict comparison means ties keep the
			// first contact found, with the low side checked before the high side.
			BigInteger minDist = BigInteger.ONE.shiftLeft(PastryConfig.ID_LENGTH_BIT);
			PastryOverlayContact overlayContact = null;
			// Find contact with minimum distance
			for (PastryOverlayContact contact : this.contactsLo) {
				BigInteger dist = key.distanceTo((PastryOverlayID) contact.getOverlayID());
				if (minDist.compareTo(dist) > 0) {
					minDist = dist;
					overlayContact = contact;
				}
			}
			for (PastryOverlayContact contact : this.contactsHi) {
				BigInteger dist = key.distanceTo((PastryOverlayID) contact.getOverlayID());
				if (minDist.compareTo(dist) > 0) {
					minDist = dist;
					overlayContact = contact;
				}
			}

			if (overlayContact == null) {
				return null;
			} else {
				// Returns null when the node itself is strictly closer to the key. For example, a
				// distance of 7 to the contact and 5 to the node gives null, while equal distances
				// return the contact.
				if (key.distanceTo((PastryOverlayID) overlayContact.getOverlayID()).compareTo(key.distanceTo((PastryOverlayID) this.node.getOverlayID())) > 0) {
					// The closest leafset node is farther than this node
					return null;
				} else {
					return overlayContact;
				}
			}
		} else {
			return null;
		}
	}

	/**
	 * Looks up for any leaf-set contact
	 * 
	 * @param key Destination key to compare distance to contacts
	 * @return Closest contact to key
	 */
	public PastryOverlayContact lookupAny(PastryOverlayID key) {
		BigInteger minDist = BigInteger.ONE.shiftLeft(PastryConfig.ID_LENGTH_BIT);
		// Unlike lookup, this makes no range check and no comparison with the node's own distance,
		// and it returns null when both lists are empty.
		PastryOverlayContact overlayContact = null;
		// Find contact with minimum distance
		for (PastryOverlayContact contact : this.contactsLo) {
			BigInteger dist = key.distanceTo((PastryOverlayID) contact.getOverlayID());
			if (minDist.compareTo(dist) > 0) {
				minDist = dist;
				overlayContact = contact;
			}
		}
		for (PastryOverlayContact contact : this.contactsHi) {
			BigInteger dist = key.distanceTo((PastryOverlayID) contact.getOverlayID());
			if (minDist.compareTo(dist) > 0) {
				minDist = dist;
				overlayContact = contact;
			}
		}
		return overlayContact;
	}

	public int getNumberOfContacts() {
		return this.contactsLo.size() + this.contactsHi.size();
	}

	public void clearContacts() {
		this.contactsLo.clear();
		this.contactsHi.clear();
	}

}
