/*
 * Reads a TWS execution report line by line and returns a CommonJobFH for each line that is not a
 * header or a "Job:" line, naming it after the most recent "Job:" line. Lines under 10 characters
 * and header lines are skipped. Reading stops with null at the first other line if TWSHeader9 has
 * not been seen yet. When the first field parses as a date, that date and the run time go through
 * the base class's new-day check, which during the date scan only records the date.
 */
package com.zaldetra.cnvvalidation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LoadTWSExecutionReport extends LoadReport {
	private String sTWSReportRec;
	private String startRun = null;
	String[] listOfFields = null;
	private String currentJob;
	private Boolean correctReport = false;

	public LoadTWSExecutionReport(LegacyReportInputStreamSuplier legacyForecastReport,
			ExternalParameters externalParameters) {
		super(legacyForecastReport, externalParameters);
	}

	/**
	 * Returns next job found in report
	 *
	 * @return Next job found in report
	 */
	@Override
	protected CommonJobFH nextJobInternal() throws FileNotFoundException, IOException, ParseException {
		while ((sTWSReportRec = br.readLine()) != null) {
			if (sTWSReportRec.length() < 10) {
				continue;
			}
			if (sTWSReportRec.contains(Globals.TWSHeader9)) {
				correctReport = true;
			}
			if ((sTWSReportRec.contains(Globals.TWSHeader1) |
					sTWSReportRec.contains(Globals.TWSHeader2) |
					sTWSReportRec.contains(Globals.TWSHeader3) |
					sTWSReportRec.contains(Globals.TWSHeader4) |
					sTWSReportRec.contains(Globals.TWSHeader5) |
					sTWSReportRec.contains(Globals.TWSHeader6) |
					sTWSReportRec.contains(Globals.TWSHeader7) |
					sTWSReportRec.contains(Globals.TWSHeader8) |
					sTWSReportRec.contains(Globals.TWSHeader9) |
					sTWSReportRec.contains(Globals.TWSHeader10) |
					sTWSReportRec.contains(Globals.TWSHeader11))) {
				continue;
			}
			if (!correctReport) {
				break;
			}
			listOfFields = sTWSReportRec.split("\\s+");
			// The first field may be yyyyMMdd or yy/MM/dd, and the latter is reformatted to
			// yyyyMMdd; the HH:mm time becomes HHmm, so 24/01/02 at 05:30 is checked as 20240102
			// and 0530.
			if ((isValidDateyyyymmdd(listOfFields[0])) || (isValidDateyymmdd(listOfFields[0]))) {
				startRun = dateFormatter.timeFormatWithSec.format
						(dateFormatter.timeFormatNoSec.parse(listOfFields[1]));
				if (!willJobRunInDateWithNewDay(isValidDateyyyymmdd(listOfFields[0]) ? listOfFields[0] : dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatyyMMdd.parse(listOfFields[0])), startRun.substring(0, 2) + startRun.substring(3, 5))) {
					continue;
				}
			}
			if (!listOfFields[0].startsWith("Job:")) {
				return new CommonJobFH(currentJob, "", "",
						sTWSReportRec.substring(22, 45).trim(), "", "", startRun,
						"", runDate, date.toString(), "", Globals.TWSDS, "", "");
			}
			// A "Job:" line returns nothing; its columns 4 to 24 name the runs on the lines that
			// follow.
			currentJob = sTWSReportRec.substring(4, 24).trim();
		}
		return null;
	}

	/**
	 * DateFormat.parse succeeds when the start of the string parses, and, being lenient by
	 * default, rolls out-of-range fields over instead of failing.
	 */
	public boolean isValidDateyyyymmdd(String dateString) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			df.parse(dateString);
			//Valid date
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public boolean isValidDateyymmdd(String dateString) {
		SimpleDateFormat df = new SimpleDateFormat("yy/MM/dd");
		try {
			df.parse(dateString);
			//Valid date
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
