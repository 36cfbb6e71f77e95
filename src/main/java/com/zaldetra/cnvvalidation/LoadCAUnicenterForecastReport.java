/*
 * Reads a whitespace-separated Unicenter forecast report and returns one CommonJobFH per call for
 * the next job row whose date and time pass willJobRunInDateWithNewDay. Lines beginning with
 * "Jobset" set the folder, and folder persists between calls, so each job takes the jobset seen
 * most recently. If a data line comes before any line containing TNGHeader1, reading stops with no
 * jobs.
 */
package com.zaldetra.cnvvalidation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

public class LoadCAUnicenterForecastReport extends LoadReport {
    
    private String sCAUnicenterReportRec;
    String[] listOfFields = null;
    private Boolean correctReport = false;
    private String folder;
    MappingFileHandler mappingFileHandler = null;

    public LoadCAUnicenterForecastReport(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters){
        super(legacyForecastReport, externalParameters);
        try {
            this.mappingFileHandler = new MappingFileHandler("YES".equals(externalParameters.getMapCtmToLegacy()) ? "" : externalParameters.getJobnameMappingFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected CommonJobFH nextJobInternal() throws FileNotFoundException, IOException, ParseException{
        while ((sCAUnicenterReportRec = this.br.readLine()) != null)   {

            // This length test runs before the header test, so a header line under 10 characters
            // would not be recognised.
            if (sCAUnicenterReportRec.length() < 10) { continue;}

            if (sCAUnicenterReportRec.contains(Globals.TNGHeader1)) {
                correctReport = true;
            }

            if (sCAUnicenterReportRec.contains(Globals.TNGHeader1) | sCAUnicenterReportRec.contains(Globals.TNGHeader2)) {
                continue;
            }

            // correctReport is a field, so once set it stays true for all later calls.
            if (!correctReport) {break;} //if the first row doesn't contain correct phrase stop the processing

            listOfFields = sCAUnicenterReportRec.replace(",", "").split("\\s+");


            // The third token of a hierarchy line becomes the folder, so the line needs at least
            // three tokens.
            if (listOfFields[0].startsWith("Jobset")) {
                //this is the line containing hierarchy
                folder = listOfFields[2];
                //we don't want to deal with this line any longer
                continue;
            }

            if (listOfFields.length < 20) { continue;} // rows with fewer fields hold no job

            // Field 14 is an MMddyyyy date converted to yyyyMMdd. Characters 0-1 and 3-4 of field
            // 19 form the check time, so "07:30" gives "0730". The job keeps field 19 unchanged
            // and uses runDate rather than field 14.
            if (willJobRunInDateWithNewDay(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(listOfFields[14])), listOfFields[19].substring(0, 2) + listOfFields[19].substring(3, 5))) {
                return new CommonJobFH(mappingFileHandler.getMapValue(listOfFields[3]), "", "", folder,
                        "", "", listOfFields[19], "", runDate, date.toString(),
                        "",Globals.TNG, "", "");
            }

        }
        return null;
    }
}
