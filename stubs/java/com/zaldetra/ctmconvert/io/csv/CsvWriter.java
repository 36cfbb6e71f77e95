/*
 * Stand-in for the converter library's CSV writer, which is not published: it hands on to
 * javacsv's writer, which does the work.
 */
package com.zaldetra.ctmconvert.io.csv;

public class CsvWriter extends com.csvreader.CsvWriter {

	public CsvWriter(String fileName) {
		super(fileName);
	}
}
