/*
 * Holds only String constants, one int array and two message builders: GUI labels, lowercase
 * option tokens, scheduler and report-type names, field keys and the exact header text of several
 * legacy report formats. The scheduler and report-type strings are case labels in
 * LegacyReportLoader.get, which Java allows only because they are static final fields set to
 * constant expressions. Two labels with the same text in one switch would stop it compiling. Java
 * copies such constants into every class that reads them, so after an edit those classes must be
 * recompiled as well.
 */
package com.zaldetra.cnvvalidation;

public class Globals {
    /**
     * Each key here holds exactly its own identifier as text, so runCount holds "runCount";
     * renaming a field does not change the text it carries.
     */
    public static final String jobMemName = "jobMemName";
    public static final String controlm = "controlm";
    public static final String folder = "folder";
    public static final String schedulingLibraryDsn = "schedulingLibraryDsn";
    public static final String runCount = "runCount";
    public static final String startRun = "startRun";
    public static final String endRun = "endRun";
    public static final String runDate = "runDate";
    public static final String orderDate = "orderDate";
    public static final String updatedTimeStamp = "updatedTimeStamp";
    public static final String originalJobname = "originalJobname";

    public static final String OnlyinControlM = "Only in Control-M";
    /**
     * Onlyin ends with a space, so text appended to it reads as a separate word.
     */
    public static final String Onlyin = "Only in ";
    /**
     * NumOKJobsBJF, NumCTMJobsBJF and NumOnlyJobsBJF hold identical text, as do TotalCTMJobsBJF
     * and TotalLegJobsBJF. They are still separate fields, so editing one leaves the others as
     * they were. The leading two spaces and the trailing colons and spaces are part of each value.
     */
    public static final String NumOKJobsBJF = "  Number of ";
    public static final String NumOKJobsAJF = ": ";
    public static final String NumCTMJobsBJF = "  Number of ";
    public static final String NumCTMJobsAJF = " only in Control-M: ";
    public static final String NumOnlyJobsBJF = "  Number of ";
    public static final String NumOnlyJobsAJF = " only in ";
    public static final String TotalCTMJobsBJF = "  Number of total ";
    public static final String TotalCTMJobsAJF = " in Control-M: ";
    public static final String FilteredCTMJobsBJF = "  Number of Control-M ";
    public static final String FilteredCTMJobsAJF = " filtered out: ";
    public static final String TotalLegJobsBJF = "  Number of total ";
    public static final String TotalLegJobsAJF = " in ";

    /**
     * NONE holds "Select". Under the Forecast compare type the loader matches it and returns null
     * without adding a message; under the other compare types it falls through to the "not
     * supported" messages.
     */
    public static final String NONE = "Select";
    /**
     * These exact strings pick the loader branch, and matching is by exact, case-sensitive String
     * equality. UC4 is listed as a case but shares the unsupported default body.
     */
    public static final String CA7 = "CA-7";
    public static final String TNG = "CA-Unicenter-WLM-TNG";
    public static final String ESP = "CA-ESP";
    public static final String Autosys = "CA-Autosys";
    public static final String Zeke = "ASG-Zeke";
    public static final String Zena = "ASG-Zena";
    public static final String TWSDS = "IBM-TWS-DS";
    public static final String TWSMF = "IBM-TWS-MF";
    public static final String $U = "Automic-Dollar-Universe";
    public static final String UC4 = "Automic-UC4";
    /**
     * ControlMFilePrefix holds the same text as FilterControlM, yet the two are separate fields.
     */
    public static final String ControlMFilePrefix = "Control-M";

    public static final String APP = "APP";
    public static final String APPGRP = "APPGRP";
    public static final String EVT = "EVT";
    public static final String JOB = "JOB";
    public static final String USERID = "USERID";


