package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Runs App as its users do, on files written in a folder of the test's own, and reads back the
 * printed messages and the reports written to its "out" folder.
 */
class CompareRun {

	final Path dir;
	final Path out;
	final List<String> messages = new ArrayList<>();

	CompareRun(Path dir) throws IOException {
		this.dir = dir;
		this.out = Files.createDirectories(dir.resolve("out"));
	}

	String file(String name, String... lines) throws IOException {
		return Files.write(dir.resolve(name), List.of(lines)).toString();
	}

	List<String> run(String... args) {
		// Messages accumulate over every run of the same CompareRun.
		App.overridePrinter(messages::add);
		App.main(args);
		return messages;
	}

	/** Runs a compare with the JVM's default locale French, whose month and day names are not English. */
	static void inFrench(Runnable compare) {
		Locale locale = Locale.getDefault();
		// The default locale is global to the JVM, so finally restores it even when the compare
		// throws.
		Locale.setDefault(Locale.FRANCE);
		try {
			compare.run();
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A forecast compare of the given legacy report against the given Control-M forecast. */
	List<String> forecast(String legacy, String report, String forecast, String... more) {
		List<String> args = new ArrayList<>(List.of("-legacy", legacy, "-report", report, "-forecastreport", forecast,
				"-outputreport", out.toString()));
		args.addAll(List.of(more));
		return run(args.toArray(String[]::new));
	}

	/** The summary that the run printed for one date, from "Running compare for" on. */
	List<String> summary(String date) {
		int start = messages.indexOf(" Running compare for " + date);
		int end = start + 1;
		// Summary lines start with two spaces; the first line without them ends the summary.
		while (end < messages.size() && messages.get(end).startsWith("  ")) {
			end++;
		}
		return messages.subList(start + 1, end);
	}

	/** The per-date counts that a compare prints, in order. */
	static List<String> counts(String level, String legacy, int total, int ctmTotal, int same, int different, int onlyCtm, int onlyLegacy) {
		return List.of("  Number of total " + level + " in Control-M: " + ctmTotal, "  Number of total " + level + " in " + legacy + ": " + total,
				"  Number of Matching " + level + " on the same time: " + same, "  Number of Matching " + level + " not on the same time: " + different,
				"  Number of " + level + " only in Control-M: " + onlyCtm, "  Number of " + level + " only in " + legacy + ": " + onlyLegacy);
	}

	/** A line of a fixed-column report: at(0, "A", 10, "B") writes A at column 0 and B at column 10. */
	static String at(Object... columnsAndTexts) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < columnsAndTexts.length; i += 2) {
			// Each column must be at or past the text written so far; a negative repeat count
			// throws.
			line.append(" ".repeat((Integer) columnsAndTexts[i] - line.length())).append(columnsAndTexts[i + 1]);
		}
		return line.toString();
	}

	/** Rows of the CSV report, the header left out, each without its Update timestamp column. */
	List<String> csv(String name) throws IOException {
		List<String> lines = Files.readAllLines(out.resolve(name));
		List<String> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			// The limit -1 keeps trailing empty fields, so index 11 stays the Update timestamp
			// column.
			List<String> fields = new ArrayList<>(List.of(line.split(",", -1)));
			fields.remove(11);
			rows.add(String.join(",", fields));
		}
		return rows;
	}

	Workbook workbook(String name) throws IOException {
		// XSSFWorkbook reads the whole stream here, so closing the input afterwards leaves the
		// workbook usable.
		try (InputStream in = Files.newInputStream(out.resolve(name))) {
			return new XSSFWorkbook(in);
		}
	}

	/** A Control-M forecast CSV as the forecast CLI writes it, one job a row: name, folder, start. */
	static List<String> ctmForecast(String... jobs) {
		return ctmTasks("Job", jobs);
	}

	/** A Control-M forecast CSV of tasks of one type, one a row: name, folder, start. */
	static List<String> ctmTasks(String taskType, String... tasks) {
		List<String> lines = new ArrayList<>(List.of("TASK_TYPE,START,END,JOB_MEM_NAME,DATA_CENTER,PARENT_TABLE,RUN_COUNT"));
		for (int i = 0; i < tasks.length; i += 3) {
			// "13:30" becomes "13:30:00 UTC", in data center DC1, with run count 1.
			lines.add("%s,%s:00 UTC,,%s,DC1,%s,1".formatted(taskType, tasks[i + 2], tasks[i], tasks[i + 1]));
		}
		return lines;
	}

	/** The Control-M forecast file of a compare: see ctmForecast. */
	String forecastFile(String... jobs) throws IOException {
		// Always ctm.csv, so a second call overwrites the first.
		return file("ctm.csv", ctmForecast(jobs).toArray(String[]::new));
	}
}
