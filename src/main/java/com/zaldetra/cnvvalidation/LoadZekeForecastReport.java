/*
 * Reads a Zeke forecast report and expands each scheduled row into one CommonJobFH per occurrence
 * on its start day. The first occurrence is returned at once, and the rest wait in queuedJobs,
 * which nextJobInternal drains before reading another line. Column positions for the date, the
 * interval and the occurrence count follow the OCCURS heading. The folder name comes from the
 * columns picked by the configured grouping, which the constructor checks.
 */
package com.zaldetra.cnvvalidation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class load Zeke forecast report and transfer data to common report format line
 *
 */
public class LoadZekeForecastReport extends LoadReport {

	private String folder = null;
	private String sZekeReportRec;
	/**
	 * A leading digit 0 to 9 in a folder name is swapped for its paired character, so 7ABC becomes
	 * GABC.
	 */
	private String leadingDigitLetters[][] =
			{{"0", "@"},
					{"1", "A"},
					{"2", "B"},
					{"3", "C"},
					{"4", "D"},
					{"5", "E"},
					{"6", "F"},
					{"7", "G"},
					{"8", "H"},
					{"9", "I"}};
	private CommonJobFH job = null;
	private CommonJobFH firstInCycleJob = null;
	/**
	 * Column of the OCCURS heading, 96 until a ZekeHeader3 line supplies it; the date starts two
	 * columns before it, the interval ten after it, and the occurrence count ends two before it.
	 */
	private int indexOfOccurs = 96;
	private LinkedList<CommonJobFH> queuedJobs = new LinkedList<>();
	private Iterator<CommonJobFH> itr;

	public LoadZekeForecastReport(LegacyReportInputStreamSuplier legacyForecastReport,
			ExternalParameters externalParameters) {
		super(legacyForecastReport, externalParameters);
		itr = queuedJobs.iterator();
		String mGroupBy = externalParameters.getZekeGroupBy();
		// An unknown grouping fails here with IllegalArgumentException, before any record is read.
		if (!(mGroupBy.equals(Globals.APP) || mGroupBy.equals(Globals.APPGRP) ||
				mGroupBy.equals(Globals.EVT) || mGroupBy.equals(Globals.JOB) || mGroupBy.equals(Globals.USERID))) {
			throw new IllegalArgumentException("Invalid GROUPBY.");
		}
	}

