/*
 * Runs the cell-model tools end to end: each test builds a project with UI.project, selects a file
 * or folder in it, starts the tool's toolbar action as found in the extension registry, fills the
 * dialog's text fields by position and presses its buttons, then checks the file written, the
 * console document's text or the dialog's widgets. Indices given to type, tick, click and nth are
 * positions among the dialog's widgets of that kind, so they follow each dialog's widget order.
 * The batch-file tests save over an existing numbered name and expect the Automatic choice to pick
 * the next number. closeDialogs runs after every test so that no dialog left open by a failure can
 * be found by title in a later test.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

import ZalraVik.console.ConsoleDocument;

/** The cell-model tools, each run through its action on files of a project selected in the Navigator. */
public class CellToolsTest {

	/**
	 * A one-component model with a 2x2 cell space; tests replace its dim to get other sizes.
	 */
	static final String LIFE = "[top]\ncomponents : life\n[life]\ntype : cell\ndim : (2,2)\n";
	/**
	 * Two frames of a 2x2 drawing, at 0 and 100 ms; a blank column is a cell with no value, so the
	 * first frame holds 1.00 at (0,0) and 2.00 at (1,1), the second 1.00 at (1,0) and 2.00 at
	 * (1,1).
	 */
	static final String DRAWING = "Time: 00:00:00:000\n  0|  1.00|      |\n  1|      |  2.00|\n"
			+ "Time: 00:00:00:100\n  0|      |      |\n  1|  1.00|  2.00|\n";

