/*
 * Reads a job-event log one line at a time. Each start-job event whose date and time pass the
 * new-day filter becomes one common job record, with its job name mapped through the mapping file.
 * nextJobInternal skips every other line and returns null at end of input, so repeated calls walk
 * the log in order.
 */
package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadAutosysExecutionReport extends LoadReport {
    private final MappingFileHandler mappingFileHandler;
    /**
     * Parses the log's month/day/year dates before formatDate reformats them. SimpleDateFormat is
     * lenient by default, so an out-of-range month 13 rolls into the next year instead of failing.
     */
    private final SimpleDateFormat autosysDateFormatter = new SimpleDateFormat("MM/dd/yyyy");

    public LoadAutosysExecutionReport(LegacyReportInputStreamSuplier forecastReport, ExternalParameters externalParameters) throws IOException {
        super(forecastReport, externalParameters);
        this.mappingFileHandler = new MappingFileHandler(externalParameters.getJobnameMappingFile());
    }

    @Override
    protected CommonJobFH nextJobInternal() throws IOException, ParseException {
        String line;
        while ((line = br.readLine()) != null) {
            Line parsedLine = Line.parse(line);
            // The filter gets the time as hours and minutes without the colon; for example
            // "07:45:12" becomes "0745", and the seconds are dropped.
            if (!parsedLine.isEmpty() && willJobRunInDateWithNewDay(formatDate(parsedLine.date), parsedLine.time.substring(0, 2) + parsedLine.time.substring(3, 5))) {
                // The record carries run count "1", the raw hh:mm:ss time, the unmapped job name
                // as the original name and Globals.Autosys as the source.
                return new CommonJobFH(mappingFileHandler.getMapValue(parsedLine.jobName), "", "", "", "", "1",
                        parsedLine.time, "", formatDate(parsedLine.date), date.toString(), parsedLine.jobName, Globals.Autosys, "", "");
            }
        }
        return null;
    }

    private static class Line {
        private static final Line EMPTY_LINE = new Line("", "", "");
        /**
         * matches() needs the whole line to fit, such as "[MM/dd/yyyy hh:mm:ss] ... EVENT:
         * STARTJOB JOB: NAME". The jobName group takes everything after the optional spaces,
         * including any trailing spaces.
         */
        private static final Pattern
                START_JOB_PATTERN = Pattern.compile("\\[(?<date>\\d{2}/\\d{2}/\\d{4})\\s+(?<time>\\d{2}:\\d{2}:\\d{2})]\\s+.*EVENT:\\s+STARTJOB\\s+JOB: *(?<jobName>.*)$");
        private final String date;
        private final String time;
        private final String jobName;

        public boolean isEmpty() {
            // The check compares references, so only the shared EMPTY_LINE counts as empty; a
            // matched line whose job name is blank still counts as a job.
            return this == EMPTY_LINE;
        }

        private Line(String jobName, String date, String time) {
            this.jobName = jobName;
            this.date = date;
            this.time = time;
        }

        public static Line parse(String rawLine) {
            final Matcher matcher = START_JOB_PATTERN.matcher(rawLine);
            if (matcher.matches()) {
                String date = matcher.group("date");
                String jobName = matcher.group("jobName");
                String time = matcher.group("time");
                return new Line(jobName, date, time);
            }
            return EMPTY_LINE;
        }
    }

    private String formatDate(String date) throws ParseException {
        Date d = autosysDateFormatter.parse(date);
        return dateFormatter.dateFormatyyyyMMdd.format(d);
    }
}
