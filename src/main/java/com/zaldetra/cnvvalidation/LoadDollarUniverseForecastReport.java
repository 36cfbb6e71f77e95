/*
 * Reads a fixed-width Dollar Universe forecast report and returns one CommonJobFH per call for the
 * next task row whose start passes willJobRunInDateWithNewDay. A line containing
 * DollarUniverseHeader2 marks the report as recognised. Before that, the first data line that is
 * not a header ends reading. The task name, date and time are cut from columns 0-64, 268-278 and
 * 290-296. The helper methods reshape these into yyyyMMdd, HHmm and HH:mm:ss. The mapped task name
 * serves as both job name and folder.
 */
package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.text.ParseException;

import org.apache.commons.lang3.StringUtils;

public class LoadDollarUniverseForecastReport extends LoadReport {
    private Boolean correctReport = false;
    MappingFileHandler mappingFileHandler = null;

    public LoadDollarUniverseForecastReport(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters) {
        super(legacyForecastReport, externalParameters);
        try {
            String mappingFile = "";
            if (!externalParameters.getMapCtmToLegacy().equals("YES")) {
                mappingFile = externalParameters.getJobnameMappingFile();
            }
            this.mappingFileHandler = new MappingFileHandler(mappingFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected CommonJobFH nextJobInternal() throws IOException, ParseException{
        String sDollarUniverseReportRec;
        while ((sDollarUniverseReportRec = this.br.readLine()) != null) {

            if (sDollarUniverseReportRec.length() < 10) { continue;}

            // The flag is set before the skip test below, which discards the header line itself.
            if (sDollarUniverseReportRec.contains(Globals.DollarUniverseHeader2)) {correctReport = true;}

            if (sDollarUniverseReportRec.contains(Globals.DollarUniverseHeader1) | sDollarUniverseReportRec.contains(Globals.DollarUniverseHeader2) |
                    sDollarUniverseReportRec.contains(Globals.DollarUniverseHeader3)) {
                continue; }

            if (!correctReport) {break;} //if the first row doesn't contain correct phrase stop the processing


                // A row must reach column 278 to hold the full date. Padding to 296 keeps the
                // substring at 290 to 296 in range for rows between 278 and 295 characters.
                if (sDollarUniverseReportRec.length() < 278) {continue;}
                // A row cut after its date reads its missing time columns as blanks.
                sDollarUniverseReportRec = StringUtils.rightPad(sDollarUniverseReportRec, 296);

            String duTask = sDollarUniverseReportRec.substring(0, 64).trim();


            // A date column that does not trim to 10 characters comes back as "0000000000" and is
            // still passed to the check.
            String startDate = parseStartDate(sDollarUniverseReportRec);

            if (willJobRunInDateWithNewDay(startDate, parseStartTimeShort(sDollarUniverseReportRec))) {
                return new CommonJobFH(mappingFileHandler.getMapValue(duTask), "", "", mappingFileHandler.getMapValue(duTask),
                        "", "", parseStartTime(sDollarUniverseReportRec), "", startDate, date.toString(),
                        "",Globals.$U, "", "");
            }

        }
        return null;
    }


    /**
     * Characters 6-9 give the year and characters 0-1 and 3-4 the month and day, regardless of the
     * separator. For example, "11/22/3333" gives "33331122".
     */
    private String parseStartDate(String reportRow) {
        String date = reportRow.substring(268, 278).trim();

        if (date.length() == 10) { //10 characters with the year last, rearranged to year first
            char[] chars = new char[8];
            chars[0] = date.charAt(6);
            chars[1] = date.charAt(7);
            chars[2] = date.charAt(8);
            chars[3] = date.charAt(9);
            chars[4] = date.charAt(0);
            chars[5] = date.charAt(1);
            chars[6] = date.charAt(3);
            chars[7] = date.charAt(4);
            return (String.valueOf(chars));
        }
        return "0000000000";
    }


    /**
     * Six trimmed characters are read as HHmmss, so "073005" becomes "07:30:05". Anything else,
     * including columns left blank by padding, gives "00:00:00".
     */
    private String parseStartTime(String reportRow) {

        String time = reportRow.substring(290, 296).trim();
        if (time.length() == 6) { //00:00:00
            char[] chars = new char[8];
            chars[0] = time.charAt(0);
            chars[1] = time.charAt(1);
            chars[2] = ':';
            chars[3] = time.charAt(2);
            chars[4] = time.charAt(3);
            chars[5] = ':';
            chars[6] = time.charAt(4);
            chars[7] = time.charAt(5);
            return (String.valueOf(chars));
        }
        return "00:00:00";
    }

    /**
     * This method reads the same column as parseStartTime but keeps only the first four
     * characters, so "073005" gives "0730". If the column does not trim to six characters, the
     * result is "0000".
     */
    private String parseStartTimeShort(String reportRow) {

        String time = reportRow.substring(290, 296).trim();
        if (time.length() == 6) { //HHmm
            char[] chars = new char[4];
            chars[0] = time.charAt(0);
            chars[1] = time.charAt(1);
            chars[2] = time.charAt(2);
            chars[3] = time.charAt(3);

            return (String.valueOf(chars));
        }
        return "0000";
    }
}
