/*
 * An immutable pair that AdManager2 builds from its stored lines and writes back into them.
 */
package com.selrafen;

// a clicked ad kept to be reported later: its ad id and report address
final class AdSlot
{
	private final int id;
	private final String url;

	AdSlot(int id, String url) {
		this.id = id;
		this.url = url;
	}

	int getId() {
		return id;
	}

	String getUrl() {
		return url;
	}
}
