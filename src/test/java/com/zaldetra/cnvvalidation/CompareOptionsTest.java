/*
 * Each test writes a legacy report with autosys and a forecast CSV, runs App through
 * CompareRun.forecast with one or two option flags, then checks the per-date summary lines, the
 * CSV rows or the workbook. The last test builds ExternalParameters itself and calls RunCompare
 * directly. A new CompareRun is made before each test, because its messages list only grows.
 */
package com.zaldetra.cnvvalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The options and report rules that every compare rests on, on a small CA-Autosys forecast. */
class CompareOptionsTest {

	@TempDir
	Path dir;

	private CompareRun run;

	@BeforeEach
	void newRun() throws Exception {
		run = new CompareRun(dir);
	}

	/** A CA-Autosys CSV forecast, one job a row: name, box, date (Jan dd), start (hh:mm:ss AM/PM). */
	private String autosys(String... jobs) throws Exception {
		// Jobs come in groups of four: ("JOB_A", "BOX1", "Jan 05", "10:00:00 AM") gives
		// SRV,BOX1,JOB_A,m1,"Jan 05, 2024 10:00:00 AM","Jan 05, 2024 10:00:00 AM",10, with the box
		// before the job and the same time for start and end.
		List<String> lines = new ArrayList<>(List.of("Server,Box,Job,Machine,Start Time,End Time, Duration"));
		for (int i = 0; i < jobs.length; i += 4) {
			lines.add("SRV,%s,%s,m1,\"%s, 2024 %s\",\"%s, 2024 %s\",10".formatted(jobs[i + 1], jobs[i], jobs[i + 2], jobs[i + 3], jobs[i + 2], jobs[i + 3]));
		}
		return run.file("autosys.csv", lines.toArray(String[]::new));
	}

	@Test
	void filtersKeepMatchingControlMJobsAndCountTheRest() throws Exception {
		// Five forecast jobs that differ in data centre, folder and name, so each filter removes
		// at least one.
		String forecast = run.file("ctm.csv", "TASK_TYPE,START,END,JOB_MEM_NAME,DATA_CENTER,PARENT_TABLE,RUN_COUNT",
				"Job,10:00:00 UTC,,JOB_A1,DC1,BOX1,1", "Job,10:00:00 UTC,,JOB_B,DC1,BOX1,1",
				"Job,10:00:00 UTC,,JOB_C,DC2,BOX1,1", "Job,10:00:00 UTC,,JOB_D,DC1,OTHER,1", "Job,10:00:00 UTC,,JOB_E,DC1,BOX2,1");

		// "dc1" keeps DC1, so the match ignores case; "box*" keeps BOX1 and BOX2 but not OTHER;
		// the name list keeps JOB_A1 and JOB_B. JOB_C, JOB_D and JOB_E fall out, giving the 3
		// filtered, while the total still counts all 5.
		run.forecast(Globals.Autosys, autosys("JOB_A1", "BOX1", "Jan 05", "10:00:00 AM"), forecast,
				"-filterbycontrolm", "dc1", "-filterbyfolder", "box*", "-filterbyjobname", "JOB_A*,job_b");

		assertEquals(List.of("  Number of total jobs in Control-M: 5", "  Number of total jobs in CA-Autosys: 1",
				"  Number of Control-M jobs filtered out: 3", "  Number of Matching jobs on the same time: 1",
				"  Number of Matching jobs not on the same time: 0", "  Number of jobs only in Control-M: 1"), run.summary("20240105"));
		// The second CSV row is JOB_B, kept by the filters but absent from the legacy report.
		assertEquals("Only in Control-M,JOB_B", run.csv("report-CA-Autosys-Forecast-20240105.csv").get(1).substring(0, 23));
	}

	@Test
	void excludeFileLeavesJobsOutOnBothSides() throws Exception {
		// JOB_B is listed under a line that starts with "#".
		String exclude = run.file("exclude.txt", "# jobs left out of the compare", "JOB_B");

		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM", "JOB_B", "BOX1", "Jan 05", "11:00:00 AM"),
				run.forecastFile("JOB_A", "BOX1", "10:00", "JOB_B", "BOX1", "11:00"), "-excludeFile", exclude);

