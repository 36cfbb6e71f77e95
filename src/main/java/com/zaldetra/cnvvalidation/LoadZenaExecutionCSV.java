package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Transfer CSV Zena execution report data to common report format line
 *
 */
public class LoadZenaExecutionCSV extends LoadReport {
	MappingFileHandler mappingFileHandler;

	/**
	 * Definition of CSV columns. The order defined here is the order CSV generated in
	 */
	private static final String[] COLUMNS = new String[]{
			"id", "process_id", "item_id", "run_count", "item_def_id", "item_alias",
			"process_def_id", "process_run_count", "parent_item_id", "parent_run_count",
			"parent_def_id", "type", "prod_date", "purge_date", "status_id", "start_time",
			"end_time", "duration", "agent_id", "service_id", "owner_id",
			"folder_id", "milestone_id", "item_seq" };
	/**
	 * Mapping of column names to column indexes in COLUMNS
	 */
	private static final HashMap<String, Integer> COLUMN_INDEXES = new HashMap<>();

	public LoadZenaExecutionCSV(LegacyReportInputStreamSuplier legacyForecastReport,
			ExternalParameters externalParameters) throws IOException {
		super(legacyForecastReport, externalParameters);
		for (int i = 0; i < COLUMNS.length; i++) {
			COLUMN_INDEXES.put(COLUMNS[i], i);
		}
		mappingFileHandler = new MappingFileHandler(externalParameters.getJobnameMappingFile());
	}

	@Override
	protected CommonJobFH nextJobInternal() throws IOException, ParseException {
		String sZenaCSVRec;
		while (((sZenaCSVRec = br.readLine()) != null)) {
			String aZenaRec[];
			if ((sZenaCSVRec.length() - sZenaCSVRec.replace(",", "").length() > 10)) {
				aZenaRec = sZenaCSVRec.split(",");
			} else {
				if (sZenaCSVRec.length() < 318) { //Skip all rows with less than one entry, or missing fields
					continue;
				}
				aZenaRec = new String[23];
				aZenaRec[0] = sZenaCSVRec.substring(0, 12).trim();
				aZenaRec[1] = sZenaCSVRec.substring(12, 24).trim();
				aZenaRec[2] = sZenaCSVRec.substring(24, 36).trim();
				aZenaRec[3] = sZenaCSVRec.substring(36, 43).trim();
				aZenaRec[4] = sZenaCSVRec.substring(43, 55).trim();
				aZenaRec[5] = sZenaCSVRec.substring(55, 105).trim();
				aZenaRec[6] = sZenaCSVRec.substring(105, 117).trim();
				aZenaRec[7] = sZenaCSVRec.substring(117, 124).trim();
				aZenaRec[8] = sZenaCSVRec.substring(124, 136).trim();
				aZenaRec[9] = sZenaCSVRec.substring(136, 143).trim();
				aZenaRec[10] = sZenaCSVRec.substring(143, 155).trim();
				aZenaRec[11] = sZenaCSVRec.substring(155, 162).trim();
				aZenaRec[12] = sZenaCSVRec.substring(162, 186).trim();
				aZenaRec[13] = sZenaCSVRec.substring(186, 210).trim();
				aZenaRec[14] = sZenaCSVRec.substring(210, 217).trim();
				aZenaRec[15] = sZenaCSVRec.substring(217, 241).trim();
				aZenaRec[16] = sZenaCSVRec.substring(241, 265).trim();
				aZenaRec[17] = sZenaCSVRec.substring(265, 277).trim();
				aZenaRec[18] = sZenaCSVRec.substring(277, 284).trim();
				aZenaRec[19] = sZenaCSVRec.substring(284, 291).trim();
				aZenaRec[20] = sZenaCSVRec.substring(291, 298).trim();
				aZenaRec[21] = sZenaCSVRec.substring(298, 317).trim();
				aZenaRec[22] = sZenaCSVRec.substring(317).trim();
			}
			if (!willJobRunInDate(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateAndTimeFormatyyyyMMddHHmmss.
					parse(aZenaRec[COLUMN_INDEXES.get(Globals.ZenaProdDate)].substring(0, 19))), aZenaRec[COLUMN_INDEXES.get(Globals.ZenaProdDate)])) {
				continue;
			}
			String jobName = aZenaRec[COLUMN_INDEXES.get(Globals.ZenaItemAlias)];
			if (jobName.equals("\u0000") || jobName.equals("") || (jobName == null)) {
				continue;
			}
			return new CommonJobFH(mappingFileHandler.getMapValue(jobName), "", "", "", "",
					aZenaRec[COLUMN_INDEXES.get(Globals.ZenaRunCount)], (!aZenaRec[COLUMN_INDEXES.get(Globals.ZenaStartTime)].
					equals("") ? aZenaRec[COLUMN_INDEXES.get(Globals.ZenaStartTime)].substring(11, 19) :
					"00:00:00"), (!aZenaRec[COLUMN_INDEXES.get(Globals.ZenaEndTime)].equals("") ?
					aZenaRec[COLUMN_INDEXES.get(Globals.ZenaEndTime)].substring(11, 19) :
					"00:00:00"), runDate, date.toString(), "", Globals.Zena, "", "");
		}
		return null;
	}
}
