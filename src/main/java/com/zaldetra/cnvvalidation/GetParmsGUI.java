/*
 * Builds a Swing form whose inputs are prefilled from the ExternalParameters getters and laid out
 * one labelled grid row each. On Run, each input is written back through a boolean setter. Refused
 * values are gathered and logged together, and only when none is refused does a SwingWorker run
 * RunCompare off the event thread, then append the collected messages to the text area. The one
 * ExternalParameters instance is shared: the setters write it on the event thread and the
 * background run reads it, which is why the Run button stays disabled until done() enables it
 * again.
 */
package com.zaldetra.cnvvalidation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;

/**
 * The parameters window: one field for each command-line parameter, a Run button that hands the
 * fields to ExternalParameters and runs the compare, and a log that shows the run's messages.
 */
public class GetParmsGUI extends JFrame {

	/**
	 * Read once in the constructor to prefill the inputs, written by the setters in runCompare,
	 * then read by the background compare.
	 */
	private final ExternalParameters externalParameters;

	private final JComboBox<String> legacy;
	private final JComboBox<String> legacy2;
	private final JComboBox<String> compare;
	private final JTextField report;
	private final JTextField report2;
	private final JTextField forecastReport;
	private final JTextField histExecReport;
	private final JTextField outputReport;
	private final JTextField mappingFile;
	private final JTextField excludeFile;
	private final JTextField emUser;
	/**
	 * Read with getPassword and turned into a String only when Run is pressed.
	 */
	private final JPasswordField emPass;
	private final JTextField emServer;
	private final JTextField filterByControlM;
	private final JTextField filterByFolder;
	private final JTextField filterByJobname;
	private final JComboBox<String> zekeGroupBy;
	private final JSpinner zekeJobLen;
	/**
	 * Checked only when the getter returns exactly "YES"; on Run it is written back as "YES" or
	 * "NO".
	 */
	private final JCheckBox includeOKJobs;
	private final JCheckBox mapCtmToLegacy;
	private final JTextField excelReportLimit;
	private final JComboBox<String> legacyTZ;
	/**
	 * Not a row of its own: it sits in the third column of the newDayTime row, and the two values
	 * are joined again on Run.
	 */
	private final JComboBox<String> newDaySign;
	private final JTextField newDayTime;
	private final JTextArea msgArea;
	/**
	 * Disabled while a compare runs and enabled again in done(), whether the run returned or
	 * threw.
	 */
	private final JButton run;

