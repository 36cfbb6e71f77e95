/*
 * Holds the validation run's settings as fields with defaults; many setters check their input and
 * return false, keeping the old value, when the check fails. File settings are kept as paths and
 * opened into a new input stream supplier on each getter call, except the CTM forecast report,
 * which is opened once when it is set. listAllVariablesAndValues dumps the fields through
 * reflection, and getAAPIEndpoint derives the Automation API URL from the server setting.
 */
package com.zaldetra.cnvvalidation;

import com.zaldetra.ctmconvert.common.log.ConversionLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.LinkedList;
import java.util.List;

public class ExternalParameters {
	/**
	 * Unlike the other report fields, this holds an already opened supplier rather than a path, so
	 * repeated getCtmForecastReport calls return the same supplier.
	 */
	private LegacyReportInputStreamSuplier ctmForecastReportSupplier = null;
	private String ctmHistExecReport = "";
	private String legacyForecastReport = "";
	private String legacyForecastReport2 = "";
	private String outputReport = "";
	private String outputReportFullName = "";;
	private String guiServer = "em-server.example";
	private String emUser = "emuser";
	private String emPass = "empass";
	private String typeOfLegcy = Globals.Autosys;
	private String typeOfLegcy2 = Globals.NONE;
	private String typeOfCompare = Globals.ReportTypeForecast;
	private ZoneOffset legacyTZ = ZoneOffset.UTC;
	private String filterByControlM = "";
	private String filterByFolder = "";
	private String filterByJobname = "";
	private String forecastCompareLevel = Globals.ForecastCompareLevelJob;
	private String zekeGroupBy = Globals.APP;
	private Integer zekeJobLen = 8;
	private String zenaJobnameMappingFile = "";
	private String includeOKJobs = "YES";
	private String mapCtmToLegacy = "NO";
	private String newdayTime = "+0000";
	private static final String automationAPIVerificationReportName = "Verification_Jobs_Executions_History_Report";
	private String jarDateTime;
	private String excludeFilename;
	/**
	 * Kept as text and parsed on each getMaxRowsForExcelReport call; setMaxRowsForExcelReport
	 * stores only strings that parse to zero or more.
	 */
	private String maxRowsForExcelReport = "1000000";

