/*
 * Runs the Extract, message count and conversion tools through their action classes with files or
 * folders selected in the Navigator. proceed starts an action, fills its dialog's text fields by
 * position, some of them prefilled from the selection, and presses Proceed on a separate start, so
 * the test can go on to answer a message box the press opens. result then waits for the dialog to
 * close itself and reads the output file, which every tool writes into the project. Other tests
 * check a missing input, a workbench without a console document and a folder as the selection.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

import CALVITRO.buttons.BmpTranslator;
import CALVITRO.buttons.CompareAction;
import CALVITRO.buttons.CountMessageAction;
import CALVITRO.buttons.ToCDPPAction;
import CALVITRO.buttons.ToMapAction;
import ZalraVik.buttons.SimuAction;
import ZalraVik.console.ConsoleDocument;

/**
 * The Extract, message count and conversion dialogs, each opened through its action on files
 * selected in the Navigator and run on them.
 */
public class ConvertDialogsTest {

	/**
	 * One frame of a 2x3 drawing in which only (0,1) is 1.0.
	 */
	static final String DRW = "Line : 3 - Time: 00:00:00:000\n"
			+ "          0      1      2\n"
			+ "   +---------------------+\n"
			+ "  0|   0.0    1.0    0.0 |\n"
			+ "  1|   0.0    0.0    0.0 |\n"
			+ "   +---------------------+\n";
	static final String LOG = "Mensaje I / 00:00:00:000 / Root(00) para top(01)\n"
			+ "Mensaje I / 00:00:00:000 / top(01) para life(02)\n"
			+ "Mensaje D / 00:00:00:000 / life(02) / 00:00:01:000 para top(01)\n"
			+ "Mensaje * / 00:00:01:000 / Root(00) para top(01)\n"
			+ "Mensaje Y / 00:00:01:000 / life(02) / out / 1.000 para top(01)\n";
	/**
	 * A 2x3 cell model, the size of the drawing.
	 */
	static final String MA = "[top]\ncomponents : life\n\n[life]\ntype : cell\ndim : (2,3)\n";

	@Test
	public void extractListsTheChangesBetweenTheFramesOfOneDrawlog() throws Exception {
		// The second frame, at 1 s, has (0,1) going from 1.0 to 0.0 and (1,2) from 0.0 to 1.0;
		// each change is listed with its old value then its new one.
		String next = DRW.replace("Line : 3 - Time: 00:00:00", "Line : 9 - Time: 00:00:01")
				.replace("0|   0.0    1.0", "0|   0.0    0.0").replace("1|   0.0    0.0    0.0", "1|   0.0    0.0    1.0");
		IProject p = UI.project("extract1", "run.drw", DRW + next);
		UI.select(p.getFile("run.drw"));
		// The third field names the output, and .txt is added, giving changes.txt.
		Shell dialog = proceed(() -> new CompareAction().run(), "Extract", null, null, "changes");
		assertEquals("00:00:01:000 (0,1) 1.0 0.0\n00:00:01:000 (1,2) 0.0 1.0\n", result(dialog, p.getFile("changes.txt")));
	}

	@Test
	public void theFirstExtractOfAWorkbenchOpensItsDialog() throws Exception {
		IProject p = UI.project("extract0", "run.drw", DRW);
		UI.select(p.getFile("run.drw"));
		// as in a workbench whose console view was never opened: no view and no console document
		UI.call(() -> {
			IViewPart console = UI.page().findView("ConsoleView");
			if (console != null)
				UI.page().hideView(console);
			Field document = ConsoleDocument.class.getDeclaredField("cdos");
			document.setAccessible(true);
			document.set(null, null);
			return null;
		});
		UI.start(() -> new CompareAction().run());
		Shell dialog = UI.shell("Extract");
		assertNotNull("the Extract dialog opens", dialog);
		UI.press(dialog, "Close");
		assertTrue("the dialog closes", UI.waitFor(dialog::isDisposed, 20000));
	}

	@Test
	public void extractListsTheCellsThatDifferBetweenTwoDrawlogs() throws Exception {
		// The drawings differ only at (0,1), 1.0 against 2.0.
		IProject p = UI.project("extract2", "a.drw", DRW, "b.drw", DRW.replace("0|   0.0    1.0", "0|   0.0    2.0"));
		// With two drawings selected, Extract compares one with the other.
		UI.select(p.getFile("a.drw"), p.getFile("b.drw"));
		Shell dialog = proceed(() -> new CompareAction().run(), "Extract", null, null, "diff");
		assertEquals("00:00:00:000 (0,1) 1.0 2.0\n", result(dialog, p.getFile("diff.txt")));
	}

	@Test
	public void countMessagesCountsTheLogsMessagesByType() throws Exception {
		IProject p = UI.project("count", "run.log", LOG);
		UI.select(p.getFile("run.log"));
		Shell dialog = proceed(() -> new CountMessageAction().run(), "Count messages", null, "counts");
		assertEquals("I 2\nD 1\n* 1\nY 1\ntotal 5\n", result(dialog, p.getFile("counts.txt")));
	}

