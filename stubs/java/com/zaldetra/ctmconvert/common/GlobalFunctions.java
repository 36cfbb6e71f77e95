/*
 * Stand-in for the converter library's string helpers, which are not published: only the member
 * that this program calls.
 */
package com.zaldetra.ctmconvert.common;

import java.util.Optional;

public final class GlobalFunctions {

	private GlobalFunctions() {
	}

	/**
	 * The text from begin to end, cut short where the string ends sooner; empty where it ends
	 * before begin.
	 */
	public static Optional<String> subStringOrEmpty(String text, int begin, int end) {
		if (text == null || text.length() < begin) {
			return Optional.empty();
		}
		return Optional.of(text.substring(begin, Math.min(end, text.length())));
	}
}
