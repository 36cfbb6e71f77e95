/*
 * Stand-in for the Automation API client's failure result.
 */
package com.zaldetra.ctmconvert;

public class ApiFailure {

	private final String message;

	public ApiFailure(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
