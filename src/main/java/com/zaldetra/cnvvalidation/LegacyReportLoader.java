/*
 * Chooses and builds the parser for one legacy report from the compare type and a scheduler name,
 * over the buffered report supplier and the shared parameters. When no parser can be built the
 * result is null; in every such case except NONE under Forecast, messages are added to the
 * collector explaining why. Callers must therefore check for null. For two schedulers it also
 * writes a folder-level compare level onto the shared parameters before building the parser, and
 * that change outlives the call.
 */
package com.zaldetra.cnvvalidation;

import java.io.IOException;

public class LegacyReportLoader {

  private final ExternalParameters externalParameters;
  private final MessageCollector messages;
  /**
   * Fixed when the loader is built, so every get call branches on the same compare type.
   */
  private final String typeOfCompare;

  public LegacyReportLoader(ExternalParameters externalParameters, MessageCollector messages, String typeOfCompare) {
    this.externalParameters = externalParameters;
    this.messages = messages;
    this.typeOfCompare = typeOfCompare;
  }

  /**
   * Each call builds a new parser and caches nothing. A null compare type or scheduler name throws
   * NullPointerException, because a switch on a null String does.
   */
  public LoadReport get(String legacySchedulerName, LegacyReportInputStreamSuplier legacyForecastReport) {
    LoadReport loadReport = null;
      switch (typeOfCompare) {
        case Globals.ReportTypeForecast:
          switch (legacySchedulerName) {
            case (Globals.NONE):
              break;
            case (Globals.Autosys):
              // Autosys forecasts go through a factory whose getLoader supplies the parser,
              // instead of a direct constructor call.
              loadReport = new AutosysForecastReportFactory(legacyForecastReport, externalParameters).getLoader();
              break;
            case (Globals.TNG):
              loadReport = new LoadCAUnicenterForecastReport(legacyForecastReport, externalParameters);
              break;
            case (Globals.$U):
              // The compare level is written before the parser is built, and it stays at folder
              // level on the shared parameters after this call.
              externalParameters.setForecastCompareLevel(Globals.ForecastCompareLevelFolder);
              loadReport = new LoadDollarUniverseForecastReport(legacyForecastReport, externalParameters);
              break;
            case (Globals.TWSDS):
              loadReport = new LoadTWSExecutionReport(legacyForecastReport, externalParameters);
              break;
            case (Globals.TWSMF):
              externalParameters.setForecastCompareLevel(Globals.ForecastCompareLevelFolder);
              try {
                // If this constructor throws IOException, loadReport stays null and two messages
                // are added instead.
                loadReport = new LoadTWSMFForecastReport(legacyForecastReport, externalParameters);
              } catch (IOException ex) {
                messages.add(ex.getMessage());
                messages.add("Error loading mapping file - probably wrong file 1");
              }
              break;
            case (Globals.ESP):
             loadReport = new LoadESPForecastReport(legacyForecastReport, externalParameters);
              break;
            case (Globals.Zeke):
              loadReport = new LoadZekeForecastReport(legacyForecastReport, externalParameters);
              break;
            case (Globals.Zena):
              loadReport = new LoadZenaForecastReport(legacyForecastReport, externalParameters);
              break;
            case (Globals.CA7):
              loadReport = new LoadCA7ForecastReport(legacyForecastReport, externalParameters);
              break;

            // UC4 shares the default body, so it gets the same two "not supported" messages as an
            // unknown name.
            case (Globals.UC4):
            default:
              messages.add(typeOfCompare + " report is not supported for " + legacySchedulerName + ".");
              messages.add("If such a report will be sent to the lab, support for it would be added in a matter of days");
              break;
          }
          break;
        case Globals.ReportTypeExecution:
        // Both compare types use the same parsers. NONE is not listed here, so it reaches the
        // default branch with its messages.
        case Globals.ReportTypeExecToForecast:
          switch (legacySchedulerName) {
            case (Globals.Autosys):
              try {
               // Building this parser can throw IOException when the mapping file is read; it is
               // caught, and the method returns null.
               loadReport = new LoadAutosysExecutionReport(legacyForecastReport, externalParameters);
              } catch (IOException ex) {
                messages.add(ex.getMessage());
                messages.add("Error loading Autosys execution report");
              }
              break;
            case (Globals.Zena):
              try {
               loadReport = new LoadZenaExecutionCSV(legacyForecastReport, externalParameters);
              } catch (IOException ex) {
                messages.add(ex.getMessage());
                messages.add("Error loading Zena execution report");
              }
              break;
            case (Globals.ESP):
              try {
               loadReport = new LoadESPExecutionReport(legacyForecastReport, externalParameters);
              } catch (IOException ex) {
                messages.add(ex.getMessage());
                messages.add("Error loading ESP execution report");
              }
              break;
            default:
              messages.add(typeOfCompare + " report is not supported for " + legacySchedulerName + ".");
              messages.add("If such a report will be sent to the lab, support for it would be added in a matter of days");
              break;
          }
          break;
        default:
            // An unknown compare type adds one message and returns null without looking at the
            // scheduler name.
            messages.add(typeOfCompare + " - Unknown compare type");
          break;
      }

    return loadReport;
  }
}
