/*
 * Stand-in for the Automation API client's logger that logs nothing.
 */
package com.zaldetra.ctmconvert;

public final class NullLogger {

	public static final NullLogger INSTANCE = new NullLogger();

	private NullLogger() {
	}
}
