/*
 * Holds one job-run record as strings, in the column order used by the CSV repository writer and
 * reader. Most setters pass their input through trimQt, so a value that arrives as a quoted CSV
 * field is stored without its quotes. jobMemNameOccurrence, vendorSpecific and orderDate are
 * stored exactly as given. toString joins all fourteen fields with commas in that same order.
 * getStartRunTime returns the start time as a LocalTime, optionally shifted from UTC to another
 * offset.
 */
package com.zaldetra.cnvvalidation;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;

public class CommonJobFH {

	/**
	 * Every field starts as an empty string rather than null, so a default-constructed record can
	 * be joined or written without null checks.
	 */
	private String controlm = "";
	private String folder = "";
	private String jobMemName = "";
	private String jobMemNameOccurrence = "";
	private String schedulingLibraryDsn = "";
	private String runCount = "";
	private String startRun = "";
	private String endRun = "";
	private String runDate = "";
	private String updatedTimeStamp = "";
	private String originalJobname = "";
	private String origin = "";
	private String vendorSpecific = "";
	private String orderDate = "";

	public CommonJobFH() {
		super();
	}
	
	/**
	 * Arguments come in the same order as toString and the CSV columns, beginning with jobMemName.
	 * vendorSpecific and orderDate are assigned directly and are not quote-trimmed.
	 */
	public CommonJobFH(String jobMemName, String jobMemNameOccurrence, String controlm, String folder, String schedulingLibraryDsn, String runCount, String startRun, String endRun, String runDate, String updatedTimeStamp, String originalJobname, String origin, String vendorSpecific, String orderDate) {
		super();
		setJobMemName(jobMemName);
		setJobMemNameOccurrence(jobMemNameOccurrence);
		setControlm(controlm);
		setFolder(folder);
		setSchedulingLibraryDsn(schedulingLibraryDsn);
		setRunCount(runCount);
		setStartRun(startRun);
		setEndRun(endRun);
		setRunDate(runDate);
		setUpdatedTimeStamp(updatedTimeStamp);
		setOriginalJobname(originalJobname);
		setOrigin(origin);
		this.vendorSpecific = vendorSpecific;
		this.orderDate = orderDate;
	}

	public String getOrderDate() {
		return orderDate;
	}

	/**
	 * The orderDate and vendorSpecific setters return this so calls can be chained; the other
	 * setters return nothing.
	 */
	public CommonJobFH setOrderDate(String orderDate) {
		this.orderDate = orderDate;
		return this;
	}

	public CommonJobFH setVendorSpecific(String vendorSpecific) {
		this.vendorSpecific = vendorSpecific;
		return this;
	}

	public String getVendorSpecific() {
		return vendorSpecific;
	}

	/**
	 * Strips one pair of surrounding double quotes and trims spaces inside them: a field of quote,
	 * space, A1, space, quote becomes A1. Input of length 2 or less is returned unchanged, so two
	 * bare quote characters stay as they are. A null input throws NullPointerException at
	 * length().
	 */
	private String trimQt(String input) {
		int l = input.length();
		if (l > 2) {
			if (input.charAt(0) == '"' && input.substring(l-1).equals("\"")) {
				return input.substring(1, l-1).trim();
			}
		}
		return input;
	}

	public String getControlm() {
		return controlm;
	}

	public void setControlm(String controlm) {
		this.controlm = trimQt(controlm);
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = trimQt(folder);
	}

	public String getJobMemName() {
		return jobMemName;
	}

	public void setJobMemName(String jobMemName) {
		this.jobMemName = trimQt(jobMemName);
	}

	public String getJobMemNameOccurrence() {
		return jobMemNameOccurrence;
	}

	public void setJobMemNameOccurrence(String jobMemNameOccurrence) {
		this.jobMemNameOccurrence = jobMemNameOccurrence;
	}

	public String getSchedulingLibraryDsn() {
		return schedulingLibraryDsn;
	}

	public void setSchedulingLibraryDsn(String schedulingLibraryDsn) {
		this.schedulingLibraryDsn = trimQt(schedulingLibraryDsn);
	}

	public String getRunCount() {
		return runCount;
	}

	public void setRunCount(String runCount) {
		this.runCount = trimQt(runCount);
	}

	public String getStartRun() {
		return startRun;
	}

	/**
	 * Parses startRun with the ISO local-time format, so values such as 13:45 or 13:45:30 work.
	 * Anything else, including the empty default, throws DateTimeParseException.
	 */
	public LocalTime getStartRunTime() {
		return LocalTime.parse(startRun);
	}

	/**
	 * Treats the stored start time as UTC, converts it to zoneOffset and drops the date: 23:30
	 * with +02:00 gives 01:30. For UTC the parsed value is returned without conversion.
	 */
	public LocalTime getStartRunTime(ZoneOffset zoneOffset) {
		if (ZoneOffset.UTC.equals(zoneOffset)) {
			return getStartRunTime();
		}
		return getStartRunTime().atOffset(ZoneOffset.UTC).withOffsetSameInstant(zoneOffset).toLocalTime();
	}
	
	public void setStartRun(String startRun) {
		this.startRun = trimQt(startRun);
	}

	public String getEndRun() {
		return endRun;
	}

	public void setEndRun(String endRun) {
		this.endRun = trimQt(endRun);
	}

	public String getRunDate() {
		return runDate;
	}

	public void setRunDate(String runDate) {
		this.runDate = trimQt(runDate);
	}

	public String getUpdatedTimeStamp() {
		return updatedTimeStamp;
	}

	public void setUpdatedTimeStamp(String updatedTimeStamp) {
		this.updatedTimeStamp = trimQt(updatedTimeStamp);
	}

	public String getOriginalJobname() {
		return originalJobname;
	}

	public void setOriginalJobname(String originalJobname) {
		this.originalJobname = trimQt(originalJobname);
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = trimQt(origin);
	}

	/**
	 * Values are joined without any quoting, unlike orderDate in CommonRepository.insert. List.of
	 * throws NullPointerException if a setter has left a field null.
	 */
	@Override
	public String toString() {
		return String.join(",", List.of(jobMemName, jobMemNameOccurrence, controlm, folder, schedulingLibraryDsn, runCount, startRun, endRun, runDate, updatedTimeStamp, originalJobname, origin, vendorSpecific, orderDate));
	}
	
}
