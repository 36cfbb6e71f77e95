/*
 * Runs one forecast compare per legacy scheduler and report format through CompareRun.forecast.
 * Each small legacy report is paired with a Control-M forecast file, or with SMART Table rows from
 * smartTables for the compares made at folder level. The assertions pin down how each format is
 * read: which lines become jobs, how report times turn into HH:mm:ss, and which runs fall on
 * another day. They also fix that the CSV rows come out in job-name order. Two tests run the
 * compare inside CompareRun.inFrench, and the Zeke test changes the JVM's default time zone and
 * sets it back in a finally block, so the tests after it see the old zone.
 */
package com.zaldetra.cnvvalidation;

import static com.zaldetra.cnvvalidation.CompareRun.at;
import static com.zaldetra.cnvvalidation.CompareRun.counts;
import static com.zaldetra.cnvvalidation.CompareRun.ctmTasks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Year;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One forecast compare for each legacy scheduler and report format, through App. */
class ForecastCompareTest {

	/**
	 * A fresh folder for each test, which each test's CompareRun is built over.
	 */
	@TempDir
	Path dir;

	private CompareRun run;

	@BeforeEach
	void newRun() throws Exception {
		run = new CompareRun(dir);
	}

	/**
	 * Turns name, folder and time triples into SMART Table rows in ctm.csv, for the compares where
	 * jobs are matched as folders.
	 */
	private String smartTables(String... tasks) throws Exception {
		return run.file("ctm.csv", ctmTasks("SMART Table", tasks).toArray(String[]::new));
	}

	@Test
	void autosysIndentedFormat() throws Exception {
		// Indented lines are jobs inside the box above them. The box line BOX_A and JOB_A3, which
		// has no time, are expected in no row, and JOB_S, which is outside any box, gets the
		// folder General.
		String report = run.file("autosys.txt",
				"Job Forecast Report",
				"From: 01/05/2024 00:00   To: 01/05/2024 23:59",
				"Job Name      Next Start      Atomic Start Conditions",
				"_________________________________",
				"BOX_A 01/05/2024 10:00",
				"    JOB_A1 01/05/2024 10:05",
				"    JOB_A2 01/05/2024 10:10",
				"    JOB_A3 01/05/2024",
				"JOB_S 01/05/2024 11:00");

		// JOB_0 is only in Control-M and JOB_A1 matches at 10:05. JOB_A2 at 12:00 against the
		// report's 10:10 is a match not on the same time.
		run.forecast(Globals.Autosys, report, run.forecastFile("JOB_0", "BOX_A", "08:00", "JOB_A1", "BOX_A", "10:05", "JOB_A2", "BOX_A", "12:00"));

		assertEquals(counts("jobs", "CA-Autosys", 3, 3, 1, 1, 1, 1), run.summary("20240105"));
		assertEquals(List.of(
				"Only in Control-M,JOB_0,1,DC1,BOX_A,JOB_0,1,08:00:00,,,20240105,,Control-M,,",
				"Matching jobs on the same time,JOB_A1,1,DC1,BOX_A,JOB_A1,1,10:05:00,,10:05:00,20240105,,Control-M,,",
				"Matching jobs not on the same time,JOB_A2,1,DC1,BOX_A,JOB_A2,1,12:00:00,,10:10:00,20240105,,Control-M,,",
				"Only in CA-Autosys,JOB_S,1,,General,,,,,11:00:00,20240105,,CA-Autosys,,"),
				run.csv("report-CA-Autosys-Forecast-20240105.csv"));
	}

