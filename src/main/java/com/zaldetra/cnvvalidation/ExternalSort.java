/*
 * Sorts a file of job records by job member name, then start run, in two passes so the whole file
 * need not fit in memory. The first pass fills buffers of roughly iBufferSize characters, sorts
 * each with JobComparator and writes it as a numbered slice file in the work area. The second pass
 * merges all slices into the target file, numbers repeated names and deletes the slices.
 * externalSort returns the record count, or -1 if any exception is thrown.
 */
package com.zaldetra.cnvvalidation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExternalSort
{
	/**
	 * Slice size limit, counted in characters of each job's toString rather than in bytes or
	 * records.
	 */
	static int iBufferSize = 5000000;

	private final String sWorkPath = Globals.Workarea;
	private String mFileToSort;
	private String mSortedFile;
	private final ExcludeFile excludeFile;

	public ExternalSort(String fileToSort, String sortedFile, ExcludeFile excludeFile)
	{
		mFileToSort = fileToSort;
		mSortedFile = sortedFile;
		this.excludeFile = excludeFile;
	}

	public int externalSort()
	{

		File inFile = new File(mFileToSort);

		String inFileName = inFile.getName();

		String tfile = sWorkPath + inFileName + "part";
		String tsuffix = ".csv";

		int totJobs = 0;
		int i, j;
		try
		{
			InputStream toSortInputStream = new FileInputStream(mFileToSort);
			CommonRepositoryReader crIN = new CommonRepositoryReader(toSortInputStream, this.excludeFile);

			int slices = 0;
			j = 0;
			i = 0;
			boolean eof = false;

			// This first fetch's result is dropped; each slice reader in the merge stage drops one
			// record the same way before reading its first job.
			crIN.fetch();
			while (!eof)
			{
				ArrayList<CommonJobFH> crBuffer = new ArrayList<CommonJobFH>();

				// j grows by each job's text length, so a slice closes once it reaches at least
				// iBufferSize characters; if input ends exactly at a slice boundary, an empty
				// slice file is still written.
				for (j = 0; j < iBufferSize; )
				{
					CommonJobFH job = crIN.fetch();
					if (job == null)
					{
						eof = true;
						break;
					}

					crBuffer.add(job);
					totJobs++;

					j = j + job.toString().length(); // estimate buffer size
				}
				Collections.sort(crBuffer, new JobComparator());

				String fileName = tfile + Integer.toString(slices++) + tsuffix;
				OutputStream outputStream = new FileOutputStream(fileName);
				CommonRepository crTEMP = new CommonRepository(outputStream);
				for (int k = 0; k < crBuffer.size(); k++)
				{
					crTEMP.insert(crBuffer.get(k));
				}
				crTEMP.term();
			}

			crIN.term();

			CommonJobFH jCurrentJob[] = new CommonJobFH[slices];        // current job in each slice.
			CommonRepositoryReader crs[] = new CommonRepositoryReader[slices];

			for (i = 0; i < slices; i++)
			{
				String sliceFile = tfile + Integer.toString(i) + tsuffix;
				InputStream inputStream = new FileInputStream(sliceFile);
				crs[i] = new CommonRepositoryReader(inputStream, this.excludeFile);
				crs[i].fetch();
				jCurrentJob[i] = crs[i].fetch();
			}

			OutputStream outputStream = new FileOutputStream(mSortedFile);

			CommonRepository crSORTED = new CommonRepository(outputStream);

			String LastJobName = null;
			int JobCount = 1;
			// Each step scans every slice head for the smallest; CompareJobs ranks null after any
			// job, so exhausted slices are not chosen while records remain.
			for (i = 0; i < totJobs; i++)
			{
				CommonJobFH jNextJob = jCurrentJob[0];
				int sNextLineFile = 0;    // slice the next job comes from

				for (j = 0; j < slices; j++)
				{
					if (CompareJobs(jNextJob, jCurrentJob[j]) > 0)
					{
						jNextJob = jCurrentJob[j];
						sNextLineFile = j;
					}
				}

				// Sorted output keeps equal names next to each other, so names A, A, B get
				// occurrences 1, 2, 1.
				if (jNextJob.getJobMemName().equals(LastJobName))
				{
					JobCount++;
				}
				else
				{
					LastJobName = jNextJob.getJobMemName();
					JobCount = 1;
				}

				jNextJob.setJobMemNameOccurrence(Integer.toString(JobCount));
				crSORTED.insert(jNextJob);
				jCurrentJob[sNextLineFile] = crs[sNextLineFile].fetch(); // once we got , we move next in this file
			}

			for (i = 0; i < slices; i++)
			{
				crs[i].term();
				File tf = new File(tfile + Integer.toString(i) + tsuffix);
				tf.delete();
			}

			crSORTED.term();

		}
		catch (Exception e)
		{
			totJobs = -1;
		}

		return (totJobs);
	}

	/**
	 * Nulls sort last; jobs with the same name are ordered by start run, others by name.
	 */
	private static int CompareJobs(CommonJobFH a, CommonJobFH b)
	{
		if (a == null) return (+1);
		if (b == null) return (-1);

		if (a.getJobMemName().equals(b.getJobMemName()))
		{
			return ((a.getStartRun()).compareTo(b.getStartRun()));
		}

		return ((a.getJobMemName()).compareTo(b.getJobMemName()));
	}

	class JobComparator implements Comparator<CommonJobFH>
	{
		@Override
		public int compare(CommonJobFH a, CommonJobFH b)
		{
			return (CompareJobs(a, b));
		}
	}
}
