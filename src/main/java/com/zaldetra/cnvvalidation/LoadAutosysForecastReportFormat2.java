/*
 * Reads a comma-separated forecast report and returns, on each call, the next row that becomes a
 * CommonJobFH. nextJobInternal skips lines containing the report title marker and passes every
 * other line to processFormat2Job. That method joins fields 4 and 5 into a date and time and asks
 * the inherited willJobRunInDateWithNewDay whether that date and time qualify. It then builds the
 * job from the mapped name in field 2 and the folder in field 1. The reader keeps its position
 * between calls, and the call returns null once input is exhausted.
 */
package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoadAutosysForecastReportFormat2 extends LoadReport {
    private MappingFileHandler mappingFileHandler;
    public LoadAutosysForecastReportFormat2(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters) {
        super(legacyForecastReport, externalParameters);
        try {
            // An empty path is passed when getMapCtmToLegacy is "YES". An IOException is only
            // printed, and construction goes on with the field unset.
            this.mappingFileHandler = new MappingFileHandler("YES".equals(externalParameters.getMapCtmToLegacy()) ? "" : externalParameters.getJobnameMappingFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected CommonJobFH nextJobInternal() throws IOException, ParseException{
        // Autosys format2
        CommonJobFH job = null;
        String sAutosysReportRec;
        // Rows that yield null, because they are short or fail the date check, are passed over, so
        // the loop stops only at the first built job or at end of input.
        while ((sAutosysReportRec = this.br.readLine()) != null) {
            if (sAutosysReportRec.contains(Globals.AutoSys2ndFormatJobForecastReport)) {
                continue;
            } else {
                job = processFormat2Job(sAutosysReportRec);
                if (job != null) {
                    break;
                }
            }
        }
        return job;
    }

    private CommonJobFH processFormat2Job(String sAutosysReportRec) throws ParseException {
        String[] listOfFields = sAutosysReportRec.split(",");
        CommonJobFH job = null;
        // Fields 4 and 5 are read next, so rows with fewer than 6 fields are skipped.
        if (listOfFields.length<6) return null; // we need only rows definin job from CSV file

        // Splitting on commas cuts a value that has a comma after the day into two fields. Joining
        // them drops that comma, and the next line removes the first and last character, leaving
        // text in the "MMM dd yyyy hh:mm:ss a" shape.
        String jobDateTime = listOfFields[4] + listOfFields[5];

        // Locale.ENGLISH makes month names and the AM/PM marker parse the same under any default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy hh:mm:ss a", Locale.ENGLISH);
        String dateToParse = jobDateTime.substring(1, jobDateTime.length() - 1); //drop the first and the last character around the date and time
        // Text not matching the pattern throws ParseException out of nextJobInternal rather than
        // skipping the row.
        Date reportDate = df.parse(dateToParse);

        SimpleDateFormat dateFormatCommon = new SimpleDateFormat("yyyyMMdd");
        String reportDateString = dateFormatCommon.format(reportDate);
        // The same instant is formatted three ways: yyyyMMdd and 24-hour HHmm for the check, and
        // HH:mm for the job. For example, 10:05:00 PM gives "2205" and "22:05".
        SimpleDateFormat timeFormatCommon = new SimpleDateFormat("HHmm");
        String reportTimeCommonString = timeFormatCommon.format(reportDate);
        SimpleDateFormat timeFormatCommonDisp = new SimpleDateFormat("HH:mm");
        String reportTimeStringDisp = timeFormatCommonDisp.format(reportDate);

        if (willJobRunInDateWithNewDay(reportDateString, reportTimeCommonString)){
            job = new CommonJobFH( mappingFileHandler.getMapValue(listOfFields[2]), "", "", listOfFields[1],
                    "", "", reportTimeStringDisp, "", reportDateString, date.toString(),
                    "",Globals.Autosys, "", "");
        }
            return job;



    }
}
