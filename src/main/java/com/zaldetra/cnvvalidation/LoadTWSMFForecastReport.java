/*
 * Reads a long-term plan forecast printout and turns each dated row into a CommonJobFH. Rows count
 * only from the APPL ID/OP ID header up to the END OF LONG TERM PLAN PRINTOUT line. A counted row
 * whose columns 1 to 9 are not an MM/dd/yy date names the application for the dated rows under it.
 * The constructor loads an optional mapping file that renames applications as records are built.
 */
package com.zaldetra.cnvvalidation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.TreeMap;

/**
 * This class loads TWSMF forcast report and ransfer data to common
 * report format line
 *
 */
public class LoadTWSMFForecastReport extends LoadReport {
	static final String inputPattern6 = "|";
	static final String inputPattern7 = " ---------";
	static final String inputPattern8 = "          ";
	static final String inputPattern1 = " APPL ID/OP ID";
	static final String inputPattern3 = " INPUT ARRIVAL";
	static final String inputPattern2 = " END OF LONG TERM PLAN PRINTOUT"; //Exclude last lines without jobs
	private String folder = "";
	/**
	 * Keys are the 16-character application columns, padding included, so a lookup matches only
	 * when folder holds exactly the same text.
	 */
	private TreeMap<String, String> tmMapApplNames = null;

	public LoadTWSMFForecastReport(LegacyReportInputStreamSuplier legacyForecastReport,
			ExternalParameters externalParameters) throws IOException {
		super(legacyForecastReport, externalParameters);
		loadMap();
	}

	@Override
	protected CommonJobFH nextJobInternal() throws IOException, ParseException {
		String sTWSMFReportRec;
		while ((sTWSMFReportRec = br.readLine()) != null) {
			if (sTWSMFReportRec.contains(inputPattern1)) {
				reportStarted = true;
			}
			if (reportStarted & (sTWSMFReportRec.contains(inputPattern2))) {
				return null;
			}
			// Rows with no "|", separator, blank-led or heading rows, rows under 16 characters and
			// everything before the start header are skipped.
			if (!sTWSMFReportRec.contains(inputPattern6) | sTWSMFReportRec.startsWith(inputPattern7) |
					sTWSMFReportRec.startsWith(inputPattern8) | sTWSMFReportRec.startsWith(inputPattern3) |
					sTWSMFReportRec.startsWith(inputPattern1) | (sTWSMFReportRec.length() < 16) | (!reportStarted)) {
				continue;
			}
			/**
			 * If this predicate is TRUE, we handle a new application. Therefore, we
			 * should change the folder name
			 */
			if ((!sTWSMFReportRec.substring(1, 9).matches("^\\d{2}/\\d{2}/\\d{2}$"))) {
				folder = sTWSMFReportRec.substring(1, 17);
				continue;
			}
			// Characters 0-1 and 3-4 of each five-character time become HH:mm:00 below, whatever
			// character sits between them.
			String runTWSMFTime = sTWSMFReportRec.substring(10, 15);
			String runTWSMFDeadlineTime = sTWSMFReportRec.substring(33, 38);
			// The MM/dd/yy text, e.g. 01/02/24, is passed as 20240102 together with its raw form,
			// which becomes the report date matched on later passes.
			if (!willJobRunInDate(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyy.parse(
					sTWSMFReportRec.substring(1, 9))), sTWSMFReportRec.substring(1, 9))) {
				continue;
			}
			// The mapped name is kept apart, so a following row of the same application looks up
			// the original name again.
			String newAppl = folder;
			if (tmMapApplNames.containsKey(folder)) {
				newAppl = tmMapApplNames.get(folder);
			}
			return new CommonJobFH(newAppl, "", "", newAppl, "", "",
					runTWSMFTime.substring(0, 2) + ":" + runTWSMFTime.substring(3, 5) + ":00",
					runTWSMFDeadlineTime.substring(0, 2) + ":" + runTWSMFDeadlineTime.substring(3, 5) + ":00",
					runDate, date.toString(), folder, Globals.TWSMF, "", "");
		}
		return null;
	}

	private void loadMap() throws IOException {
		tmMapApplNames = new TreeMap<>();
		String mapFile = externalParameters.getJobnameMappingFile();
		// An empty mapping file name leaves the map empty, so every application keeps its own
		// name.
		if (!mapFile.equals("")) {
			FileReader frm = new FileReader(mapFile);
			try (BufferedReader brm = new BufferedReader(frm)) {
				String sMapRec;
				while ((sMapRec = brm.readLine()) != null) {
					// Each mapping line holds the old name in columns 0 to 16 and the new one in
					// columns 17 to 26; a repeated old name keeps its last mapping.
					String oldAppl = sMapRec.substring(0, 16);
					String newAppl = sMapRec.substring(17, 26);
					tmMapApplNames.put(oldAppl, newAppl);
				}
			}
		}
	}
}
