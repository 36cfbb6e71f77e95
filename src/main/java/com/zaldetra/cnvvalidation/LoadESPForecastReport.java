package com.zaldetra.cnvvalidation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a fixed-column ESP forecast report; a following "LongName =" line, if present, replaces
 * the eight-character jobname.
 */
public class LoadESPForecastReport extends LoadReport {

	private String folder = null;

	private String sESPReportRec;
	final String inputPattern5 = Globals.ESPHeader0;
	final String inputPattern6 = Globals.ESPHeader0A;
	final String inputPattern1 = Globals.ESPHeader1;
	final String inputPattern3 = Globals.ESPHeader2;
	final String inputPattern4 = Globals.ESPHeader3;
	final String inputPattern2 = Globals.ESPHeader4;
	final String inputPattern7 = "  LongName =";
	private int endHh;
	private int endMm;
	
	/**
	 * Bytes of lookahead allowed between mark and reset; skipped lines beyond this make reset
	 * fail.
	 */
	final int readAheadLimit = 3000;

	public LoadESPForecastReport(LegacyReportInputStreamSuplier legacyForecastReport,  ExternalParameters externalParameters) {
		super(legacyForecastReport, externalParameters);
	}

	@Override
	protected CommonJobFH nextJobInternal() throws FileNotFoundException, IOException, ParseException {
		String longNameLine;
		while ((sESPReportRec = br.readLine()) != null) {
			if (sESPReportRec.contains(inputPattern1)) {
				reportStarted = true;
			}

			// "TOTALS:" after the header ends the report.
			if (reportStarted & sESPReportRec.contains(inputPattern2)) {
				return null;
			}

			if (isLineToBeSkipped(sESPReportRec)){
				continue;
			}
			if (!reportStarted) {
				continue;
			}
			// Skip a 'LongName' line while the date is not handled yet
			if (!dateHandled && sESPReportRec.contains(inputPattern7)) {
				continue;
			}

			String jobNameFromReport = sESPReportRec.substring(1, 9).trim();

			// Take the next line in the report and check to see if it is the JobName or the LongName
			
			br.mark(readAheadLimit);
			while((longNameLine = br.readLine()) != null && isLineToBeSkipped(longNameLine)){
				// Skip for now.
			}
			if (longNameLine != null && longNameLine.startsWith(inputPattern7)) {
				// We've got the LongName to use as the jobname instead
				jobNameFromReport = longNameLine.substring(inputPattern7.length()).trim();
			} else {
				br.reset();				
			}

			SimpleDateFormat currYear = new SimpleDateFormat("yyyy");
			String repDate = sESPReportRec.substring(18, 23);
			// Submission date has no year, so the year of the run date is prefixed; blanks become
			// zeros, e.g. " 4JAN" turns into "04JAN".
			String repYearDate = dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatyyyyddMMM.parse(currYear.format(date) + repDate.replaceAll("\\s", "0")));

			if (!willJobRunInDateWithNewDay(repYearDate, sESPReportRec.substring(12, 14) + sESPReportRec.substring(15, 17))){
				continue;
			}

			// A line cut after its last non-blank column reads the columns up to 108 as blanks.
			sESPReportRec = StringUtils.rightPad(sESPReportRec, 108);
			// Duration in minutes from columns 35-38 is added to the start; e.g. 09:50 plus 75
			// gives 11:05.
			endMm = Integer.parseInt(sESPReportRec.substring(12, 14)) * 60 + Integer.parseInt(sESPReportRec.substring(15, 17)) + Integer.parseInt(sESPReportRec.substring(35, 39).replaceAll("\\s", "0"));
			endHh = endMm / 60 % 24;
			endMm = endMm % 60;
			folder = sESPReportRec.substring(82, 90).trim();

			return new CommonJobFH(jobNameFromReport, "", "", folder, "", "",
					sESPReportRec.substring(12, 14) + ":" +  sESPReportRec.substring(15, 17) + ":00",
					String.format("%02d", endHh) + ":" + String.format("%02d", endMm) + ":" + String.format("%02d",Integer.parseInt(sESPReportRec.substring(40, 41))*6),
					runDate, date.toString(), sESPReportRec.substring(100, 101).equals(" ")?jobNameFromReport:jobNameFromReport + "." + sESPReportRec.substring(100, 108),
							Globals.ESP, "", "");
		}
		return null;
	}

	public boolean isLineToBeSkipped(String line) {
		// Header, page-break and column-title lines, and any line shorter than 23 characters,
		// carry no job.
		if ( line.startsWith(inputPattern5)
				| line.startsWith(inputPattern6)
				| line.contains(inputPattern1)
				| line.contains(inputPattern3)
				| line.contains(inputPattern4)
				| line.length() < 23){
			return true;
		}
		return false;
	}
}
