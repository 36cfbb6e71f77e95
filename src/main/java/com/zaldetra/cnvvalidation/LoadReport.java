package com.zaldetra.cnvvalidation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class have methods to load report and transfer data to common report
 * format line This is an abstraction for legacy batch monitoring/scheduling
 * reports
 *
 */
public abstract class LoadReport {
	/**
	 * String to hold run date of current report i.e. the date of the jobs from the
	 * report currently being handled
	 */
	protected String runDate = null;
	/**
	 * Job returned from next nextJob call but not returned to caller class
	 */
	protected CommonJobFH job = null;
	/**
	 * dateFormatter includes the date formats needed for date and time manipulation
	 */
	protected final DateFormatter dateFormatter;
	/**
	 * Map to hold dates and data (data in current implementation is equal to date
	 * key) format yyyyMMdd to produce forcast for multiple dates
	 */
	private Map<String, String> dateList = new TreeMap<>();
	/**
	 * Buffered reader to read the report itself
	 */
	protected BufferedReader br = null;
	/**
	 * date holds the script running date and time i.e. the date on which extraction
	 * occurs - now
	 */
	protected Date date = null;
	/**
	 * report started tells if parsing of report loop in nextJob has reached the
	 * relevant rows in the report
	 */
	protected boolean reportStarted = false;
	/**
	 * date handled tell if parsing of report loop in getNextReportDate has been
	 * executed
	 */
	protected boolean dateHandled = false;
	/**
	 * Provides input stream of report to parse
	 */
	protected LegacyReportInputStreamSuplier report;
	/**
	 * Collection of report run date and time as taken from the reports themselves
	 */
	protected Set<String> dates = null;
	/**
	 * Iterator used to iterate over all the report dates
	 */
	protected Iterator<String> iDate = null;
	/**
	 * Report date paired with runDate in dateList; compared against the date text a job carries in
	 * willJobRunInDate.
	 */
	protected String runDateReport = null;
	/**
	 * Count of distinct run dates found by the first scan; zero until getNextReportDate has run
	 * once.
	 */
	protected int numOfDates = 0;
	/**
	 * external parameters holds the parameters given when running the scripts
	 */
	protected ExternalParameters externalParameters;

	/**
	 * Class may be used only via it's decedents
	 *
	 * @param anExternalParameters External parameters holds the parameters given
	 *                             when running the scripts
	 */
	protected LoadReport(ExternalParameters anExternalParameters) {
		this(null, anExternalParameters);
	}

	/**
	 * Class may be used only via it's decedents
	 *
	 * @param legacyForecastReport Object to handle input stream of report to parse
	 * @param anExternalParameters External parameters holds the parameters given
	 *                             when running the scripts
	 */
	protected LoadReport(LegacyReportInputStreamSuplier legacyForecastReport,
			ExternalParameters anExternalParameters) {
		// Set before initReport so subclass constructors can read externalParameters right after
		// super returns.
		this.externalParameters = anExternalParameters;
		dateFormatter = new DateFormatter();
		report = legacyForecastReport;
		initReport(legacyForecastReport);
	}

	protected void init(LegacyReportInputStreamSuplier legacyForecastReport) {
		initReport(legacyForecastReport);
	}

	private void initReport(LegacyReportInputStreamSuplier legacyForecastReport) {
		if (legacyForecastReport != null) {
			// Each call opens a fresh stream from the supplier, so the report can be re-read once
			// per run date.
			br = new BufferedReader(new InputStreamReader(legacyForecastReport.get()));
			// Extraction time is refreshed on every reopen, so jobs of later run dates carry a
			// later stamp.
			newDate();
		}
	}

	/**
	 * Set date variable to new date and time
	 */
	protected void newDate() {
		date = new Date();
	}

