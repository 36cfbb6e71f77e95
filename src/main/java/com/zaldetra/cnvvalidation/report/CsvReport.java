/*
 * Writes compare result rows to one CSV file through a CsvWriter that startReport opens and close
 * shuts, so it fits try-with-resources once started.
 */
package com.zaldetra.cnvvalidation.report;

import com.zaldetra.ctmconvert.io.csv.CsvWriter;

import java.io.IOException;
import java.util.List;

public class CsvReport implements AutoCloseable{

    private final String fileName;
    private CsvWriter csvWriter;

    public CsvReport(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Must run before writeLine or close, which use the writer it creates; returning this allows
     * the chained call in a try header.
     */
    public CsvReport startReport(){
        csvWriter = new CsvWriter(fileName);
        return this;
    }

    public void writeLine(List<String> line) throws IOException {
        csvWriter.writeRecord(line.toArray(String[]::new));
    }

    @Override
    public void close() throws Exception {
        csvWriter.close();
    }
}
