/*
 * Stand-in for the Automation API client's console printer: prints to standard output.
 */
package com.zaldetra.ctmconvert;

public final class ConsolePrinter implements Printer {

	public static final ConsolePrinter INSTANCE = new ConsolePrinter();

	private ConsolePrinter() {
	}

	@Override
	public void print(String text) {
		System.out.println(text);
	}
}
