/*
 * Drives the regression tester through TestDevsAction and its "Simulate Project" dialog. Opening
 * the action sets up the workspace's DevsRegression folder with its Models and Results trees; a
 * test then types a simulator path, ticks the events box and presses Proceed, and a completed run
 * closes the dialog and leaves FINALRESULTS.txt, which simulate returns. Between opening and
 * proceeding, tests alter the setup: renaming an event file, appending to a reference output,
 * deleting a results folder, giving a path that does not exist or a slow shell script, or leaving
 * a file that cannot be removed. Button states and the console show whether the dialog stays
 * usable after each failure.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Assume;
import org.junit.Test;

import RegressionTest.buttons.TestDevsAction;
import ZalraVik.console.ConsoleDocument;

/**
 * The regression tester through its action: the shipped model projects are set up in the
 * workspace's DevsRegression folder and run with the simulator stand-in as the "new" simulator.
 */
public class RegressionTest {

	/**
	 * Computed once when the class loads from the workspace root; every test reads and changes
	 * files under it.
	 */
	static final File folder = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), "DevsRegression");

	/** Starts the action and returns its dialog, which opens once the test folders are set up. */
	static Shell open() {
		// The shell appears only after setup, so once open returns, tests may change files under
		// folder before pressing Proceed.
		UI.start(() -> new TestDevsAction().run(null));
		return UI.shell("Simulate Project");
	}

	/** The plug-in's folder, where the shipped models and the simulator stand-in are. */
	static File plugin() throws Exception {
		return FileLocator.getBundleFile(Platform.getBundle("ZalraVik"));
	}

	/** Types the simulator's path and ticks the box for the models' events. */
	static void choose(Shell s, String simulator) {
		UI.run(() -> {
			UI.find(s, Text.class).get(0).setText(simulator);
			// The first check box among the dialog's buttons is taken to be the events box.
			Button events = UI.find(s, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
			if (!events.getSelection()) {
				// setSelection sends no event, so a Selection event is sent as well for the dialog
				// to notice; this happens only when the box is unticked, so it is never turned
				// off.
				events.setSelection(true);
				events.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/** Runs the simulator on the models and returns FINALRESULTS.txt. */
	static String simulate(Shell s, String simulator) throws Exception {
		choose(s, simulator);
		UI.press(s, "Proceed");
		// A completed run closes the dialog, so disposal within 60 s marks the end, and only then
		// is the results file read.
		assertTrue("the run ends and closes the dialog", UI.waitFor(s::isDisposed, 60000));
		return new String(Files.readAllBytes(new File(folder, "FINALRESULTS.txt").toPath()));
	}

	static String simulate(Shell s) throws Exception {
		return simulate(s, standIn());
	}

	static String standIn() throws Exception {
		// The simuOrig.exe in the plug-in's internal folder serves as the new simulator.
		return new File(plugin(), "internal/simuOrig.exe").getPath();
	}

	@Test
	public void theStandInMatchesItsReferenceOutputs() throws Exception {
		Shell s = open();
		// an event file not named after its project
		assertTrue(new File(folder, "Models/queue/queue.ev").renameTo(new File(folder, "Models/queue/arrivals.ev")));
		String results = simulate(s);
		assertEquals("no project differs", "", results);
		// Every project folder under Models must have both comparison files under
		// Results/<project>.
		for (File project : new File(folder, "Models").listFiles())
			for (String diff : new String[] { "outResults.out", "logResults.log" })
				assertTrue(project.getName() + " " + diff, new File(folder, "Results/" + project.getName() + "/" + diff).isFile());
	}

	@Test
	public void aChangedReferenceOutputIsReported() throws Exception {
		// A leftover folder created before opening must be gone once the dialog is up.
		new File(folder, "stale").mkdirs();
		Shell s = open();
		assertFalse("the old folder is deleted first", new File(folder, "stale").exists());
		// Appending one extra line to queue's reference orig.out makes its output differ.
		Files.write(new File(folder, "Results/queue/orig.out").toPath(), "00:00:50:000 out 9\n".getBytes(), StandardOpenOption.APPEND);
		String results = simulate(s);
		assertTrue(results, results.contains("Project [ queue ]: '.out' file contains errors"));
		// The report line ends with a carriage return right after the results path.
		assertTrue(results, results.contains("For details go to -> " + new File(folder, "Results/queue") + "\r"));
		// split yields one more piece than there are occurrences of "Project [", so one report
		// gives 2 pieces and a difference of 1.
		assertEquals(results, 1, results.split("Project \\[").length - 1);
	}

	@Test
	public void withoutASimulatorTheDialogStaysUsable() throws Exception {
		Shell s = open();
		// Proceed raises a modal message, so the press is started with UI.start while the test
		// answers it.
		UI.start(() -> UI.press(s, "Proceed"));
		assertEquals("New simu file is not entered", UI.answerMessage());
		// The regex accepts an optional & mnemonic marker; the buttons' widget order yields "true
		// true false".
		assertEquals("Proceed, Close, Kill enabled", "true true false", UI.call(() -> {
			String enabled = "";
			for (Button b : UI.find(s, Button.class))
				if (b.getText().matches("&?(Proceed|Close|Kill)"))
					enabled += " " + b.isEnabled();
			return enabled.trim();
		}));
		UI.press(s, "Close");
		assertTrue(UI.waitFor(s::isDisposed, 10000));
	}

	@Test
	public void aFailingSimulatorIsReported() throws Exception {
		// With a path that does not exist, each of the three shipped projects must be reported as
		// failed.
		String results = simulate(open(), "/nowhere/simu.exe");
		for (String project : new String[] { "life", "pipeline", "queue" })
			assertTrue(results, results.contains("Project [ " + project + " ]: the simulation failed"));
	}

	@Test
	public void aMissingResultsFolderStopsTheRunAndSaysSo() throws Exception {
		Shell s = open();
		File results = new File(folder, "Results/queue");
		// Removing queue's results folder, files first, makes the copy during the run fail.
		for (File f : results.listFiles())
			f.delete();
		results.delete();
		choose(s, standIn());
		UI.press(s, "Proceed");
		// A stopped run re-enables Proceed instead of closing the dialog, so that is what the test
		// waits for.
		assertTrue("Proceed can be pressed again", UI.waitFor(() -> CellToolsTest.button(s, "Proceed").isEnabled(), 60000));
		String console = UI.call(() -> ConsoleDocument.getCDOS().get());
		assertTrue(console, console.contains("***The regression test stopped: java.io.IOException: cannot copy"));
		UI.press(s, "Close");
		assertTrue(UI.waitFor(s::isDisposed, 10000));
	}

	@Test
	public void killStopsTheWholeRun() throws Exception {
		// The slow folder sits beside DevsRegression, outside the folder the action sets up.
		File dir = new File(folder.getParentFile(), "slow"), slow = new File(dir, "slow.exe"), runs = new File(dir, "runs");
		dir.mkdirs();
		// The script appends its working directory to runs each time it starts and then sleeps 20
		// s, so runs counts the simulations begun while Kill has time to act.
		Files.write(slow.toPath(), ("#!/bin/sh\npwd >> " + runs + "\nsleep 20\n").getBytes());
		slow.setExecutable(true);
		Shell s = open();
		choose(s, slow.getPath());
		UI.run(() -> { // Kill at once, before the run has started a simulation
			UI.press(s, "Proceed");
			UI.press(s, "Kill");
		});
		assertTrue("the run ends", UI.waitFor(s::isDisposed, 10000));
		assertFalse("nothing was simulated", runs.exists());
		Shell t = open();
		choose(t, slow.getPath());
		UI.press(t, "Proceed");
		// Waits until the first simulation has started before pressing Kill.
		assertTrue(UI.waitFor(runs::exists, 10000));
		// Kill and the check of Proceed run in the same UI task, so Proceed must still be disabled
		// right after Kill.
		assertFalse("Proceed waits for the run to stop", UI.call(() -> {
			UI.press(t, "Kill");
			return CellToolsTest.button(t, "Proceed").isEnabled();
		}));
		assertTrue("the run ends", UI.waitFor(t::isDisposed, 10000));
		// One line means one simulation began before Kill and none followed it.
		assertEquals("one simulation ran", 1, Files.readAllLines(runs.toPath()).size());
	}

	@Test
	public void aPlainFileBesideTheModelsIsNoProject() throws Exception {
		// The file goes into the plug-in's own Models folder, from which the setup copies, and is
		// deleted in finally so the folder stays as shipped.
		File notes = new File(plugin(), "DevsRegression/Models/notes.txt");
		Files.write(notes.toPath(), "models of the regression test\n".getBytes());
		try {
			assertEquals("no project differs", "", simulate(open()));
		} finally {
			notes.delete();
		}
	}

	@Test
	public void aFolderThatCannotBeRemovedLeavesTheActionUsable() throws Exception {
		File stuck = new File(folder, "stale/stuck");
		stuck.getParentFile().mkdirs();
		Files.write(stuck.toPath(), new byte[0]);
		// the removal fails on this file, as on one the user may not delete
		Assume.assumeTrue(new ProcessBuilder("chattr", "+i", stuck.getPath()).start().waitFor() == 0);
		try {
			Shell s = open();
			assertNotNull("the dialog opens", s);
			UI.press(s, "Close");
			assertTrue(UI.waitFor(s::isDisposed, 10000));
		} finally {
			// Clearing the flag in finally lets later setups delete stale/stuck.
			new ProcessBuilder("chattr", "-i", stuck.getPath()).start().waitFor();
		}
	}
}
