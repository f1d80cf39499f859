package de.mirorix.saveoffline;

/**
 * One file of an offline entry, named relative to the offline storage directory.
 */
public class OfflineResource {

	private final String name;
	private final long size;

	public OfflineResource(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Only the name counts. A set keeps the first of two resources that differ just in size.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof OfflineResource && name.equals(((OfflineResource) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
