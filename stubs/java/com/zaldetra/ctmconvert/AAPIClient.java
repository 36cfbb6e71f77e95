/*
 * Stand-in for the Control-M Automation API client interface: the calls that ReportingClient makes.
 */
package com.zaldetra.ctmconvert;

import arrow.core.Either;

import io.swagger.client.model.InputStreamResource;
import io.swagger.client.model.LoginResult;
import io.swagger.client.model.ReportResult;
import io.swagger.client.model.RunReport;
import io.swagger.client.model.RunReportInfo;

public interface AAPIClient {

	Either<ApiFailure, LoginResult> login(String user, String password);

	Either<ApiFailure, ReportResult> getReport(String reportName, String format);

	Either<ApiFailure, RunReportInfo> runReport(RunReport runReport);

	Either<ApiFailure, RunReportInfo> getReportStatus(String reportId);

	Either<ApiFailure, InputStreamResource> downloadReportById(String reportId);
}
