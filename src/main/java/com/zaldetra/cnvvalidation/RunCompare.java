/*
 * Compares job schedules from one or two legacy scheduler reports against Control-M data, one run
 * date at a time. Each pass gathers that date's legacy jobs and Control-M jobs into two repository
 * files, sorts both with ExternalSort and compares them through CompareReports. Each compared date
 * gets its own CSV file, while all dates share one Excel workbook that is created at the first
 * date with data on both sides and written at the end. Progress and errors go to the
 * MessageCollector, and verificationCompletedOk becomes true only after the workbook has been
 * written.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.cnvvalidation.report.CsvReport;
import com.zaldetra.cnvvalidation.report.ExcelReport;
import com.zaldetra.cnvvalidation.report.ReportWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.time.StopWatch;

public class RunCompare {
	/**
	 * Read through isVerificationCompletedOk; it stays false on every early return or caught
	 * error.
	 */
	private boolean verificationCompletedOk = false;

	public void run(ExternalParameters externalParameters, MessageCollector messages) {

		ExcludeFile excludeFile = new ExcludeFile(externalParameters.getExcludeJobsFile());

		String lastRunDate;

		String runDate = "";
		List<String> compareResults = new ArrayList<>();
		String legacyRepositoryFileName = null;
		ExcelReport excelReport = null;
		String reportName = null;
		// Cleared first so a run that writes no workbook leaves no report name from an earlier
		// run.
		externalParameters.setOutputReportFullName("");
		List<LoadReport> legacyReports = new ArrayList<>();

		StopWatch timer = new StopWatch();
		timer.start();

		String typeOfCompare = externalParameters.getTypeOfCompare();
		LegacyReportLoader legacyReportLoader = new LegacyReportLoader(externalParameters, messages, typeOfCompare);

		// Joins the loaded legacy types with "-": types "A" and "B" give "A-B", and if only the
		// second loads it is "-B". It goes into the repository, report and sheet names.
		String typeOfLegcy = "";
		String type = externalParameters.getTypeOfLegcy();

		// A slot whose report loader returns null is skipped, so a second report can still run
		// alone.
		if (legacySchedulerTypeSelected(type)) {
			LoadReport legacyReport = legacyReportLoader.get(type, externalParameters.getLegacyForecastReport());
			if (legacyReport != null) {
				legacyReports.add(legacyReport);
				typeOfLegcy = type;
			}
		}
		type = externalParameters.getTypeOfLegcy2();
		if (legacySchedulerTypeSelected(type)) {
			LoadReport legacyReport = legacyReportLoader.get(type, externalParameters.getLegacyForecastReport2());
			if (legacyReport != null) {
				legacyReports.add(legacyReport);
				typeOfLegcy += "-" + type;
			}
		}

		// With no legacy report nothing can be compared, and verificationCompletedOk stays false.
		if (legacyReports.isEmpty()){
			return;
		}

		lastRunDate = null;
		try {
			// Each pass pulls the next date from every legacy report and merges their jobs into
			// one repository named after that date; the loop ends once the first report yields no
			// further date.
			do { // For each run date
				// CommonRepository stores and sorts the forecast.
				CommonJobFH job;
				CommonRepository cRepository = null;

				for (LoadReport legacyLoad : legacyReports) {
					String reportDate = legacyLoad.getNextReportDate();
					if (reportDate != null) {
						runDate = reportDate;
						if (cRepository == null) {
							// The file name uses the date of the first report that gives one;
							// later reports in the same pass add their jobs to this same file.
							legacyRepositoryFileName = Globals.Workarea + typeOfLegcy + "-" + typeOfCompare + "-"
									+ runDate + ".csv";
							OutputStream outputStream = new FileOutputStream(legacyRepositoryFileName);
							cRepository = new CommonRepository(outputStream);
						}
						while ((job = legacyLoad.nextJob()) != null) {
							cRepository.insert(job); // add the jobs to the legacy repository
						}
					} else {
						// A report that gave no date at all has no data; otherwise a null date
						// just marks the end of the dates.
						if (legacyLoad.getNumOfDates() == 0) {
							messages.add("The report contains no data or the date format is incorrect.");
						}
						// A later report that has run out of dates leaves the date of the jobs
						// already merged, so they are still compared.
						if (cRepository == null) {
							runDate = null;
						}
						// Reports after the exhausted one are not read in this pass.
						break;
					}
				}
				if (cRepository != null){
					cRepository.term(); //Close the repository file and sort it.
				}
				// runDate is null once the first report has no more dates, which skips the compare
				// and ends the loop.
				if (runDate != null && !runDate.isEmpty()) {
					String controlmRepositoryFileName = loadReport(externalParameters, runDate, messages);
					if (controlmRepositoryFileName == null) {
						messages.add("Unable to produce Control-M information for " + runDate);
						// In a do-while, continue jumps to the runDate test, so the next date is
						// still tried.
						continue;
					}

					messages.add(" ");
					messages.add(" Running compare for " + runDate);
					lastRunDate = runDate;
					// The sorted copies sit beside their sources with a "-sorted" suffix.
					String legacySortedRepositoryFileName = legacyRepositoryFileName + "-sorted";
					String controlmSortedRepositoryFileName = controlmRepositoryFileName + "-sorted";

					// A negative count is reported as a sort failure and zero as no jobs; the
					// compare below needs both counts above zero.
					int totalLegCounter = new ExternalSort(legacyRepositoryFileName, legacySortedRepositoryFileName, excludeFile).externalSort();
					int totalCtmCounter = new ExternalSort(controlmRepositoryFileName, controlmSortedRepositoryFileName, excludeFile).externalSort();

					if (totalCtmCounter == 0)
						messages.add("No " + externalParameters.getForecastCompareLevel() + " in Control-M for date " + runDate +", no report file will be created");
					if (totalCtmCounter < 0)
						messages.add("Failed to sort the " + externalParameters.getForecastCompareLevel() + " from Control-M for date " + runDate);
					if (totalLegCounter == 0)
						messages.add("No jobs in input report");
					if (totalLegCounter < 0)
						messages.add("Failed to sort the jobs from " + typeOfLegcy + " for date " + runDate);

					messages.add(Globals.TotalCTMJobsBJF + externalParameters.getForecastCompareLevel() + Globals.TotalCTMJobsAJF + totalCtmCounter);
					messages.add(Globals.TotalLegJobsBJF + externalParameters.getForecastCompareLevel() + Globals.TotalLegJobsAJF + typeOfLegcy + ": " + totalLegCounter);

					if ((totalCtmCounter > 0) && (totalLegCounter > 0)) {
						// Only the first compared date creates the workbook, so its name and sheet
						// name carry that date and later dates add rows to the same sheet.
						if (excelReport == null) {
							reportName = createReportName(runDate, typeOfCompare, typeOfLegcy);
							excelReport = createExcelReport(externalParameters, runDate, reportName, legacyReports, typeOfCompare, typeOfLegcy);
						}
						// Unlike the workbook name, this uses only the first legacy type, so the
						// CSV for types "A" and "B" is named with "A" alone, one file per date.
						String csvReportName = createReportName(runDate, externalParameters.getTypeOfCompare(), externalParameters.getTypeOfLegcy());

						String targetReport = externalParameters.getOutputReportDirectory();

						compareResults = new ArrayList<>();
						try (InputStream legacySortedRepositoryInputStream = new FileInputStream(legacySortedRepositoryFileName);
						     InputStream controlmSortedRepositoryInputStream = new FileInputStream(controlmSortedRepositoryFileName);
						     CsvReport csvReport = new CsvReport(targetReport + csvReportName + ".csv").startReport()) {
							csvReport.writeLine(ReportWriter.createReportHeaders());
							CommonRepositoryReader legacySortedRepository = new CommonRepositoryReader(legacySortedRepositoryInputStream, excludeFile);
							CommonRepositoryReader controlmSortedRepository = new CommonRepositoryReader(controlmSortedRepositoryInputStream, excludeFile);
							ReportWriter reportWriter = new ReportWriter(csvReport, excelReport);
							CompareReports compareReports = new CompareReports(legacySortedRepository, controlmSortedRepository, externalParameters, reportWriter);
							// The result list is replaced each date, and on failure the error text
							// is appended to this date's empty list.
							compareResults = compareReports.compareSortedCtmLeg();       // compare the forecasted jobs to the Control-M jobs
						} catch (IOException e) {
							messages.add(e.getMessage());
							compareResults.add("Error during Compare process while reading the files or writing the reports");
						} catch (Exception e) {
							messages.add(e.getMessage());
							messages.add(Arrays.toString(e.getStackTrace()));
							compareResults.add("Error during Compare");
						}

						// Added on success and on failure, so each date's result lines show in the
						// summary.
						messages.addAll(compareResults);
					}
				}
			} while (runDate != null);   // while an input report file contains more run dates to compare

			if (excelReport != null) {
				// With more than one date the workbook is renamed to end in the last compared
				// date, for example "report-A-B-<compare>-<first date>-<last date>.xlsx", and that
				// name becomes the reported output name.
				if (!legacyReports.isEmpty() && legacyReports.get(0).getNumOfDates() > 1) {
					String fullReportName = externalParameters.getOutputReportDirectory() + reportName + "-" + lastRunDate + ".xlsx";
					excelReport.setNewName(fullReportName);
					externalParameters.setOutputReportFullName(fullReportName);
				}

				// The collected messages become the Summary sheet, so the timing and location
				// lines added after this call are not in the workbook.
				excelReport.termReport(messages.getAll());
				timer.stop();
				messages.add("Compared in " + timer.formatTime());
				messages.add("Detailed report can be found in " + externalParameters.getOutputReportFullName());
				setVerificationCompletedOk();
			}
		} catch (IOException ex) {
			messages.add(ex.getMessage());
			messages.add("Error extracting date from the input report - probably wrong file 4");
		} catch (ParseException ex) {
			messages.add(ex.getMessage());
			messages.add("Error extracting date from the input report - probably wrong date format");
		} catch (Exception ex) {
			messages.add(ex.getMessage());
			messages.add("General error");
		}
	}

	/**
	 * Records the .xlsx path in externalParameters before the workbook exists, so the final
	 * message shows it unless a multi-date rename replaces it.
	 */
	private ExcelReport createExcelReport(ExternalParameters externalParameters, String runDate, String reportName, List<LoadReport> legacyReports, String typeOfCompare, String typeOfLegcy) throws IOException {
		String fullReportName = externalParameters.getOutputReportDirectory() + reportName + ".xlsx";
		externalParameters.setOutputReportFullName(fullReportName);
		ExcelReport excelReport = new ExcelReport(fullReportName, externalParameters);
		String reportSheetName = createReportSheetName(runDate, legacyReports, typeOfCompare, typeOfLegcy);
		excelReport.startReport(reportSheetName);
		return excelReport;
	}

	private String createReportName(String runDate, String typeOfCompare, String typeOfLegcy) {
		// Starts with the path separator so it can be appended straight to the output directory.
		return File.separator + "report-" + typeOfLegcy + "-" + typeOfCompare + "-" + runDate;
	}

	private boolean legacySchedulerTypeSelected(String typeOfLegacy) {
		// Empty and Globals.NONE both mean the slot is unused; a null type throws
		// NullPointerException.
		return !typeOfLegacy.isEmpty() && !typeOfLegacy.equals(Globals.NONE);
	}

	/**
	 * internally loads the Control-M report.
	 *
	 * @param externalParameters
	 *            Fixed settings for this run
	 * @param runDate
	 *            Indicates the run date to check.
	 * @return The internal report file name.
	 */

	private String loadReport(ExternalParameters externalParameters, String runDate, MessageCollector messages) {

		try {
			String type = externalParameters.getTypeOfCompare();
			// Forecast and exec-to-forecast both read the Control-M forecast, execution reads
			// execution history, and any other type returns null, which the caller reports as
			// missing Control-M information.
			if (Globals.ReportTypeForecast.equals(type) || Globals.ReportTypeExecToForecast.equals(type)) {
				return loadControlMReport(type, runDate, messages, new LoadForecastReport(runDate, externalParameters));
			} else if (Globals.ReportTypeExecution.equals(type)) {
				return loadControlMReport(type, runDate, messages, new LoadExecutionHistoryReport(runDate, externalParameters));
			}
			return null;
		} catch (IOException | InterruptedException | IllegalArgumentException e) {
			messages.add(e.getMessage());
			return null;
		}
	}

	private String createReportSheetName(String runDate, List<LoadReport> legacyReports, String typeOfCompare, String typeOfLegcy) {

		String reportTitle;

		// One name for all dates when the first report spans several, otherwise the date is
		// included. Long exec-to-forecast titles use "Exec2Fore", and anything still over 31
		// characters is cut to its first 30.
		if (!legacyReports.isEmpty() && legacyReports.get(0).getNumOfDates() > 1) {
			reportTitle = typeOfLegcy + "-" + typeOfCompare;
			if ((reportTitle.length() > 31) && (typeOfCompare.equals(Globals.ReportTypeExecToForecast))) {
				reportTitle = typeOfLegcy + "-Exec2Fore";
			}
		} else {
			reportTitle = typeOfLegcy + "-" + typeOfCompare + "-" + runDate;
			if ((reportTitle.length() > 31) && (typeOfCompare.equals(Globals.ReportTypeExecToForecast))) {
				reportTitle = typeOfLegcy + "-Exec2Fore-" + runDate;
			}
		}
		if (reportTitle.length() > 31) {
			reportTitle = reportTitle.substring(0, 30);
		}
		return reportTitle;
	}

	private String loadControlMReport(String typeOfCompare, String runDate, MessageCollector messages, LoadReport loadReportCtm) {

		if (runDate == null || runDate.isEmpty() || loadReportCtm == null){
			return null;
		}
		// One file per compare type and date, built the same way as the legacy repository file
		// name.
		String repositoryFileName = Globals.Workarea + Globals.ControlMFilePrefix + "-" + typeOfCompare + "-" + runDate + ".csv";

		try {
			// Only ParseException and FileNotFoundException are caught here; other failures
			// propagate to loadReport or the caller.
			CommonRepository cRepository =  new CommonRepository(new FileOutputStream(repositoryFileName));
			CommonJobFH job;
			while ((job = loadReportCtm.nextJob()) != null) {             // for all the jobs in the Control-M report
				cRepository.insert(job);                 // add the jobs from the Control-M
			}
			cRepository.term();
			return repositoryFileName;
		} catch (ParseException | FileNotFoundException e) {
			messages.add(e.getMessage());
		}
		return null;
	}

	public boolean isVerificationCompletedOk() {
		return verificationCompletedOk;
	}

	private void setVerificationCompletedOk() {
		this.verificationCompletedOk = true;
	}
}
