/*
 * Collects messages in insertion order, and getAll returns the backing list itself, so later
 * additions show through it.
 */
package com.zaldetra.cnvvalidation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageCollector {

	private final List<String> messages = new ArrayList<>();

	void add(String string) {
		messages.add(string);
	}

	void addAll(Collection<String> strings) {
		messages.addAll(strings);
	}

	List<String> getAll() {
		return messages;
	}
}