	/**
	 * Reads every declared field by reflection, so a field added to the class appears here without
	 * further change, including the static report name. String fields print as they are, so an
	 * unset excludeFilename or jarDateTime shows as "null"; emPass is replaced by asterisks;
	 * non-String, non-Integer fields appear only when non-null. A field whose read throws is
	 * printed as a stack trace and left out.
	 */
	public List<String> listAllVariablesAndValues() {

		LinkedList<String> ll = new LinkedList<>();

		Field[] fields = this.getClass().getDeclaredFields();
		// the password is masked, the report supplier is skipped
		for (Field field : fields) {
			try {
				if (!field.getName().equals("ctmForecastReportSupplier")) {
					if (field.getType() == String.class) {
						if (field.getName().equals("emPass")) {
							ll.add(field.getName() + "=" + "*****");
						} else {
							ll.add(field.getName() + "=" + field.get(this));
						}
					} else if (field.getType() == Integer.class) {
						ll.add(field.getName() + "=" + field.get(this).toString());
					} else if (field.get(this) != null) {
						ll.add(field.getName() + "=" + field.get(this).toString());
					}
				}
			} catch (IllegalArgumentException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return ll;

	}

	/**
	 * A path naming a directory counts as missing, so the file setters reject directories.
	 */
	private boolean fileExists(String fn) {
		File f = new File(fn);
		return f.exists() && !f.isDirectory();
	}

	private boolean dirExists(String fn) {
		File f = new File(fn);
		return (f.exists() && f.isDirectory());
	}	

	// ctmForecastReport
	public LegacyReportInputStreamSuplier getCtmForecastReport() {
		return this.ctmForecastReportSupplier;
	}
	
	/**
	 * Null clears the supplier and succeeds; an empty string also succeeds and leaves the supplier
	 * null through getInputStreamSupplier; any other path must name an existing regular file and
	 * is opened at once.
	 */
	public boolean setCtmForecastReport(String ctmForecastReport) {
		if (ctmForecastReport == null) {
			this.ctmForecastReportSupplier = null;
			return true;
		}
		if(!ctmForecastReport.isEmpty() && !fileExists(ctmForecastReport))
			return false;	
		
		this.ctmForecastReportSupplier = getInputStreamSupplier(ctmForecastReport);
		return true;
	}
	public boolean setCtmForecastReport(LegacyReportInputStreamSuplier ctmForecastReportSupplier) {
		this.ctmForecastReportSupplier = ctmForecastReportSupplier;
		return true;
	}

	

	// ctmHistExecReport
	public LegacyReportInputStreamSuplier getCtmHistExecReport() {
		 // Opens a new stream on each call, so every caller gets a separate stream from the start
		 // of the file.
		 return getInputStreamSupplier(ctmHistExecReport);
	}

	public boolean setCtmHistExecReport(String ctmHistExecReport) {
		if(!ctmHistExecReport.isEmpty() && !fileExists(ctmHistExecReport))
			return false;			
		this.ctmHistExecReport = ctmHistExecReport;
		return true;
	}

	// legacyForecastReport
	public LegacyReportInputStreamSuplier  getLegacyForecastReport() {
		return getInputStreamSupplier(legacyForecastReport);
	}

	/**
	 * An empty path gives null, which marks the report as unset. A path that fails to open is
	 * logged at info level and gives a supplier over zero bytes instead of an exception.
	 */
	private LegacyReportInputStreamSuplier getInputStreamSupplier(String legacyReport) {
		if(legacyReport.isEmpty()) {
			return null;
		}
		else {
			// on a read failure an empty stream is returned
			try {
				return new LegacyReportInputStreamSuplier(Files.newInputStream(Paths.get(legacyReport)));
			} catch (IOException e) {				
				ConversionLogger.getLogger().info("Failed to load file: " + legacyReport + "\n" + e.getMessage());				
			}
			return new LegacyReportInputStreamSuplier(new ByteArrayInputStream("".getBytes()));
		}
	}

	public LegacyReportInputStreamSuplier  getLegacyForecastReport2() {

		return getInputStreamSupplier(legacyForecastReport2);
	}

	/**
	 * Unlike the CTM report setters, an empty string is rejected here because fileExists fails for
	 * it, so these reports cannot be reset to empty through this method.
	 */
	public boolean setLegacyForecastReport(String legacyForecastReport) {
		if(!fileExists(legacyForecastReport))
			return false;		
		this.legacyForecastReport = legacyForecastReport;
		return true;
	}
	
	public boolean setLegacyForecastReport2(String legacyForecastReport) {
		if(!fileExists(legacyForecastReport))
			return false;		
		this.legacyForecastReport2 = legacyForecastReport;
		return true;
	}

	// outputReport
	public String getOutputReportDirectory() {
		return outputReport;

	}

	/**
	 * Requires an existing directory; a regular file path is rejected.
	 */
	public boolean setOutputReportDirectory(String outputReport) {
		if(!dirExists(outputReport))
			return false;
		
		this.outputReport = outputReport;		
		return true;
	}

	// OutputReportFullName
	public String getOutputReportFullName() {
		return outputReportFullName;

	}

	public void setOutputReportFullName(String outputReportFullName) {
		this.outputReportFullName = outputReportFullName;
	}

	// GUI Server
	public String getGuiServer() {
		return guiServer;
	}

	public boolean setGuiServer(String guiServer) {
		if(guiServer.isEmpty())
			return false;
		
		this.guiServer = guiServer;
		return true;
	}

	// GUI User
	public String getEmUser() {
		return emUser;
	}

	public boolean setEmUser(String emUser) {
		// Both the user and the password setter refuse values shorter than two characters, e.g.
		// "a" returns false and keeps the default.
		if(emUser.length() < 2)
			return false;
		this.emUser = emUser;
		return true;
	}

	// GUI password
	public String getEmPass() {
		return emPass;
	}

	public boolean setEmPass(String emPass) {
		if(emPass.length() < 2)
			return false;
		this.emPass = emPass;
		return true;
	}

	// Type of Leagcy1
	public String getTypeOfLegcy() {
		return typeOfLegcy;
	}
	
	// Type of Leagcy2
	public String getTypeOfLegcy2() {
		return typeOfLegcy2;
	}
	
	/**
	 * Lists the legacy types offered, but setTypeOfLegcy and setTypeOfLegcy2 store any string
	 * without checking it against this list.
	 */
	public List<String> listTypeOfLegcy(){
		return List.of(Globals.NONE, Globals.Zeke, Globals.Zena, Globals.$U, Globals.Autosys, Globals.ESP, Globals.TNG, Globals.CA7, Globals.TWSDS, Globals.TWSMF);
	}

	public boolean setTypeOfLegcy(String typeOfLegcy) {
		this.typeOfLegcy = typeOfLegcy;
		return true;
	}
	
	public boolean setTypeOfLegcy2(String typeOfLegcy) {
		this.typeOfLegcy2 = typeOfLegcy;
		return true;
	}

	// Type of Compare
	public String getTypeOfCompare() {
		return typeOfCompare;
	}

	public boolean setTypeOfCompare(String typeOfCompare) {
		this.typeOfCompare = typeOfCompare;
		return true;
	}

	// Legacy Time Zone
	public ZoneOffset getLegacyTZ() {
		return legacyTZ;
	}

	public void setLegacyTZ(ZoneOffset zoneOffset) {
		this.legacyTZ = zoneOffset;		
	}

	/*
	 * Expects "<zone id> (...)"; the offset is taken for the current instant.
	 */
	public boolean setLegacyTZ(String legacyTZ) {
		// The separator must start at index 1 or later, so input lacking " (" or starting with it
		// fails. The offset is fixed at the time of the call: "Europe/Paris (...)" stores +01:00
		// in winter and +02:00 in summer. An unknown zone ID throws DateTimeException, which
		// returns false and keeps the old offset.
		if (legacyTZ.indexOf(" (") < 1)
			return false;

		Instant dt = Instant.now();
		try {
			ZoneId zone = ZoneId.of(legacyTZ.substring(0, legacyTZ.indexOf(" (")));
			this.legacyTZ = dt.atZone(zone).getOffset();
			return true;
		} catch (DateTimeException ex) {
			return false;
		}
	}

	public String getFilterByControlM() {
		return filterByControlM;
	}

	public boolean setFilterByControlM(String filterByControlM) {
		this.filterByControlM = filterByControlM;
		return true;
	}

	// FilterByFolder
	public String getFilterByFolder() {
		return filterByFolder;
	}

	public boolean setFilterByFolder(String filterByFolder) {
		this.filterByFolder = filterByFolder;
		return true;
	}

	// FilterByJobname
	public String getFilterByJobname() {
		return filterByJobname;
	}

	public boolean setFilterByJobname(String filterByJobname) {
		this.filterByJobname = filterByJobname;
		return true;
	}

	// FOrecast compare Level
	public String getForecastCompareLevel() {
		return forecastCompareLevel;
	}

	public boolean setForecastCompareLevel(String forecastCompareLevel) {
		// Only the job or folder level is accepted; anything else keeps the current level.
		if ((forecastCompareLevel.equals(Globals.ForecastCompareLevelJob)) || (forecastCompareLevel.equals(Globals.ForecastCompareLevelFolder))) {
			this.forecastCompareLevel = forecastCompareLevel;
			return true;
		} else {
			return false;
		}
	}

	// Zeke Grouping

	public String getZekeGroupBy() {
		return zekeGroupBy;
	}

	public boolean setZekeGroupBy(String zekeGroupBy) {
		// Accepts only the five grouping constants, compared with case-sensitive equals.
		if ((zekeGroupBy.equals(Globals.APP)) || (zekeGroupBy.equals(Globals.APPGRP)) || (zekeGroupBy.equals(Globals.EVT))
				|| (zekeGroupBy.equals(Globals.JOB)) || (zekeGroupBy.equals(Globals.USERID))) {
			this.zekeGroupBy = zekeGroupBy;
			return true;
		}

		return false;
	}

	public int getZekeJobLen() {
		return zekeJobLen;
	}

	/**
	 * Any parse failure, including null input, returns false; the accepted range is 1 to 8, so "8"
	 * is stored while "0" and "9" are refused.
	 */
	public boolean setZekeJobLen(String sZekeJobLen) {
			int jobLen;
			try {
				jobLen = Integer.parseInt(sZekeJobLen);
			} catch (Exception e) {
				return false;
			}
			if(jobLen > 8 || jobLen < 1)
				return false;
			
			this.zekeJobLen = jobLen;
			return true;
	}
	
	public String getJobnameMappingFile() {
		
		return zenaJobnameMappingFile;
	}

	public boolean setZenaJobnameMappingFile(String zenaJobnameMappingFile) {
		// An empty string clears the mapping file; any other value must name an existing regular
		// file.
		if(!fileExists(zenaJobnameMappingFile) && !zenaJobnameMappingFile.isEmpty())
			return false;
		this.zenaJobnameMappingFile = zenaJobnameMappingFile;
		
		return true;
	}

	//getIncludeOKJobs
	public String getIncludeOKJobs() {
		return this.includeOKJobs;
	}
	
	public boolean setIncludeOKJobs(String includeOKJobs) {
		// Only the exact uppercase strings YES and NO are accepted, so "yes" returns false.
		if ("YES".equals(includeOKJobs) || "NO".equals(includeOKJobs))
			this.includeOKJobs = includeOKJobs;
		else
			return false;
		return true;
	}

	//getMapCtmToLegacy
	public String getMapCtmToLegacy() {
		return this.mapCtmToLegacy;
	}
	
	public boolean setMapCtmToLegacy(String mapCtmToLegacy) {
		if ("YES".equals(mapCtmToLegacy) || "NO".equals(mapCtmToLegacy))
			this.mapCtmToLegacy = mapCtmToLegacy;
		else
			return false;
		return true;
	}
	
	public String getNewdayTime() {
		return this.newdayTime;
	}
	
	public boolean setNewdayTime(String newdayTime) {
			this.newdayTime = newdayTime;
		return true;
	}
	
	public void setJarDateTime(String jarDateTime) {
		this.jarDateTime = jarDateTime;
	}
	public String getAAPIEndpoint() {
		String server = getGuiServer();
		if (server.startsWith("https://"))
			return server;
		else if (server.matches(".*:\\d{4}$"))
			return "https://%s/automation-api".formatted(server);
		else
			return "https://%s:8443/automation-api".formatted(server);		
	}
	public String getAutomationAPIVerificationReportName() {
		return automationAPIVerificationReportName;
	}

	/**
	 * As with the mapping file, empty is allowed; until this is called the field stays null, and
	 * getExcludeJobsFile returns that null.
	 */
	public boolean setExcludeJobsFile(String excludeFilename) {
		if (!fileExists(excludeFilename) && !excludeFilename.isEmpty())
			return false;
		
		this.excludeFilename = excludeFilename;
		return true;
	}
	
	public String getExcludeJobsFile() {
		return excludeFilename;
	}
	
	public int getMaxRowsForExcelReport() {
		return Integer.parseInt(maxRowsForExcelReport);
	}
	
	/**
	 * Zero is accepted; negative or non-numeric text returns false. The string is stored as typed,
	 * so "0100" is kept and later read back as 100.
	 */
	public Boolean setMaxRowsForExcelReport(String maxRowsForExcelReport) {
		int i = 0;
		try {
			i = Integer.parseInt(maxRowsForExcelReport);
		} 
		catch (NumberFormatException ex) {
			i = -1;
		}
		if(i < 0)
			return false;
		
		this.maxRowsForExcelReport = maxRowsForExcelReport;
		

		return true;
	}
}
