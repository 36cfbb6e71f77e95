/*
 * Stand-in for the Automation API client's printer, which shows each call made.
 */
package com.zaldetra.ctmconvert;

public interface Printer {

	void print(String text);
}