	@Override
	protected CommonJobFH nextJobInternal() throws
			FileNotFoundException, IOException, ParseException {
		if (itr.hasNext()) {
			job = queuedJobs.remove();
			return job;
		} else {
			String mGroupBy = externalParameters.getZekeGroupBy();
			while (((sZekeReportRec = br.readLine()) != null)) {
				if (sZekeReportRec.contains(Globals.ZekeHeader1)) {
					reportStarted = true;
				}
				if (reportStarted & sZekeReportRec.contains(Globals.ZekeHeader2)) {
					return null;
				}
				if (sZekeReportRec.contains(Globals.ZekeHeader3)) {
					indexOfOccurs = sZekeReportRec.indexOf("OCCURS");
				}
				if (sZekeReportRec.startsWith(Globals.ZekeHeader5) | sZekeReportRec.contains(Globals.ZekeHeader1) |
						sZekeReportRec.contains(Globals.ZekeHeader3) | sZekeReportRec.contains(Globals.ZekeHeader4) |
						!reportStarted) {
					continue;
				}
				// A start of 24:15 is read as 00:15.
				String startTime = sZekeReportRec.substring(21, 26);
				if (startTime.startsWith("24")) {
					startTime = "00" + sZekeReportRec.substring(23, 26);
				}
				Date dateStart = dateFormatter.timeFormatNoSec.parse(startTime);
				// Blank time interval is treated as zero
				Date timeInterval = !sZekeReportRec.substring(indexOfOccurs + 10, indexOfOccurs + 18).
						equals("        ") ?
						dateFormatter.timeFormatWithSec.parse(sZekeReportRec.substring(indexOfOccurs + 10,
								indexOfOccurs + 18)) : dateFormatter.timeFormatWithSec.parse("00:00:00");
				// A cycle column holding only "-" counts as a zero cycle.
				Date timeCycle = !(((sZekeReportRec.substring(84, 89)).trim()).equals("-")) ?
						dateFormatter.timeFormatNoSec.parse((sZekeReportRec.substring(84, 89))) :
						dateFormatter.timeFormatNoSec.parse("00:00");
				// End time is start plus the interval; the interval and the cycle are durations, their
				// parsed time less midnight parsed the same way, so the time zone drops out.
				long zeroTime = dateFormatter.timeFormatNoSec.parse("00:00").getTime();
				long endRun = dateStart.getTime() + timeInterval.getTime() - zeroTime;
				long nextRun = dateStart.getTime();
				String startRun = dateFormatter.timeFormatWithSec.format(new Date(nextRun));
				String startDateC = dateFormatter.dateFormatyyyyMMdd.format(new Date(nextRun));
				// During the base class's date scan this check returns false, so no occurrences
				// are queued on that pass.
				if (!willJobRunInDateWithNewDay(dateFormatter.dateFormatyyyyMMdd.format(
						dateFormatter.dateFormatMMddyyyy.parse(sZekeReportRec.substring(indexOfOccurs - 2,
								indexOfOccurs + 10))), (startRun.substring(0, 2) + (startRun.substring(3, 5))))) {
					continue;
				}
				// Folder name depends on the configured grouping
				switch (mGroupBy) {
					case Globals.APP:
						folder = sZekeReportRec.substring(39, 47).trim();
						break;
					case Globals.APPGRP:
						// Five application columns with spaces turned to @, plus the trimmed group
						// columns; e.g. "AB CD" and "X" give "AB@CDX".
						folder = sZekeReportRec.substring(39, 44);
						folder = folder.replaceAll(" ", "@");
						folder = folder + sZekeReportRec.substring(48, 51).trim();
						break;
					case Globals.EVT:
						folder = sZekeReportRec.substring(62, 74).trim();
						break;
					case Globals.JOB:
						// Uses the job-name columns, or the event columns when those are blank.
						folder = !(sZekeReportRec.substring(75, 83).equals("        ")) ? sZekeReportRec.
								substring(75, 83).trim() : (sZekeReportRec.substring(62,
								74)).trim();
						break;
					case Globals.USERID:
						folder = sZekeReportRec.substring(53, 61).trim();
						break;
				}
				if ((((mGroupBy) != Globals.APPGRP) & (folder.length() == 0))) {
					folder = "@";
				}
				for (int i = 0; i <= 9; i++) {
					if (folder.startsWith(leadingDigitLetters[i][0])) {
						folder = leadingDigitLetters[i][1] + folder.substring(1);
						break;
					}
				}

				// A count field that is not a number throws NumberFormatException, which ends the
				// read.
				int occurrences = Integer.parseInt((sZekeReportRec.substring(90, indexOfOccurs - 2)).trim());
				for (int i = 1; i <= occurrences; i++) {
					// Each record is named from columns 75 to 83, or from the event when those are
					// blank, and the folder is cut to getZekeJobLen characters.
					job = new CommonJobFH(!((sZekeReportRec.substring(75, 83)).equals("        ")) ?
							(sZekeReportRec.substring(75, 83)).trim() :
							(sZekeReportRec.substring(62, 74)).trim(), "", "",
							(folder.length() > externalParameters.getZekeJobLen() ?
									folder.substring(0, (externalParameters.getZekeJobLen())) : folder),
							"", "", startRun, dateFormatter.timeFormatWithSec.format(new Date(endRun)), runDate, date.
							toString(), "", Globals.Zeke, "", "");
					// First occurrence is returned now; the rest are queued in queuedJobs.
					if (i == 1) {
						firstInCycleJob = job;
					} else {
						queuedJobs.add(job);
					}
					// With a start of 08:00, an interval of 00:30, a cycle of 02:00 and three
					// occurrences, 08:00-08:30 is returned, and 10:00-10:30 and 12:00-12:30 are
					// queued. With a start of 22:00, the second start lands on the next day, so
					// the loop stops after one record.
					if (occurrences > 1) {
						nextRun = nextRun + (timeCycle.getTime() - zeroTime);
						startRun = dateFormatter.timeFormatWithSec.format(new Date(nextRun));
						endRun = nextRun + (timeInterval.getTime() - zeroTime);
						if (!dateFormatter.dateFormatyyyyMMdd.format(new Date(nextRun)).equals(startDateC)) {
							break;
						}
					}
				}
				return firstInCycleJob;
			}
			return null;
		}
	}
}