    public static final String GuiTitle = "BMC Control-M Conversion Verification Tool";
    public static final String GuiHeader1 = "Compare legacy tool reports to Control-M reports in order to";
    public static final String GuiHeader2 = "Validate Conversion scheduling results";
    /**
     * Display labels and their lowercase ...Name tokens are separate literals (EMUser with
     * EMUserName, DBPass with DBPassName and so on), so rewording a label leaves its token
     * unchanged.
     */
    public static final String EMUser = "EM user";
    public static final String EMUserName = "emuser";
    public static final String EMPass = "EM password";
    public static final String EMPassName = "empass";
    public static final String GuiServer = "GUI server";
    public static final String GuiServerName = "emserver";
    public static final String TargetLoc = "Output report location";
    public static final String TargetLocName = "outputreport";
    public static final String TargetLocButtonLabel = "Browse...";
    /**
     * "\\" in Java source is one backslash in the value, so these labels contain a single
     * backslash between the two words.
     */
    public static final String IncludeMatchesB = "Matching Folders\\Jobs";
    public static final String IncludeMatchesA = "Include matching Folders\\Jobs in the output report";
    public static final String IncludeMatchesName = "includeokjobs";
    public static final String MapCtmB = "Map Direction";
    public static final String MapCtmA = "Map Control-M job names to legacy";
    public static final String MapCtmName = "mapctmtolegacy";
    public static final String ExcelReportLimit = "Excel Report Limit";
    public static final String ExcelReportLimitName = "excelreportlimit";

    public static final String legacyReportTimeZone = "legacyTZ";

    public static final String LegacySched = "Legacy scheduler";
    public static final String LegacySched2 = "and";
    public static final String LegacySchedName = "legacy";
    public static final String LegacySchedName2 = "legacy2";

    /**
     * In the loader, ReportTypeForecast selects the forecast parsers, ReportTypeExecution and
     * ReportTypeExecToForecast share one branch, and any other value gets an "Unknown compare
     * type" message.
     */
    public static final String ReportTypeForecast = "Forecast";
    public static final String ReportTypeExecution = "Execution";
    public static final String ReportTypeExecToForecast = "Execution-to-Forecast";
    public static final String ReportType = "Report type";
    public static final String ReportTypeName = "compare";
    /**
     * PostgreSQL and POSTGRESQL differ only in case, and String.equals is case-sensitive, so
     * MSSQL, PostgreSQL, POSTGRESQL and PG are four distinct values.
     */
    public static final String MSSQL = "MSSQL";
    public static final String PostgreSQL = "PostgreSQL";
    public static final String POSTGRESQL = "POSTGRESQL";
    public static final String PG = "PG";


    /**
     * Plural nouns, placed into the sentences built by bothOnSameTime and
     * bothOnSameDayAndDifferentTime. The loader writes ForecastCompareLevelFolder onto the shared
     * parameters for two schedulers.
     */
    public static final String ForecastCompareLevelJob = "jobs";
    public static final String ForecastCompareLevelFolder = "folders";

    /**
     * NewDayPlus and NewDayMinus are single sign characters, kept apart from the NewDay label and
     * its newday token.
     */
    public static final String NewDay = "New Day Offset";
    public static final String NewDayPlus = "+";
    public static final String NewDayMinus = "-";
    public static final String NewDayName = "newday";

    public static final String InputReport = "Legacy schedular input report";
    public static final String InputReport2 = "2nd Legacy schedular input report";
    public static final String InputReportName = "report";
    public static final String InputReportName2 = "report2";
    public static final String InputReportButtonLabel = "Browse...";
    public static final String ShowMeHowButtonLabel = "Show me how...";

    public static final String ForecastReport = "Control-M Forecast report";
    public static final String ForecastReport2 = "Leave empty to run Control-M Forecast";
    public static final String ForecastReportName = "forecastreport";
    public static final String ForecastReportButtonLabel = "Browse...";

    public static final String HistExecReport = "Control-M Execution report";
    public static final String HistExecReport2 = "leave empty to run Control-M Execution History report";
    public static final String HistExecReportName = "histexecreport";
    public static final String HistExecReportButtonLabel = "Browse...";

    public static final String EXCLUDE_FILE = "Exclude file";
    public static final String EXCLUDE_FILE_COMMAND = "excludeFile";

    public static final String ZekeGroupBy = "Group by";
    public static final String ZekeGroupByName = "zekegroupby";

