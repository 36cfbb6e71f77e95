/*
 * Reads a Control-M execution history CSV and yields one CommonJobFH for each row whose start,
 * after new-day adjustment, falls on the given order date. The constructor must keep its order: it
 * stores the order date first, because the download file name is built from it. init then opens
 * the reader and wraps it in the CSV reader. The date is checked against the 30-day limit before
 * the date format is chosen. Rows are wrapped in ExecutionReportEntry so columns are looked up by
 * name, and start and end cells are parsed with the same locale format.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.ctmconvert.io.csv.CsvReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class LoadExecutionHistoryReport extends LoadReport {
	private final String mOdate;
	private final SimpleDateFormat localeDateFormat ;
	private CsvReader csvReader;
	
	/**
	 * Year, month and day are cut by position from sOdate, so it must be a yyyyMMdd string.
	 */
	public LoadExecutionHistoryReport (String sOdate, ExternalParameters externalParameters) throws IllegalArgumentException {
		super(externalParameters);
		mOdate = sOdate;
		
		LegacyReportInputStreamSuplier histExecReportStreamSupplier = getControlMHistoryExecutionReport(externalParameters);
		init(histExecReportStreamSupplier);

		Calendar compareDateCal = Calendar.getInstance();
		// Calendar months are zero-based, hence the minus one; the time of day stays that of the
		// current instant.
		compareDateCal.set(Integer.parseInt(mOdate.substring(0, 4)),Integer.parseInt(mOdate.substring(4, 6))-1,Integer.parseInt(mOdate.substring(6)));

		reportIsFromLast30days(compareDateCal);
		localeDateFormat = initLocalDateFormat();
	}

	private LegacyReportInputStreamSuplier getControlMHistoryExecutionReport(ExternalParameters externalParameters) {
		// With no report configured, one is downloaded to a file named from the order date. That
		// name is stored back, so the supplier returned is the one set here.
		LegacyReportInputStreamSuplier histExecReportStreamSupplier = externalParameters.getCtmHistExecReport();
		if (histExecReportStreamSupplier == null) {
			String mHistExecReport = Globals.HistExecGeneratedFilePrefix + mOdate + ".csv";
			downloadHistoryReportFromAAPI(mHistExecReport);
			externalParameters.setCtmHistExecReport(mHistExecReport);
		}
		return externalParameters.getCtmHistExecReport();
	}

	private SimpleDateFormat initLocalDateFormat() {
		String dateFormat = Optional.ofNullable(System.getenv().get("EMREPORTINGFACILITYDATEFORMAT"))
				.map(value -> {
					// EU selects a fixed day-first pattern, and any other value is used as the
					// pattern itself. An unset variable gives the long month-name pattern.
					if (value.equals("EU")) {
						return "\"dd/MM/yy HH:mm:ssa\"";
					}
					return value;
				}).orElse("MMMM dd, yyyy hh:mm:ss a");
		return new SimpleDateFormat(dateFormat);
	}

	private void reportIsFromLast30days(Calendar compareDateCal) {
		Date compareDate = compareDateCal.getTime();

		Date todayDate = new Date();

		long compareTime = compareDate.getTime();
		long todayTime = todayDate.getTime();

		//difference in time
		long diffTime = todayTime - compareTime;

		//days in milliseconds
		long millisInDay = (long)1000*60*60*24;

		//difference in days
		long diffDays = diffTime/millisInDay;

		// Counts whole days, truncated; e.g. an order date 30 days and 20 hours back gives 30 and
		// passes, while 31 days back throws. A future order date gives a negative count and
		// passes.
		if (diffDays > 30){
			throw new IllegalArgumentException("Legacy report date exceeds the 30 days limit. Unable to extract Control-M Execution History data");
		}

	}

	@SuppressWarnings("deprecation")
	public void downloadHistoryReportFromAAPI(String downloadLocation) throws IllegalArgumentException{
		ReportingClient reportingClient = new ReportingClient(externalParameters);
		reportingClient.downloadReportTo(downloadLocation);
	}

	@Override
	protected CommonJobFH nextJobInternal() {
		try {
			// Each call continues from the last row read and returns on the first accepted row.
			while ( csvReader.readRecord()) {
				List<String> line = List.of(csvReader.getValues());
				var entry = new ExecutionReportEntry(line);
				// The header row is recognised by its first cell and skipped.
				if (!entry.isHeaders()) {
					String utcStartTime = entry.get(Globals.ForecastStart);
					// Date and time both come from parsing the start cell. An unparseable cell
					// gives empty strings, and isSameOrderDate then drops the row.
					String jobDate = getJobDate(utcStartTime);
					String localStartTime = getLocalStartTime(utcStartTime);

					if (!isSameOrderDate(jobDate, localStartTime)) {
						continue;
					}

					return createHistoryReportJob(entry, localStartTime);
				}
			}
		} catch (IOException e) {
			// A read failure is printed and ends the report, as end of input does.
			e.printStackTrace();
		}
		return null;
	}

	private CommonJobFH createHistoryReportJob(ExecutionReportEntry entry, String localStartTime) {
		String utcEndTime = entry.get(Globals.ForecastEnd);
		String localEndTime = localEndTime(localeDateFormat, utcEndTime);

		//   "DATA_CENTER", "PARENT_TABLE", "JOB_MEM_NAME", "RUN_COUNT",
		return new CommonJobFH(entry.get(Globals.ForecastJobMemName), "", entry.get(Globals.ForecastDataCenter), entry.get(Globals.ForecastParentTable) , "", entry.get(Globals.ForecastRunCount),
				localStartTime, localEndTime, mOdate, date.toString(), "", Globals.ControlMFilePrefix, "", entry.get(Globals.orderDate)
		);
	}

	/**
	 * @param jobDate In Internal Date Format (before Locale Date Format)
	 * @param localStartTime In Locale Start Format
	 * @return true if orderDate from report is also equals the odate from FA
	 */

	private boolean isSameOrderDate(String jobDate, String localStartTime) {
		try {
			// Expects local time as HH:mm:ss; an empty time from a failed parse leaves the row out,
			// as a ParseException does.
			String hhmmTime = localStartTime.substring(0, 2) + localStartTime.substring(3, 5);
			return mOdate.equals(adjustByNewdayTime(jobDate, hhmmTime));
		} catch (ParseException | StringIndexOutOfBoundsException ignore) {
			return false;
		}
	}

	/**
	 * An unparseable end cell yields an empty time rather than dropping the row.
	 */
	private String localEndTime(SimpleDateFormat inputFormat, String utcEndTime) {
		try {
			Date cnvDate = inputFormat.parse(utcEndTime);
			return dateFormatter.timeFormatWithSec.format(cnvDate);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Called from the constructor; the CSV reader wraps br, so super.init must set br first.
	 */
	@Override
	protected void init(LegacyReportInputStreamSuplier legacyForecastReport) {
		super.init(legacyForecastReport);
		csvReader = new CsvReader(br);
	}

	@NotNull
	private String getLocalStartTime(String utcStartTime) {
		try {
			Date cnvDate = localeDateFormat.parse(utcStartTime);
			return dateFormatter.timeFormatWithSec.format(cnvDate);
		} catch (ParseException e) {
			return "";
		}
	}

	private String getJobDate(String utcStartTime) {
		try {
			Date dateFromRep = localeDateFormat.parse(utcStartTime);
			return dateFormatter.dateFormatyyyyMMdd.format(dateFromRep);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * Finds cells by the position of their name in the fixed COLUMNS list of twelve names, from
	 * orderId to orderDate.
	 */
	private static class ExecutionReportEntry {
		private static final List<String> COLUMNS = List.of("orderId", "DATA_CENTER", "PARENT_TABLE", "DSN", "JOB_MEM_NAME", "RUN_COUNT", "Application", "SubApplication", "START", "END", "RUN_TIME", "orderDate");
		private final List<String> entry;

		public ExecutionReportEntry(List<String> entry) {
			this.entry = entry;
		}

		/**
		 * True only for the header row, whose first cell reads Order ID in any letter case.
		 */
		public boolean isHeaders(){
			return this.entry.get(0).equalsIgnoreCase("Order ID");
		}

		/**
		 * A name missing from COLUMNS gives index -1, and a row with fewer cells than the index is
		 * too short; in both cases List.get throws IndexOutOfBoundsException.
		 */
		public String get(String name) {
			int idx = COLUMNS.indexOf(name);
			return entry.get(idx);
		}
	}

}
