/*
 * Runs execution compares end to end. history() builds a Control-M execution history CSV, and
 * execution() writes it beside a legacy report and runs the compare through CompareRun. Each test
 * then checks the summary lines for DAY and the rows of the CSV report. DAY is two days before the
 * current date, so the legacy and history dates stay inside the 30-day window;
 * legacyDateOlderThan30DaysIsRefused goes past that window with a date 40 days back.
 * executionToForecast swaps the history for a Control-M forecast file, and the last test checks
 * the exact messages for a scheduler that the execution compare does not take.
 */
package com.zaldetra.cnvvalidation;

import static com.zaldetra.cnvvalidation.CompareRun.at;
import static com.zaldetra.cnvvalidation.CompareRun.counts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Execution compares against a Control-M execution history, dated from today (the 30-day rule). */
class ExecutionCompareTest {

	/** Two days ago, within the 30 days that an execution compare takes. */
	static final LocalDate DAY = LocalDate.now().minusDays(2);
	/**
	 * DAY in yyyyMMdd form, the form that the summary key, the expected rows and the report file
	 * names carry.
	 */
	static final String YYYYMMDD = DAY.format(DateTimeFormatter.BASIC_ISO_DATE);

	/**
	 * JUnit makes a fresh folder for each test and removes it afterwards; each CompareRun is built
	 * over it.
	 */
	@TempDir
	Path dir;

	private CompareRun run;

	/**
	 * Runs before every test, so each test works with its own CompareRun over its own folder.
	 */
	@BeforeEach
	void newRun() throws Exception {
		run = new CompareRun(dir);
	}

