package de.dortario.kom.p2psim.impl.network.base;

import de.dortario.kom.p2psim.api.transport.ServiceCategory;

/**
 * A transport service: whether it is reliable and whether it keeps the order of messages.
 */
public class ServiceCategoryImpl implements ServiceCategory {

	private final boolean reliable;
	private final boolean ordered;

	public ServiceCategoryImpl(boolean reliable, boolean ordered) {
		this.reliable = reliable;
		this.ordered = ordered;
	}

	@Override
	public String toString() {
		return (reliable ? "reliable" : "unreliable") + (ordered ? ", ordered" : "");
	}
}
