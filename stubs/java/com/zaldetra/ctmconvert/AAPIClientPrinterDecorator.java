/*
 * Stand-in for the Automation API client's printer decorator: prints each call through its Printer
 * and hands it on to the client it wraps.
 */
package com.zaldetra.ctmconvert;

import arrow.core.Either;

import io.swagger.client.model.InputStreamResource;
import io.swagger.client.model.LoginResult;
import io.swagger.client.model.ReportResult;
import io.swagger.client.model.RunReport;
import io.swagger.client.model.RunReportInfo;

public class AAPIClientPrinterDecorator implements AAPIClient {

	private final AAPIClient client;
	private final Printer printer;

	public AAPIClientPrinterDecorator(AAPIClient client, Printer printer, NullLogger logger) {
		this.client = client;
		this.printer = printer;
	}

	@Override
	public Either<ApiFailure, LoginResult> login(String user, String password) {
		printer.print("Automation API: login " + user);
		return client.login(user, password);
	}

	@Override
	public Either<ApiFailure, ReportResult> getReport(String reportName, String format) {
		printer.print("Automation API: get report " + reportName + " as " + format);
		return client.getReport(reportName, format);
	}

	@Override
	public Either<ApiFailure, RunReportInfo> runReport(RunReport runReport) {
		printer.print("Automation API: run report " + runReport.getName() + " as " + runReport.getFormat());
		return client.runReport(runReport);
	}

	@Override
	public Either<ApiFailure, RunReportInfo> getReportStatus(String reportId) {
		printer.print("Automation API: report status " + reportId);
		return client.getReportStatus(reportId);
	}

	@Override
	public Either<ApiFailure, InputStreamResource> downloadReportById(String reportId) {
		printer.print("Automation API: download report " + reportId);
		return client.downloadReportById(reportId);
	}
}
