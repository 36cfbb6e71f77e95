/*
 * Turns each compared job into one result row and sends the same row to both the CSV report and
 * the Excel report. The row is filled from the Control-M job when one is given, otherwise from the
 * legacy job. The start times in Start and Vendor Start come from each side separately.
 */
package com.zaldetra.cnvvalidation.report;

import com.zaldetra.cnvvalidation.CommonJobFH;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class ReportWriter {

	private final CsvReport csvReport;
	private final ExcelReport excelReport;

	public ReportWriter(CsvReport csvReport, ExcelReport excelReport) {
		this.csvReport = csvReport;
		this.excelReport = excelReport;
	}

	public static List<String> createReportHeaders() {
		// The column order here must match the field order built in reportJob; ExcelReport also
		// uses the size (16) for its filter range.
		return List.of("Status", "Job Name", "Job Occurrence", "Control-M", "Folder", "Library", "Run Count", "Start", "End", "Vendor Start",
				"Run Date", "Update timestamp", "Original Job Name", "Origin", "Vendor Specific", "Order Date");
	}

	public void reportJob(CommonJobFH ctmJob, CommonJobFH legacyJob, String status) throws IOException {

		// At least one job must be non-null; with both null the getters below throw
		// NullPointerException.
		CommonJobFH job = getActiveJob(ctmJob, legacyJob);

		// List.of rejects nulls, so any getter returning null throws NullPointerException before
		// anything is written.
		List<String> fields = List.of(status, job.getJobMemName(), job.getJobMemNameOccurrence(),
				job.getControlm(), job.getFolder(), job.getSchedulingLibraryDsn(), job.getRunCount(), getStartRunFrom(ctmJob),
				job.getEndRun(), getStartRunFrom(legacyJob), job.getRunDate(), job.getUpdatedTimeStamp(), job.getOriginalJobname(),
				job.getOrigin(), job.getVendorSpecific(), job.getOrderDate());

		csvReport.writeLine(fields);
		// The Excel side may silently drop the row past its row limit, while the CSV always gets
		// it.
		excelReport.addRow(fields);
	}

	private CommonJobFH getActiveJob(CommonJobFH ctmJob, CommonJobFH legacyJob) {
		if (ctmJob != null){
			return ctmJob;
		}
		return legacyJob;
	}

	public void close() throws Exception {
		// Only the CSV report is closed; the Excel report is finished separately through
		// termReport.
		csvReport.close();
	}

	private String getStartRunFrom(CommonJobFH job) {
		// A missing job gives an empty start time, so only the side that has the job fills its
		// column.
		return Optional.ofNullable(job)
				.map(CommonJobFH::getStartRun)
				.orElse("");
	}
}