	@Test
	void autosysColumnarFormat() throws Exception {
		// A --- box name marks a standalone job, which is matched against the Control-M folder
		// StandaloneJobs. The row with --- as its job name describes BOX1 itself and gives no job.
		String report = run.file("autosys.txt",
				"AutoSys Workload Automation Forecast Report",
				"Generated on 01/04/2024",
				"Forecast Date 01/05/2024",
				"Box Name   Job Name   Machine   Start Date   Start Time   Status   Run   End Time",
				"_________________________________",
				"BOX1   JOB_F3   m1   01/05/2024   10:00   SU   1   10:30",
				"---    JOB_SA   m1   01/05/2024   11:00   SU   1   11:15",
				"BOX1   ---      m1   01/05/2024   09:00   SU   1   12:00");

		run.forecast(Globals.Autosys, report, run.forecastFile("JOB_F3", "BOX1", "10:00", "JOB_SA", "StandaloneJobs", "11:00"));

		// Only the first five expected summary lines are compared; executionToForecast spells out
		// such a five-line summary.
		assertEquals(counts("jobs", "CA-Autosys", 2, 2, 2, 0, 0, 0).subList(0, 5), run.summary("20240105"));
		assertEquals(List.of(
				"Matching jobs on the same time,JOB_F3,1,DC1,BOX1,JOB_F3,1,10:00:00,,10:00:00,20240105,,Control-M,,",
				"Matching jobs on the same time,JOB_SA,1,DC1,StandaloneJobs,JOB_SA,1,11:00:00,,11:00:00,20240105,,Control-M,,"),
				run.csv("report-CA-Autosys-Forecast-20240105.csv"));
	}

	@Test
	void caUnicenter() throws Exception {
		// Each Jobset line sets the folder for the Job lines after it. In a Job line the filler
		// words put the job name at the fourth word, the date at the fifteenth and the time at the
		// twentieth.
		String report = run.file("tng.txt",
				"   FORECAST REPORT - 01/05/2024",
				"*********************************",
				"Job Name                   Start Date   Start Time",
				"Jobset   :  SET1",
				"Job 1 2 JOB_T1 4 5 6 7 8 9 10 11 12 13 01/05/2024 15 16 17 18 10:00",
				"Jobset   :  SET2",
				"Job 1 2 JOB_T2 4 5 6 7 8 9 10 11 12 13 01/05/2024 15 16 17 18 11:00");

		run.forecast(Globals.TNG, report, run.forecastFile("JOB_T1", "SET1", "10:00"));

		assertEquals(counts("jobs", Globals.TNG, 2, 1, 1, 0, 0, 1), run.summary("20240105"));
		// The legacy time stays 10:00 with no seconds added, unlike the Control-M column.
		assertEquals(List.of(
				"Matching jobs on the same time,JOB_T1,1,DC1,SET1,JOB_T1,1,10:00:00,,10:00,20240105,,Control-M,,",
				"Only in CA-Unicenter-WLM-TNG,JOB_T2,1,,SET2,,,,,11:00,20240105,,CA-Unicenter-WLM-TNG,,"),
				run.csv("report-CA-Unicenter-WLM-TNG-Forecast-20240105.csv"));
	}

	@Test
	void dollarUniverseAtFolderLevel() throws Exception {
		// Fixed columns: task at 0, session at 65, date at 268, and time at 290 written as HHmmss.
		// DU_TASK3 has no time.
		String report = run.file("du.txt",
				"Command : uxlst fla",
				"TASK" + " ".repeat(61) + "SESSION",
				"---------------------------------",
				at(0, "DU_TASK1", 65, "SESS1", 268, "01/05/2024", 290, "100000"),
				at(0, "DU_TASK2", 65, "SESS2", 268, "01/05/2024", 290, "113000"),
				at(0, "DU_TASK3", 65, "SESS3", 268, "01/05/2024"));

		// At folder level each SMART Table row uses the task name as both folder and job.
		run.forecast(Globals.$U, report, smartTables("DU_TASK1", "DU_TASK1", "10:00", "DU_TASK2", "DU_TASK2", "12:30"));

		assertEquals(counts("folders", Globals.$U, 3, 2, 1, 1, 0, 1), run.summary("20240105"));
		// DU_TASK2 at 12:30 against 11:30 is a match not on the same time. DU_TASK3's missing time
		// becomes 00:00:00.
		assertEquals(List.of(
				"Matching folders on the same time,DU_TASK1,1,DC1,DU_TASK1,DU_TASK1,1,10:00:00,,10:00:00,20240105,,Control-M,,",
				"Matching folders not on the same time,DU_TASK2,1,DC1,DU_TASK2,DU_TASK2,1,12:30:00,,11:30:00,20240105,,Control-M,,",
				"Only in Automic-Dollar-Universe,DU_TASK3,1,,DU_TASK3,,,,,00:00:00,20240105,,Automic-Dollar-Universe,,"),
				run.csv("report-Automic-Dollar-Universe-Forecast-20240105.csv"));
	}

