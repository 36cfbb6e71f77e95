/*
 * Reads a fixed-column CA-7 forecast listing and returns one CommonJobFH per call for each row
 * whose date passes willJobRunInDate. A line containing inputPattern1 sets the inherited
 * reportStarted flag. After that flag is set, a line containing inputPattern2 ends the scan.
 * Header, log and separator lines matching the other patterns are skipped. Values are cut at fixed
 * character positions rather than by splitting, so rows must follow these column offsets.
 */
package com.zaldetra.cnvvalidation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

public class LoadCA7ForecastReport extends LoadReport {
    
    private String sCA7ReportRec;
    final String inputPattern5 = "BSTR-00";            
    final String inputPattern6 = "/LOG";            
    final String inputPattern7 = "FJOB,";            
    final String inputPattern8 = "1FJOB";            
    final String inputPattern9 = "CA-7";
    final String inputPattern10 = " : ";       
    final String inputPattern11 = "CONNECTED OUTPUT NETWORKS";
    final String inputPattern1 = "START DTTM  END DTTM";   
    final String inputPattern2 = "SFC1-00"; 
    private String trgbyJobname = "";
    
    public LoadCA7ForecastReport(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters){
        super(legacyForecastReport, externalParameters);
    }
    @Override
    protected CommonJobFH nextJobInternal() throws FileNotFoundException, IOException, ParseException{
        // sCA7ReportRec is a field, so the last line read remains stored after a return.
        while ((sCA7ReportRec = this.br.readLine()) != null)   {
            // CA-7
            if (sCA7ReportRec.contains(inputPattern1)) {
                reportStarted = true; 
            }       
            // The end marker counts only once the header has set reportStarted. Before that, such
            // a line is ignored by the reportStarted test further down.
            if (reportStarted & sCA7ReportRec.contains(inputPattern2)) {
                break;
            }    
            // The header line itself is skipped here, so it is never parsed as a job. Lines under
            // 6 characters are dropped because columns 1 to 5 hold the date read next.
            if (sCA7ReportRec.contains(inputPattern5)      
                | sCA7ReportRec.contains(inputPattern6)      
                | sCA7ReportRec.contains(inputPattern7)       
                | sCA7ReportRec.startsWith(inputPattern8)      
                | sCA7ReportRec.contains(inputPattern9)     
                | sCA7ReportRec.contains(inputPattern10)    
                | sCA7ReportRec.contains(inputPattern11)
                | sCA7ReportRec.contains(inputPattern1) | sCA7ReportRec.length() < 6) {
                continue;
            }        
             
            // Columns 1 to 5 hold a yyDDD date, meaning year plus day of the year, which is
            // converted to yyyyMMdd for the check. For example, day 032 becomes month 02, day 01.
            // The raw five characters are passed as well.
            if (reportStarted && willJobRunInDate(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatyyDDD.parse(sCA7ReportRec.substring(1, 6))), sCA7ReportRec.substring(1, 6))) {
                // The trigger name is taken from columns 56 to 64, or from column 56 to the end of
                // a shorter row. It stays empty for rows under 56 characters.
                trgbyJobname = "";
                if(sCA7ReportRec.length()>64){
                    trgbyJobname = sCA7ReportRec.substring(56, 64);
                }
                else if(sCA7ReportRec.length()>=56){
                    trgbyJobname = sCA7ReportRec.substring(56,sCA7ReportRec.length());
                }
                
                // The job name comes from columns 24 to 32. Start and end times come from columns
                // 7 to 11 and 18 to 22, with ":00" added. Rows marked "SJ" in columns 42 to 44 get
                // the untrimmed name as folder and "SCHID" plus columns 51 to 54 as their
                // reference. Other rows get "TRGBY" plus the trigger name. The date is the
                // inherited runDate, not the row's date.
                return new CommonJobFH(sCA7ReportRec.substring(24, 32).trim(), 
                "", "", (sCA7ReportRec.substring(42, 44).equals("SJ") ? sCA7ReportRec.substring(24, 32) : ""),
                "", "", sCA7ReportRec.substring(7, 9) + ":" + sCA7ReportRec.substring(9, 11) + ":00", 
                sCA7ReportRec.substring(18, 20) + ":" + sCA7ReportRec.substring(20, 22) + ":00", runDate, 
                date.toString(), 
                (sCA7ReportRec.substring(42, 44).equals("SJ") ? "SCHID" + sCA7ReportRec.substring(51, 54) + "." + sCA7ReportRec.substring(24, 32).trim() : "TRGBY" + sCA7ReportRec.substring(51, 54)+"."+trgbyJobname),
                Globals.CA7, "", "");
            }
        }
        return null;
    }                
}
