package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * Reads an indented Autosys forecast report and emits a job only once the following line is seen,
 * because a row's folder path and level are known only from the indentation of the row after it.
 */
public class LoadAutosysForecastReport extends LoadReport {
    private String prevJob = null; //stores previous job information
    private final String[] currPrevFolder; //stores FULL PATH for previous job (including folder), currPrevFolder is an array to process n number of Folders
    private String prevTime = null;
    private String folTime = null;
    private String prevDate = null;
    private String folDate = null;
    private Boolean lastProcessed = false;
    private Boolean correctReport = false;
    private Boolean levelShiftCalculated = false;
    private Integer currentLevel = 0;
    private Integer prevLevel = null;
    private Integer levelShift = null;
    MappingFileHandler mappingFileHandler = null;
    CommonJobFH job = null;


    public LoadAutosysForecastReport(LegacyReportInputStreamSuplier legacyForecastReport, ExternalParameters externalParameters){
        super(legacyForecastReport, externalParameters);
        try {
            this.mappingFileHandler = new MappingFileHandler("YES".equals(externalParameters.getMapCtmToLegacy()) ? "" : externalParameters.getJobnameMappingFile());
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.currPrevFolder = new String[20]; //we have a limit of 20 subfolders
    }

    @Override
    protected CommonJobFH nextJobInternal() throws IOException, ParseException {
        // Autosys format1
        job = null;
        String sAutosysReportRec;
        while ((sAutosysReportRec = this.br.readLine()) != null)   {
            if (sAutosysReportRec.contains(Globals.AutoSysJobForecastReport)) {
                correctReport = true; //we are checking if we have correct report
            }
            if (sAutosysReportRec.equals("") | sAutosysReportRec.contains(Globals.AutoSysJobForecastReport) | (sAutosysReportRec.contains(Globals.AutoSysFrom) & sAutosysReportRec.contains(Globals.AutoSysTo)) |
                    (sAutosysReportRec.contains(Globals.AutoSysJobName) & sAutosysReportRec.contains(Globals.AutoSysNextStart) & sAutosysReportRec.contains(Globals.AutoSysAtomicStartConds)) |
                    sAutosysReportRec.contains(Globals.AutoSysUnderScores)) {
                continue;
            }

            if (!correctReport) {break;} //if the first row doesn't contain correct phrase stop the processing

            String[] listOfFields = sAutosysReportRec.split("\\s+"); // Use a regular expression that matches one or more whitespace characters

            // An indented row splits with an empty first field, so it needs one field more.
            if (listOfFields.length < (listOfFields[0].isEmpty() ? 4 : 3)) { continue;} // we have skipped all non-interesting lines, however maybe there are lines with less than 3 fields

            // The indentation of the first indented row is taken as one level, e.g. 4 leading
            // spaces gives levelShift 4, so a row indented 8 spaces is level 2.
            if (!levelShiftCalculated) { //we are calculating the level shift, once we have it then we stop doing it
                if (sAutosysReportRec.startsWith(" ")) {
                    levelShift = sAutosysReportRec.indexOf(sAutosysReportRec.trim()); //level shift is the amount of spaces between levels, this value will stay the same
                    currentLevel = sAutosysReportRec.indexOf(sAutosysReportRec.trim()) / levelShift; //current level is indentation of the current job (number of spaces devided by the levelshift) - number of sublevels
                    levelShiftCalculated = true; //set it to True

                }
            } else {
                // Division by levelShift needs an indented row to have been seen first; until then
                // levelShift is null and currentLevel keeps its last value.
                currentLevel = sAutosysReportRec.indexOf(sAutosysReportRec.trim()) / levelShift;
            }

            if (prevJob == null) { //if the prevJob is empty that means that there was no jobs before
                prevJob = listOfFields[0]; //if so the first job becomes prevJob
                currPrevFolder[0] = "General"; //0 position is for General
                prevTime = isValidTime(listOfFields[2]) ? listOfFields[2] : "00:00:00"; //take time from second position if it's invalid time it becomes 00:00:00
                folTime = prevTime; //following previous time (same on first job)
                prevDate = isValidTime(listOfFields[2]) ? listOfFields[1] : "noDate"; //date for the second field or noDate
                folDate = prevDate; //the same as previous date for following jobs
                prevLevel = currentLevel; //the prevLevel becomes the current (when we consider the next job)
                continue;
            }

            if (currentLevel != 0) { //not top level, which can be a group of jobs or folder
                // A deeper row means the previous row was a container, so its name is appended to
                // the parent path, e.g. level 2 gives "A/B" from folder "A" and container "B";
                // levels must stay below 20.
                if (prevLevel < currentLevel) { //if the previous was at a shallower level than current then it was a folder
                    currPrevFolder[currentLevel] = (currentLevel == 1) ? prevJob : currPrevFolder[currentLevel - 1] + "/" + prevJob;
                    //we want to create a path so if the current level is 1 then our prevJob is a folder so we don't need to add it to other path, however if it's current level is 2 then previous folder will
                    //be level 1 and we want all after 1 to be added to it to have a full path

                    prevJob = listOfFields[1]; // now our previous job becomes current -check previous declaration
                    // Nested rows carry a leading marker column, so name, date and time sit one
                    // field to the right of top-level rows.
                    prevTime = isValidTime(listOfFields[3]) ? listOfFields[3] : folTime; // previous job finish time becomes start time of current job, if it's not a valid time it will become the same as followingJob - so the last job in the folder will have the same time as folder
                    prevDate = isValidTime(listOfFields[3]) ? listOfFields[2] : folDate; //now previous job, becomes current so it's date will be current date or just the date of the folder
                    prevLevel = currentLevel; //now previous job is becoming current
                    continue;
                } else {                       // if previous level is higher, then we need to move up
                    // The pending previous row is emitted before it is overwritten; rows dated
                    // "noDate" are never emitted, and time "HH:mm..." becomes "HHmm".
                    if (!Objects.equals(prevDate, "noDate") && willJobRunInDateWithNewDay(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(prevDate)), prevTime.substring(0, 2) + prevTime.substring(3, 5))){
                        newJob();
                    }
                    prevJob = listOfFields[1]; // current becomes previous job
                    prevTime = isValidTime(listOfFields[3]) ? listOfFields[3] : folTime; // previous job finish time becomes start time of current job, if it's not a valid time it will become the same as following Job - so last job will have the same time as folder if it doesn't have it's own
                    prevDate = isValidTime(listOfFields[3]) ? listOfFields[2] : folDate; // previous job, becomes current so it's date will be increased from while loop or just the date of the folder (following date)
                    prevLevel = currentLevel; // prevlevel becomes our current level
                }
            } else {                //top level - group of jobs
                if (!Objects.equals(prevDate, "noDate") && willJobRunInDateWithNewDay(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(prevDate)), prevTime.substring(0, 2) + prevTime.substring(3, 5))){
                    newJob();
                }
                prevJob = listOfFields[0]; //listOfField 0 is current job, then start time 2 and end time 3
                prevTime = isValidTime(listOfFields[2]) ? listOfFields[2] : "00:00:00";
                folTime = prevTime;
                prevDate = isValidTime(listOfFields[2]) ? listOfFields[1] : "noDate";
                folDate = prevDate;
                prevLevel = currentLevel;
            }

            // At most one job is returned per call; state carries over to the next call.
            if (job != null) {return job;}
        }

