/*
 * Stand-in for the Automation API model of a downloaded report's content.
 */
package io.swagger.client.model;

import java.io.InputStream;

public class InputStreamResource {

	private final InputStream inputStream;

	public InputStreamResource(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