	/** A Control-M execution history CSV, one job a row: name, folder, start (HH:mm:ss AM/PM). */
	static List<String> history(String... jobs) {
		// The header row comes first and each triple in jobs adds one row, so a call with no jobs
		// gives a file with only the header.
		List<String> lines = new ArrayList<>(List.of(
				"Order ID,Data Center,Folder,Library,Job Name,Run Count,Application,Sub Application,Start Time,End Time,Run Time,Order Date"));
		// Gives the long month name in the JVM's default locale, since no Locale is passed, then
		// day and four-digit year; the job's time is appended to it.
		String day = DAY.format(DateTimeFormatter.ofPattern("MMMM dd, yyyy"));
		// Steps three at a time through name, folder and start; a jobs length that is not a
		// multiple of three makes jobs[i + 1] or jobs[i + 2] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < jobs.length; i += 3) {
			// The folder fills the third column and the job name the fifth, as the header orders
			// them, and the same quoted day plus time fills both Start Time and End Time. For
			// example, JOB_A, F1, 10:00:00 AM starts and ends at 10:00:00 AM on DAY, and an empty
			// start leaves only the day in both.
			lines.add("0001,DC1,%s,,%s,1,APP,SUB,\"%s %s\",\"%s %s\",5,%s".formatted(jobs[i + 1], jobs[i], day, jobs[i + 2], day, jobs[i + 2], YYYYMMDD));
		}
		return lines;
	}

	/**
	 * Writes the history triples to history.csv and runs the execution compare of legacy's report
	 * against it, with CompareRun's out folder as the target. It returns the messages that run()
	 * hands back.
	 */
	private List<String> execution(String legacy, String report, String... history) throws Exception {
		return run.run("-compare", Globals.ReportTypeExecution, "-legacy", legacy, "-report", report,
				"-histexecreport", run.file("history.csv", history(history).toArray(String[]::new)), "-outputreport", run.out.toString());
	}

	@Test
	void autosysEventLog() throws Exception {
		String date = DAY.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		// JOB_A has both a CHANGE_STATUS line and a STARTJOB line but is expected in one row only.
		// JOB_C starts the day before DAY, so it shows in no row of DAY's CSV.
		String report = run.file("event_demon.log",
				"[" + date + " 09:59:58] CAUAJM_I_40245 EVENT: CHANGE_STATUS    STATUS: STARTING        JOB: JOB_A",
				"[" + date + " 10:00:00] CAUAJM_I_40245 EVENT: STARTJOB         JOB: JOB_A",
				"[" + date + " 11:00:00] CAUAJM_I_40245 EVENT: STARTJOB         JOB: JOB_B",
				"[" + DAY.minusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + " 11:00:00] CAUAJM_I_40245 EVENT: STARTJOB JOB: JOB_C");

		// JOB_E has an empty start time and is expected in no row. JOB_D at 01:00:00 PM appears as
		// 13:00:00, because the rows carry 24-hour times.
		execution(Globals.Autosys, report, "JOB_A", "F1", "10:00:00 AM", "JOB_D", "F1", "01:00:00 PM", "JOB_E", "F1", "");

		assertEquals(counts("jobs", Globals.Autosys, 2, 2, 1, 0, 1, 1), run.summary(YYYYMMDD));
		assertEquals(List.of(
				"Matching jobs on the same time,JOB_A,1,DC1,F1,,1,10:00:00,10:00:00,10:00:00," + YYYYMMDD + ",,Control-M,," + YYYYMMDD,
				"Only in CA-Autosys,JOB_B,1,,,,1,,,11:00:00," + YYYYMMDD + ",JOB_B,CA-Autosys,,",
				"Only in Control-M,JOB_D,1,DC1,F1,,1,13:00:00,13:00:00,," + YYYYMMDD + ",,Control-M,," + YYYYMMDD),
				run.csv("report-CA-Autosys-Execution-" + YYYYMMDD + ".csv"));
	}

	@Test
	void zenaExecutionCsv() throws Exception {
		String day = DAY.toString();
		// The job name is the sixth field, and start and end timestamps follow later: ZJOB_A runs
		// from 10:00 to 10:05 and ZJOB_B from 11:00 to 11:05.
		String report = run.file("zena.csv",
				"101,1,11,1,21,ZJOB_A,31,1,0,0,0,job," + day + " 00:00:00.000,," + "5," + day + " 10:00:00.000," + day + " 10:05:00.000,300,1,1,1,1,0,1",
				"102,1,12,2,22,ZJOB_B,31,1,0,0,0,job," + day + " 00:00:00.000,," + "5," + day + " 11:00:00.000," + day + " 11:05:00.000,300,1,1,1,1,0,2");

		execution(Globals.Zena, report, "ZJOB_A", "F1", "10:00:00 AM");

		assertEquals(counts("jobs", Globals.Zena, 2, 1, 1, 0, 0, 1), run.summary(YYYYMMDD));
		assertEquals(List.of(
				"Matching jobs on the same time,ZJOB_A,1,DC1,F1,,1,10:00:00,10:00:00,10:00:00," + YYYYMMDD + ",,Control-M,," + YYYYMMDD,
				"Only in ASG-Zena,ZJOB_B,1,,,,2,,11:05:00,11:00:00," + YYYYMMDD + ",,ASG-Zena,,"),
				run.csv("report-ASG-Zena-Execution-" + YYYYMMDD + ".csv"));
	}

	private String espExecutionReport() throws Exception {
		// Two-digit day, three-letter month and two-digit year, with the month in English capitals
		// whatever the JVM locale is.
		String date = DAY.format(DateTimeFormatter.ofPattern("ddMMMyy", Locale.ENGLISH)).toUpperCase(Locale.ENGLISH);
		// The at() pairs place each field at its column. ESPJOBX carries qualifier Q1 and is
		// matched as ESPJOBX.Q1. ESPJOBY has a date and a dotted time but no qualifier. ESPJOBZ
		// has a qualifier but no date or time, and it is expected in no row.
		return run.file("espx.txt",
				"1ESP VER 1 JOB HISTORY",
				" APPL     JOBNAME  QUAL     CODE DATE     TIME",
				" " + at(0, "PAYAPPL", 9, "ESPJOBX", 18, "Q1", 30, date, 40, "10.00.00", 90, "JB", 94, "X"),
				" " + at(0, "PAYAPPL", 9, "ESPJOBY", 30, date, 40, "11.00.00"),
				" " + at(0, "PAYAPPL", 9, "ESPJOBZ", 18, "QUAL0003"),
				" SUBTOTAL (2 JOBS)");
	}

	@Test
	void espExecution() throws Exception {
		execution(Globals.ESP, espExecutionReport(), "ESPJOBX.Q1", "PAYAPPL", "10:00:00 AM");

		assertEquals(counts("jobs", Globals.ESP, 2, 1, 1, 0, 0, 1), run.summary(YYYYMMDD));
		assertEquals(List.of(
				"Matching jobs on the same time,ESPJOBX.Q1,1,DC1,PAYAPPL,,1,10:00:00,10:00:00,10:00:00," + YYYYMMDD + ",,Control-M,," + YYYYMMDD,
				"Only in CA-ESP,ESPJOBY,1,,PAYAPPL,,,,,11:00:00," + YYYYMMDD + ",ESPJOBY,CA-ESP,,"),
				run.csv("report-CA-ESP-Execution-" + YYYYMMDD + ".csv"));
	}

	@Test
	void executionToForecast() throws Exception {
		// Compares the same ESP report against a forecast file. ESPJOBX.Q1 at 10:00 matches the
		// report's 10.00.00, while ESPJOBY at 13:00 against 11.00.00 counts as a match not on the
		// same time.
		run.run("-compare", Globals.ReportTypeExecToForecast, "-legacy", Globals.ESP, "-report", espExecutionReport(),
				"-forecastreport", run.forecastFile("ESPJOBX.Q1", "PAYAPPL", "10:00", "ESPJOBY", "PAYAPPL", "13:00"), "-outputreport", run.out.toString());

		assertEquals(List.of("  Number of total jobs in Control-M: 2", "  Number of total jobs in CA-ESP: 2",
				"  Number of Matching jobs on the same time: 1", "  Number of Matching jobs not on the same time: 1",
				"  Number of jobs only in Control-M: 0"), run.summary(YYYYMMDD));
		assertEquals(2, run.csv("report-CA-ESP-Execution-to-Forecast-" + YYYYMMDD + ".csv").size());
		try (Workbook workbook = run.workbook("report-CA-ESP-Execution-to-Forecast-" + YYYYMMDD + ".xlsx")) {
			// The sheet name is shorter than the file name, with Exec2Fore in place of
			// Execution-to-Forecast.
			assertEquals("CA-ESP-Exec2Fore-" + YYYYMMDD, workbook.getSheetName(0));
		}
	}

	@Test
	void legacyDateOlderThan30DaysIsRefused() throws Exception {
		// 40 days back lies beyond the 30-day window, and the expected messages show the Control-M
		// history is refused for that day.
		String old = LocalDate.now().minusDays(40).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		String report = run.file("event_demon.log", "[" + old + " 10:00:00] CAUAJM_I_40245 EVENT: STARTJOB JOB: JOB_A");

		List<String> messages = execution(Globals.Autosys, report, "JOB_A", "F1", "10:00:00 AM");

		assertTrue(messages.contains("Legacy report date exceeds the 30 days limit. Unable to extract Control-M Execution History data"), messages::toString);
		// The second message names the refused day in yyyyMMdd form.
		assertTrue(messages.contains("Unable to produce Control-M information for " + LocalDate.now().minusDays(40).format(DateTimeFormatter.BASIC_ISO_DATE)));
	}

	@Test
	void unsupportedSchedulerForTheCompareIsReported() throws Exception {
		// A one-character report is enough here, since the expected list holds only the start
		// line, the refusal, its follow-up and the end line.
		List<String> messages = execution(Globals.CA7, run.file("ca7.txt", "x"), "JOB_A", "F1", "10:00:00 AM");

		assertEquals(List.of("Starting Verification!", "Execution report is not supported for CA-7.",
				"If such a report will be sent to the lab, support for it would be added in a matter of days", "End of Verification!"), messages);
	}
}
