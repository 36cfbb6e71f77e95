/*
 * Reads an ESP execution report line by line from the inherited reader, and turns each run line
 * that willJobRunInDateWithNewDay accepts into a CommonJobFH. Each call of nextJobInternal resumes
 * where the previous call stopped. The current line is kept in a field that the qualifier and
 * vendor-specific helpers also read. The constructor loads a jobname-and-folder mapping from a
 * comma-separated file before any line is read. A header carrying FULLNAME switches the column
 * offsets for the rest of the report.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.ctmconvert.common.GlobalFunctions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

public class LoadESPExecutionReport extends LoadReport {
	
	private String folder = null;
	private String jobname = null;
	
	/**
	 * Holds the line being parsed. getVendorSpecific and addQualifierToJobNameByWorkLoadObjectType
	 * read it from here, so they must run before the next readLine replaces it.
	 */
	private String sESPXReportRec;
	
	private static final String INPUT_PATTERN_5 = Globals.ESPHeader0;
	private static final String INPUT_PATTERN_6 = Globals.ESPHeader0A;
	private static final String INPUT_PATTERN_1 = "APPL    ";
	private static final String INPUT_PATTERN_3 = "CODE DATE";
	private static final String INPUT_PATTERN_2 = "SUBTOTAL (";
	private static final String INPUT_PATTERN_7 = "APPL     FULLNAME";
	
	private TreeMap<String, String> tmMapJobnms = null;
	
	/**
	 * Column offsets of the default layout; nextJobInternal replaces them with wider values when
	 * the APPL header also carries FULLNAME.
	 */
	private int reportJobnameOffset = 9;
	private int reportJobnameLength = 8;
	private int reportQualifierOffset = 18;
	private int reportStartRunOffset = 40;
	private int reportDateOffset = 30;
	
	public LoadESPExecutionReport(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters) throws IOException {
		super(legacyForecastReport, externalParameters);
		loadMap();
	}

	@Override
	protected CommonJobFH nextJobInternal() throws IOException, ParseException {
		while ((sESPXReportRec = br.readLine()) != null) {
			
			// Drops at most one leading whitespace character, so that offset 0 lines up with the
			// application name.
			sESPXReportRec = sESPXReportRec.replaceAll("^\\s", "");

			if(sESPXReportRec.startsWith(INPUT_PATTERN_1)) {
				reportStarted = true;
				// Once set, the wide offsets stay for the rest of the report, since nothing
				// switches them back.
				if(sESPXReportRec.startsWith(INPUT_PATTERN_7)) {
					reportJobnameOffset = 9;
					reportJobnameLength = 44;
					reportQualifierOffset = 55;
					reportStartRunOffset = 109;
					reportDateOffset = 67;
				}
			}

			// A subtotal line after the report has started marks its end, and null is returned as
			// at end of input.
			if (reportStarted & sESPXReportRec.contains(INPUT_PATTERN_2)) {
				return null;
			}

			// A line must reach the end of the start time, the last column read below (117 in the
			// wide layout); a shorter line holds no run.
			if ( !(sESPXReportRec.startsWith(INPUT_PATTERN_5)
					|sESPXReportRec.startsWith(INPUT_PATTERN_6)
					|sESPXReportRec.startsWith(INPUT_PATTERN_1)
					|sESPXReportRec.contains(INPUT_PATTERN_3))
					&sESPXReportRec.length() >= reportStartRunOffset + 8 && reportStarted
					) {

				String reportDateRaw = sESPXReportRec.substring(reportDateOffset, reportDateOffset+8);
				// A date field whose first three characters are blank is skipped.
				if (reportDateRaw.startsWith("   ")) {
					continue;
				}
				String reportDate;
				String monthString = reportDateRaw.substring(2, 5);

				// Characters 2-4 of the date field decide its form. All digits means the eight
				// characters are taken as they stand; otherwise they are a month abbreviation,
				// such as JAN in 04JAN22.
				if(monthString.chars().allMatch(Character::isDigit)) {
					reportDate = sESPXReportRec.substring(reportDateOffset, reportDateOffset+8);
				} else {
					// Month is given as a three-letter abbreviation
					List<String> months = Arrays.asList("JAN", "FEB", "MAR", "APR", "MAY", "JUN",
							"JUL", "AUG", "SEP", "OCT", "NOV", "DEC");
					int monInNumIndex = months.indexOf(monthString);
					// An abbreviation outside the twelve names ends reading by returning null,
					// rather than skipping the line.
					if (monInNumIndex < 0) {
						return null;
					}

					reportDate = createDateInNewFormat(reportDateRaw, monInNumIndex + 1);
				}

				// The start is read as three two-digit pairs, skipping the separator after each;
				// e.g. 09.30.15 gives 09:30:15 here and 0930 as the HHmm time for the date check.
				String startRun = sESPXReportRec.substring(reportStartRunOffset, reportStartRunOffset+2)+":"+sESPXReportRec.substring(reportStartRunOffset+3, reportStartRunOffset+5)+":"+sESPXReportRec.substring(reportStartRunOffset+6, reportStartRunOffset+8);
				String reportTime = sESPXReportRec.substring(reportStartRunOffset, reportStartRunOffset+2)+sESPXReportRec.substring(reportStartRunOffset+3, reportStartRunOffset+5);
				if (!willJobRunInDateWithNewDay(reportDate,  reportTime)){
					continue;
				}
				
				int reportFolderOffset = 0;
				String reportFolder = sESPXReportRec.substring(reportFolderOffset, reportFolderOffset+8).trim(); // For ESP folder is the Application name
				String reportJobName = sESPXReportRec.substring(reportJobnameOffset, reportJobnameOffset+reportJobnameLength).trim();
				String reportQualifier = sESPXReportRec.substring(reportQualifierOffset, reportQualifierOffset + 8).trim();
				// Map new folder and new jobname
				if (tmMapJobnms.containsKey(reportJobName+"+"+reportFolder)){
					//job is mapped
					String jobNameAndFolder = tmMapJobnms.get(reportJobName+"+"+reportFolder);
					// The mapped value has the form newjob!newfolder as loadMap builds it, so the
					// first part becomes the job name and the second the folder.
					String jaf[] = jobNameAndFolder.split("!");
					if(jaf.length >0){
						jobname = jaf[0];
					}
					if(jaf.length >1){
						folder = jaf[1];
					}
				} else {
					//job wasn't mapped
					jobname = reportJobName;
					folder = reportFolder;
				}

				// Runs on mapped and unmapped names alike, so the qualifier is appended after any
				// renaming.
				jobname = addQualifierToJobNameByWorkLoadObjectType(jobname, reportQualifier);

				// Both the final job name and the name as read from the report are passed,
				// together with the vendor-specific text of the same line.
				return new CommonJobFH(jobname, "", "", folder, 
						"", "", startRun, "", runDate, date.toString(), reportJobName,
						Globals.ESP, getVendorSpecific(), "");
			}
		}
		return null;
	}

	private String addQualifierToJobNameByWorkLoadObjectType(String jobName, String qualifier) {
		// Columns 90-91 hold the work-load object type. The name changes only when that type and
		// the qualifier are both non-blank; e.g. JOBA with qualifier Q1 becomes JOBA.Q1.
		Optional<String> wobType = getWobTypeFrom(sESPXReportRec);
		return wobType.filter(wt -> !wt.isBlank()).map(wt -> {
			String qualifierAndPrefix = Optional.ofNullable(qualifier).filter(q -> !q.isBlank())
					.map(q -> "." + q)
					.orElse("");
			return jobName + qualifierAndPrefix;
		}).orElse(jobName);
	}

	private Optional<String> getWobTypeFrom(String sESPXReportRec) {
		int wobTypeBeginIndex = 90;
		int wobTypeEndIndex = 92;
		return GlobalFunctions.subStringOrEmpty(sESPXReportRec, wobTypeBeginIndex, wobTypeEndIndex);
	}

	private String getVendorSpecific() {
		// Takes the text from column 90 on, with each run of spaces turned into a slash; e.g. 'AB
		// X  Y' becomes 'AB/X/Y'. Lines of 90 characters or fewer give an empty string.
		if(sESPXReportRec.length() > 90) {
			return sESPXReportRec.substring(90).replaceAll(" +", "/");
		}
		return "";
	}


	/**
	 * Builds yyyyMMdd from a ddMMMyy field and the month number; e.g. 04JAN22 with month 1 gives
	 * 20220104. The year is always placed in the 2000s.
	 */
	private String createDateInNewFormat(String reportDateRaw, int monInNum) {
		String year = "20" + reportDateRaw.substring(5, 7); // 2022
		String month = String.format("%02d", (monInNum)); // 01
		String day = reportDateRaw.substring(0, 2); // 04

		return year + month + day;
	}

	private void loadMap() throws IOException {

		//sort tmMapJobnms
		tmMapJobnms = new TreeMap<String,String>();

		//load tmMapJobnms 
		String mapFile = externalParameters.getJobnameMappingFile();
		// An empty mapping file name leaves the map empty, so every job keeps its report name and
		// folder.
		if(!mapFile.equals("")){
			String sMapRec = "";
			FileReader frm = new FileReader(mapFile);
			try (BufferedReader brm = new BufferedReader(frm)) {
				while ((sMapRec = brm.readLine()) != null) {
					String aMapRec[] = sMapRec.split(",");
					// Lines with fewer than five comma-separated fields are printed and skipped.
					if (aMapRec.length < 5){
						System.out.println("map rec: "+sMapRec);
						continue;
					}
					// Fields 1 and 2 form the key jobname+folder that nextJobInternal looks up,
					// and fields 3 and 4 the value newjob!newfolder. For a repeated key, the last
					// line's value wins.
					tmMapJobnms.put(aMapRec[1]+"+"+aMapRec[2], aMapRec[3]+"!"+aMapRec[4]);
				}
			}
		}
	}

}
