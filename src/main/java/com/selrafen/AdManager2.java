/*
 * Persists clicked ads as newline-separated lines under the "slots" preference and hands them out
 * one at a time. saveRecord appends a line. loadSlots rebuilds the in-memory list from the
 * preference. nextSlot pops the first entry and writes the rest back. loadSlots must therefore run
 * before nextSlot can see any saved entry. All three methods synchronize on the instance.
 */
package com.selrafen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// keeps the clicked ads (flag 2) in the preferences, one "adid|report url" line each, until AdView reports them
final class AdManager2
{
	private final Context context;
	private final List<AdSlot> slots = new ArrayList<AdSlot>();

	AdManager2(Context context) {
		this.context = context;
	}

	final synchronized void saveRecord(String feeUri, String tag, int adId, String url) {
		String saved = AdUtils.getStringPref(context, "slots");
		// The "0" default means nothing is saved yet, so it is dropped instead of prefixed. Saving
		// id 7 with feeUri u first gives "7|u" followed by a newline.
		AdUtils.putStringPref(context, "slots", ("0".equals(saved) ? "" : saved) + adId + "|" + feeUri + "\n");
	}

	final synchronized void loadSlots() {
		slots.clear();
		for (String line : AdUtils.getStringPref(context, "slots").split("\n")) {
			int bar = line.indexOf('|');
			// A line with no bar, or with the bar first, is skipped. This covers the "0" default
			// and an empty preference.
			if (bar > 0)
				slots.add(new AdSlot(Integer.parseInt(line.substring(0, bar)), line.substring(bar + 1)));
		}
	}

	// takes the first kept ad off the list
	final synchronized AdSlot nextSlot() {
		if (slots.isEmpty())
			return null;
		AdSlot slot = slots.remove(0);
		StringBuilder rest = new StringBuilder();
		for (AdSlot s : slots)
			rest.append(s.getId()).append('|').append(s.getUrl()).append('\n');
		// Writing back only the remainder means a later loadSlots does not bring the popped ad
		// back.
		AdUtils.putStringPref(context, "slots", rest.toString());
		return slot;
	}
}
