/*
 * Stand-in for the Automation API model of a login's answer.
 */
package io.swagger.client.model;

public class LoginResult {

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
