/*
 * Stand-in for the Automation API model of a report run and its status.
 */
package io.swagger.client.model;

public class RunReportInfo {

	private String reportId;
	private String status;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
