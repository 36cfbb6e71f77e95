/*
 * Runs App.main end to end through CompareRun. One test compares a small legacy CSV with a
 * forecast under a French default locale and checks the printed counts, the CSV rows and the
 * workbook's sheets. The other passes an unknown flag and a refused value and checks that both are
 * reported and no compare follows.
 */
package com.zaldetra.cnvvalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

	@TempDir
	Path dir;

	@Test
	void commandLineRunComparesAndWritesTheReports() throws Exception {
		CompareRun run = new CompareRun(dir);
		// Only the rows for JOB_A and JOB_C carry times; the expected legacy total of 2 shows that
		// the JOB_X row is not counted.
		String report = run.file("autosys.csv",
				"Server,Box,Job,Machine,Start Time,End Time, Duration",
				"SRV,BOX1,JOB_A,m1,\"Jan 05, 2024 01:30:00 PM\",\"Jan 05, 2024 01:40:00 PM\",10",
				"SRV,BOX1,JOB_C,m1,\"Jan 05, 2024 05:00:00 PM\",\"Jan 05, 2024 05:10:00 PM\",10",
				"SRV,BOX1,JOB_X,m1");
		// JOB_A at 13:30 meets the legacy 01:30 PM start, while JOB_D appears only on the forecast
		// side.
		String forecast = run.forecastFile("JOB_A", "BOX1", "13:30", "JOB_D", "BOX1", "10:00");

		// The dates in the report use English month names, which must still parse while the
		// default locale's month names differ.
		CompareRun.inFrench(() -> run.run("-legacy", "CA-Autosys", "-report", report, "-forecastreport", forecast,
				"-outputreport", run.out.toString()));
		List<String> messages = run.messages;

		assertEquals(List.of("Starting Verification!", " ", " Running compare for 20240105",
				"  Number of total jobs in Control-M: 2", "  Number of total jobs in CA-Autosys: 2",
				"  Number of Matching jobs on the same time: 1", "  Number of Matching jobs not on the same time: 0",
				"  Number of jobs only in Control-M: 1", "  Number of jobs only in CA-Autosys: 1"), messages.subList(0, 9));
		// The elapsed time changes from run to run, so only the start of the line is checked.
		assertTrue(messages.get(9).startsWith("Compared in "));
		assertEquals("Detailed report can be found in " + run.out + "/report-CA-Autosys-Forecast-20240105.xlsx", messages.get(10));
		assertEquals(List.of(
				"Matching jobs on the same time,JOB_A,1,DC1,BOX1,JOB_A,1,13:30:00,,13:30,20240105,,Control-M,,",
				"Only in CA-Autosys,JOB_C,1,,BOX1,,,,,17:00,20240105,,CA-Autosys,,",
				"Only in Control-M,JOB_D,1,DC1,BOX1,JOB_D,1,10:00:00,,,20240105,,Control-M,,"),
				run.csv("report-CA-Autosys-Forecast-20240105.csv"));
		try (Workbook workbook = run.workbook("report-CA-Autosys-Forecast-20240105.xlsx")) {
			assertEquals("CA-Autosys-Forecast-20240105", workbook.getSheetName(0));
			// getLastRowNum is zero-based, so 3 means a header and three job rows.
			assertEquals(3, workbook.getSheetAt(0).getLastRowNum());
			assertEquals("ParametersInUse", workbook.getSheetName(1));
			assertEquals("Summary", workbook.getSheetName(2));
		}
	}

	@Test
	void refusedValueAndUnknownFlagAreReportedAndNothingRuns() throws Exception {
		List<String> messages = new CompareRun(dir).run("-bogus", "x", "-emuser", "a");

		assertEquals(List.of("Command Line parameter -bogus is illegal",
				"Command Line parameter -emuser - invalid value a"),
				List.of(messages.get(0), messages.get(2)));
		// Three messages in all: the compare never started.
		assertEquals(3, messages.size());
	}
}