	@Test
	void twsDistributed() throws Exception {
		// Each Job: line opens a job whose runs follow as date, time and stream lines. JOB_W1's
		// run on the next day stays out of this day's rows, and JOB_W2's date is written in
		// yy/MM/dd form.
		String report = run.file("tws.txt",
				"Licensed Materials - Property of IBM(R)",
				"Tivoli Workload Scheduler (UNIX)",
				"Report 07        Job Details Listing",
				"Date        Time      Job Stream Name",
				at(0, "Job:JOB_W1", 30, "Workstation CPU1"),
				at(0, "20240105", 12, "10:00", 22, "STREAM_A", 45, "x"),
				at(0, "20240106", 12, "10:00", 22, "STREAM_A", 45, "x"),
				at(0, "Job:JOB_W2", 30, "Workstation CPU1"),
				at(0, "24/01/05", 12, "11:00", 22, "STREAM_B", 45, "x"),
				"* * * *   E n d  o f  R e p o r t  * * * *");

		// JOB_W2 is at 11:30 in Control-M and at 11:00 in the report, and its expected row is a
		// match on the same time.
		run.forecast(Globals.TWSDS, report, run.forecastFile("JOB_W1", "STREAM_A", "10:00", "JOB_W2", "STREAM_B", "11:30"));

		assertEquals(counts("jobs", Globals.TWSDS, 2, 2, 2, 0, 0, 0).subList(0, 5), run.summary("20240105"));
		assertEquals(List.of(
				"Matching jobs on the same time,JOB_W1,1,DC1,STREAM_A,JOB_W1,1,10:00:00,,10:00:00,20240105,,Control-M,,",
				"Matching jobs on the same time,JOB_W2,1,DC1,STREAM_B,JOB_W2,1,11:30:00,,11:00:00,20240105,,Control-M,,"),
				run.csv("report-IBM-TWS-DS-Forecast-20240105.csv"));
	}

	@Test
	void twsMainframeAtFolderLevelWithApplicationMap() throws Exception {
		// Each application line is followed by its runs, with input arrival at column 10 and
		// deadline at column 33 in HH.mm form. PAYROLL runs at 10.00 and 14.00, and BILLING at
		// 12.00.
		String report = run.file("twsmf.txt",
				" APPL ID/OP ID   | INPUT ARRIVAL    | DEADLINE",
				" ---------------------------------------------",
				at(1, "PAYROLL", 17, "| payroll run"),
				at(1, "01/05/24", 10, "10.00", 20, "|", 33, "11.00", 38, "|"),
				at(1, "01/05/24", 10, "14.00", 20, "|", 33, "15.00", 38, "|"),
				at(1, "BILLING", 17, "| billing run"),
				at(1, "01/05/24", 10, "12.00", 20, "|", 33, "12.30", 38, "|"),
				" END OF LONG TERM PLAN PRINTOUT");
		// The mapping line holds PAYROLL at column 0 with the Control-M name CTMPAY after it;
		// -zenajobnamemappingfile passes it to this TWS compare.
		String map = run.file("applmap.txt", at(0, "PAYROLL", 16, " CTMPAY", 26, ""));

		// PAYROLL's 10.00 run is expected as CTMPAY matching at 10:00. Its 14.00 run is only in
		// the report, with the 15.00 deadline as its end and the name PAYROLL kept in a later
		// column.
		run.forecast(Globals.TWSMF, report, smartTables("BILLING", "BILLING", "12:00", "CTMPAY", "CTMPAY", "10:00"), "-zenajobnamemappingfile", map);

		assertEquals(counts("folders", Globals.TWSMF, 3, 2, 2, 0, 0, 1), run.summary("20240105"));
		assertEquals(List.of(
				"Matching folders on the same time,BILLING,1,DC1,BILLING,BILLING,1,12:00:00,,12:00:00,20240105,,Control-M,,",
				"Matching folders on the same time,CTMPAY,1,DC1,CTMPAY,CTMPAY,1,10:00:00,,10:00:00,20240105,,Control-M,,",
				"Only in IBM-TWS-MF,CTMPAY,2,,CTMPAY,,,,15:00:00,14:00:00,20240105,PAYROLL,IBM-TWS-MF,,"),
				run.csv("report-IBM-TWS-MF-Forecast-20240105.csv"));
	}

