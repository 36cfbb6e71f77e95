/*
 * Chooses the loader for a legacy forecast report by scanning its lines for one of three header
 * markers from Globals and mapping the match to a format level. getLoader reads the supplier's
 * stream until a marker appears, then builds the matching loader around the supplier itself rather
 * than the partly read reader. If no marker is found or a read fails, the result is null.
 */
package com.zaldetra.cnvvalidation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AutosysForecastReportFactory {
	private LegacyReportInputStreamSuplier legacyForecastReport;
	private ExternalParameters externalParameters;
	/**
	 * determineReportFormatLevel sets these fields when it recognises a header, and they stay on
	 * the instance between calls to getLoader.
	 */
	private boolean correctReport = false;
	private int reportFormatLevel = 0;
	
	public AutosysForecastReportFactory(LegacyReportInputStreamSuplier legacyForecastReport,
			ExternalParameters externalParameters) {
		super();
		this.legacyForecastReport = legacyForecastReport;
		this.externalParameters = externalParameters;
	}

	public LoadReport getLoader() {
		LoadReport loadAutosysForecastReport = null;
	
		BufferedReader br = new BufferedReader(new InputStreamReader(legacyForecastReport.get()));
		
		String sAutosysReportRec;
		try {
			while ((sAutosysReportRec = br.readLine()) != null) {
				determineReportFormatLevel(sAutosysReportRec);
				if (correctReport) break;
			}
			// no known report header found before end of input
			if (sAutosysReportRec == null)
				return loadAutosysForecastReport;
			
			// Once correctReport is true, determineReportFormatLevel has set the level to 1, 2 or
			// 3.
			switch (reportFormatLevel) {
			case 1:
				loadAutosysForecastReport = new LoadAutosysForecastReport(legacyForecastReport, externalParameters);
				break;
			case 2:
				loadAutosysForecastReport = new LoadAutosysForecastReportFormat2(legacyForecastReport, externalParameters);
				break;
            case 3:
                loadAutosysForecastReport = new LoadAutosysForecastReportFormat3(legacyForecastReport, externalParameters);
                break;
			}
		} catch (IOException e) {
			return null;
		}
		
		return loadAutosysForecastReport;
	}

	/**
	 * The checks run in sequence and a later match overwrites an earlier one, so a line containing
	 * several markers resolves to level 2 before 3, and 3 before 1.
	 */
	private void determineReportFormatLevel(String sAutosysReportRec) {
		if (sAutosysReportRec.contains(Globals.AutoSysJobForecastReport))
		{
			correctReport = true;
			reportFormatLevel = 1;
		}
				
		if (sAutosysReportRec.contains(Globals.AutoSysJobForecastReportLongFormat))
		{
			correctReport = true;
			reportFormatLevel = 3;
		}
		
		if (sAutosysReportRec.contains(Globals.AutoSys2ndFormatJobForecastReport))
		{
			correctReport = true;
			reportFormatLevel = 2;
		}
	}
}