	public GetParmsGUI(ExternalParameters externalParameters) {
		super(Globals.GuiTitle);
		this.externalParameters = externalParameters;
		// Closing the window ends the JVM, as the Close button does, even while a compare is
		// running.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JPanel header = new JPanel(new GridBagLayout());
		header.add(new JLabel(Globals.GuiHeader1), constraints(0, 0));
		header.add(new JLabel(Globals.GuiHeader2), constraints(0, 1));

		JPanel fields = new JPanel(new GridBagLayout());
		// Both legacy combos offer the same list of types, taken from ExternalParameters.
		String[] legacyTypes = externalParameters.listTypeOfLegcy().toArray(String[]::new);
		legacy = addRow(fields, Globals.LegacySched, named(new JComboBox<>(legacyTypes), Globals.LegacySchedName), null);
		// For a non-editable combo, setSelectedItem ignores a value that is not in the list, so an
		// unknown current type leaves the first entry selected; the same holds for the other
		// combos below.
		legacy.setSelectedItem(externalParameters.getTypeOfLegcy());
		legacy2 = addRow(fields, Globals.LegacySched2, named(new JComboBox<>(legacyTypes), Globals.LegacySchedName2), null);
		legacy2.setSelectedItem(externalParameters.getTypeOfLegcy2());
		compare = addRow(fields, Globals.ReportType, named(new JComboBox<>(new String[] {Globals.ReportTypeForecast,
				Globals.ReportTypeExecution, Globals.ReportTypeExecToForecast}), Globals.ReportTypeName), null);
		compare.setSelectedItem(externalParameters.getTypeOfCompare());
		// The report inputs start empty, while the output folder and mapping file rows are
		// prefilled from their getters.
		report = addFileRow(fields, Globals.InputReport, Globals.InputReportName, Globals.InputReportButtonLabel, JFileChooser.FILES_ONLY);
		report2 = addFileRow(fields, Globals.InputReport2, Globals.InputReportName2, Globals.InputReportButtonLabel, JFileChooser.FILES_ONLY);
		forecastReport = addFileRow(fields, Globals.ForecastReport, Globals.ForecastReportName, Globals.ForecastReportButtonLabel, JFileChooser.FILES_ONLY);
		forecastReport.setToolTipText(Globals.ForecastReport2);
		histExecReport = addFileRow(fields, Globals.HistExecReport, Globals.HistExecReportName, Globals.HistExecReportButtonLabel, JFileChooser.FILES_ONLY);
		histExecReport.setToolTipText(Globals.HistExecReport2);
		// Only this chooser picks folders; the others pick files.
		outputReport = addFileRow(fields, Globals.TargetLoc, Globals.TargetLocName, Globals.TargetLocButtonLabel, JFileChooser.DIRECTORIES_ONLY);
		outputReport.setText(externalParameters.getOutputReportDirectory());
		mappingFile = addFileRow(fields, Globals.MappingFile, Globals.MappingFileName, Globals.MappingFileBrowseLabel, JFileChooser.FILES_ONLY);
		mappingFile.setText(externalParameters.getJobnameMappingFile());
		excludeFile = addFileRow(fields, Globals.EXCLUDE_FILE, Globals.EXCLUDE_FILE_COMMAND, Globals.InputReportButtonLabel, JFileChooser.FILES_ONLY);
		emUser = addRow(fields, Globals.EMUser, named(new JTextField(externalParameters.getEmUser()), Globals.EMUserName), null);
		emPass = addRow(fields, Globals.EMPass, named(new JPasswordField(externalParameters.getEmPass()), Globals.EMPassName), null);
		emServer = addRow(fields, Globals.GuiServer, named(new JTextField(externalParameters.getGuiServer()), Globals.GuiServerName), null);

		JPanel filters = new JPanel(new GridBagLayout());
		filters.setBorder(BorderFactory.createTitledBorder(Globals.FiltersHeader));
		filterByControlM = addRow(filters, Globals.FilterControlM, named(new JTextField(externalParameters.getFilterByControlM()), Globals.FilterControlMName), null);
		filterByFolder = addRow(filters, Globals.FilterFolder, named(new JTextField(externalParameters.getFilterByFolder()), Globals.FilterFolderName), null);
		filterByJobname = addRow(filters, Globals.FilterJobName, named(new JTextField(externalParameters.getFilterByJobname()), Globals.FilterJobNameName), null);
		// Rows take their gridy from the component count, so the whole filters panel becomes one
		// component spanning the label, field and button columns, and the rows added after it
		// continue below it.
		GridBagConstraints filtersConstraints = constraints(0, fields.getComponentCount());
		filtersConstraints.gridwidth = 3;
		fields.add(filters, filtersConstraints);

		zekeGroupBy = addRow(fields, Globals.ZekeGroupBy, named(new JComboBox<>(new String[] {Globals.APP, Globals.APPGRP,
				Globals.EVT, Globals.JOB, Globals.USERID}), Globals.ZekeGroupByName), null);
		zekeGroupBy.setSelectedItem(externalParameters.getZekeGroupBy());
		// The model takes JobLengthVals entries 1 to 3 as minimum, maximum and step;
		// SpinnerNumberModel throws IllegalArgumentException if the current length lies outside
		// that range.
		zekeJobLen = addRow(fields, Globals.JobLength, named(new JSpinner(new SpinnerNumberModel(externalParameters.getZekeJobLen(),
				Globals.JobLengthVals[1], Globals.JobLengthVals[2], Globals.JobLengthVals[3])), Globals.JobLengthName), null);
		includeOKJobs = addRow(fields, Globals.IncludeMatchesB, named(new JCheckBox(Globals.IncludeMatchesA,
				"YES".equals(externalParameters.getIncludeOKJobs())), Globals.IncludeMatchesName), null);
		mapCtmToLegacy = addRow(fields, Globals.MapCtmB, named(new JCheckBox(Globals.MapCtmA,
				"YES".equals(externalParameters.getMapCtmToLegacy())), Globals.MapCtmName), null);
		// Plain text, so anything can be typed; whether it is a usable number is left to the
		// setter on Run.
		excelReportLimit = addRow(fields, Globals.ExcelReportLimit, named(new JTextField(String.valueOf(externalParameters.getMaxRowsForExcelReport())),
				Globals.ExcelReportLimitName), null);
		// The first item, which zoneItems makes the current zone, is the one selected at start.
		legacyTZ = addRow(fields, Globals.legacyReportTimeZone, named(new JComboBox<>(zoneItems()), Globals.legacyReportTimeZone), null);
		newDaySign = named(new JComboBox<>(new String[] {Globals.NewDayPlus, Globals.NewDayMinus}), Globals.NewDayName + "sign");
		// The stored value is split into its first character, the sign, and the rest, the time:
		// "+0600" gives "+" and "0600". The getter's value needs at least one character, or
		// substring throws.
		newDaySign.setSelectedItem(externalParameters.getNewdayTime().substring(0, 1));
		newDayTime = addRow(fields, Globals.NewDay, named(new JTextField(externalParameters.getNewdayTime().substring(1)), Globals.NewDayName), newDaySign);

		// Twelve rows by eighty columns, read-only, and written only through log.
		msgArea = named(new JTextArea(12, 80), Globals.MsgAreaName);
		msgArea.setEditable(false);
		JScrollPane log = new JScrollPane(msgArea);
		log.setBorder(BorderFactory.createTitledBorder(Globals.MsgArea));

		run = new JButton(Globals.Run);
		// The listener runs on the event thread, so the input reads and setter calls in runCompare
		// happen there.
		run.addActionListener(e -> runCompare());
		JButton close = new JButton(Globals.Close);
		close.addActionListener(e -> System.exit(0));
		JPanel buttons = new JPanel();
		buttons.add(run);
		buttons.add(close);

		JPanel center = new JPanel(new BorderLayout());
		center.add(fields, BorderLayout.NORTH);
		center.add(log, BorderLayout.CENTER);
		Container content = getContentPane();
		content.add(header, BorderLayout.NORTH);
		content.add(center, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		// pack sizes the frame to its contents' preferred sizes before it is shown, so building
		// the frame opens the window.
		pack();
		setVisible(true);
	}

	/**
	 * Hands each field to its setter; a refused value is logged as App reports it and nothing
	 * runs. Otherwise the compare runs off the event thread and its messages go to the log.
	 */
	private void runCompare() {
		// Every setter is called even after one refuses, so all bad inputs are reported at once;
		// values already accepted stay set on externalParameters even when another is refused.
		List<String> refused = new ArrayList<>();
		set(refused, Globals.LegacySchedName, (String) legacy.getSelectedItem(), externalParameters::setTypeOfLegcy);
		set(refused, Globals.LegacySchedName2, (String) legacy2.getSelectedItem(), externalParameters::setTypeOfLegcy2);
		set(refused, Globals.ReportTypeName, (String) compare.getSelectedItem(), externalParameters::setTypeOfCompare);
		set(refused, Globals.InputReportName, report.getText(), externalParameters::setLegacyForecastReport);
		// An empty second report is not passed at all, so it is neither refused nor written over
		// the value already held; every other input is passed as it stands, empty or not.
		if (!report2.getText().isEmpty()) {
			set(refused, Globals.InputReportName2, report2.getText(), externalParameters::setLegacyForecastReport2);
		}
		set(refused, Globals.ForecastReportName, forecastReport.getText(), externalParameters::setCtmForecastReport);
		set(refused, Globals.HistExecReportName, histExecReport.getText(), externalParameters::setCtmHistExecReport);
		set(refused, Globals.TargetLocName, outputReport.getText(), externalParameters::setOutputReportDirectory);
		set(refused, Globals.MappingFileName, mappingFile.getText(), externalParameters::setZenaJobnameMappingFile);
		set(refused, Globals.EXCLUDE_FILE_COMMAND, excludeFile.getText(), externalParameters::setExcludeJobsFile);
		set(refused, Globals.EMUserName, emUser.getText(), externalParameters::setEmUser);
		set(refused, Globals.EMPassName, new String(emPass.getPassword()), externalParameters::setEmPass);
		set(refused, Globals.GuiServerName, emServer.getText(), externalParameters::setGuiServer);
		set(refused, Globals.FilterControlMName, filterByControlM.getText(), externalParameters::setFilterByControlM);
		set(refused, Globals.FilterFolderName, filterByFolder.getText(), externalParameters::setFilterByFolder);
		set(refused, Globals.FilterJobNameName, filterByJobname.getText(), externalParameters::setFilterByJobname);
		set(refused, Globals.ZekeGroupByName, (String) zekeGroupBy.getSelectedItem(), externalParameters::setZekeGroupBy);
		set(refused, Globals.JobLengthName, zekeJobLen.getValue().toString(), externalParameters::setZekeJobLen);
		set(refused, Globals.IncludeMatchesName, includeOKJobs.isSelected() ? "YES" : "NO", externalParameters::setIncludeOKJobs);
		set(refused, Globals.MapCtmName, mapCtmToLegacy.isSelected() ? "YES" : "NO", externalParameters::setMapCtmToLegacy);
		set(refused, Globals.ExcelReportLimitName, excelReportLimit.getText(), externalParameters::setMaxRowsForExcelReport);
		set(refused, Globals.legacyReportTimeZone, (String) legacyTZ.getSelectedItem(), externalParameters::setLegacyTZ);
		set(refused, Globals.NewDayName, newDaySign.getSelectedItem() + newDayTime.getText(), externalParameters::setNewdayTime);
		// With any refusal nothing runs and the Run button stays enabled, so the inputs can be
		// corrected and Run pressed again.
		if (!refused.isEmpty()) {
			refused.forEach(this::log);
			return;
		}

		// Disabled before the worker starts so a second click cannot start another run that shares
		// and changes the same ExternalParameters.
		run.setEnabled(false);
		new SwingWorker<MessageCollector, Void>() {
			@Override
			protected MessageCollector doInBackground() {
				// A fresh collector each run, so messages from an earlier run are not shown again.
				MessageCollector messages = new MessageCollector();
				new RunCompare().run(externalParameters, messages);
				return messages;
			}

			@Override
			protected void done() {
				// done() is called after doInBackground ends, so get() returns at once here; an
				// exception thrown by the compare comes back wrapped, and its message is logged in
				// place of the collected messages.
				try {
					get().getAll().forEach(GetParmsGUI.this::log);
				} catch (Exception e) {
					log(e.getMessage());
				}
				// Reached on both paths, so a failed run still frees the button.
				run.setEnabled(true);
			}
		}.execute();
	}

	/**
	 * The setter answers false for a value it refuses; the line names the parameter and the value,
	 * so name "emuser" and value "a" give "Command Line parameter -emuser - invalid value a".
	 */
	private void set(List<String> refused, String name, String value, Predicate<String> setter) {
		if (!setter.test(value)) {
			refused.add("Command Line parameter -" + name + " - invalid value " + value);
		}
	}

	/**
	 * Both callers, the Run listener and done(), run on the event thread.
	 */
	private void log(String text) {
		msgArea.append(text + System.lineSeparator());
	}

	/**
	 * Builds a text input with a browse button in the third column; the chooser opens at the
	 * input's current text and replaces it with the chosen path only when the user approves, so
	 * cancelling leaves it unchanged.
	 */
	private JTextField addFileRow(JPanel panel, String label, String name, String buttonLabel, int selectionMode) {
		JTextField field = named(new JTextField(), name);
		JButton browse = new JButton(buttonLabel);
		browse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser(field.getText());
			chooser.setFileSelectionMode(selectionMode);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				field.setText(chooser.getSelectedFile().getPath());
			}
		});
		return addRow(panel, label, field, browse);
	}

	/**
	 * The row index is the panel's component count before this row is added, not a row counter:
	 * the first row gets gridy 0, a label and field add two components so the next row gets 2, and
	 * a row with an extra adds three. The gaps do no harm, as GridBagLayout only orders rows by
	 * gridy. The field in column 1 is the only component given spare width.
	 */
	private <T extends JComponent> T addRow(JPanel panel, String label, T field, JComponent extra) {
		int row = panel.getComponentCount();
		panel.add(new JLabel(label), constraints(0, row));
		GridBagConstraints fieldConstraints = constraints(1, row);
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.weightx = 1;
		panel.add(field, fieldConstraints);
		if (extra != null) {
			panel.add(extra, constraints(2, row));
		}
		// setColumns sets the preferred width; JPasswordField is a JTextField, so it gets the same
		// width.
		if (field instanceof JTextField) {
			((JTextField) field).setColumns(30);
		}
		return field;
	}

	/**
	 * Left-aligned cells with 2 pixels above and below and 4 on each side.
	 */
	private static GridBagConstraints constraints(int x, int y) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 4, 2, 4);
		return constraints;
	}

	/**
	 * Gives the component the parameter's name and hands the same component back, so it can be
	 * built inside an addRow call.
	 */
	private static <T extends JComponent> T named(T component, String name) {
		component.setName(name);
		return component;
	}

	/**
	 * The zone ids in the "<zone id> (<offset>)" form that setLegacyTZ reads, the current value
	 * first.
	 */
	private String[] zoneItems() {
		// The current zone goes first so the combo starts on it; it also appears a second time at
		// its place in the sorted list.
		List<String> items = new ArrayList<>();
		items.add(zoneItem(externalParameters.getLegacyTZ()));
		ZoneId.getAvailableZoneIds().stream().sorted().map(id -> zoneItem(ZoneId.of(id))).forEach(items::add);
		return items.toArray(String[]::new);
	}

	/**
	 * The offset is the one in force now, so a zone with daylight saving shows a different offset
	 * in summer and in winter; "Etc/GMT-2" gives "Etc/GMT-2 (+02:00)" and "UTC" gives "UTC (Z)".
	 */
	private static String zoneItem(ZoneId zone) {
		return zone.getId() + " (" + zone.getRules().getOffset(Instant.now()) + ")";
	}
}
