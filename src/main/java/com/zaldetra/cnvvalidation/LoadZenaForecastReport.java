/*
 * Reads a comma-separated forecast export one row at a time and turns each qualifying row into a
 * CommonJobFH job record. nextJobInternal drives the scan and stores the current row in nextLine,
 * which every column helper reads. It skips rows that lack exactly 25 fields or a parsable start
 * timestamp, and asks the inherited willJobRunInDateWithNewDay check whether the start date and
 * time qualify. The start column is parsed into a Date and turned into its toString text, and
 * getDate and getTime parse that text again, so their formats must stay in step.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.ctmconvert.vc.FieldValidation;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This custom report processes the forecast report in CSV format
 * exported from the Zena scheduling platform.  Each row is a single
 * comma-separated line; only rows with exactly 25 columns are processed.
 * 
 */
public class LoadZenaForecastReport extends LoadReport {

	/**
	 * Captures the text between the first whitespace and the dot after it, so a timestamp column
	 * ending in " 14:07:00.000" yields "14:07:00" as group 1.
	 */
	public static final String REGEX_WHITESPACE_TO_DOT = "\\s([^\\.]+)\\.";
	/**
	 * With group 0 this returns the whole column text, since values split from one line hold no
	 * line breaks.
	 */
	public static final String REGEX_ALL = ".*";
	/**
	 * Column positions are zero-based indexes into the comma-split row.
	 */
	public static final int START_RUN_DATE_INDEX = 12;
	public static final int JOB_NAME_INDEX = 5;
	public static final int END_RUN_DATE_INDEX = 13;
	public static final int REGEX_GROUP_WITHOUT_DOT = 1;
	public static final int REGEX_GROUP_FIRST = 0;
	public static final int ALLOWED_NUMBER_OF_COLUMNS = 25;
	public static final String DATE_PARSING_ERROR = "Date_parsing_error";
	
	/**
	 * Row under examination, set by the loop in nextJobInternal before any helper reads it, and
	 * null once the stream is exhausted.
	 */
	private String nextLine;
	
	/**
	 * Custom constructor
	 * @param legacyForecastReport - custom report
	 * @param externalParameters - external parameters
	 */
	public LoadZenaForecastReport(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters) {
		super(legacyForecastReport, externalParameters);
	}

	@Override
	protected CommonJobFH nextJobInternal() throws IOException, ParseException {
		String jobName = "";
		String startRun = "";
		String internalRunDate = "";
		
		// Each pass either skips the row with continue or reaches break, leaving nextLine set to
		// the accepted row.
		while((nextLine = getNextLineFromStream()) != null) {
			
			// String.split drops trailing empty fields, so a row whose last columns are blank
			// counts fewer than 25 and is skipped.
			if(wrongNumberOfColumns()) continue;
			
			jobName = getJobNameFromLine();
			internalRunDate = getRunDate();
			// A row with no start timestamp, such as the header, holds no job.
			if(internalRunDate.equals(DATE_PARSING_ERROR)) continue;
	
			// Both helpers parse the toString text again, so a start at 14:07 gives the time 1407
			// beside the date as yyyyMMdd.
			if(willJobRunInDateWithNewDay( getDate(internalRunDate), getTime(internalRunDate) )) {
				startRun=getStartRunFromLine();
			} else continue;
			break;
			
		}
		//No more jobs to run in this report
		if( nextLine == null ) return null;
		
		// Spaces in the job name become underscores before FieldValidation fixes the value, and
		// the raw name is passed as well; the start and end run fields hold the HH:mm:ss text cut
		// from columns 12 and 13.
		return new CommonJobFH(FieldValidation.instance().validateAndReturnFixedValue("JOBNAME", jobName.replaceAll(" ", "_")),
				  								  "",
				  								  "",
				  								  "",
				  								  "", 
				  								  "", 
				  								  startRun,
				  								  getEndRunFromLine(),
				  								  internalRunDate, 
				  								  "",
				  								  jobName, 
				  								  Globals.Zena,
				  								  "", 
				  								  "");
		
	}
	
	/**Return only the time in format HHMM
	 */
	private String getTime(String internalRunDate) {
		// The pattern matches Date.toString output, which always uses English day and month names,
		// hence Locale.ENGLISH.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
		DateFormat targetFormat = new SimpleDateFormat("HHmm");
		try {
			return targetFormat.format(formatter.parse(internalRunDate));
		} catch (ParseException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**Return only the date in format YYYYMMDD
	 */
	private String getDate(String internalRunDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
		DateFormat targetFormat = new SimpleDateFormat("yyyyMMdd");
		try {
			return targetFormat.format(formatter.parse(internalRunDate));
		} catch (ParseException e) {
			// The offending text is printed before failing, and the error surfaces as an unchecked
			// exception rather than the declared ParseException.
			System.out.println(internalRunDate);
			throw new RuntimeException(e.getMessage());
		}
	}

	private boolean wrongNumberOfColumns() {
		return this.nextLine.split(",").length != ALLOWED_NUMBER_OF_COLUMNS;
	}

	private String getRunDate() {
		return getDateFromFullDateString(getSubStringFromLine(START_RUN_DATE_INDEX));
	}

	private String getDateFromFullDateString(String subStringFromLine) {
		String fullDate = getSubString(subStringFromLine,REGEX_ALL,REGEX_GROUP_FIRST);
		
		
		// Text that does not begin with this layout, such as a header cell, yields
		// DATE_PARSING_ERROR instead of an exception.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		try {
			return formatter.parse(fullDate).toString();
		} catch (ParseException e) {
			return DATE_PARSING_ERROR;
		}

	}

	private String getSubString(String string,String pattern,int i) {
		
	        Pattern regex = Pattern.compile(pattern);
	        Matcher matcher = regex.matcher(string);
	        // Only the first match is used, and no match gives an empty string.
	        if (matcher.find()) {
	        	return matcher.group(i);
	        }
	        
	        return "";
	}

	private String getJobNameFromLine() {
		return getSubStringFromLine(JOB_NAME_INDEX);
	}

	private String getSubStringFromLine(int columnIndex) {
		try {
			// The row is split again on every call, and an index past the end yields a
			// MISSING_COLUMN_NUMBER_ marker instead of an exception.
			return nextLine.split(",")[columnIndex];
		} catch(IndexOutOfBoundsException e) {
			return "MISSING_COLUMN_NUMBER_" + columnIndex;			
		}
		
	}

	private String getStartRunFromLine() {
		return getTimeFromFullDateString(getSubStringFromLine(START_RUN_DATE_INDEX));
	}

	private String getTimeFromFullDateString(String subStringFromLine) {
		return getSubString(subStringFromLine,REGEX_WHITESPACE_TO_DOT,REGEX_GROUP_WITHOUT_DOT);
	}

	private String getEndRunFromLine() {
		return getTimeFromFullDateString(getSubStringFromLine(END_RUN_DATE_INDEX));
	}

	private String getNextLineFromStream() throws IOException {
		return this.br.readLine();
	}
	
}