	@Test
	void espWithLongNamesInFrench() throws Exception {
		// The report's dates, such as 5JAN, carry no year, so the expected day uses the current
		// year.
		String year = Year.now().toString();
		// ESPJOB1's LongName line renames it; starting at 09:50 with 75.5 minutes it ends at 09:50
		// + 1:15:30 = 11:05:30. ESPJOB2's qualifier is not added to its name, and a day may be
		// written with a leading space, as in 5JAN.
		String report = run.file("esp.txt",
				"1ESP VER 1 JOB FORECAST",
				" JOBNAME     SUBMISSION  SAM-  CPU TIME  ELAPSED",
				"             TIME   DATE  PLES USED  (MINS)",
				at(1, "ESPJOB1", 12, "09:50", 18, " 5JAN", 35, "  75.5", 82, "APPLX", 100, " "),
				"  LongName = ESP.LONG.JOB.NAME",
				at(1, "ESPJOB2", 12, "23:00", 18, "05JAN", 35, "   5.0", 82, "APPLX", 100, "QUAL0001"),
				at(1, "ESPJOB3", 12, "08:00", 18, "05JAN", 35, "   1.0", 82, "APPLX"),
				" TOTALS:");

		String forecast = run.forecastFile("ESPJOB2", "APPLX", "22:00", "ESPJOB3", "APPLX", "08:00");
		// Even under CompareRun.inFrench the 75.5 with its decimal point gives the 11:05:30 end.
		CompareRun.inFrench(() -> run.forecast(Globals.ESP, report, forecast));

		assertEquals(counts("jobs", Globals.ESP, 3, 2, 1, 1, 0, 1), run.summary(year + "0105"));
		assertEquals(List.of(
				"Only in CA-ESP,ESP.LONG.JOB.NAME,1,,APPLX,,,,11:05:30,09:50:00," + year + "0105,ESP.LONG.JOB.NAME,CA-ESP,,",
				"Matching jobs not on the same time,ESPJOB2,1,DC1,APPLX,ESPJOB2,1,22:00:00,,23:00:00," + year + "0105,,Control-M,,",
				"Matching jobs on the same time,ESPJOB3,1,DC1,APPLX,ESPJOB3,1,08:00:00,,08:00:00," + year + "0105,,Control-M,,"),
				run.csv("report-CA-ESP-Forecast-" + year + "0105.csv"));
	}

	@Test
	void zekeCyclicEventsGroupedByUserWithJobLengthOutsideUtc() throws Exception {
		// Each event line has its early time at column 21, user id at 53, event at 62, job at 75,
		// repeat interval at 84, run count at 90, date at 98 and job length at 110. ZJOB1 repeats
		// hourly three times from 10:00 for ten minutes each, and EVENT2 has no job name, so it is
		// listed under its event. ZJOB2's 24:00 interval puts its second run on the next day, and
		// ZJOB3 runs at 11:00 and 13:00.
		String report = run.file("zeke.txt",
				"1ZEKE  SCHEDULE REPORT",
				"JOBS ADDED TO SCHEDULE BY SCHEDULE FUNCTION",
				at(0, "EVENT  VERSN EARLY", 100, "OCCURS"),
				"NUMBER       TIME  TIME",
				at(21, "10:00", 39, "APPLNAME", 53, "9OPS1", 62, "EVENT1", 75, "ZJOB1", 84, "01:00", 90, "3", 98, "01/05/2024", 110, "00:10:00"),
				at(21, "23:00", 39, "APPLNAME", 53, "9OPS1", 62, "EVENT2", 84, "-", 90, "1", 98, "01/05/2024", 110, "        "),
				at(21, "05:00", 39, "APPLNAME", 53, "9OPS1", 62, "EVENT3", 75, "ZJOB2", 84, "24:00", 90, "2", 98, "01/05/2024", 110, "        "),
				at(21, "11:00", 39, "APPLNAME", 53, "9OPS1", 62, "EVENT4", 75, "ZJOB3", 84, " 2:00", 90, "2", 98, "01/05/2024", 110, " 0:10:00"),
				"NUMBER OF EVENTS REPORTED    4");

		// At UTC+1, so the Control-M forecast's UTC times are an hour before the report's.
		TimeZone zone = TimeZone.getDefault();
		// Europe/Paris is UTC+1 in January, so the forecast's 22:00, 09:00 and 10:00 meet the
		// report's 23:00, 10:00 and 11:00.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			// With -zekegroupby USERID every expected row lands in folder IOPS.
			run.forecast(Globals.Zeke, report, run.forecastFile("EVENT2", "IOPS", "22:00", "ZJOB1", "IOPS", "09:00", "ZJOB1", "IOPS", "10:00"),
					"-zekegroupby", "USERID", "-zekejoblen", "4");
		} finally {
			// Restores the zone even when the compare throws, because setDefault changes it for
			// the whole JVM.
			TimeZone.setDefault(zone);
		}