	/**
	 * When instance of class is no longer used, close the open buffers
	 */
	protected void term() {
		try {
			if (br != null) {
				br.close();
			}
		} catch (IOException ex) {
			// Close failures are rethrown unchecked so callers of nextJob and getNextReportDate
			// need not declare IOException.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * @return Name of next report date (if any)
	 */
	public String getNextReportDate() throws ParseException {
		// First call scans the whole report once with dateHandled false, so willJobRunInDate only
		// collects dates and every job is rejected.
		if (runDate == null) // Initialize only on first run
		{
			// TreeMap keeps yyyyMMdd keys sorted, so run dates come out in calendar order; a
			// repeated date is kept once.
			dateList = new TreeMap<>(); // Create a put of all report dates
			Object o; // To mark EOF in following loop while still evaluating first time
						// through it
			do {
				try {
					o = nextJobInternal(); // Call the internal nextJob to cause job reading to fill
											// dateList
				} catch (IOException ex) {
					// A read error ends the scan with whatever dates were gathered so far.
					o = null;
					term();
				}
			} while (o != null);
			dates = dateList.keySet(); // Get sorted set of report date time (format same as rundate variable)
			numOfDates = dateList.size();
			iDate = dates.iterator();
			if (!iDate.hasNext()) {
				// Empty report or no dated rows: null is returned and dateHandled stays false.
				return null; // No run date, fail.
			} else {
				// Work the first report date as the date from the user
				runDate = iDate.next();
				runDateReport = dateList.get(runDate);
				// Set run date to be the first report date, and it will be checked against the
				// processed reports
				dateHandled = true;
			}
		} else {
			// After initialization continue with only the remaining available run dates
			if (!iDate.hasNext()) {
				return null; // No more dates. EOF
			} else {
				runDate = iDate.next();
				runDateReport = dateList.get(runDate);
			}
		}
		// Reader is reopened for every run date, so the whole report is parsed once per date plus
		// the first scan.
		term(); // Close buffered reader of previous run date report
		init(report); // Reset reader and state
		// Cleared so subclasses search for their start marker again in the reopened report.
		reportStarted = false;
		return runDate;
	}

	public int getNumOfDates() {
		return numOfDates;
	}

	/**
	 * @param aRunDate       report run date (yyyyMMdd)
	 * @param aRunReportDate run date as taken from report
	 * @return true if job should be analyzed according to first threshold.
	 */
	public boolean willJobRunInDate(String aRunDate, String aRunReportDate) {
		// In forecast reports run date and scan date is the same, therefore, with legacy
		// reports previous scan date is also list of dates to handle
		if (dateHandled == false) { // While dates are still being scanned, only collect the date
			// Duplicate run dates overwrite the earlier report date, so only the last report date
			// seen for a run date is matched later.
			dateList.put(aRunDate, aRunReportDate); // Put run date and report date in set of dates to handle
			return false; // First run is only for dates scan
		}
		// Matching is by the report's own date text, not by the converted run date.
		return runDateReport.equals(aRunReportDate); // Return false if job is not in list of dates to be used in
														// forecast
	}

	/**
	 * Like will job run in date only run date is final (after applying new day
	 * time), report date is like run date - used for those reports where additional
	 * date is not provided, so for dates scan, first occurring date is returned in
	 * next run date
	 *
	 * @param aRunDate report run date
	 * @param aRunTime report run time (HHmm), used to apply new day time
	 * @return true if job should be analyzed according to first threshold.
	 */
	public boolean willJobRunInDateWithNewDay(String aRunDate, String aRunTime)
			throws ParseException {
		// Adjusted even in the scan pass, so collected dates and later matches agree after the new
		// day shift.
		String adjustedRunDate = adjustByNewdayTime(aRunDate, aRunTime);
		if (dateHandled == false) {
			// Both key and value are the adjusted date, since these reports give no separate
			// report date.
			dateList.put(adjustedRunDate, adjustedRunDate);
			return false;
		}
		return runDate.equals(adjustedRunDate);
	}

	/**
	 * Correct error in legacy reports when scan is over only part of a day
	 *
	 * @param reportRunDate Run date as taken from the report
	 * @param reportRunTime Run time as taken from the report
	 * @return Report run date corrected for new day time
	 * @throws ParseException
	 */
	public String adjustByNewdayTime(String reportRunDate, String reportRunTime) throws ParseException {
		String newDayTime = externalParameters.getNewdayTime();
		Date formattedReportRunDate = dateFormatter.dateFormatyyyyMMdd.parse(reportRunDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(formattedReportRunDate);
		// newDayTime is a sign then HHmm, e.g. "+0600": a run at 0530 on 20240102 counts as
		// 20240101. For "-" the HHmm is taken from 2400, borrowing an hour when the minutes are
		// not zero, e.g. "-0030" moves runs after 2330 to the next day.
		if ((newDayTime.charAt(0) == '+')
				&& (Integer.parseInt(reportRunTime) < Integer.parseInt(newDayTime.substring(1, 5)))) {
			cal.add(Calendar.DATE, -1);
		} else if ((newDayTime.charAt(0) == '-')
				&& (Integer.parseInt(reportRunTime) > 2400 - Integer.parseInt(newDayTime.substring(1, 5)) - (newDayTime.substring(3, 5).equals("00") ? 0 : 40))) {
			cal.add(Calendar.DATE, 1);
		}
		return (dateFormatter.dateFormatyyyyMMdd.format(cal.getTime()));
	}

	/**
	 * Don't call nextJobInternal directly, as return value is only evaluted in
	 * getNextReportDate
	 *
	 * @return Next job found in report
	 */
	public CommonJobFH nextJob() throws ParseException {
		// Returns a job left pending in the job field before reading further; it is cleared
		// afterwards so it is handed out once.
		CommonJobFH retJob = job; // Check only internal job - Get data read but unhandled in getNextReportDate
		if (retJob == null) { // If no data available, read from report to look for more jobs
			try { // Externaal catch of IO exception
				retJob = nextJobInternal();
			} catch (IOException ex) {
				term();
				retJob = null;
			}
		}
		job = null;
		if (retJob == null) { // End of report
			// Reader is closed at end of report; the next getNextReportDate reopens it.
			term();
			return null;
		}
		return retJob;
	}

	protected abstract CommonJobFH nextJobInternal() throws IOException, ParseException;
}
