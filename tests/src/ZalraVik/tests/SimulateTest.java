/*
 * Tests the Simulate Project dialog opened by SimuAction and holds helpers that other dialog tests
 * reuse: shell waits for a titled dialog, chooseFile answers the GTK file chooser, usable reads
 * button states, simulate produces model.out and model.log, and closeDialogs cleans up. Each test
 * builds a project from MA and EV, opens the dialog with model.ma selected, fills fields by
 * position, and uses pressLater when a press opens a dialog or message the test must answer.
 * Preferences in the plug-in store persist between tests, so each test sets those it depends on.
 * Results are checked in the written .out, .log and .bat files and in the console document.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.buttons.SimuAction;
import ZalraVik.console.ConsoleDocument;

public class SimulateTest {

	/** A queue feeding one cell of a cell model whose output leaves the top model. */
	static final String MA = "[top]\ncomponents : q@Queue life\nin : in\nout : out\nlink : in in@q\n"
			+ "link : out@q in@life\nlink : out@life out\n\n[life]\ntype : cell\ndim : (2,3)\n"
			+ "delay : transport\nborder : wrapped\nneighbors : life(0,0)\nin : in\nout : out\n"
			+ "link : in in@life(0,1)\nlink : out@life(0,1) out\ninitialvalue : 0\n"
			+ "initialrowvalue : 1 101\nlocaltransition : keep\n\n[keep]\nrule : { (0,0) } 100 { t }\n";
	/**
	 * Events at 10 s, 20 s and 2 min; with a one-minute stop time the last is dropped, so "/ 9"
	 * never reaches the log.
	 */
	static final String EV = "00:00:10:00 in 5\n00:00:20:00 in 2.5\n00:02:00:00 in 9\n";
	static IPreferenceStore store() {
		// Values set here persist across dialogs and tests until a test resets them.
		return ZalraVikPlugin.getDefault().getPreferenceStore();
	}

	/** Waits for the dialog with the title; a native message box shown instead fails the test. */
	static Shell shell(String title) throws InterruptedException {
		// Polls for up to 20 s; returning the display's UI.MODAL data ends the wait early when a
		// message box appears instead of the dialog.
		Object shown = UI.waitFor(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && s.getText().contains(title))
					return s;
			return Display.getDefault().getData(UI.MODAL);
		}, 20000);
		// A non-Shell result is that message box; answerMessage answers it and its text becomes
		// the failure reason.
		if (!(shown instanceof Shell))
			fail(shown == null ? "no dialog " + title : UI.answerMessage());
		return (Shell) shown;
	}

	/** Opens the Simulate dialog with the project's model file selected. */
	static Shell open(IProject p) throws InterruptedException {
		UI.select(p.getFile("model.ma"));
		UI.start(() -> new SimuAction().run());
		return shell("Simulate Project");
	}

	/** The text fields: model, events, out, log, the four time parts, advanced, comment. */
	static Text[] texts(Shell s) {
		// The array keeps the dialog's widget order, so callers index the fields by position.
		return UI.call(() -> UI.find(s, Text.class).toArray(new Text[0]));
	}

	/**
	 * Leaves events (1), advanced (8) and comment (9) unchanged; minutes "01" gives a stop time of
	 * 00:01:00:000.
	 */
	static void fill(Shell s, String ma, String out, String log, String minutes) {
		UI.run(() -> {
			Text[] t = texts(s);
			t[0].setText(ma);
			t[2].setText(out);
			t[3].setText(log);
			String[] time = { "00", minutes, "00", "000" };
			for (int i = 0; i < 4; i++)
				t[4 + i].setText(time[i]);
		});
	}

	/** Whether the run button and Close are enabled and Kill is not. */
	static boolean usable(Shell s, String run) {
		return UI.call(() -> {
			String states = "";
			// Joins each label without its & and its state in widget order, e.g. "Proceed=true
			// Close=true Kill=false ", so the three must also sit next to each other in that
			// order.
			for (Button b : UI.find(s, Button.class))
				states += b.getText().replace("&", "") + "=" + b.isEnabled() + " ";
			return states.contains(run + "=true Close=true Kill=false");
		});
	}

	static void pressLater(Shell s, String label) {
		// The press runs later, so the caller can deal with the dialog or message it opens.
		UI.start(() -> UI.press(s, label));
	}

	static void waitClosed(Shell s) {
		assertTrue("the dialog closes", UI.waitFor(() -> s.isDisposed(), 30000));
	}

	/** Runs the simulation of the project's model.ma and model.ev up to one minute, not verbose. */
	static void simulate(IProject p) throws InterruptedException {
		// noVerboseAsk true skips the "Verbose Mode?" question that the first test answers.
		store().setValue("noVerboseAsk", true);
		store().setValue("verboseMode", false);
		Shell s = open(p);
		fill(s, "model.ma", "model.out", "model.log", "01");
		pressLater(s, "Proceed");
		waitClosed(s);
	}

	static byte[] cString(String s) {
		// GTK's C functions take NUL-terminated UTF-8 byte arrays.
		return (s + "\0").getBytes(StandardCharsets.UTF_8);
	}

	/** Chooses the file in the native file chooser now open: a name to save, or a file to open. */
	static void chooseFile(File file, boolean save) throws InterruptedException {
		// Scans GTK's top-level windows for a visible one whose GObject type name is
		// GtkFileChooserDialog, copying the C name into Java with strlen and memmove; null keeps
		// the wait going for up to 20 s.
		long chooser = UI.waitFor(() -> {
			for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
				long w = OS.g_list_data(l);
				long name = OS.G_OBJECT_TYPE_NAME(w);
				byte[] b = new byte[C.strlen(name)];
				C.memmove(b, name, b.length);
				if (GTK.gtk_widget_get_visible(w) && new String(b).equals("GtkFileChooserDialog"))
					return w;
			}
			return (Long) null;
		}, 20000);
		UI.call(() -> {
			if (save)
				GTK.gtk_file_chooser_set_current_name(chooser, cString(file.getName()));
			else
				GTK3.gtk_file_chooser_set_uri(chooser, cString(file.toURI().toString()));
			return null;
		});
		// For opening, waits until the chooser reports a selected file name, so the accept below
		// does not reach an empty selection; a save continues at once.
		UI.waitFor(() -> save || GTK3.gtk_file_chooser_get_filename(chooser) != 0 ? true : null, 20000);
		UI.call(() -> {
			// Emitting "response" with ACCEPT acts like pressing the chooser's accept button.
			OS.g_signal_emit_by_name(chooser, cString("response"), GTK.GTK_RESPONSE_ACCEPT);
			return null;
		});
	}

	/** Closes the dialogs a failed test left open, so that the next test starts from the workbench alone. */
	@After
	public void closeDialogs() throws InterruptedException {
		// Answers message boxes one by one for as long as the display records one under UI.MODAL.
		while (UI.call(() -> Display.getDefault().getData(UI.MODAL)) != null)
			UI.answerMessage();
		UI.call(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && s.getData() instanceof Window && s != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell())
					s.dispose();
			return null;
		});
	}

	static File file(IProject p, String name) {
		// getLocation yields a file system path even for a file not created yet, as the names
		// given to a save chooser are.
		return p.getFile(name).getLocation().toFile();
	}

	@Test
	public void simulatesTheModelWithItsEventsUpToTheStopTime() throws Exception {
		// Left false so the "Verbose Mode?" question appears, and "Yes" turns on the verbose lines
		// checked in the console.
		store().setValue("noVerboseAsk", false);
		IProject p = UI.project("simjob", "model.ma", MA, "model.ev", EV);
		Shell s = open(p);
		// Cleared after opening, so only this run's console lines are checked.
		UI.run(() -> ConsoleDocument.getCDOS().clear());
		assertEquals("the event file is proposed", "model.ev", UI.call(() -> texts(s)[1].getText()));
		fill(s, "model.ma", "model.out", "model.log", "01");
		pressLater(s, "Proceed");
		UI.press(shell("Verbose Mode?"), "Yes");
		waitClosed(s);

		// Only the 10 s and 20 s events come out before the one-minute stop, their times written
		// with three millisecond digits.
		assertEquals("00:00:10:000 out 5\n00:00:20:000 out 2.5\n", UI.read(p.getFile("model.out")));
		String log = UI.read(p.getFile("model.log"));
		// Cell (0,1) must appear at 20 s, while the two-minute event with value 9 must not.
		assertTrue(log, log.contains("00:00:20:000 / life(0,1)") && !log.contains("/ 9"));
		// the console may still be taking the last lines after the dialog closed
		String console = UI.waitFor(() -> {
			String text = ConsoleDocument.getCDOS().get();
			return text.contains("Simulation ended") ? text : null;
		}, 10000);
		assertTrue("" + console, console != null && console.contains("Simulation ended at 00:01:00:000"));
		assertTrue("verbose output: " + console, console.contains("X / 00:00:10:000 / Root / top / in / 5"));
		assertFalse("the batch file is removed", p.getFile("tempSimu.bat").exists());
	}

	@Test
	public void anEmptyModelFieldIsReportedAndTheDialogStaysUsable() throws Exception {
		store().setValue("noVerboseAsk", true);
		IProject p = UI.project("simerr", "model.ma", MA, "model.ev", EV);
		Shell s = open(p);
		// Only the model field is empty, so that is the error expected.
		fill(s, "", "model.out", "model.log", "01");
		pressLater(s, "Proceed");
		assertEquals("Model file is not entered", UI.answerMessage());
		assertTrue("Proceed and Close enabled, Kill not", usable(s, "Proceed"));

		// The same dialog must then run once the model is typed.
		UI.run(() -> texts(s)[0].setText("model.ma"));
		pressLater(s, "Proceed");
		waitClosed(s);
		assertTrue(UI.read(p.getFile("model.out")).startsWith("00:00:10:000 out 5"));
	}

	@Test
	public void aRunThatCannotStartIsReportedAndTheDialogStaysUsable() throws Exception {
		store().setValue("noVerboseAsk", true);
		IProject p = UI.project("simblock", "model.ma", MA);
		// a folder where the run writes its batch file
		p.getFolder("tempSimu.bat").create(true, true, null);
		Shell s = open(p);
		fill(s, "model.ma", "model.out", "model.log", "01");
		pressLater(s, "Proceed");
		assertTrue(CellToolsTest.console("tempSimu.bat (Is a directory)") != null);
		assertTrue("Proceed and Close enabled, Kill not", UI.waitFor(() -> usable(s, "Proceed"), 10000));
		UI.press(s, "Close");
	}

	@Test
	public void theLogNameTypedLastIsProposedInTheNextDialog() throws Exception {
		IProject p = UI.project("simlog", "model.ma", MA);
		Shell s = open(p);
		// The name is typed and the dialog closed without running; the next dialog for the project
		// must still propose it.
		UI.run(() -> texts(s)[3].setText("kept.log"));
		UI.press(s, "Close");
		Shell next = open(p);
		assertEquals("kept.log", UI.call(() -> texts(next)[3].getText()));
		UI.press(next, "Close");
	}

	@Test
	public void aSavedBatchFileLoadsBackIntoTheFields() throws Exception {
		// false makes the tip dialog appear; "Don't ask me again" must then store true.
		store().setValue("noBatTips", false);
		// the project's folder holds "simu", as the command line does
		IProject p = UI.project("simulations", "model.ma", MA, "model.ev", EV);
		Shell s = open(p);
		fill(s, "model.ma", "first.out", "first.log", "30");
		UI.run(() -> texts(s)[9].setText("first run"));
		pressLater(s, "Save as .bat");
		Shell tips = shell("Saving BAT file tip");
		UI.press(tips, "Don't ask me again");
		UI.press(tips, "OK");
		chooseFile(file(p, "run.bat"), true);
		assertTrue("run.bat written", UI.waitFor(() -> file(p, "run.bat").exists(), 10000));
		assertTrue("the tip is not asked again", store().getBoolean("noBatTips"));

		// Other values overwrite the saved ones, so loading must bring back each field; events and
		// advanced are left as they were.
		fill(s, "", "other.out", "other.log", "00");
		UI.run(() -> texts(s)[9].setText(""));
		pressLater(s, "Load .bat");
		chooseFile(file(p, "run.bat"), false);
		UI.waitFor(() -> texts(s)[0].getText().equals("model.ma"), 10000);
		String fields = UI.call(() -> {
			StringBuilder b = new StringBuilder();
			for (Text t : texts(s))
				b.append(t.getText()).append('|');
			return b.toString();
		});
		// The fields come back in order: model, events, out, log, the time 00:30:00:000, an empty
		// advanced field, and the comment.
		assertEquals("model.ma|model.ev|first.out|first.log|00|30|00|000||first run|", fields);
		UI.press(s, "Close");
	}

	@Test
	public void aBatchFileThatCannotBeWrittenIsReportedAndTheDialogStaysUsable() throws Exception {
		store().setValue("noBatTips", true);
		// Reset so that the existing-file question is asked here.
		store().setToDefault("batchChoice");
		IProject p = UI.project("simfail", "model.ma", MA);
		// a folder has the batch file's name, so writing the file fails
		p.getFolder("run.bat").create(true, true, null);
		Shell s = open(p);
		fill(s, "model.ma", "model.out", "model.log", "01");
		pressLater(s, "Save as .bat");
		chooseFile(file(p, "run"), true);
		UI.press(shell("File currently exists"), "Overwrite");
		String message = UI.answerMessage();
		assertTrue("" + message, message != null && message.startsWith("The file could not be saved"));
		assertTrue("Proceed and Close enabled, Kill not", usable(s, "Proceed"));
		UI.press(s, "Close");
		waitClosed(s);
	}

	@Test
	public void namesTypedAfterTickingAutomaticNamingWithNoModelAreKept() throws Exception {
		IProject p = UI.project("simauto", "model.ma", MA);
		Shell s = open(p);
		UI.run(() -> texts(s)[0].setText(""));
		// With the model field empty, Out and Log turn automatic naming on; names typed afterwards
		// must not be replaced when model.ma is typed.
		UI.press(s, "Out");
		UI.press(s, "Log");
		UI.run(() -> {
			texts(s)[2].setText("mine.out");
			texts(s)[3].setText("mine.log");
			texts(s)[0].setText("model.ma");
		});
		assertEquals("mine.out|mine.log", UI.call(() -> texts(s)[2].getText() + "|" + texts(s)[3].getText()));
		UI.press(s, "Close");
	}

	@Test
	public void savingOverAnExistingBatchFileAutomaticallyTakesTheNextName() throws Exception {
		store().setValue("noBatTips", true);
		store().setToDefault("batchChoice");
		// run.bat already exists holding "pause"; answering Automatic must save run_1.bat and
		// leave run.bat unchanged.
		IProject p = UI.project("simover", "model.ma", MA, "model.ev", EV, "run.bat", "pause");
		Shell s = open(p);
		fill(s, "model.ma", "model.out", "model.log", "01");
		pressLater(s, "Save as .bat");
		chooseFile(file(p, "run.bat"), true);
		UI.press(shell("File currently exists"), "Automatic");
		assertEquals("The file has been saved as run_1.bat", UI.answerMessage());
		assertTrue("run_1.bat written", UI.waitFor(() -> file(p, "run_1.bat").length() > 0, 10000));
		assertEquals("pause", UI.read(p.getFile("run.bat")));
		UI.press(s, "Close");
	}
}