	@Test
	public void mapConversionWritesAValueLineForEachCellOfTheModel() throws Exception {
		IProject p = UI.project("tocdpp", "life.ma", MA, "life.map", "1\n2\n3\n4\n5\n6\n");
		UI.select(p.getFile("life.ma"));
		// The six map values go to the cells in row-major order: (0,0) gets 1 and (1,2) gets 6.
		Shell dialog = proceed(() -> new ToCDPPAction().run(), "Convert Map to VAL", null, "life", "life");
		assertEquals("(0,0) = 1\n(0,1) = 2\n(0,2) = 3\n(1,0) = 4\n(1,1) = 5\n(1,2) = 6\n",
				result(dialog, p.getFile("life.val")));
	}

	@Test
	public void toMapTurnsTheGreyLevelOverEachCellIntoAValue() throws Exception {
		IProject p = UI.project("tomap", "life.ma", MA);
		// A 24-bit bitmap of 3 by 2 grey pixels, bottom row first, rows padded to 4 bytes
		int[][] grey = { { 255, 128, 0 }, { 0, 255, 0 } };
		// 54 header bytes plus two rows of 3 pixels of 3 bytes, 9 bytes padded to 12.
		ByteBuffer bmp = ByteBuffer.allocate(54 + 2 * 12).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54).putInt(40).putInt(3).putInt(2)
				.putShort((short) 1).putShort((short) 24).position(54);
		for (int[] row : grey) {
			for (int level : row)
				bmp.put((byte) level).put((byte) level).put((byte) level);
			// Skips the three padding bytes of the row.
			bmp.position(bmp.position() + 3);
		}
		p.getFile("image.bmp").create(new ByteArrayInputStream(bmp.array()), true, null);
		UI.select(p.getFile("life.ma"));
		Shell dialog = proceed(() -> new ToMapAction().run(), "Convert Bmp to MAP", null, "image", "0", "10", "life");
		// The expected values fit level / 255 × 10 for the range 0 to 10: 255 gives 10 and 128
		// gives 5.01961.
		assertEquals("0\n10\n0\n10\n5.01961\n0\n", result(dialog, p.getFile("life.map")));
	}

	@Test
	public void aMissingInputFileStopsTheRunWithAMessage() throws Exception {
		IProject p = UI.project("count2", "run.log", LOG);
		UI.select(p.getFile("run.log"));
		// The log named missing does not exist, so the tool must stop before writing counts.txt.
		Shell dialog = proceed(() -> new CountMessageAction().run(), "Count messages", "missing", "counts");
		assertEquals("a message box tells of the mistake", "Log file does not exist", UI.answerMessage());
		UI.press(dialog, "Close");
		assertTrue("the dialog closes", UI.waitFor(dialog::isDisposed, 20000));
		assertFalse("nothing was run", p.getFile("counts.txt").getLocation().toFile().exists());
	}

	@Test
	public void aSelectedProjectOrFolderIsWhereTheToolsWork() throws Exception {
		IProject p = UI.project("picked", "run.log", LOG);
		IFolder sub = p.getFolder("sub");
		sub.create(true, true, null);
		sub.getFile("run.drw").create(new ByteArrayInputStream(DRW.getBytes()), true, null);
		sub.getFile("life.ma").create(new ByteArrayInputStream(MA.getBytes()), true, null);
		UI.select(p);
		// With the project selected, the field run finds run.log in its root folder.
		Shell count = proceed(() -> new CountMessageAction().run(), "Count messages", "run", "counts");
		assertEquals("I 2\nD 1\n* 1\nY 1\ntotal 5\n", result(count, p.getFile("counts.txt")));
		String[] titles = { "Extract", "Convert Map to VAL", "Convert Bmp to MAP", "Convert Bmp to VAL", "Simulate Project" };
		Runnable[] actions = { () -> new CompareAction().run(), () -> new ToCDPPAction().run(), () -> new ToMapAction().run(),
				() -> new BmpTranslator().run(), () -> new SimuAction().run() };
		// Each dialog, opened with the subfolder selected, must open and close.
		for (int i = 0; i < actions.length; i++) {
			UI.select(sub);
			UI.start(actions[i]);
			Shell dialog = SimulateTest.shell(titles[i]);
			UI.press(dialog, "Close");
			assertTrue(titles[i] + " closes", UI.waitFor(dialog::isDisposed, 20000));
		}
	}

	/**
	 * Starts the action, fills the text fields of its dialog in order (null leaves one as it is)
	 * and presses Proceed.
	 */
	private static Shell proceed(Runnable action, String title, String... fields) {
		UI.start(action);
		Shell dialog = UI.shell(title);
		assertNotNull("the " + title + " dialog opens", dialog);
		UI.run(() -> {
			List<Text> texts = UI.find(dialog, Text.class);
			// Fields beyond the given ones keep what the dialog put in them.
			for (int i = 0; i < fields.length; i++)
				if (fields[i] != null)
					texts.get(i).setText(fields[i]);
		});
		// Pressed asynchronously, as a message box it opens waits on the UI thread.
		UI.start(() -> UI.press(dialog, "Proceed"));
		return dialog;
	}

	/** The output file's text once the tool has ended and the dialog has closed. */
	private static String result(Shell dialog, IFile out) throws Exception {
		// Waits up to 20 seconds for the tool to end.
		assertTrue("the dialog closes when the tool ends", UI.waitFor(dialog::isDisposed, 20000));
		return UI.read(out);
	}
}
