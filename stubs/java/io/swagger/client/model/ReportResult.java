/*
 * Stand-in for the Automation API model of a report ready to download.
 */
package io.swagger.client.model;

public class ReportResult {

	private String reportURL;

	public String getReportURL() {
		return reportURL;
	}

	public void setReportURL(String reportURL) {
		this.reportURL = reportURL;
	}
}
