/*
 * Drives the Drawlog dialog through the running workbench. Each test builds a project with
 * UI.project, selects a file, starts DrawlogAction and waits for the "Drawlog" shell through
 * SimulateTest.shell. Fields are reached by their position among the dialog's Text widgets and
 * check boxes, so the tests depend on the dialog's widget order. The drawing test first runs
 * SimulateTest.simulate so that model.log exists. Check box states persist from one dialog to the
 * next, so tests that tick boxes untick them again, and the @After hook closes whatever a failed
 * test left open.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.junit.After;
import org.junit.Test;

import ZalraVik.buttons.DrawlogAction;

public class DrawlogTest {

	/**
	 * Reuses SimulateTest's cleanup so that a dialog or message box left by a failed assertion
	 * cannot block the next test.
	 */
	@After
	public void closeDialogs() throws InterruptedException {
		new SimulateTest().closeDialogs();
	}

	/** The n-th check box: auto name, stop time, width, precision, slices, zeros. */
	static Button box(Shell s, int n) {
		return CellToolsTest.nth(s, SWT.CHECK, n);
	}

	/** Clicks the n-th check box when it is not as wanted (their states outlive the dialog). */
	static void tick(Shell s, int n, boolean on) {
		// The state is read on the UI thread and the box is clicked only on a mismatch, so calling
		// tick twice with the same value changes nothing; a plain click would turn off a box that
		// an earlier dialog left on.
		if (UI.call(() -> box(s, n).getSelection()) != on)
			CellToolsTest.click(s, n);
	}

	static Shell open(IProject p) throws InterruptedException {
		// Selecting model.log first lets the dialog propose it as the log, as the drawing test
		// checks.
		UI.select(p.getFile("model.log"));
		UI.start(() -> new DrawlogAction().run(null));
		return SimulateTest.shell("Drawlog");
	}

	@Test
	public void drawsTheCellModelFromTheSimulationLogAndOpensTheDrawing() throws Exception {
		// simulate stops after one minute, so model.log holds the events at 10 s and 20 s but not
		// the one at two minutes.
		IProject p = UI.project("drawjob", "model.ma", SimulateTest.MA, "model.ev", SimulateTest.EV);
		SimulateTest.simulate(p);
		UI.select(p.getFile("model.log"));
		UI.start(() -> new DrawlogAction().run(null));
		Shell s = SimulateTest.shell("Drawlog");
		UI.run(() -> {
			// model, log, output, the four time parts, width, precision, slices
			Text[] t = UI.find(s, Text.class).toArray(new Text[0]);
			// Field 1, the log, is left as proposed and is checked after these writes.
			t[0].setText("model.ma");
			t[2].setText("my model.drw");
			// Width 6 and precision 1 shape the rows asserted below: the value 5 in cell (0,1)
			// prints as "   5.0" between two blank six-character cells, giving "         5.0
			// ".
			t[7].setText("6");
			t[8].setText("1");
		});
		// "life" is the only cell component in SimulateTest.MA, so it is the cell model the first
		// combo should propose.
		assertTrue("the log and the cell model are proposed", UI.call(() -> UI.find(s, Text.class).get(1).getText().equals("model.log")
				&& UI.find(s, Combo.class).get(0).getText().equals("life")));
		SimulateTest.pressLater(s, "Drawlog");

		// Polls for up to 30 s for an editor titled with the output name, which contains a space;
		// null on timeout makes assertNotNull fail.
		IEditorReference editor = UI.waitFor(() -> {
			for (IEditorReference r : UI.page().getEditorReferences())
				if (r.getName().equals("my model.drw"))
					return r;
			return null;
		}, 30000);
		assertNotNull("the drawing is opened in an editor", editor);
		String drawing = UI.read(p.getFile("my model.drw"));
		// Both event times must appear: at 10 s the 5 has reached cell (0,1) of row 0, while row 1
		// keeps the 1 0 1 it started with.
		assertTrue(drawing, drawing.contains("Time: 00:00:10:000") && drawing.contains("   0|         5.0      |")
				&& drawing.contains("   1|   1.0         1.0|") && drawing.contains("Time: 00:00:20:000"));
		// The action writes tempDraw.bat to run the drawing and must remove it afterwards.
		assertFalse("the batch file is removed", p.getFile("tempDraw.bat").exists());
	}

	@Test
	public void anEmptyModelFieldIsReportedAndTheDialogStaysUsable() throws Exception {
		IProject p = UI.project("drawerr", "model.ma", SimulateTest.MA);
		UI.select(p.getFile("model.ma"));
		UI.start(() -> new DrawlogAction().run(null));
		Shell s = SimulateTest.shell("Drawlog");
		// Nothing has been typed, so the model field is still empty when Drawlog is pressed.
		SimulateTest.pressLater(s, "Drawlog");
		assertEquals("Enter ma file", UI.answerMessage());
		assertTrue("Drawlog and Close enabled, Kill not", SimulateTest.usable(s, "Drawlog"));
		UI.press(s, "Close");
	}

	@Test
	public void loadingABatchFileThatIsNotADrawlogOneKeepsTheFields() throws Exception {
		// notdl.bat holds only "pause", which the loader must refuse.
		IProject p = UI.project("drawnotbat", "model.ma", SimulateTest.MA, "model.log", "", "notdl.bat", "pause");
		UI.select(p.getFile("model.ma"));
		UI.start(() -> new DrawlogAction().run(null));
		Shell s = SimulateTest.shell("Drawlog");
		Text model = UI.call(() -> UI.find(s, Text.class).get(0));
		UI.run(() -> model.setText("model.ma"));
		SimulateTest.pressLater(s, "Load .bat");
		// false answers the native chooser as an open dialog, not a save dialog.
		SimulateTest.chooseFile(SimulateTest.file(p, "notdl.bat"), false);
		assertEquals("This is not a Drawlog file", UI.answerMessage());
		// The refused file must leave the typed model name in place.
		assertEquals("model.ma", UI.call(model::getText));
		UI.press(s, "Close");
	}

	@Test
	public void aSavedBatchFileRunsAndLoadsBackIntoTheFields() throws Exception {
		// A model name with a space and a colon has to survive the trip into the batch file and
		// back.
		String ma = "heat-flow-test 10:30.ma";
		// The appended [other] cell section gives the combo a second cell model, so select(1)
		// picks "other", the last value in the expected string.
		IProject p = UI.project("drawlogbat", ma, SimulateTest.MA + "\n[other]\ntype : cell\n", "model.log", "");
		Shell s = open(p);
		// Ticking the stop-time and slices boxes makes their fields count, so the time parts and
		// the slice count are saved.
		tick(s, 1, true);
		tick(s, 4, true);
		// Values follow the Text order: model, log, output, hours, minutes, seconds, milliseconds,
		// width, precision, slices; the log is typed as "model" but is expected back as
		// "model.log".
		String[] values = { ma, "model", "my drawing.drw", "00", "30", "00", "000", "6", "1", "2" };
		UI.run(() -> {
			for (int i = 0; i < values.length; i++)
				UI.find(s, Text.class).get(i).setText(values[i]);
			UI.find(s, Combo.class).get(0).select(1);
		});
		SimulateTest.pressLater(s, "Save as .bat");
		SimulateTest.chooseFile(SimulateTest.file(p, "run.bat"), true);
		File dir = p.getLocation().toFile();
		assertTrue("run.bat written", UI.waitFor(() -> new File(dir, "run.bat").exists(), 10000));
		// Runs the saved file with cmd /c in the project folder and waits for it to finish; the
		// drawing named with a space must then exist.
		new ProcessBuilder("cmd", "/c", "run.bat").directory(dir).start().waitFor();
		assertTrue("the batch writes the named drawing", new File(dir, "my drawing.drw").exists());

		// Clearing every field and unticking both boxes ensures that the values seen after loading
		// come from the file.
		UI.run(() -> UI.find(s, Text.class).forEach(t -> t.setText("")));
		tick(s, 1, false);
		tick(s, 4, false);
		SimulateTest.pressLater(s, "Load .bat");
		SimulateTest.chooseFile(SimulateTest.file(p, "run.bat"), false);
		UI.waitFor(() -> UI.find(s, Text.class).get(0).getText().equals(ma), 10000);
		// Collects each field's text followed by "|", or "-|" when the field is disabled, then the
		// combo text, so one assertEquals checks both the values and the enabled states.
		String fields = UI.call(() -> {
			StringBuilder b = new StringBuilder();
			for (Text t : UI.find(s, Text.class))
				b.append(t.getText()).append(t.getEnabled() ? "|" : "-|");
			return b.append(UI.find(s, Combo.class).get(0).getText()).toString();
		});
		// Unticking before the assertion leaves no box ticked for later tests, even when the
		// comparison fails.
		tick(s, 1, false);
		tick(s, 4, false);
		assertEquals(ma + "|model.log|my drawing.drw|00|30|00|000|6|1|2|other", fields);
		UI.press(s, "Close");
	}

	@Test
	public void typingAnOutputNameWithAnEmptyModelTurnsAutomaticNamingOff() throws Exception {
		IProject p = UI.project("drawauto", "model.ma", SimulateTest.MA, "model.log", "");
		Shell s = open(p);
		// Automatic naming is ticked first; with no model typed, typing an output name must untick
		// it.
		tick(s, 0, true);
		UI.run(() -> UI.find(s, Text.class).get(2).setText("mine.drw"));
		assertFalse("automatic naming is off", UI.call(() -> box(s, 0).getSelection()));
		UI.press(s, "Close");
	}
}