		// Seven report runs in all: three of ZJOB1, one of EVENT2, one of ZJOB2 and two of ZJOB3.
		// Of these, EVENT2 and ZJOB1's first two runs match.
		assertEquals(counts("jobs", Globals.Zeke, 7, 3, 3, 0, 0, 4), run.summary("20240105"));
		assertEquals(List.of(
				"Matching jobs on the same time,EVENT2,1,DC1,IOPS,EVENT2,1,23:00:00,,23:00:00,20240105,,Control-M,,",
				"Matching jobs on the same time,ZJOB1,1,DC1,IOPS,ZJOB1,1,10:00:00,,10:00:00,20240105,,Control-M,,",
				"Matching jobs on the same time,ZJOB1,2,DC1,IOPS,ZJOB1,1,11:00:00,,11:00:00,20240105,,Control-M,,",
				"Only in ASG-Zeke,ZJOB1,3,,IOPS,,,,12:10:00,12:00:00,20240105,,ASG-Zeke,,",
				"Only in ASG-Zeke,ZJOB2,1,,IOPS,,,,05:00:00,05:00:00,20240105,,ASG-Zeke,,",
				"Only in ASG-Zeke,ZJOB3,1,,IOPS,,,,11:10:00,11:00:00,20240105,,ASG-Zeke,,",
				"Only in ASG-Zeke,ZJOB3,2,,IOPS,,,,13:10:00,13:00:00,20240105,,ASG-Zeke,,"),
				run.csv("report-ASG-Zeke-Forecast-20240105.csv"));
	}

	@Test
	void zenaJobNamesMadeValidWithHeaderAndNotEnglishLocale() throws Exception {
		// A header row names the columns, with Name sixth and Start and End thirteenth and
		// fourteenth. The first job name, ZENA JOB A, contains spaces.
		String report = run.file("zena.csv",
				"-,-,-,-,-,Name,-,-,-,-,-,-,Start,End,-,-,-,-,-,-,-,-,-,-,-",
				"1,2,3,4,5,ZENA JOB A,6,7,8,9,10,11,2024-01-05 10:00:00.000,2024-01-05 10:30:00.000,14,15,16,17,18,19,20,21,22,23,24",
				"1,2,3,4,5,ZENA_B,6,7,8,9,10,11,2024-01-05 12:00:00.000,2024-01-05 12:30:00.000,14,15,16,17,18,19,20,21,22,23,24");

		// The spaces in ZENA JOB A become underscores, so this Control-M name matches it.
		String forecast = run.forecastFile("ZENA_JOB_A", "F1", "10:00");
		CompareRun.inFrench(() -> run.forecast(Globals.Zena, report, forecast));

		assertEquals(counts("jobs", Globals.Zena, 2, 1, 1, 0, 0, 1), run.summary("20240105"));
		assertEquals(List.of(
				"Only in ASG-Zena,ZENA_B,1,,,,,,12:30:00,12:00:00,Fri Jan 05 12:00:00 UTC 2024,ZENA_B,ASG-Zena,,",
				"Matching jobs on the same time,ZENA_JOB_A,1,DC1,F1,ZENA_JOB_A,1,10:00:00,,10:00:00,20240105,,Control-M,,"),
				run.csv("report-ASG-Zena-Forecast-20240105.csv"));
	}

	@Test
	void ca7() throws Exception {
		// Start and end are yyDDD dates with HHmm times, so 24005 is the fifth day of 2024.
		// CA7JOB2 has type TJ, with 002 and CA7JOB1 after it.
		String report = run.file("ca7.txt",
				"1FJOB  CA-7 FORECAST",
				" START DTTM  END DTTM   JOB      SYS   TYPE",
				at(1, "24005", 7, "1000", 12, "24005", 18, "1030", 24, "CA7JOB1", 42, "SJ", 51, "001"),
				at(1, "24005", 7, "1100", 12, "24005", 18, "1130", 24, "CA7JOB2", 42, "TJ", 51, "002", 56, "CA7JOB1"),
				" SFC1-00 REQUEST COMPLETED");

		run.forecast(Globals.CA7, report, run.forecastFile("CA7JOB1", "CA7JOB1", "10:00"));

		assertEquals(counts("jobs", Globals.CA7, 2, 1, 1, 0, 0, 1), run.summary("20240105"));
		// CA7JOB2's last column joins TRGBY, its 002 and CA7JOB1 with a dot.
		assertEquals(List.of(
				"Matching jobs on the same time,CA7JOB1,1,DC1,CA7JOB1,CA7JOB1,1,10:00:00,,10:00:00,20240105,,Control-M,,",
				"Only in CA-7,CA7JOB2,1,,,,,,11:30:00,11:00:00,20240105,TRGBY002.CA7JOB1,CA-7,,"),
				run.csv("report-CA-7-Forecast-20240105.csv"));
	}

	@Test
	void twoLegacyReportsInOneCompare() throws Exception {
		// JOB_A runs on two days in the Autosys CSV and CA7JOB1 only on the first, so the compare
		// covers two days.
		String autosys = run.file("autosys.csv",
				"Server,Box,Job,Machine,Start Time,End Time, Duration",
				"SRV,BOX1,JOB_A,m1,\"Jan 05, 2024 01:30:00 PM\",\"Jan 05, 2024 01:40:00 PM\",10",
				"SRV,BOX1,JOB_A,m1,\"Jan 06, 2024 01:30:00 PM\",\"Jan 06, 2024 01:40:00 PM\",10");
		String ca7 = run.file("ca7.txt",
				" START DTTM  END DTTM   JOB      SYS   TYPE",
				at(1, "24005", 7, "1000", 12, "24005", 18, "1030", 24, "CA7JOB1", 42, "SJ", 51, "001"));

		// -legacy2 and -report2 add a second scheduler, whose jobs are counted together with the
		// first under the joined name CA-Autosys-CA-7.
		run.forecast(Globals.Autosys, autosys, run.forecastFile("JOB_A", "BOX1", "13:30"), "-legacy2", Globals.CA7, "-report2", ca7);

		assertEquals(List.of("  Number of total jobs in Control-M: 1", "  Number of total jobs in CA-Autosys-CA-7: 2",
				"  Number of Matching jobs on the same time: 1", "  Number of Matching jobs not on the same time: 0",
				"  Number of jobs only in Control-M: 0", "  Number of jobs only in CA-7: 1"), run.summary("20240105"));
		// The first day's CSV is still named after the first scheduler alone and holds two rows.
		assertEquals(2, run.csv("report-CA-Autosys-Forecast-20240105.csv").size());
		// JOB_A's run on the second day matches the same 13:30 forecast.
		assertEquals("  Number of Matching jobs on the same time: 1", run.summary("20240106").get(2));
		// One workbook covers both days, and its name carries both scheduler names and the first
		// and last day.
		assertEquals("Detailed report can be found in " + run.out + "/report-CA-Autosys-CA-7-Forecast-20240105-20240106.xlsx",
				run.messages.get(run.messages.size() - 2));
	}
}
