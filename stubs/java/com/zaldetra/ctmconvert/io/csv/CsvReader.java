/*
 * Stand-in for the converter library's CSV reader, which is not published: it hands on to
 * javacsv's reader, which does the work.
 */
package com.zaldetra.ctmconvert.io.csv;

import java.io.Reader;

public class CsvReader extends com.csvreader.CsvReader {

	public CsvReader(Reader reader) {
		super(reader);
	}
}