        // After the input ends, the last pending row is emitted once; the next call then finds
        // lastProcessed set and falls through to reset state.
        if (correctReport & !lastProcessed) {
            lastProcessed = true;
            if (!Objects.equals(prevDate, "noDate") && willJobRunInDateWithNewDay(dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(prevDate)), prevTime.substring(0, 2) + prevTime.substring(3, 5))){
                newJob();
                if (job != null) {
                    return job;
                }
            }
        }
            // Resetting lets a later stream start again from an empty previous job.
            prevJob = null;
            lastProcessed = false;

        return null;


    }

    /**
     * Uses the folder path stored for the previous row's level and pads "HH:mm" to "HH:mm:ss".
     */
    private void newJob() throws ParseException {
        job = new CommonJobFH(mappingFileHandler.getMapValue(prevJob), "", "",
                currPrevFolder[prevLevel],
                "", "",prevTime.length() == 8 ? prevTime : prevTime + ":00", "",dateFormatter.dateFormatyyyyMMdd.format(dateFormatter.dateFormatMMddyyyy.parse(prevDate)), date.toString(),
                "", Globals.Autosys, "", "");
    }


    // Function to check if a string is a valid time in format HH:mm or HH:mm:ss
    public boolean isValidTime(String timeString) {
        // Create an instance of SimpleDateFormat for time format HH:mm:ss and HH:mm
        SimpleDateFormat HHmmss = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat HHmm = new SimpleDateFormat("HH:mm");
        try {
            // Attempt to parse the string into a Date object
            if (timeString.length()==8) HHmmss.parse(timeString); else HHmm.parse(timeString); // If parsing succeeds, it's a valid time
            return true;
        } catch (ParseException e) {
            return false; // If parsing fails, it's not a valid time
        }
    }


}
