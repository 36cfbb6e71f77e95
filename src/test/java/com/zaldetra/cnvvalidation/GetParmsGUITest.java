/*
 * Drives the window that App.main opens when it is given no arguments. Fields found by component
 * name are filled and Run is clicked on the event dispatch thread, and waitForLog then polls the
 * message area until a given text appears. One test checks the files that a compare leaves in the
 * out folder. The other checks that a refused -emuser value is logged, Run stays enabled and the
 * out folder stays empty. The window is disposed after each test.
 */
package com.zaldetra.cnvvalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display: the README's test command runs under Xvfb. */
class GetParmsGUITest {

	@TempDir
	Path dir;

	private GetParmsGUI window;

	@AfterEach
	void closeWindow() throws Exception {
		// Disposes on the event dispatch thread, so that the frame search in later tests skips
		// this window.
		SwingUtilities.invokeAndWait(window::dispose);
	}

	@Test
	void windowRunsTheCompareAndLogsItsMessages() throws Exception {
		CompareRun run = new CompareRun(dir);
		String report = run.file("autosys.csv",
				"Server,Box,Job,Machine,Start Time,End Time, Duration",
				"SRV,BOX1,JOB_A,m1,\"Jan 05, 2024 01:30:00 PM\",\"Jan 05, 2024 01:40:00 PM\",10");
		String forecast = run.forecastFile("JOB_A", "BOX1", "13:30");
		openWindow();
		// Swing components are changed only on the event dispatch thread, and invokeAndWait
		// returns once the click handler has returned.
		SwingUtilities.invokeAndWait(() -> {
			this.<JComboBox<?>>field(Globals.LegacySchedName).setSelectedItem(Globals.Autosys);
			this.<JTextComponent>field(Globals.InputReportName).setText(report);
			this.<JTextComponent>field(Globals.ForecastReportName).setText(forecast);
			this.<JTextComponent>field(Globals.TargetLocName).setText(run.out.toString());
			runButton().doClick();
		});

		// The compare's messages reach the log after the click, so the test waits for the message
		// that ends them.
		String log = waitForLog("Detailed report can be found in");
		assertTrue(log.contains("  Number of Matching jobs on the same time: 1"), log);
		assertTrue(Files.exists(run.out.resolve("report-CA-Autosys-Forecast-20240105.csv")));
		assertTrue(Files.exists(run.out.resolve("report-CA-Autosys-Forecast-20240105.xlsx")));
	}

	@Test
	void refusedValueIsLoggedAndNothingRuns() throws Exception {
		CompareRun run = new CompareRun(dir);
		String report = run.file("autosys.csv", "Server,Box,Job,Machine,Start Time,End Time, Duration");
		openWindow();
		SwingUtilities.invokeAndWait(() -> {
			this.<JTextComponent>field(Globals.InputReportName).setText(report);
			this.<JTextComponent>field(Globals.TargetLocName).setText(run.out.toString());
			this.<JTextComponent>field(Globals.EMUserName).setText("a");
			runButton().doClick();
		});

		// The whole log is the one refusal line, ending in the platform line separator.
		assertEquals("Command Line parameter -emuser - invalid value a" + System.lineSeparator(), waitForLog("emuser"));
		assertTrue(runButton().isEnabled());
		assertFalse(Files.list(run.out).findAny().isPresent());
	}

	private void openWindow() throws Exception {
		App.main(new String[0]);
		// App.main hands back no window, so it is looked up among all frames; the isDisplayable
		// check skips frames disposed by earlier tests.
		window = (GetParmsGUI) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof GetParmsGUI && f.isDisplayable())
				.findFirst().orElseThrow();
		assertEquals(Globals.GuiTitle, window.getTitle());
		assertTrue(window.isVisible());
	}

	private String waitForLog(String text) throws InterruptedException {
		JTextArea log = field(Globals.MsgAreaName);
		// Makes at most 300 checks 100 ms apart, about 30 seconds. On timeout it returns the text
		// as it stands, and the caller's assertion fails on it.
		for (int i = 0; i < 300 && !log.getText().contains(text); i++) {
			Thread.sleep(100);
		}
		return log.getText();
	}

	private AbstractButton runButton() {
		// Finds the button by its label, Globals.Run, rather than by a component name.
		return find(window, c -> c instanceof AbstractButton && Globals.Run.equals(((AbstractButton) c).getText()));
	}

	@SuppressWarnings("unchecked")
	private <T extends Component> T field(String name) {
		// The cast is unchecked, so a wrong T shows up as a ClassCastException where the result is
		// used, and a name that matches no component gives null.
		return (T) find(window, c -> name.equals(c.getName()));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container container, java.util.function.Predicate<Component> wanted) {
		// Searches depth-first through nested containers and returns the first match in component
		// order, or null when nothing matches.
		for (Component component : container.getComponents()) {
			if (wanted.test(component)) {
				return (T) component;
			}
			if (component instanceof Container) {
				T found = find((Container) component, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
