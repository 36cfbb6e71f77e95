/*
 * Covers compares where the forecast or the execution history is fetched from the server, not read
 * from a file given on the command line. The server's files live in the folder named by the
 * CTM_STANDIN_DIR environment variable; it is emptied before every test, and each test writes only
 * the files its case needs. One test runs ExternalCommand directly, on a command that writes a
 * large output and fails.
 */
package com.zaldetra.cnvvalidation;

import static com.zaldetra.cnvvalidation.ExecutionCompareTest.DAY;
import static com.zaldetra.cnvvalidation.ExecutionCompareTest.YYYYMMDD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.file.PathUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compares whose Control-M side comes from Control-M itself, through the stand-ins of stubs/: the
 * build gives the tests PATH, EM_HOME and CTM_STANDIN_DIR as the README's start does.
 */
class ControlMStandInTest {

	private static final Path SERVER = Paths.get(System.getenv("CTM_STANDIN_DIR"));
	private static final String HISTORY_REPORT = "Verification_Jobs_Executions_History_Report.csv";

	@TempDir
	Path dir;

	private CompareRun run;

	/**
	 * Files left by an earlier test would change what the next run fetches, so the folder is
	 * deleted and made again.
	 */
	@BeforeEach
	void emptyServer() throws Exception {
		run = new CompareRun(dir);
		if (Files.exists(SERVER)) {
			PathUtils.deleteDirectory(SERVER);
		}
		Files.createDirectories(SERVER);
	}

	/**
	 * One legacy job, JOB_A on Jan 05 2024 at 01:30 PM, whose date picks the forecast file name.
	 */
	private String autosysForecast() throws Exception {
		return run.file("autosys.csv", "Server,Box,Job,Machine,Start Time,End Time, Duration",
				"SRV,BOX1,JOB_A,m1,\"Jan 05, 2024 01:30:00 PM\",\"Jan 05, 2024 01:40:00 PM\",10");
	}

	/**
	 * No -forecastreport is given, so the forecast must be fetched for the report's date.
	 */
	private List<String> forecastWithoutReport() throws Exception {
		return run.run("-legacy", Globals.Autosys, "-report", autosysForecast(), "-outputreport", run.out.toString());
	}

	@Test
	void forecastComesFromTheForecastCli() throws Exception {
		// Named after the report's date, 20240105; JOB_A matches and JOB_B is only on the forecast
		// side.
		Files.write(SERVER.resolve("forecast-20240105.csv"), CompareRun.ctmForecast("JOB_A", "BOX1", "13:30", "JOB_B", "BOX1", "14:00"));

		forecastWithoutReport();

		assertEquals(List.of("  Number of total jobs in Control-M: 2", "  Number of total jobs in CA-Autosys: 1",
				"  Number of Matching jobs on the same time: 1"), run.summary("20240105").subList(0, 3));
		assertEquals(2, run.csv("report-CA-Autosys-Forecast-20240105.csv").size());
	}

	@Test
	void forecastCliErrorReachesTheMessages() throws Exception {
		List<String> messages = forecastWithoutReport();

		// The fetch error, with the path that was looked for, reaches the messages.
		assertTrue(messages.contains("Unable to run Control-M Forecast : No Control-M forecast for 20240105: "
				+ SERVER.resolve("forecast-20240105.csv") + " does not exist"), messages::toString);
		assertTrue(messages.contains("Unable to produce Control-M information for 20240105"));
		// The failure is reported as a failed fetch, not as an empty or badly dated report.
		assertFalse(messages.contains("The report contains no data or the date format is incorrect."));
	}

	private List<String> executionWithoutHistory() throws Exception {
		// A single STARTJOB line for JOB_A, dated DAY in MM/dd/yyyy form.
		String report = run.file("event_demon.log", "[" + DAY.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))
				+ " 10:00:00] CAUAJM_I_40245 EVENT: STARTJOB         JOB: JOB_A");
		return run.run("-compare", Globals.ReportTypeExecution, "-legacy", Globals.Autosys, "-report", report,
				"-outputreport", run.out.toString());
	}

	@Test
	void historyComesThroughTheAutomationApiBefore921() throws Exception {
		Files.writeString(SERVER.resolve("version"), "9.20.200");
		Files.write(SERVER.resolve(HISTORY_REPORT), ExecutionCompareTest.history("JOB_A", "F1", "10:00:00 AM"));
		// The JVM-wide default SSL factory is kept to check that the run leaves it in place.
		SSLSocketFactory jvmDefault = HttpsURLConnection.getDefaultSSLSocketFactory();

		executionWithoutHistory();

		assertEquals("  Number of Matching jobs on the same time: 1", run.summary(YYYYMMDD).get(2));
		assertSame(jvmDefault, HttpsURLConnection.getDefaultSSLSocketFactory());
	}

	@Test
	void historyComesThroughTheAutomationApiFrom921() throws Exception {
		// No version file is written here; JOB_B is in the history only.
		Files.write(SERVER.resolve(HISTORY_REPORT), ExecutionCompareTest.history("JOB_A", "F1", "10:00:00 AM", "JOB_B", "F1", "11:00:00 AM"));

		executionWithoutHistory();

		assertEquals(List.of("  Number of total jobs in Control-M: 2", "  Number of total jobs in CA-Autosys: 1",
				"  Number of Matching jobs on the same time: 1"), run.summary(YYYYMMDD).subList(0, 3));
	}

	@Test
	void externalCommandOutputIsNotLeftToBlockAndItsErrorFileMayHaveASpace() throws Exception {
		Path errors = Files.createDirectories(dir.resolve("forecast errors")).resolve("forecastError.log");
		// The command writes a million bytes to standard output before writing "failed" to
		// standard error and exiting with 3, and the error file's folder name holds a space.
		ExternalCommand command = new ExternalCommand("sh -c 'head -c 1000000 /dev/zero; echo failed >&2; exit 3'", errors.toString());

		// If the output were not read while the command runs, the full pipe would stall it and the
		// 30-second limit would fail the test.
		assertTimeoutPreemptively(Duration.ofSeconds(30), command::start);

		assertEquals(3, command.getExitValue());
		// The error text comes back without its line break.
		assertEquals("failed", command.getExitErrors());
	}

	@Test
	void missingHistoryReportIsReported() throws Exception {
		List<String> messages = executionWithoutHistory();

		// Without the history report on the server, the run names the report and the template that
		// must be loaded.
		assertTrue(messages.contains("Report Verification_Jobs_Executions_History_Report not found on the Control-M server\n"
				+ "Verify that the Verification_Jobs_Executions_History_Report report template has been loaded and saved in Control-M Reports"),
				messages::toString);
	}
}
