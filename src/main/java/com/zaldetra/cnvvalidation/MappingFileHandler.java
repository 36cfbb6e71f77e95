/*
 * Loads a comma-separated job name mapping file and answers lookups in both directions: the second
 * column maps to the third, and the third maps back to the second. The file is read twice at
 * construction, once for each map. Header rows and rows with fewer than three fields are skipped,
 * and a later row overwrites an earlier one with the same key. Lookups return their input
 * unchanged when no mapping path is set or the name is absent.
 */
package com.zaldetra.cnvvalidation;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.TreeMap;

public class MappingFileHandler {

	private TreeMap<String, String> jobNames;
	private TreeMap<String, String> jobCtmToLegacyNames;
	private final String mapFile;

	public MappingFileHandler(String mapFile) throws IOException {
		this.mapFile = mapFile;
		loadMapJobNames();
		loadMapCtmToLegacyJobNames();
	}

	private void loadMapJobNames() throws IOException {
		this.jobNames = new TreeMap<>();

		if (mappingFileIsNotEmpty()) {
			try (FileReader frm = new FileReader(mapFile); BufferedReader brm = new BufferedReader(frm)) {
				String mapRecord;
				while ((mapRecord = brm.readLine()) != null) {
					String[] sNames = mapRecord.split(",");
					// For a row "idx,OLD JOB,NEW_JOB,appl", OLD JOB maps to NEW_JOB here and
					// NEW_JOB maps back to OLD JOB in the reverse map.
					if (isNotHeaderLine(mapRecord) && sNames.length > 2) {
						this.jobNames.put(sNames[1], sNames[2]);
					}
				}
			}
		}
	}

	private void loadMapCtmToLegacyJobNames() throws IOException {
		this.jobCtmToLegacyNames = new TreeMap<>();

		if (mappingFileIsNotEmpty()) {
			try (FileReader frm = new FileReader(mapFile); BufferedReader brm = new BufferedReader(frm)) {
				String mapRecord;
				while ((mapRecord = brm.readLine()) != null) {
					String[] sNames = mapRecord.split(",");
					if (isNotHeaderLine(mapRecord) && sNames.length > 2) {
						this.jobCtmToLegacyNames.put(sNames[2], sNames[1]);
					}
				}
			}
		}
	}

	/**
	 * A row counts as a header only if it contains all four header names; if any one is missing,
	 * it is kept as data.
	 */
	private boolean isNotHeaderLine(String sMapRec) {
		return !(sMapRec.contains(Globals.MappMapIdx)
				&& sMapRec.contains(Globals.MappOrigJobName)
				&& sMapRec.contains(Globals.MappCTMJobName)
				&& sMapRec.contains(Globals.MappAppl));
	}

	public String getMapValue(String job) {
		if (mappingFileIsNotEmpty()) {
			return this.jobNames.getOrDefault(job, job);
		}
		return job;
	}

	public String getCtmToLegacyMapValue(String ctmJob) {
		if (mappingFileIsNotEmpty()) {
			return this.jobCtmToLegacyNames.getOrDefault(ctmJob, ctmJob);
		}
		return ctmJob;
	}

	/**
	 * This checks the path text, not the file's contents: with a null or blank path no file is
	 * opened and both maps stay empty.
	 */
	private boolean mappingFileIsNotEmpty() {
		return this.mapFile != null && !this.mapFile.isBlank() && !this.mapFile.isEmpty();
	}
}
