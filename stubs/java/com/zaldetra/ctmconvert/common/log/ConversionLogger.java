/*
 * Stand-in for the converter library's logger, which is not published: it hands on to
 * java.util.logging.
 */
package com.zaldetra.ctmconvert.common.log;

import java.util.logging.Logger;

public final class ConversionLogger {

	private ConversionLogger() {
	}

	public static Logger getLogger() {
		return Logger.getLogger(ConversionLogger.class.getName());
	}
}