    /**
     * Concatenates around the argument. For example, bothOnSameTime(ForecastCompareLevelJob) gives
     * "Matching jobs on the same time". A null argument yields "Matching null on the same time",
     * because string concatenation turns null into "null".
     */
    public static String bothOnSameTime(String forecastCompareLevel) {
        return "Matching " + forecastCompareLevel + " on the same time";
    }

    /**
     * With ForecastCompareLevelFolder this gives "Matching folders not on the same time". It is
     * worded the same way as bothOnSameTime, so the two messages differ only in their endings.
     */
    public static String bothOnSameDayAndDifferentTime(String forecastCompareLevel) {
        return "Matching " + forecastCompareLevel + " not on the same time";
    }

    /**
     * final fixes only the array reference. Its four elements can still be reassigned through this
     * public field, and a change is seen by every reader.
     */
    public static final int[] JobLengthVals = {8, 1, 8, 1};
    public static final String JobLength = "Job length";
    public static final String JobLengthName = "zekejoblen";
    public static final String Fields = "Fields";

    public static final String MappingFile = "Mapping file";
    public static final String MappingFileName = "zenajobnamemappingfile";
    public static final String MappingFileBrowseLabel = "Browse...";

    public static final String DBType = "DB Type";
    public static final String DBTypeName = "dbtype";
    public static final String DBUser = "DB User";
    public static final String DBUserName = "dbuser";
    public static final String DBPass = "DB Password";
    public static final String DBPassName = "dbpass";
    public static final String DBServer = "DB Server";
    public static final String DBServerName = "dbserver";
    public static final String DBName = "DB Name";
    public static final String DBNameName = "dbname";

    /**
     * Image paths begin with a slash and use forward slashes, unlike the backslash-separated
     * work-area paths further down.
     */
    public static final String BMCLogo = "/images/ctm_conversion_verif_tool_logo.png";
    public static final String BMCIcon = "/images/bmc_icon.png";
    public static final String HelpImg = "/images/help.png";

    public static final String FiltersHeader = "Comparison Filters";
    public static final String FiltersHeaderLessImage = "/images/expand.png";
    public static final String FiltersHeaderMoreImage = "/images/collapsed.png";
    public static final String FilterControlM = "Control-M";
    public static final String FilterControlMName = "filterbycontrolm";
    public static final String FilterFolder = "Folder";
    public static final String FilterFolderName = "filterbyfolder";
    public static final String FilterJobName = "JobName";
    public static final String FilterJobNameName = "filterbyjobname";

    public static final String Copy = "Copy";
    public static final String Close = "Cancel";
    public static final String Run = "Run";
    public static final String OpenRpt = "Open report...";
    public static final String CmdLine = "Command";

    public static final String MsgArea = "Log";
    public static final String MsgAreaName = "msgarea";
    public static final String BuildDateLabel = "Build: ";

    public static final String AboutZeke = "About Zeke...";
    public static final String AboutZena = "About Zena...";


    /**
     * "user.dir" is the standard Java system property key for the process working directory.
     */
    public static final String UserDir = "user.dir";

    public static final String AutoSysJobForecastReport = "Job Forecast Report";
    public static final String AutoSysFrom = "From: ";
    public static final String AutoSysTo = "To: ";
    public static final String AutoSysJobName = "Job Name";
    public static final String AutoSysNextStart = "Next Start";
    public static final String AutoSysAtomicStartConds = "Atomic Start Conditions";
    public static final String AutoSysUnderScores = "_________________";

    public static final String AutoSys2ndFormatJobForecastReport = "Server,Box,Job,Machine,Start Time,End Time, Duration";
    public static final String AutoSysJobForecastReportLongFormat = "AutoSys Workload Automation Forecast Report";
    public static final String AutoSysFormat3GeneratedOn = "Generated on";
    public static final String AutoSysFormat3ForecastDate = "Forecast Date";
    public static final String AutoSysFormat3BoxName = "Box Name";

    /**
     * Header constants hold report text exactly as written, including runs of spaces, asterisks
     * and dashes. Adding or removing one character changes the value and whatever text it is
     * checked against.
     */
    public static final String TNGHeader1 = "FORECAST REPORT -";
    public static final String TNGHeader2 = "*****************";

    public static final String DollarUniverseHeader1 = "Command :";
    public static final String DollarUniverseHeader2 = "TASK                                                             SESSION";
    public static final String DollarUniverseHeader3 = "-------------------";

