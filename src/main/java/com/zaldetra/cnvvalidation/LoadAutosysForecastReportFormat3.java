package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.text.ParseException;

/**
 * Reads a columnar Autosys forecast report; each row with a job name is checked on its own, with
 * no carry-over between rows.
 */
public class LoadAutosysForecastReportFormat3 extends LoadReport {
    private String jobName = null;
    private String startTime = null;
    private String endTime = null;
    private String startDate = null;
    private String folderName = null;
    private Boolean correctReport = false;
    MappingFileHandler mappingFileHandler = null;
    CommonJobFH job = null;


    public LoadAutosysForecastReportFormat3(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters){
        super(legacyForecastReport, externalParameters);
        try {
            mappingFileHandler = new MappingFileHandler("YES".equals(externalParameters.getMapCtmToLegacy()) ? "" : externalParameters.getJobnameMappingFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected CommonJobFH nextJobInternal() throws IOException, ParseException {
        // Autosys format3
        job = null;
        String sAutosysReportRec;
        while ((sAutosysReportRec = this.br.readLine()) != null)   {
            if (sAutosysReportRec.contains(Globals.AutoSysJobForecastReportLongFormat)) {
                correctReport = true; //we are checking if we have correct report
                }
            if (sAutosysReportRec.equals("") | sAutosysReportRec.contains(Globals.AutoSysJobForecastReportLongFormat) | sAutosysReportRec.contains(Globals.AutoSysFormat3GeneratedOn) |
                    sAutosysReportRec.contains(Globals.AutoSysFormat3ForecastDate) | sAutosysReportRec.contains(Globals.AutoSysFormat3BoxName) | sAutosysReportRec.contains(Globals.AutoSysUnderScores)) {
                continue;
            }

            if (!correctReport) {break;} //if the first row doesn't contain correct phrase stop the processing

            // Trimming before the split keeps the box name in field 0 instead of an empty leading
            // field.
            sAutosysReportRec = sAutosysReportRec.trim(); //remove whitespaces from left and right

            String[] listOfFields = sAutosysReportRec.split("\\s+"); // Use a regular expression that matches one or more whitespace characters

            // Job rows need 8 fields: box, job, then date in field 3, start time in 4 and end time
            // in 7.
            if (listOfFields.length < 8) { continue;} // we have skipped all non-interesting lines, however maybe there are lines with less than 8 fields

            // "---" in the box column marks a job outside any box.
            if (listOfFields[0].equals("---")) {
                folderName ="StandaloneJobs";                                               //file will have standalone jobs
            } else {
                folderName = listOfFields[0];
            }

            // "---" in the job column marks a box-level row, which yields no job.
            if (listOfFields[1].equals("---")) {
                //we can ignore it as we will have there our override, which is not a job
            } else {
                jobName = listOfFields[1];
                startTime = listOfFields[4];
                startDate = listOfFields[3];
                endTime= listOfFields[7];
                // Start date is MM/dd/yyyy and start time "HH:mm...", reduced to "HHmm" for the
                // window check.
                if (willJobRunInDateWithNewDay(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(startDate)), startTime.substring(0, 2) + startTime.substring(3, 5))) {
                    newJob();
                }

            }

            if (job != null) {
                break;
            }
        }

        return job;
    }

    /**
     * Times without seconds get ":00" so both start and end are "HH:mm:ss".
     */
    private void newJob() throws ParseException {
        job = new CommonJobFH(mappingFileHandler.getMapValue(jobName), "", "",
                folderName,
                "", "", startTime.length() == 8 ? startTime : startTime + ":00",                   //time without seconds gets ":00"
                endTime.length() == 8 ? endTime : endTime  + ":00", dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(startDate)),     //time without seconds gets ":00"
                date.toString(), "", Globals.Autosys, "", "");
    }




}
