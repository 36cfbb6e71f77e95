/*
 * Starts the validation tool in batch mode when command-line arguments are given, and through a
 * Swing dialog otherwise. Batch mode parses flag/value pairs into an ExternalParameters and hands
 * them, with a MessageCollector, to RunCompare. It then prints every collected message through the
 * replaceable printer. Both modes first create the work-area directory from Globals, and the
 * process exits with status -1 if that fails. GUI mode starts from a default ExternalParameters
 * and sets the platform look and feel before opening GetParmsGUI.
 */
package com.zaldetra.cnvvalidation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class App
{
	/**
	 * Every message sent through print goes to this sink, and overridePrinter swaps it, for
	 * example to capture output. The directory-creation error in main does not use it and writes
	 * to System.out directly.
	 */
	protected static Consumer<String> printer = System.out::println;

	public static void main( String[] args )
	{
		try {
	        // createDirectories also creates missing parents and succeeds when the directory
	        // already exists, so repeat runs pass this step.
	        Files.createDirectories(Paths.get(Globals.Workarea));
	    } catch (IOException e) {
	    	System.out.print("Can't create directories " + Paths.get(Globals.Workarea).toAbsolutePath());
	    	e.printStackTrace(System.out);
	    	System.exit(-1);
	    }
		
		ExternalParameters externalParameters = new ExternalParameters();

	    if (hasParameters(args)) {
	        externalParameters = getParameters(args);
	        // A null result means at least one flag or value was rejected, and the reasons were
	        // already printed during parsing, so no comparison runs.
	        if (externalParameters != null)
	        {
	        	MessageCollector messages = new MessageCollector();
	        	messages.add("Starting Verification!");
	        	new RunCompare().run(externalParameters, messages);
	        	messages.add("End of Verification!");
	        	messages.getAll().forEach(App::print);
	        }
	    } else {
	        try {
				// If the system look and feel cannot be applied, the failure is ignored and Swing
				// keeps its default.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {}
	        new GetParmsGUI(externalParameters);
	    }
	}

	private static boolean hasParameters(String[] args) {
		return args.length > 0;
	}

	/**
	 * Reads args as flag/value pairs: currentArg is empty while a flag is expected, then holds
	 * that flag until the next argument is taken as its value. Flag names must match exactly,
	 * including case, as in -excludeFile and -legacyTZ. Returns null if a setter refused a value
	 * or an unknown flag was seen. A trailing flag with no value is dropped without a message, so
	 * the single argument -legacy returns default parameters.
	 */
	public static ExternalParameters getParameters(String[] args) {
		ExternalParameters externalParameters = new ExternalParameters();

		boolean parametersOK = true;
		String currentArg = "";
		for (String arg : args) {
			switch (currentArg) {
			// Expecting a flag: remember it so that the next argument is treated as its value.
			case "":
				currentArg = arg;
				break;
			case "-legacy":
				// Each setter reports whether it accepted the text. A refusal prints the pair and
				// clears parametersOK, but parsing goes on, so later bad values are reported too.
				if (!externalParameters.setTypeOfLegcy(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-legacy2":
				if (!externalParameters.setTypeOfLegcy2(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-compare":
				if (!externalParameters.setTypeOfCompare(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-emuser":
				if (!externalParameters.setEmUser(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-empass":
				if (!externalParameters.setEmPass(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-emserver":
				if (!externalParameters.setGuiServer(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-report":
				if (!externalParameters.setLegacyForecastReport(arg)) {
					parametersOK = invalidValue(currentArg, arg);
				}
				currentArg = "";
				break;
			case "-report2":
				if (!externalParameters.setLegacyForecastReport2(arg)) {
					parametersOK = invalidValue(currentArg, arg);
				}
				currentArg = "";
				break;
			case "-forecastreport":
				if (!externalParameters.setCtmForecastReport(arg)) {
					parametersOK = invalidValue(currentArg, arg);
				}
				currentArg = "";
				break;
			case "-histexecreport":
				if (!externalParameters.setCtmHistExecReport(arg)) {
					parametersOK = invalidValue(currentArg, arg);
				}
				currentArg = "";
				break;
			case "-outputreport":
				if (!externalParameters.setOutputReportDirectory(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-filterbycontrolm":
				if (!externalParameters.setFilterByControlM(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-filterbyfolder":
				if (!externalParameters.setFilterByFolder(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-filterbyjobname":
				if (!externalParameters.setFilterByJobname(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-zekegroupby":
				if (!externalParameters.setZekeGroupBy(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-zekejoblen":
				if (!externalParameters.setZekeJobLen(arg))
					parametersOK = invalidValue(currentArg, arg);
				currentArg = "";
				break;
			case "-zenajobnamemappingfile":
				if (!externalParameters.setZenaJobnameMappingFile(arg))
					parametersOK = invalidValue(currentArg,arg);
				currentArg = "";
				break;
			case "-excludeFile":
				if (!externalParameters.setExcludeJobsFile(arg))
					parametersOK = invalidValue(currentArg,arg);
				currentArg = "";
				break;
			case "-includeokjobs":
				if (!externalParameters.setIncludeOKJobs(arg))
					parametersOK = invalidValue(currentArg,arg);
				currentArg = "";
				break;
			case "-mapctmtolegacy":
				if (!externalParameters.setMapCtmToLegacy(arg))
					parametersOK = invalidValue(currentArg,arg);
				currentArg = "";
				break;
			case "-excelreportlimit":
				if (!externalParameters.setMaxRowsForExcelReport(arg))
					parametersOK = invalidValue(currentArg,arg);
				currentArg = "";
				break;
			case "-legacyTZ":
				if (!externalParameters.setLegacyTZ(arg))
					parametersOK = invalidValue(currentArg,arg);
				currentArg = "";
				break;
			// Reached with an unknown flag in currentArg and its value in arg, so the value is
			// consumed as well. For -foo x -legacy y, x triggers this message and -legacy y is
			// still parsed. If parametersOK is already false, currentArg is not cleared, so this
			// argument and every later one land here without further messages.
			default:
				if (parametersOK)
				{
					print("Command Line parameter " + currentArg + " is illegal");
					print("Valid Command Line parameters: -legacy -compare -dbtype -dbuser -dbuser -dbpass -dbname -dbserver -emuser -empass -emserver -report -forecastreport -histexecreport -outputreport -filterbycontrolm -filterbyfolder -filterbyjobname -zekegroupby -zekejoblen -zenajobnamemappingfile -mapctmtolegacy -excelreportlimit -legacyTZ");				
					currentArg = "";
					parametersOK = false;
				}
			}
		}
		return parametersOK ? externalParameters : null;
	}

	/**
	 * Prints the rejected pair and returns false, so callers can assign the result directly to
	 * parametersOK.
	 */
	private static boolean invalidValue(String currentArg, String arg) {
		print("Command Line parameter " + currentArg + " - invalid value " + arg);
		return false;
	}

	private static void print(String text)
	{
		printer.accept(text);
	}

	/**
	 * Replaces the static printer for all later output from this class, and nothing resets it
	 * afterwards.
	 */
	public static void overridePrinter(Consumer<String> testPrinter)
	{
		printer = testPrinter;
	}
}
