/*
 * Builds an Excel workbook with a comparison sheet, a ParametersInUse sheet and a Summary sheet.
 * startReport creates the comparison sheet and its header row, addRow appends result rows up to
 * the configured row limit, and termReport adds the two other sheets, writes the file under the
 * final name and closes the workbook. The caller must keep that order, since addRow and termReport
 * use the sheet startReport creates.
 */
package com.zaldetra.cnvvalidation.report;

import com.zaldetra.cnvvalidation.ExternalParameters;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelReport {

    /**
     * A streaming workbook: comparison rows, then the parameter and summary sheets, are written to
     * one .xlsx file by termReport.
     */
    private final SXSSFWorkbook excelReport;
    private Sheet excelReportSheet;
    /**
     * Set through setNewName to write under a different path than fullReportName.
     */
    private String newName = null;
    private final String fullReportName;
    /**
     * Counts the header row too and is the index of the next row.
     */
    private int rowNumberForReport = 0;
    /**
     * Set once any row is dropped, so the summary can note the truncation.
     */
    private boolean rowsLeftOut = false;
    private final int maxRowsForExcelReport;
    private final ExternalParameters externalParameters;


    public ExcelReport(String fullReportName, ExternalParameters externalParameters) {
        this.externalParameters = externalParameters;
        this.fullReportName = fullReportName;
        excelReport = new SXSSFWorkbook();
        maxRowsForExcelReport = this.externalParameters.getMaxRowsForExcelReport();
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }


    public void startReport(String sheetName){
        excelReportSheet = excelReport.createSheet(sheetName);							// create the first Comparison Analysis Results sheet
        addRow(ReportWriter.createReportHeaders());
        excelReportSheet.createFreezePane(0, 1);								// freeze the first row of headers, so they will stay when moving down
        excelReportSheet.setColumnWidth(0, 5000);
        excelReportSheet.setColumnWidth(1, 5000);
        excelReportSheet.setColumnWidth(2, 5000);
        excelReportSheet.setColumnWidth(3, 5000);
    }

    public void addRow(List<String> fields){
        // With a limit of 3, rows 0 to 3 are written and later calls only set rowsLeftOut.
        if (rowNumberForReport > maxRowsForExcelReport) {
            rowsLeftOut = true;
            return;
        }
        Row row = excelReportSheet.createRow(rowNumberForReport++);
        int columnNumber = 0;
        for (String field : fields) {
            createCell(row, columnNumber++, field);
        }
    }

    public void termReport(List<String> messages) throws IOException {
        // The filter spans every written row, header included, across all 16 header columns.
        excelReportSheet.setAutoFilter(new CellRangeAddress(0, rowNumberForReport-1, 0, ReportWriter.createReportHeaders().size()-1));     // allow column filtering on the Comparison Analysis Results sheet
        createParametersSheet();
        createSummarySheet(messages);

        if (newName == null) {
            newName = fullReportName;
        }

        // The workbook is closed in finally, even when writing the file fails.
        try (FileOutputStream outputStream = new FileOutputStream(newName)) {
            excelReport.write(outputStream);
        } finally {
            excelReport.close();
        }
    }

    public void createParametersSheet() {

        List<String> parameterLines = externalParameters.listAllVariablesAndValues();

        SXSSFSheet excelParametersSheet = excelReport.createSheet("ParametersInUse");
        int parmRowNumber = 0;
        for (String s : parameterLines) {              //write the parameters to the ParametersInUse sheet
            // Only the first two pieces are written, so "k=v=w" gives cells "k" and "v"; a line
            // with no "=" fills only the name cell.
            String[] parameterParts = s.split("=");
            Row row = excelParametersSheet.createRow(parmRowNumber++);
            createCell(row, 0, parameterParts[0]);
            if (parameterParts.length > 1) {
                createCell(row, 1, parameterParts[1]);
            }
        }
        // Streaming sheets must track columns before autoSizeColumn can size them.
        excelParametersSheet.trackAllColumnsForAutoSizing();
        excelParametersSheet.autoSizeColumn(0);
        excelParametersSheet.autoSizeColumn(1);
    }

    private void createSummarySheet(List<String> summaryLines) {

        if (rowsLeftOut) {
            // Appends to the list the caller passed in, not to a copy.
            summaryLines.add ("Too many lines in Excel. Report truncated. See CSV reports the rest of the days");
        }
        SXSSFSheet excelSummarySheet = excelReport.createSheet("Summary");
        int summaryRowNumber = 0;
        for (String s : summaryLines) {              //write the summary to the Summary sheet
            createCell(excelSummarySheet.createRow(summaryRowNumber++), 0, s);
        }

        excelSummarySheet.trackAllColumnsForAutoSizing();
        excelSummarySheet.autoSizeColumn(0);
    }

    private void createCell(Row row, int cellNumber, String cellValue){
        // Null values become empty cells.
        row.createCell(cellNumber).setCellValue(cellValue == null ? "" : cellValue);
    }
}