    /**
     * ESPHeader0A carries a fixed run of trailing spaces, and ESPHeader1 and ESPHeader2 contain
     * internal spacing; both are part of the values.
     */
    public static final String ESPHeader0 = "1ESP VER";
    public static final String ESPHeader0A = "0                           ";
    public static final String ESPHeader1 = "JOBNAME     SUBMISSION  SAM-";
    public static final String ESPHeader2 = "TIME   DATE  PLES";
    public static final String ESPHeader3 = "USED  (MINS)";
    public static final String ESPHeader4 = "TOTALS:";

    /**
     * Workarea ends with a backslash. ForecastGeneratedFilePrefix and HistExecGeneratedFilePrefix
     * are constant concatenations on it, giving for example "workarea\cnvvforecast_", so editing
     * Workarea changes both prefixes.
     */
    public static final String Workarea = "workarea\\";
    public static final String ForecastGeneratedFilePrefix = Workarea + "cnvvforecast_";
    /**
     * Both executable paths use the %...% environment-variable form inside literal double quotes,
     * which keep a path with spaces as one token.
     */
    public static final String ForecastCliExe = "\"%EM_HOME%\\bin\\forecastcli.exe\"";
    /**
     * Upper-case names with underscores. The Zena names further down are lower-case with
     * underscores and are kept as separate constants.
     */
    public static final String ForecastStart = "START";
    public static final String ForecastEnd = "END";
    public static final String ForecastJobMemName = "JOB_MEM_NAME";
    public static final String ForecastDataCenter = "DATA_CENTER";
    public static final String ForecastParentTable = "PARENT_TABLE";
    public static final String ForecastDSN = "DSN";
    public static final String ForecastRunCount = "RUN_COUNT";
    public static final String ForecastTaskType = "TASK_TYPE";

    public static final String HistExecGeneratedFilePrefix = Workarea + "cnvvhistexec_";
    public static final String HistExecCliExe = "\"%EM_HOME%\\bin\\emreportcli.exe\"";

    public static final String TWSHeader1 = "Licensed Materials - Property of IBM(R)";
    public static final String TWSHeader2 = "5698-WSH";
    public static final String TWSHeader3 = "(C) Copyright IBM Corp";
    public static final String TWSHeader4 = "US Government User Restricted";
    public static final String TWSHeader5 = "Use, duplication or disclosure";
    public static final String TWSHeader6 = "IBM is a registered trademark";
    public static final String TWSHeader7 = "Corporation in the United";
    public static final String TWSHeader8 = "Tivoli Workload Scheduler";
    public static final String TWSHeader9 = "Report 07";
    public static final String TWSHeader10 = "Date        Time      Job Stream Name";
    public static final String TWSHeader11 = "* * * *   E n d  o f  R e p o r t  * * * *";

    public static final String ZekeHeader1 = "JOBS ADDED TO SCHEDULE BY SCHEDULE FUNCTION";
    public static final String ZekeHeader2 = "NUMBER OF EVENTS REPORTED";
    public static final String ZekeHeader3 = "EVENT  VERSN EARLY";
    public static final String ZekeHeader4 = "NUMBER       TIME  TIME";
    public static final String ZekeHeader5 = "1ZEKE";

    public static final String ZenaRunCount = "run_count";
    public static final String ZenaProdDate = "prod_date";
    public static final String ZenaItemAlias = "item_alias";
    public static final String ZenaStartTime = "start_time";
    public static final String ZenaEndTime = "end_time";
    public static final String ZenaJobNoName = "job with no name";

    /**
     * Mapping headers are plain display words with spaces; COMPARE_FORECAST below repeats
     * ReportTypeForecast's text.
     */
    public static final String MappMapIdx = "Mapping Index";
    public static final String MappOrigJobName = "Original jobname";
    public static final String MappCTMJobName = "Control-M Jobname";
    public static final String MappAppl = "Application";
    /**
     * COMPARE_FORECAST is equal in text to ReportTypeForecast, so either one reaches the loader's
     * Forecast branch.
     */
    public static final String COMPARE_FORECAST = "Forecast";

}
