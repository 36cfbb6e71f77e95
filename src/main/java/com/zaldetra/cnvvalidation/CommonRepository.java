/*
 * Writes job records as comma-separated lines to a caller-supplied stream through a
 * BufferedWriter. Construction immediately writes a header row, built as a CommonJobFH from column
 * names in Globals. Each insert then adds one data line in the same fourteen-column order. Output
 * reliably reaches the stream only after term flushes and closes it, and write failures surface as
 * UncheckedIOException.
 */
package com.zaldetra.cnvvalidation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;

public class CommonRepository {

	private final OutputStream stream;
	private BufferedWriter output;

	public CommonRepository(OutputStream outStream) {
        stream = outStream;
        init();
	}

	/**
	 * Wraps the stream using the platform default charset. Because the header row is built through
	 * the CommonJobFH setters, it gets the same quote trimming as data rows.
	 */
	public void init() {
		output = new BufferedWriter(new OutputStreamWriter(stream));
        CommonJobFH header = new CommonJobFH(Globals.jobMemName, "jobMemNameOccurrence", "Control-M", Globals.folder, Globals.schedulingLibraryDsn, Globals.runCount, Globals.startRun, Globals.endRun, Globals.runDate, Globals.updatedTimeStamp, Globals.originalJobname, "origin", "vendorSpecific", Globals.orderDate);
		insert(header);
	}

	/**
	 * Closing the writer also closes the underlying stream, so any insert after this fails.
	 */
	public void term() {
		try {
			output.flush();
			output.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    }
	
    /**
     * Only orderDate is quoted, and only when it contains a comma; the other thirteen values are
     * appended exactly as stored.
     */
    public void insert(CommonJobFH job) {
		StringBuilder csvLine = new StringBuilder();

		appendLineToCsv(job, csvLine);
		csvLine.append(",");
		csvLine.append(job.getJobMemNameOccurrence());
		csvLine.append(",");
		csvLine.append(job.getControlm());
		csvLine.append(",");
		csvLine.append(job.getFolder());
		csvLine.append(",");
		csvLine.append(job.getSchedulingLibraryDsn());
		csvLine.append(",");
		csvLine.append(job.getRunCount());
		csvLine.append(",");
		csvLine.append(job.getStartRun());
		csvLine.append(",");
		csvLine.append(job.getEndRun());
		csvLine.append(",");
		csvLine.append(job.getRunDate());
		csvLine.append(",");
		csvLine.append(job.getUpdatedTimeStamp());
		csvLine.append(",");
		csvLine.append(job.getOriginalJobname());
		csvLine.append(",");
		csvLine.append(job.getOrigin());
		csvLine.append(",");
		csvLine.append(job.getVendorSpecific());
		csvLine.append(",");
		csvLine.append(addQuotesIfNeeded(job.getOrderDate()));

		try {
			output.write(csvLine.toString());
			output.newLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	private void appendLineToCsv(CommonJobFH job, StringBuilder csvLine) {
		csvLine.append(job.getJobMemName());
	}

	/**
	 * Wraps the whole field in double quotes and leaves any quotes inside it unescaped.
	 */
	private String addQuotesIfNeeded(String field) {
		if (field.contains(",")) {
			return "\"" + field + "\"";
		}
		return field;
	}

}
