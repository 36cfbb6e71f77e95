/*
 * Reads a Control-M forecast CSV and yields one CommonJobFH for each row kept by the configured
 * compare level. The CSV comes either from a configured supplier or from running the forecast
 * command-line tool for the order date, which writes a file named from that date. The constructor
 * reads and trims the headers once, so later lookups by column name match. This leaves the reader
 * on the first data row. When mapping is switched on, job names are mapped through
 * MappingFileHandler.
 */
package com.zaldetra.cnvvalidation;

import com.csvreader.CsvReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadForecastReport extends LoadReport {

	private final static String BR = System.lineSeparator();
	private String mForecastCSV;
	private final String mOdate;

	private final CsvReader csvReader;

	MappingFileHandler mappingFileHandler = null;

	public LoadForecastReport(String sOdate, ExternalParameters externalParameters)
			throws IOException, InterruptedException {

		super(externalParameters);
		String mappingFile = "";
		// Mapping is on only for the exact value YES; otherwise the handler gets an empty file
		// name.
		if (externalParameters.getMapCtmToLegacy().equals("YES")) {
			mappingFile = externalParameters.getJobnameMappingFile();
		}
		// With mapping off the handler gets an empty file name; an IOException is handed on, so the
		// caller reports it instead of the first job failing on a null handler.
		mappingFileHandler = new MappingFileHandler(mappingFile);

		mOdate = sOdate;
		InputStream inputStream;
		if (externalParameters.getCtmForecastReport() == null) {
			// The file name must be set before RunForecast, because its command writes the
			// forecast to it.
			mForecastCSV = Globals.ForecastGeneratedFilePrefix + mOdate + ".csv";
			RunForecast(externalParameters.getGuiServer(), externalParameters.getEmUser(), externalParameters.getEmPass());
			if (fileExists(mForecastCSV)) {
				inputStream = Files.newInputStream(Paths.get(mForecastCSV));
			} else {
				// When the tool left no file, an empty stream makes the report yield no jobs.
				inputStream = InputStream.nullInputStream();
			}
		} else {
			inputStream = externalParameters.getCtmForecastReport().get();
		}

		newDate();

		// Rows are read only through csvReader, so the inherited reader is cleared.
		br = null;
		csvReader = new CsvReader(new InputStreamReader(inputStream));
		csvReader.readHeaders();
		//remove leading spaces, faci add spaces sometimes to column names
		String[] headers = csvReader.getHeaders();
		int i = 0;
		for (String header : headers) {
			headers[i++] = header.trim();
		}
		csvReader.setHeaders(headers);
	}

	/**
	 * True only for an existing regular file; null or empty names give false.
	 */
	private  boolean fileExists(String fileName) {
		if (fileName == null || fileName.isEmpty())
			return false;
		File f = new File(fileName);
		return f.exists() && !f.isDirectory();
	}
	
	@SuppressWarnings("deprecation")
	public void RunForecast(String emServer, String emUser, String emPass) throws IOException, InterruptedException, IllegalArgumentException {

		// Without EM_HOME, three fixed install folders are tried in order and the first existing
		// directory is used. If none exists, the method throws before any command runs.
		String emHome = System.getenv("EM_HOME");
		if (emHome == null) {
			emHome = "c:\\Program Files\\BMC Software\\Control-M EM\\Default";
			File f = new File(emHome);
			if (!f.exists() || !f.isDirectory()) {
				emHome = "c:\\Program Files\\BMC Software\\Control-M EM 9.0.00\\Default";
				f = new File(emHome);
				if(!f.exists() || !f.isDirectory()) {
					emHome = "c:\\Program Files\\BMC Software\\Control-M EM 8.0.00\\Default";
					f = new File(emHome);
					if(!f.exists() || !f.isDirectory()){
						throw new IllegalArgumentException("Environment variable EM_HOME not specified. Unable to run Control-M Forecast");
					}
				}
			}
		}
		
		// Surrounding quotes are removed before the folder check, so a quoted EM_HOME still
		// resolves.
		String fn = trimQt(emHome);
		File f = new File(fn);
		if (!f.exists() || !f.isDirectory())
			throw new IllegalArgumentException(fn + " is not valid EM_HOME. Unable to run Control-M Forecast");
		
		// The tool path comes from a template with %EM_HOME% replaced, and it must be an existing
		// file.
		String fullPathFn = Globals.ForecastCliExe.replace("%EM_HOME%", fn);
		f = new File(trimQt(fullPathFn));
		if (!f.exists() ||  !f.isFile())
			throw new IllegalArgumentException("Forecast CLI is not at " + fullPathFn + " Unable to run Control-M Forecast");

		String forecastCmd = fullPathFn + " -u " + emUser + " -p " + emPass + " -s " + emServer + " -odate " + mOdate + " -job_info_file " + mForecastCSV;

		ExternalCommand extCmd = new ExternalCommand(forecastCmd, Globals.Workarea + "forecastError.log");
		// The password is masked in the printed command
		System.out.println(BR + "forecastCmd is : " + forecastCmd.replace(" -p " + emPass + " ", " -p ***** "));
		// Any non-zero exit throws with the collected error text, so no CSV is read after a failed
		// run.
		extCmd.start();
		System.out.println(BR + "Exit Value = " + extCmd.getExitValue());
		if (extCmd.getExitValue() != 0) {
			System.out.println("Exit Errors = " + BR + extCmd.getExitErrors());
			throw new IllegalArgumentException("Unable to run Control-M Forecast : " + extCmd.getExitErrors());
		}

	}


	@Override
	protected CommonJobFH nextJobInternal() {

		String localStartTime = "";
		String localEndTime = "";
		
		String utcStartTime = "";
		String utcEndTime = "";
		Date cnvDate = null;
		
		SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss z");
		SimpleDateFormat outputFormat = dateFormatter.timeFormatWithSec;

		String compLevel = externalParameters.getForecastCompareLevel(); // "jobs" or "folders" limit the comparison

		try {
			while (csvReader.readRecord()) {
				// At the jobs level, SMART Table and Sub-Table rows are skipped. At the folders
				// level, only those rows are kept. Any other level keeps every row.
				if ((compLevel.equals(Globals.ForecastCompareLevelJob) && (csvReader.get(Globals.ForecastTaskType).equals("SMART Table") || csvReader.get(Globals.ForecastTaskType).startsWith("Sub-Table"))) ||
						(compLevel.equals(Globals.ForecastCompareLevelFolder) && (!csvReader.get(Globals.ForecastTaskType).equals("SMART Table") && !csvReader.get(Globals.ForecastTaskType).startsWith("Sub-Table")))) {
					continue;
				}

				utcStartTime = csvReader.get(Globals.ForecastStart);
				try {
					// A start of --- is replaced by noon GMT, so such a row still gets a start
					// time.
					if (utcStartTime.equals("---")) {
						utcStartTime = "12:00:00 GMT+00:00";
					}
					// Times are expected as HH:mm:ss followed by a zone, e.g. 14:05:00 GMT+00:00;
					// a parse failure leaves an empty time.
					cnvDate = inputFormat.parse(utcStartTime);
					localStartTime = outputFormat.format(cnvDate);
				} catch (ParseException e) {
					localStartTime = "";
				}

				utcEndTime = csvReader.get(Globals.ForecastEnd);
				try {
					cnvDate = inputFormat.parse(utcEndTime);
					localEndTime = outputFormat.format(cnvDate);
				} catch (ParseException e) {
					localEndTime = "";
				}

				// The first field is the job name mapped through the handler, and the trimmed raw
				// name is passed as well.
				return new CommonJobFH(mappingFileHandler.getCtmToLegacyMapValue(csvReader.get(Globals.ForecastJobMemName).trim()),
						"", csvReader.get(Globals.ForecastDataCenter).trim(), csvReader.get(Globals.ForecastParentTable).trim(), csvReader.get(Globals.ForecastJobMemName).trim(), csvReader.get(Globals.ForecastRunCount).trim(),
						localStartTime, localEndTime, mOdate, date.toString(), "", Globals.ControlMFilePrefix, "", "");

			}
		} catch (IOException e) {
			// A read failure is printed and ends the report, as end of input does.
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Strips one pair of enclosing double quotes and trims what is left; e.g. "abc" becomes abc. A
	 * string of two characters or fewer is returned unchanged.
	 */
	private String trimQt (String swq) {
		// Trim surrounding double quotes
		int len = swq.length();
		if (len > 2) {
			if (swq.startsWith("\"") && swq.endsWith("\"")) {
				return swq.substring(1, len - 1).trim();
			}
		}
		return swq;
	}
}
