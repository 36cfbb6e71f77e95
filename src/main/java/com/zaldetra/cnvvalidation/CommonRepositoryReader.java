/*
 * Reads job records back from CSV laid out in CommonRepository's column order and returns them one
 * at a time, skipping any that the ExcludeFile rejects. fetch keeps reading until a record passes
 * the exclusion check or the input ends, and at the end of input it returns null. term closes the
 * CsvReader.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.ctmconvert.io.csv.CsvReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Optional;

public class CommonRepositoryReader {

	private final ExcludeFile excludeFile;
	private final CsvReader csvReader;

	CommonRepositoryReader(final InputStream inputStream, final ExcludeFile excludeFile) {
        csvReader = new CsvReader(new BufferedReader(new InputStreamReader(inputStream))); 
		this.excludeFile = excludeFile;
    }

	/**
	 * Returns null only at the end of input; excluded rows are read and skipped within the same
	 * call.
	 */
	public CommonJobFH fetch() throws IOException {
		CommonJobFH job = null;
		while (job == null && csvReader.readRecord()) {
			job = fieldsToJob(csvReader.getValues());

			job = excludeJob(job);
		}
		return job;
	}

	/**
	 * The first twelve fields are required, and a shorter row throws
	 * ArrayIndexOutOfBoundsException. vendorSpecific and orderDate default to empty, so
	 * twelve-column rows still load.
	 */
	private CommonJobFH fieldsToJob(final String[] fields) {
		final CommonJobFH job = new CommonJobFH();
		int index = 0;
		job.setJobMemName(fields[index++]);
		job.setJobMemNameOccurrence(fields[index++]);
		job.setControlm(fields[index++]);
		job.setFolder(fields[index++]);
		job.setSchedulingLibraryDsn(fields[index++]);
		job.setRunCount(fields[index++]);
		job.setStartRun(fields[index++]);
		job.setEndRun(fields[index++]);
		job.setRunDate(fields[index++]);
		job.setUpdatedTimeStamp(fields[index++]);
		job.setOriginalJobname(fields[index++]);
		job.setOrigin(fields[index++]);
		job.setVendorSpecific(getFieldOrEmpty(fields, index++));
		job.setOrderDate(getFieldOrEmpty(fields, index));
		return job;
	}

	private String getFieldOrEmpty(final String[] fields, final int index) {
		if (fields.length > index) {
			return fields[index];
		}
		return "";
	}

	public void term() {
		csvReader.close();
    }
	
	/**
	 * Turns an excluded job into null, which makes the loop in fetch go on to the next record.
	 */
	private CommonJobFH excludeJob(final CommonJobFH job) {
		return Optional.ofNullable(job)
				.filter(j -> !excludeFile.isExcluded(j))
				.orElse(null);
	}

}
