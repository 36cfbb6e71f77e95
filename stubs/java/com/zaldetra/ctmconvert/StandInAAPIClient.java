/*
 * Stand-in for Control-M's Automation API server, which is not rebuilt: it answers from the files
 * of one folder. "version" holds the server version (9.21.0 where there is none) and
 * "<report name>.csv" each report that the server can give.
 */
package com.zaldetra.ctmconvert;

import arrow.core.Either;

import io.swagger.client.model.InputStreamResource;
import io.swagger.client.model.LoginResult;
import io.swagger.client.model.ReportResult;
import io.swagger.client.model.RunReport;
import io.swagger.client.model.RunReportInfo;

import java.io.IOException;
import java.lang.module.ModuleDescriptor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInAAPIClient implements AAPIClient {

	private static final String FIRST_RUN_REPORT_VERSION = "9.21.0";

	private final String folder;
	private String version = FIRST_RUN_REPORT_VERSION;

	public StandInAAPIClient(String folder) {
		this.folder = folder;
	}

	/**
	 * The user and password are ignored in this stub, unlike a real Automation API server, which
	 * checks them; login fails only when the folder is missing or its version file cannot be read.
	 */
	@Override
	public Either<ApiFailure, LoginResult> login(String user, String password) {
		if (folder == null || !Files.isDirectory(Paths.get(folder))) {
			return new Either.Left<>(new ApiFailure("Control-M server data folder " + folder + " does not exist"));
		}
		try {
			Path versionFile = Paths.get(folder, "version");
			if (Files.exists(versionFile)) {
				version = Files.readString(versionFile).trim();
			}
		} catch (IOException e) {
			return new Either.Left<>(new ApiFailure(e.getMessage()));
		}
		LoginResult loginResult = new LoginResult();
		loginResult.setVersion(version);
		return new Either.Right<>(loginResult);
	}

	@Override
	public Either<ApiFailure, ReportResult> getReport(String reportName, String format) {
		if (!isBefore921()) {
			return new Either.Left<>(new ApiFailure("getReport is not served from version " + FIRST_RUN_REPORT_VERSION + " on"));
		}
		Path report = reportFile(reportName);
		if (!Files.exists(report)) {
			return new Either.Left<>(notFound(reportName));
		}
		ReportResult reportResult = new ReportResult();
		reportResult.setReportURL(report.toUri().toString());
		return new Either.Right<>(reportResult);
	}

	@Override
	public Either<ApiFailure, RunReportInfo> runReport(RunReport runReport) {
		if (isBefore921()) {
			return new Either.Left<>(new ApiFailure("runReport is not served before version " + FIRST_RUN_REPORT_VERSION));
		}
		return getReportStatus(runReport.getName());
	}

	/**
	 * Status is SUCCEEDED at once whenever the report's CSV file exists, since this stub runs
	 * nothing.
	 */
	@Override
	public Either<ApiFailure, RunReportInfo> getReportStatus(String reportId) {
		if (!Files.exists(reportFile(reportId))) {
			return new Either.Left<>(notFound(reportId));
		}
		RunReportInfo runReportInfo = new RunReportInfo();
		runReportInfo.setReportId(reportId);
		runReportInfo.setStatus("SUCCEEDED");
		return new Either.Right<>(runReportInfo);
	}

	@Override
	public Either<ApiFailure, InputStreamResource> downloadReportById(String reportId) {
		try {
			return new Either.Right<>(new InputStreamResource(Files.newInputStream(reportFile(reportId))));
		} catch (IOException e) {
			return new Either.Left<>(notFound(reportId));
		}
	}

	private boolean isBefore921() {
		return ModuleDescriptor.Version.parse(version).compareTo(ModuleDescriptor.Version.parse(FIRST_RUN_REPORT_VERSION)) < 0;
	}

	private Path reportFile(String reportName) {
		return Paths.get(folder, reportName + ".csv");
	}

	private ApiFailure notFound(String reportName) {
		return new ApiFailure("Report " + reportName + " not found on the Control-M server");
	}
}