	/**
	 * Only shells whose data is a JFace Dialog are disposed, which leaves the workbench window
	 * itself open.
	 */
	@After
	public void closeDialogs() {
		UI.run(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.getData() instanceof Dialog)
					s.dispose();
		});
	}

	/** Starts the action the plug-in's action set puts on the toolbar with the class, as its button does. */
	static void run(String cls) {
		UI.start(() -> {
			// An action counts only when it has both this class and a toolbarPath, so the delegate
			// is created the way the toolbar button's is, and run gets no IAction; if nothing
			// matches, no dialog opens and open's assertion fails.
			for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets"))
				for (IConfigurationElement a : set.getChildren("action"))
					if (cls.equals(a.getAttribute("class")) && a.getAttribute("toolbarPath") != null)
						try {
							((IWorkbenchWindowActionDelegate) a.createExecutableExtension("class")).run(null);
						} catch (CoreException e) {
							// The lambda cannot throw the checked CoreException, so it is wrapped.
							throw new RuntimeException(e);
						}
		});
	}

	/** Opens the dialog of the action with the file selected in the Navigator. */
	static Shell open(IFile selected, String action, String title) {
		// The selection is set before the action starts, as the tools take their files and folder
		// from it.
		UI.select(selected);
		run("CALVITRO.buttons." + action);
		Shell s = UI.shell(title);
		assertNotNull(title + " dialog", s);
		return s;
	}

	/**
	 * The field index counts the dialog's Text widgets in the order UI.find returns them, 0 being
	 * the first.
	 */
	static void type(Shell s, int field, String text) {
		UI.run(() -> UI.find(s, Text.class).get(field).setText(text));
	}

	/** Selects the n-th check box or radio button (they have no label of their own). */
	static void tick(Shell s, int style, int n) {
		// Only the selection changes; no Selection event is sent, so listeners that enable other
		// widgets do not run, unlike click.
		UI.run(() -> nth(s, style, n).setSelection(true));
	}

	/** Waits for the dialog to close itself once its tool has run. */
	static void finished(Shell s) {
		// The run can take up to 20 seconds before the dialog must have disposed itself.
		assertTrue("the dialog closes when the tool ends", UI.waitFor(s::isDisposed, 20000));
	}

	/**
	 * Polls the console document until it holds the expected text and returns all of it, which
	 * lets callers put the whole console into their failure message.
	 */
	static String console(String expected) {
		return UI.waitFor(() -> {
			String text = ConsoleDocument.getCDOS().get();
			return text.contains(expected) ? text : null;
		}, 20000);
	}

	static String text(File f) throws Exception {
		// Decodes with the platform's default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void bmpTranslatorWritesTheBitmapAsCellValues() throws Exception {
		IProject p = UI.project("bmp", "model.ma", LIFE);
		// a 2x2 24-bit bitmap, bottom row first: grey 102 and white, then black and white
		ByteBuffer bmp = ByteBuffer.allocate(70).order(ByteOrder.LITTLE_ENDIAN);
		// The BMP file header: signature, file size 70, two reserved shorts as one zero int, and
		// pixel data at offset 54.
		bmp.put((byte) 'B').put((byte) 'M').putInt(70).putInt(0).putInt(54);
		// The 40-byte info header: width 2, height 2, one plane, 24 bits per pixel, no
		// compression, 16 bytes of pixels.
		bmp.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 24).putInt(0).putInt(16);
		// Resolutions and colour counts all zero.
		bmp.putInt(0).putInt(0).putInt(0).putInt(0);
		// Each row is 2 pixels of 3 bytes, 6 bytes padded to 8, so two rows take 16 bytes and the
		// file 54 + 16 = 70.
		bmp.put(new byte[] { 102, 102, 102, -1, -1, -1, 0, 0, 0, 0, 0, -1, -1, -1, 0, 0 });
		p.getFile("img.bmp").create(new ByteArrayInputStream(bmp.array()), true, null);
		Shell s = open(p.getFile("model.ma"), "BmpTranslator", "Convert Bmp to VAL");
		type(s, 1, "img.bmp");
		type(s, 2, "out.val");
		type(s, 4, "10");
		UI.press(s, "Proceed");
		finished(s);
		// One line per cell, in row-major order, each value with four decimals.
		assertEquals("(0,0) = 0.0000\n(0,1) = 10.0000\n(1,0) = 4.0000\n(1,1) = 10.0000\n",
				text(p.getFile("out.val").getLocation().toFile()));
	}

	@Test
	public void makerandFillsTheChosenNumberOfCells() throws Exception {
		// A 3x3 space, so the values file must have 9 lines.
		IProject p = UI.project("rand", "model.ma", LIFE.replace("(2,2)", "(3,3)"));
		Shell s = open(p.getFile("model.ma"), "MakerandAction", "random initial state");
		tick(s, SWT.RADIO, 1);
		type(s, 1, "4");
		UI.press(s, "Proceed");
		finished(s);
		String val = text(p.getFile("model.val").getLocation().toFile());
		assertEquals(val, 9, val.split("\n").length);
		// The -1 limit keeps a trailing empty part, so parts minus one counts the separators: 4
		// cells at 1 and 5 at 0, adding up to the 9 lines.
		assertEquals(val, 4, val.split("= 1\n", -1).length - 1);
		assertEquals(val, 5, val.split("= 0\n", -1).length - 1);
	}

	/**
	 * A second cell component gives the component combo a second entry, other, which saveAndLoad
	 * selects and expects back.
	 */
	static final String TWO_CELLS = "[top]\ncomponents : life other\n[life]\ntype : cell\ndim : (2,2)\n"
			+ "[other]\ntype : cell\ndim : (2,2)\n";

	/** Opens the dialog of the tool's action on the project's files, filled to run. */
	static Shell ready(IProject p, String action) {
		// Every case returns, so only MakerandAction and any unknown name reach the random-state
		// dialog below.
		Shell s;
		switch (action) {
		case "BmpTranslator":
			s = open(p.getFile("model.ma"), action, "Convert Bmp to VAL");
			type(s, 1, "img.bmp");
			type(s, 2, "out.val");
			type(s, 4, "10");
			return s;
		case "GraflogAction":
			s = open(p.getFile("pal.col"), action, "GrafLog3D");
			type(s, 1, "life");
			tick(s, SWT.CHECK, 1);
			return s;
		case "GraphcellAction":
			s = open(p.getFile("life.drw"), action, "Graph cell");
			type(s, 2, "1");
			type(s, 3, "1");
			type(s, 4, "10");
			return s;
		}
		s = open(p.getFile("model.ma"), action, "random initial state");
		tick(s, SWT.RADIO, 1);
		type(s, 1, "4");
		return s;
	}

	/** Saves the settings as the project's file of that name, with the choice when it exists; the message that follows. */
	static String saveBat(Shell s, IProject p, String name, String choice) throws Exception {
		// The existing-file question appears only when the name is taken, which is why choice is
		// null for a new name.
		saveAs(s, p, name);
		if (choice != null)
			UI.press(UI.shell("File currently exists"), choice);
		return UI.answerMessage();
	}

	/** Saves where no file can be written and over a numbered name, loads the .bat saved back; the text fields and cell model then. */
	static String saveAndLoad(String action) throws Exception {
		// Resets the stored batchChoice setting so that an earlier test's answer does not carry
		// over into this save.
		SimulateTest.store().setToDefault("batchChoice");
		// UI.project takes the project name and then pairs of file name and content; run08.bat
		// exists so the save below meets the existing-file question.
		IProject p = UI.project(action, "model.ma", TWO_CELLS, "img.bmp", "", "run08.bat", "pause");
		// gone.bat leads into a missing folder, so it cannot be written
		Files.createSymbolicLink(SimulateTest.file(p, "gone.bat").toPath(), Paths.get("missing", "gone.bat"));
		Shell s = ready(p, action);
		// Index 1 is the second component, other.
		UI.run(() -> UI.find(s, Combo.class).get(0).select(1));
		assertNotNull("the failure is shown", saveBat(s, p, "gone.bat", null));
		assertTrue(SimulateTest.usable(s, "Proceed"));
		// run08.bat is taken, so Automatic raises its number: run08 becomes run9.
		assertEquals("The file has been saved as run9.bat", saveBat(s, p, "run08.bat", "Automatic"));
		// The first three fields are changed before loading, as load waits until some field
		// differs.
		for (int i = 0; i < 3; i++)
			type(s, i, "0");
		load(s, p, "run9.bat");
		// The answer is every text field followed by |, and then the combo's text.
		return UI.call(() -> {
			String fields = "";
			for (Text t : UI.find(s, Text.class))
				fields += t.getText() + "|";
			return fields + UI.find(s, Combo.class).get(0).getText();
		});
	}

	@Test
	public void bmpTranslatorLoadsBackTheBatchFileItSaved() throws Exception {
		// The empty fields and the combo's other show that blank fields and the component choice
		// come back from the file too.
		assertEquals("model.ma|img.bmp|out.val|0|10|4|||other", saveAndLoad("BmpTranslator"));
	}

	@Test
	public void makerandLoadsBackTheBatchFileItSaved() throws Exception {
		assertEquals("model.ma|4|||other", saveAndLoad("MakerandAction"));
	}

	@Test
	public void aRunThatCannotStartOrIsKilledAtOnceLeavesTheDialogUsable() throws Exception {
		// One project holds the inputs of all four tools: an empty image, a drawing and a one-line
		// palette.
		IProject p = UI.project("runstate", "model.ma", LIFE, "img.bmp", "", "life.drw", DRAWING, "pal.col", "0 3 0 0 0\n");
		// a folder where the run writes its batch file, so that the run cannot start
		IFolder blocking = p.getFolder("tempSimu.bat");
		// Each tool gets a fresh blocking folder and an empty console, so the message checked is
		// its own.
		for (String action : new String[] { "BmpTranslator", "MakerandAction", "GraflogAction", "GraphcellAction" }) {
			blocking.create(true, true, null);
			UI.run(() -> ConsoleDocument.getCDOS().clear());
			Shell s = ready(p, action);
			UI.press(s, "Proceed");
			// Opening tempSimu.bat for writing fails because a folder has that name, and the
			// failure text reaches the console.
			assertNotNull(action, console("tempSimu.bat (Is a directory)"));
			// After the failed start, Proceed must be usable again.
			assertTrue(action, UI.waitFor(() -> SimulateTest.usable(s, "Proceed"), 20000));
			// The folder is removed so that the next press can start the run.
			blocking.delete(true, null);
			List<IStatus> errors = new ArrayList<>();
			// Collects every status logged to the platform log while Proceed and Kill are pressed.
			ILogListener log = (status, plugin) -> errors.add(status);
			Platform.addLogListener(log);
			// Kill pressed before the run has started the tool
			UI.run(() -> {
				// Both presses go into a single UI.run, so no other UI work comes between them.
				UI.press(s, "Proceed");
				UI.press(s, "Kill");
			});
			Platform.removeLogListener(log);
			// Comparing the list's text with [] puts any logged status into the failure message.
			assertEquals(action, "[]", errors.toString());
			finished(s);
		}
	}

	@Test
	public void drawlog3DDrawsTheLogSliceBySliceAndOpensIt() throws Exception {
		// A 2x2x2 cube with an input at 0 ms and outputs from (0,0,0) and (1,1,1) at 100 ms.
		IProject p = UI.project("draw3d", "cube.ma", "[top]\ncomponents : cube\n[cube]\ntype : cell\ndim : (2,2,2)\n",
				"cube.log", "Mensaje X / 00:00:00:000 / top(01) / in / 1.000 para cube(0,0,0)(02)\n"
						+ "Mensaje Y / 00:00:00:100 / cube(0,0,0)(02) / out / 1.000 para top(01)\n"
						+ "Mensaje Y / 00:00:00:100 / cube(1,1,1)(09) / out / 2.500 para top(01)\n");
		Shell s = open(p.getFile("cube.log"), "Drawlog3DAction", "Drawlog");
		type(s, 0, "cube.ma");
		// 6 and 1 give each value six characters with one decimal, as the expected "   1.0" shows.
		type(s, 7, "6");
		type(s, 8, "1");
		UI.press(s, "Drawlog");
		finished(s);
		IFile drw = p.getFile("cube.drw");
		// The drawing must open in an editor after the run.
		assertTrue("the drawing is opened", UI.waitFor(() -> UI.page().findEditor(new FileEditorInput(drw)) != null, 20000));
		String empty = "  0|      |      |\n  1|      |      |\n";
		// Each frame prints one slice per value of the third coordinate; the input at 0 ms leaves
		// the first frame empty, and at 100 ms (0,0,0) shows 1.0 in slice 0 and (1,1,1) shows 2.5
		// in slice 1, row 1, column 1.
		assertEquals("Time: 00:00:00:000\nSlice 0\n" + empty + "Slice 1\n" + empty
				+ "Time: 00:00:00:100\nSlice 0\n  0|   1.0|      |\n  1|      |      |\n"
				+ "Slice 1\n" + empty.replace("  1|      |      |", "  1|      |   2.5|"), UI.read(drw));
	}

	@Test
	public void devsViewIsCopiedIntoTheProjectAndStartedThere() throws Exception {
		IProject p = UI.project("view", "run.log", "Mensaje Y / 00:00:00:100 / life(0,0)(02) / out / 1.000 para top(01)\n");
		String dir = p.getLocation().toString();
		// The viewer must run in the project folder whether the log file or the project itself is
		// selected.
		for (IResource selected : new IResource[] { p.getFile("run.log"), p }) {
			UI.select(selected);
			run("CALVITRO.buttons.DEVSViewAction");
			// Finds the process whose command line ends in the project's DEVSview.exe, which shows
			// the program was copied into the project.
			ProcessHandle viewer = UI.waitFor(() -> ProcessHandle.allProcesses()
					.filter(h -> h.info().commandLine().orElse("").endsWith(" " + dir + "/DEVSview.exe")).findFirst().orElse(null), 20000);
			assertNotNull("the viewer runs for " + selected, viewer);
			try {
				// On Linux, /proc/<pid>/cwd links to a process's working directory, so this checks
				// that the viewer was started in the project folder.
				assertEquals(dir, Files.readSymbolicLink(Paths.get("/proc", "" + viewer.pid(), "cwd")).toString());
				assertTrue(new File(dir, "GLUT32.dll").exists());
			} finally {
				// The viewer is ended and awaited so that the next round cannot find this process
				// again.
				viewer.destroy();
				viewer.onExit().get();
			}
		}
	}

	@Test
	public void graflogPaintsEachDrawingWithThePalette() throws Exception {
		// Each palette line is a range of values and a colour.
		IProject p = UI.project("graflog", "life.drw", DRAWING, "pal.col", "0 0.5 255 255 255\n0.5 1.5 255 0 0\n1.5 3 0 0 255\n");
		Shell s = open(p.getFile("pal.col"), "GraflogAction", "GrafLog3D");
		type(s, 1, "life");
		// With 2 in this field, the 2x2 drawing comes out as 4x4 pixels, two pixels per cell.
		type(s, 2, "2");
		tick(s, SWT.CHECK, 1);
		// Proceed and the check run in one UI.call, so the dialog is looked at before the run can
		// end.
		assertTrue("the dialog stays open with Kill usable", UI.call(() -> {
			UI.press(s, "Proceed");
			return !s.isDisposed() && button(s, "Kill").isEnabled();
		}));
		// In the first frame (0,0) is 1.00, in the red range, and (1,1) is 2.00, in the blue
		// range; blank cells come out white.
		String expected = "00:00:00:000: 4x4 pixels\n  row 0: #ff0000 #ffffff\n  row 1: #ffffff #0000ff\n"
				+ "00:00:00:100: 4x4 pixels\n  row 0: #ffffff #ffffff\n  row 1: #ff0000 #0000ff\n";
		// On failure the message is the whole console text.
		assertNotNull(ConsoleDocument.getCDOS().get(), console(expected));
		finished(s);
	}

	@Test
	public void graphcellPlotsTheCellValuesInsideTheBounds() throws Exception {
		IProject p = UI.project("graphcell", "life.drw", DRAWING);
		Shell s = open(p.getFile("life.drw"), "GraphcellAction", "Graph cell");
		type(s, 2, "1");
		type(s, 3, "1");
		type(s, 4, "10");
		UI.press(s, "Proceed");
		finished(s);
		// Each point is the frame number and the value: (1,1) holds 2.00 in both frames, giving
		// (0,2) and (1,2), and (0,1) never has a value.
		String expected = "cell (0,0): (0,1)\ncell (0,1): no point in the bounds\ncell (1,0): (1,1)\ncell (1,1): (0,2) (1,2)\n";
		assertNotNull(ConsoleDocument.getCDOS().get(), console(expected));
	}

	@Test
	public void graflogSavesItsSettingsAsABatchFileAndLoadsThemBack() throws Exception {
		// Resets batchChoice so an earlier test's answer does not carry over.
		SimulateTest.store().setToDefault("batchChoice");
		IProject p = UI.project("grafbat", "life.drw", DRAWING, "pal.col", "0 3 0 0 0\n", "08.bat", "pause");
		// A folder named dir.bat makes saving as dir meet the existing-file question and then fail
		// to write.
		new File(p.getLocation().toFile(), "dir.bat").mkdir();
		Shell s = open(p.getFile("pal.col"), "GraflogAction", "GrafLog3D");
		type(s, 1, "life");
		type(s, 2, "2");
		tick(s, SWT.CHECK, 1);
		// closing the question without an answer keeps the file
		saveAs(s, p, "08.bat");
		Shell question = SimulateTest.shell("File currently exists");
		UI.run(question::close);
		assertTrue(SimulateTest.usable(s, "Proceed"));
		assertEquals("pause", UI.read(p.getFile("08.bat")));
		// a file that cannot be written is reported and the dialog stays usable
		saveAs(s, p, "dir");
		// Overwrite tries to write over the folder, which fails.
		UI.press(SimulateTest.shell("File currently exists"), "Overwrite");
		assertNotNull("the failure is shown", UI.answerMessage());
		assertTrue(SimulateTest.usable(s, "Proceed"));
		saveAs(s, p, "08.bat");
		UI.press(SimulateTest.shell("File currently exists"), "Automatic");
		assertEquals("The file has been saved as 9.bat", UI.answerMessage());
		// The message can come before the file is written, so its length is polled.
		assertTrue(UI.waitFor(() -> SimulateTest.file(p, "9.bat").length() > 0, 10000));

		// Blank fields make load see a change once the file is read.
		type(s, 0, "");
		type(s, 1, "");
		type(s, 2, "");
		load(s, p, "9.bat");
		// The fourth field is 0 and the fifth is disabled and empty.
		assertEquals("pal.col|life.drw|2|0|[]|", fields(s));
	}

	@Test
	public void graphcellSavesItsSettingsAsABatchFileAndLoadsThemBack() throws Exception {
		SimulateTest.store().setToDefault("batchChoice");
		// run08.bat holds a command line with the drawing's name and four numbers, so loading it
		// gives life.drw, 0, 1, 1 and 10.
		IProject p = UI.project("graphbat", "life.drw", DRAWING, "run08.bat", " \"life.drw\" 0 1 1 10 \nrem \npause");
		Shell s = open(p.getFile("life.drw"), "GraphcellAction", "Graph cell");
		// Ticks the advanced check box, which lets its field, field 5, take -r.
		click(s, 0);
		type(s, 5, "-r");
		saveAs(s, p, "run08.bat");
		UI.press(SimulateTest.shell("File currently exists"), "Automatic");
		String saved = UI.answerMessage();
		UI.press(s, "Close");
		// Reopened after closing, the dialog shows the state it had.
		Shell again = open(p.getFile("life.drw"), "GraphcellAction", "Graph cell");
		boolean shown = UI.call(() -> nth(again, SWT.CHECK, 0).getSelection());
		click(again, 0); // the advanced option off again, as the other tests expect it
		assertEquals("The file has been saved as run9.bat", saved);
		assertTrue("the advanced box shows its field in use", shown);

		type(again, 0, "");
		load(again, p, "run08.bat");
		// Loading a file without -r unticks the box and disables the field.
		assertEquals("life.drw|0|1|1|10|[]||false", fields(again) + "|" + UI.call(() -> nth(again, SWT.CHECK, 0).getSelection()));
		load(again, p, "run9.bat");
		// The fields left blank were saved as 0, and -r ticks the box again.
		assertEquals("life.drw|0|0|0|0|-r||true", fields(again) + "|" + UI.call(() -> nth(again, SWT.CHECK, 0).getSelection()));
	}

	@Test
	public void drawlog3DOpensWithTheSliceBoxAsTheLastLoadedBatchFileLeftIt() throws Exception {
		// The two batch files differ only in -f1.
		IProject p = UI.project("draw3dbat", "cube.ma", "[top]\ncomponents : cube\n[cube]\ntype : cell\ndim : (2,2,2)\n",
				"slices.bat", "drawlog  -mcube.ma -ccube -lcube.log -w6 -p1 -0 -f1 > cube.drw\npause",
				"all.bat", "drawlog  -mcube.ma -ccube -lcube.log -w6 -p1 -0 > cube.drw\npause");
		Shell s = open(p.getFile("cube.ma"), "Drawlog3DAction", "Drawlog");
		load(s, p, "slices.bat");
		UI.press(s, "Close");
		Shell again = open(p.getFile("cube.ma"), "Drawlog3DAction", "Drawlog");
		// The last loaded file had -f1, so the reopened dialog starts with the box ticked and its
		// field enabled.
		assertEquals("slice box and field", "true true", sliceState(again));
		load(again, p, "all.bat");
		assertEquals("false false", sliceState(again));
	}

	static String sliceState(Shell s) {
		// Check box 3 and text field 9 are the slice box and its field.
		return UI.call(() -> nth(s, SWT.CHECK, 3).getSelection() + " " + UI.find(s, Text.class).get(9).getEnabled());
	}

	static void saveAs(Shell s, IProject p, String name) throws InterruptedException {
		// The press is queued so that chooseFile can answer the file dialog it opens; true means a
		// save dialog, false a load one.
		SimulateTest.pressLater(s, "Save as .bat");
		SimulateTest.chooseFile(SimulateTest.file(p, name), true);
	}

	/** Loads the batch file through Load .bat and waits until the dialog has read it. */
	static void load(Shell s, IProject p, String name) throws InterruptedException {
		// Takes the fields before loading; when a load leaves every field as it was, the wait
		// below runs its full 10 seconds and returns without failing, which is why callers change
		// fields first.
		String before = fields(s);
		SimulateTest.pressLater(s, "Load .bat");
		SimulateTest.chooseFile(SimulateTest.file(p, name), false);
		UI.waitFor(() -> !fields(s).equals(before), 10000);
	}

	/** The dialog's text fields, trimmed; a disabled one in brackets. */
	static String fields(Shell s) {
		// Text is trimmed, and a disabled field is shown in brackets.
		return UI.call(() -> UI.find(s, Text.class).stream()
				.map(t -> t.getEnabled() ? t.getText().trim() : "[" + t.getText().trim() + "]")
				.collect(Collectors.joining("|")));
	}

	@Test
	public void ltransTranslatesTheRuleSectionIntoTheResultModel() throws Exception {
		String model = "[top]\ncomponents : hex\n[hex]\ntype : cell\ndim : (4,4)\nlocaltransition : hex-rule\n[hex-rule]\n";
		// Each rule becomes an even-row and an odd-row rule on cellPos(0): the neighbour (-1,1)
		// becomes (-1,0) in even rows and stays (-1,1) in odd ones, and a blank line ends the
		// section.
		String expected = model + "rule : 1 100 { even(cellPos(0)) and ((0,0) = 0 and (-1,0) = 1) }\n"
				+ "rule : 1 100 { odd(cellPos(0)) and ((0,0) = 0 and (-1,1) = 1) }\n"
				+ "rule : 0 100 { even(cellPos(0)) and (t) }\nrule : 0 100 { odd(cellPos(0)) and (t) }\n\n";
		File result = ltrans("ltrans", model + "rule : 1 100 { (0,0) = 0 and (-1,1) = 1 }\nrule : 0 100 { t }\n");
		// ltrans returns as soon as Proceed is pressed, so the result file is polled.
		assertTrue(UI.waitFor(() -> result.exists() && text(result).equals(expected), 20000));
		// The intermediate rule files must be gone once the result exists.
		assertFalse("the rule files are removed", new File(result.getParentFile(), "rule1.ma").exists());
	}

	@Test
	public void ltransKeepsTheModelThatFollowsARuleSection() throws Exception {
		String hex = "[top]\ncomponents : hex fade\n[hex]\ntype : cell\ndim : (4,4)\nlocaltransition : hex-rule\n[hex-rule]\n";
		String fade = "[fade]\ntype : cell\ndim : (4,4)\nlocaltransition : fade-rule\n[fade-rule]\n";
		// The fade model after the first rule section must come through with its own rules
		// translated.
		String expected = hex + "rule : 0 100 { even(cellPos(0)) and (t) }\nrule : 0 100 { odd(cellPos(0)) and (t) }\n\n"
				+ fade + "rule : 1 100 { even(cellPos(0)) and (t) }\nrule : 1 100 { odd(cellPos(0)) and (t) }\n\n";
		File result = ltrans("ltrans2", hex + "rule : 0 100 { t }\n" + fade + "rule : 1 100 { t }\n");
		assertTrue(UI.waitFor(() -> result.exists() && text(result).equals(expected), 20000));
	}

	@Test
	public void ltransSettingsSavedAsBatBeforeProceedLoadBack() throws Exception {
		SimulateTest.store().setToDefault("batchChoice");
		IProject p = UI.project("ltransbat", "hex.ma", LIFE, "run08.bat", "pause");
		Shell s = open(p.getFile("hex.ma"), "LtransAction", "Lattice Translator");
		type(s, 0, "hex.ma");
		type(s, 1, "square.ma");
		tick(s, SWT.RADIO, 1);
		assertEquals("The file has been saved as run9.bat", saveBat(s, p, "run08.bat", "Automatic"));
		assertTrue("run9.bat written", UI.waitFor(() -> SimulateTest.file(p, "run9.bat").length() > 0, 10000));
		type(s, 0, "");
		type(s, 1, "");
		// Unticks the hexagonal radio so that only the load can set it again.
		UI.run(() -> nth(s, SWT.RADIO, 1).setSelection(false));
		load(s, p, "run9.bat");
		// A modal message still open after loading means the load failed, and its text becomes the
		// failure.
		if (UI.call(() -> Display.getDefault().getData(UI.MODAL)) != null)
			fail(UI.answerMessage());
		assertEquals("hex.ma|square.ma|hexagonal=true", UI.call(() -> UI.find(s, Text.class).get(0).getText() + "|"
				+ UI.find(s, Text.class).get(1).getText() + "|hexagonal=" + nth(s, SWT.RADIO, 1).getSelection()));
	}

	@Test
	public void ltransAdvancedBoxAndFieldAgreeWhenOpenedAgain() throws Exception {
		IProject p = UI.project("ltransadv", "hex.ma", LIFE);
		Shell s = open(p.getFile("hex.ma"), "LtransAction", "Lattice Translator");
		// Ticks the advanced box before closing.
		click(s, 1);
		UI.press(s, "Close");
		Shell again = open(p.getFile("hex.ma"), "LtransAction", "Lattice Translator");
		String opened = advanced(again);
		click(again, 1);
		// Reopened, the box and its field must both be on, and one click must turn both off.
		assertEquals("checked=true enabled=true, checked=false enabled=false", opened + ", " + advanced(again));
	}

	/** The n-th check box or radio button. */
	static Button nth(Shell s, int style, int n) {
		// Filters on the style bit, so SWT.CHECK finds check boxes only and SWT.RADIO radio
		// buttons only; get throws when there are fewer than n + 1 of them.
		return UI.find(s, Button.class).stream().filter(b -> (b.getStyle() & style) != 0).skip(n).findFirst().get();
	}

	/** Clicks the n-th check box, as a user does. */
	static void click(Shell s, int n) {
		UI.run(() -> {
			Button b = nth(s, SWT.CHECK, n);
			b.setSelection(!b.getSelection());
			// The Selection event makes the dialog's listeners run as on a real click, which tick
			// does not do.
			b.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** The Lattice Translator's advanced options check box and text field. */
	static String advanced(Shell s) {
		// Check box 1 and text field 3 are the advanced box and its field.
		return UI.call(() -> "checked=" + nth(s, SWT.CHECK, 1).getSelection() + " enabled=" + UI.find(s, Text.class).get(3).getEnabled());
	}

	/** Translates the hexagonal model in a new project to square.ma through the Lattice Translator; that file. */
	static File ltrans(String project, String model) throws Exception {
		IProject p = UI.project(project, "hex.ma", model);
		Shell s = open(p.getFile("hex.ma"), "LtransAction", "Lattice Translator");
		type(s, 0, "hex.ma");
		type(s, 1, "square.ma");
		tick(s, SWT.RADIO, 1);
		UI.press(s, "Proceed");
		// Returns without waiting, so callers poll the file.
		return p.getFile("square.ma").getLocation().toFile();
	}

	@Test
	public void anEmptyModelFieldLeavesTheDialogReadyToRunAgain() throws Exception {
		IProject p = UI.project("mistake", "model.ma", LIFE);
		Shell s = open(p.getFile("model.ma"), "MakerandAction", "random initial state");
		// An empty model field is the mistake the dialog reports.
		type(s, 0, "");
		AtomicBoolean pressed = new AtomicBoolean();
		// Pressed on a separate start, since the message box keeps the press from returning until
		// it is answered.
		UI.start(() -> {
			UI.press(s, "Proceed");
			pressed.set(true);
		});
		// Answering the message lets the press return.
		assertNotNull("the mistake is shown", UI.answerMessage());
		assertTrue(UI.waitFor(pressed::get, 20000));
		assertTrue("Proceed can be pressed again", UI.call(() -> button(s, "Proceed").isEnabled()));
		assertFalse("Kill has nothing to kill", UI.call(() -> button(s, "Kill").isEnabled()));
	}

	static Button button(Shell s, String label) {
		// Strips the & mnemonic markers from the label before comparing.
		return UI.find(s, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get();
	}
}
