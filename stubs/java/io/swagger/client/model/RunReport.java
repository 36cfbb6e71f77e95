/*
 * Stand-in for the Automation API model of a request to run a report.
 */
package io.swagger.client.model;

public class RunReport {

	private String name;
	private String format;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