		// Both totals drop to 1, so JOB_B is removed from the legacy side and the forecast side
		// alike.
		assertEquals(List.of("  Number of total jobs in Control-M: 1", "  Number of total jobs in CA-Autosys: 1",
				"  Number of Matching jobs on the same time: 1"), run.summary("20240105").subList(0, 3));
		assertEquals(1, run.csv("report-CA-Autosys-Forecast-20240105.csv").size());
	}

	@Test
	void mappingFileMapsLegacyNamesToControlM() throws Exception {
		// The mapping file has a header and ends with an empty line; it renames JOB_A to CTM_A so
		// the two meet.
		String map = run.file("map.csv", "Mapping Index,Original jobname,Control-M Jobname,Application", "1,JOB_A,CTM_A,APP", "");

		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM"), run.forecastFile("CTM_A", "BOX1", "10:00"),
				"-zenajobnamemappingfile", map);

		assertEquals("  Number of Matching jobs on the same time: 1", run.summary("20240105").get(2));
	}

	@Test
	void mapControlMToLegacyMapsControlMNamesBack() throws Exception {
		String map = run.file("map.csv", "Mapping Index,Original jobname,Control-M Jobname,Application", "1,ZENA_JOB_A,CTMJOBA,APP");
		// One 25-column row of a Globals.Zena report, the job name in the sixth column with spaces
		// and the start and end in the 13th and 14th.
		String report = run.file("zena.csv",
				"1,2,3,4,5,ZENA JOB A,6,7,8,9,10,11,2024-01-05 10:00:00.000,2024-01-05 10:30:00.000,14,15,16,17,18,19,20,21,22,23,24");

		run.forecast(Globals.Zena, report, run.forecastFile("CTMJOBA", "F1", "10:00"), "-zenajobnamemappingfile", map, "-mapctmtolegacy", "YES");

		assertEquals("  Number of Matching jobs on the same time: 1", run.summary("20240105").get(2));
		// The row starts with ZENA_JOB_A, the name the mapping file holds, while the report wrote
		// it with spaces.
		assertEquals("Matching jobs on the same time,ZENA_JOB_A,1,DC1,F1,CTMJOBA,", run.csv("report-ASG-Zena-Forecast-20240105.csv").get(0).substring(0, 59));
	}

	@Test
	void mapControlMToLegacyLeavesCaAutosysNamesAsTheyAre() throws Exception {
		// A mapping file with no header line still maps LEGA to CTMA.
		String map = run.file("map.csv", "1,LEGA,CTMA,APP");

		run.forecast(Globals.Autosys, autosys("LEGA", "BOX1", "Jan 05", "12:00:00 PM"), run.forecastFile("CTMA", "BOX1", "12:00"),
				"-zenajobnamemappingfile", map, "-mapctmtolegacy", "YES");

		// With Globals.Autosys the row keeps LEGA on the legacy side and CTMA on the forecast
		// side.
		assertEquals(List.of("Matching jobs on the same time,LEGA,1,DC1,BOX1,CTMA,1,12:00:00,,12:00,20240105,,Control-M,,"),
				run.csv("report-CA-Autosys-Forecast-20240105.csv"));
	}

	@Test
	void includeOkJobsNoLeavesMatchesOutOfTheReports() throws Exception {
		// JOB_B starts at 11:00 on one side and 13:00 on the other, so it is a match not on the
		// same time.
		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM", "JOB_B", "BOX1", "Jan 05", "11:00:00 AM"),
				run.forecastFile("JOB_A", "BOX1", "10:00", "JOB_B", "BOX1", "13:00"), "-includeokjobs", "NO");

		assertEquals(List.of("  Number of Matching jobs on the same time: 1", "  Number of Matching jobs not on the same time: 1"),
				run.summary("20240105").subList(2, 4));
		// With "NO", both kinds of match are left out of the CSV, though the summary still counts
		// them.
		assertEquals(List.of(), run.csv("report-CA-Autosys-Forecast-20240105.csv"));
	}

	@Test
	void legacyTimeZoneShiftsLegacyTimesBeforeTheyAreCompared() throws Exception {
		// The value takes the "<zone id> (<offset>)" form that the window lists; the two hours
		// between 10:00 and 12:00 are closed only by the zone shift.
		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM"), run.forecastFile("JOB_A", "BOX1", "12:00"),
				"-legacyTZ", "Etc/GMT-2 (+02:00)");

		assertEquals("  Number of Matching jobs on the same time: 1", run.summary("20240105").get(2));
	}

	@Test
	void excelReportLimitTruncatesTheWorkbookOnly() throws Exception {
		// Three CSV rows (JOB_A and JOB_B only in the legacy report, JOB_C only in the forecast)
		// against a limit of 1.
		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM", "JOB_B", "BOX1", "Jan 05", "11:00:00 AM"),
				run.forecastFile("JOB_C", "BOX1", "10:00"), "-excelreportlimit", "1");

		assertEquals(3, run.csv("report-CA-Autosys-Forecast-20240105.csv").size());
		try (Workbook workbook = run.workbook("report-CA-Autosys-Forecast-20240105.xlsx")) {
			// Header plus one job row.
			assertEquals(1, workbook.getSheetAt(0).getLastRowNum());
			assertTrue(column(workbook.getSheet("Summary")).contains("Too many lines in Excel. Report truncated. See CSV reports the rest of the days"));
		}
	}

	@Test
	void excelReportLimitReachedExactlyLeavesNothingOut() throws Exception {
		// Two rows against a limit of 2: the limit is reached but not passed.
		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM"), run.forecastFile("JOB_C", "BOX1", "10:00"),
				"-excelreportlimit", "2");

		try (Workbook workbook = run.workbook("report-CA-Autosys-Forecast-20240105.xlsx")) {
			assertEquals(2, workbook.getSheetAt(0).getLastRowNum());
			assertFalse(column(workbook.getSheet("Summary")).contains("Too many lines in Excel. Report truncated. See CSV reports the rest of the days"));
		}
	}

	@Test
	void severalDatesGiveOneWorkbookNamedForTheFirstAndLastDate() throws Exception {
		// The same forecast file serves both dates, so JOB_A matches once on each.
		run.forecast(Globals.Autosys, autosys("JOB_A", "BOX1", "Jan 05", "10:00:00 AM", "JOB_A", "BOX1", "Jan 06", "10:00:00 AM"),
				run.forecastFile("JOB_A", "BOX1", "10:00"));

		assertEquals(1, run.csv("report-CA-Autosys-Forecast-20240105.csv").size());
		assertEquals(1, run.csv("report-CA-Autosys-Forecast-20240106.csv").size());
		assertEquals("Detailed report can be found in " + run.out + "/report-CA-Autosys-Forecast-20240105-20240106.xlsx",
				run.messages.get(run.messages.size() - 2));
		try (Workbook workbook = run.workbook("report-CA-Autosys-Forecast-20240105-20240106.xlsx")) {
			assertEquals(List.of("CA-Autosys-Forecast", "ParametersInUse", "Summary"),
					List.of(workbook.getSheetName(0), workbook.getSheetName(1), workbook.getSheetName(2)));
			assertEquals(2, workbook.getSheetAt(0).getLastRowNum());
			assertTrue(column(workbook.getSheet("ParametersInUse")).contains("typeOfLegcy"));
			assertTrue(column(workbook.getSheet("Summary")).containsAll(List.of(" Running compare for 20240105", " Running compare for 20240106")));
		}
		// No workbook named for the first date alone is written.
		assertTrue(Files.notExists(run.out.resolve("report-CA-Autosys-Forecast-20240105.xlsx")));
	}

	@Test
	void newDayOffsetMovesEarlyRunsToTheDayBefore() throws Exception {
		// Everything not set here keeps the defaults of a new ExternalParameters.
		ExternalParameters parameters = new ExternalParameters();
		parameters.setLegacyForecastReport(autosys("JOB_A", "BOX1", "Jan 06", "05:30:00 AM"));
		parameters.setCtmForecastReport(run.forecastFile("JOB_A", "BOX1", "05:30"));
		parameters.setOutputReportDirectory(run.out.toString());
		// A new day beginning at 06:00 puts the 05:30 run of Jan 06 into Jan 05.
		parameters.setNewdayTime("+0600");
		MessageCollector messages = new MessageCollector();

		new RunCompare().run(parameters, messages);

		// The supplier prints all messages if the assertion fails.
		assertTrue(messages.getAll().contains(" Running compare for 20240105"), messages.getAll()::toString);
		assertTrue(messages.getAll().contains("  Number of Matching jobs on the same time: 1"));
	}

	/**
	 * Reads the first cell of every row as text, so each row needs a string cell in column 0; a
	 * missing or numeric cell makes POI throw.
	 */
	private static List<String> column(Sheet sheet) {
		List<String> values = new ArrayList<>();
		for (Row row : sheet) {
			values.add(row.getCell(0).getStringCellValue());
		}
		return values;
	}
}
