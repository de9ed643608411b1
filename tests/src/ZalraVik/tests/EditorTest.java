/*
 * Exercises the .ma model editor and its XML twin. The tests open a model to check its comment
 * partition and colouring, save it to check the .maml written beside it, save over a file changed
 * on disk, convert a .maml through the Navigator's "Convert to .ma" menu item, and feed
 * containerCollect directly from character readers. Editor and widget work runs inside UI.call,
 * while file contents are checked through UI.read or java.nio. MA, a model with a leading %
 * comment and the two containers [top] and [A], is the input for most tests.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.CharArrayReader;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.ListIterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import ZalraVik.couplingSyntaxEditor.convertToXML.Container;
import ZalraVik.couplingSyntaxEditor.convertToXML.containerCollect;

public class EditorTest {

	/**
	 * The text ends inside [A] with a newline, so anything inserted at MA.length() becomes a new
	 * line of container [A].
	 */
	static final String MA = "% a coupled model\n[top]\ncomponents : a@A\nin : x\nout : y\nLink : x in@a\n\n[A]\ncomponents : b@B\n";

	static ITextEditor open(IFile f) throws Exception {
		// IDE.openEditor picks the editor registered for the file's extension and must run on the
		// UI thread, which is why callers wrap it in UI.call.
		return (ITextEditor) IDE.openEditor(UI.page(), f);
	}

	static IDocument document(ITextEditor e) {
		// The document is fetched from the provider with the editor's own input, so it is the text
		// the editor shows, and edits to it mark the editor dirty.
		return e.getDocumentProvider().getDocument(e.getEditorInput());
	}

	@Test
	public void theCommentOfAnOpenedModelIsAColouredPartition() throws Exception {
		IFile f = UI.project("EditorOpen", "m.ma", MA).getFile("m.ma");
		Object[] seen = UI.call(() -> {
			ITextEditor e = open(f);
			StyledText text = (StyledText) e.getAdapter(Control.class);
			// Offset 0 lies inside the leading % line and MA.indexOf("[top]") lies past it, so
			// comparing their foreground colours shows that the comment is styled apart from
			// ordinary text.
			return new Object[] { document(e).getPartition(0).getType(),
					text.getStyleRangeAtOffset(0).foreground.getRGB(),
					text.getStyleRangeAtOffset(MA.indexOf("[top]")).foreground.getRGB() };
		});
		assertEquals("__cd_comment", seen[0]);
		assertNotEquals("the comment has its own colour", seen[2], seen[1]);
	}

	@Test
	public void savingAModelAlsoWritesItsMaml() throws Exception {
		IProject p = UI.project("EditorSave", "m.ma", MA);
		UI.call(() -> {
			ITextEditor e = open(p.getFile("m.ma"));
			// Inserting at the end adds "out : z" to container [A], which is why the expected
			// .maml has <out> z</out> inside <A>.
			document(e).replace(MA.length(), 0, "out : z\n");
			e.doSave(new NullProgressMonitor());
			return null;
		});
		assertEquals(MA + "out : z\n", UI.read(p.getFile("m.ma")));
		assertTrue("the workspace sees the .maml", p.getFile("m.maml").exists());
		// The XML declaration and the whitespace between tags are removed before comparing, so
		// only structure and values count; each value keeps the space that followed the colon,
		// e.g. "components : a@A" becomes <components> a@A</components>.
		assertEquals("<CDPlusPlus_Builder_Version_1.0.0><comment> a coupled model</comment><top><components> a@A</components>"
				+ "<in> x</in><out> y</out><Link> x in@a</Link></top><A><components> b@B</components><out> z</out></A>"
				+ "</CDPlusPlus_Builder_Version_1.0.0>",
				UI.read(p.getFile("m.maml")).replaceFirst("^<\\?xml[^>]*>", "").replaceAll(">\\s+<", "><").trim());
	}

	@Test
	public void savingOverAModelChangedOnDiskAsksAndKeepsTheEditorUnsaved() throws Exception {
		IProject p = UI.project("EditorConflict", "m.ma", MA);
		// Writing through java.io bypasses the workspace, so the open editor's copy goes out of
		// sync with the disk.
		File disk = p.getFile("m.ma").getLocation().toFile();
		ITextEditor e = UI.call(() -> open(p.getFile("m.ma")));
		UI.call(() -> { document(e).replace(MA.length(), 0, "out : z\n"); return null; });
		Files.write(disk.toPath(), "% changed elsewhere\n".getBytes());
		// Moving the timestamp 10 s ahead makes the outside change detectable even when the write
		// falls within the file system's timestamp resolution.
		disk.setLastModified(disk.lastModified() + 10000);
		// doSave waits on the conflict question, so it is started with UI.start while the test
		// answers.
		UI.start(() -> e.doSave(new NullProgressMonitor()));
		Shell conflict = UI.shell("Update conflict");
		try {
			assertNotNull("the failed save is reported", conflict);
			// Declining must leave the editor dirty, and the outside content must remain on disk,
			// as checked after closing.
			UI.press(conflict, "No");
			assertTrue("the editor still holds unsaved changes", UI.call(e::isDirty));
		} finally {
			// Closing without saving inside finally keeps a dirty editor from affecting later
			// tests.
			UI.run(() -> UI.page().closeEditor(e, false));
		}
		assertEquals("% changed elsewhere\n", new String(Files.readAllBytes(disk.toPath())));
	}

	@Test
	public void convertingAMamlFromTheNavigatorWritesTheModel() throws Exception {
		IProject p = UI.project("EditorConvert", "c.maml", "<?xml version=\"1.0\"?>\n<CDPlusPlus_Builder_Version_1.0.0>\n"
				+ "  <comment> a coupled model</comment>\n  <top>\n    <components> a@A</components>\n    <in> x</in>\n"
				+ "    <Link> x in@a</Link>\n  </top>\n  <A>\n    <out> y</out>\n  </A>\n</CDPlusPlus_Builder_Version_1.0.0>\n");
		UI.select(p.getFile("c.maml"));
		File ma = p.getFile("c.ma").getLocation().toFile();
		// the first choice sets the action up; the .ma is then removed and the menu opened again
		assertTrue("choosing the option converts", convert(true, ma));
		// With the .ma gone, the second round shows whether only opening the menu would recreate
		// it.
		ma.delete();
		assertFalse("opening the menu converts nothing", convert(false, ma));
		assertTrue("choosing the option converts", convert(true, ma));
		// The expected .ma starts with a version comment, puts a blank line before each container
		// and writes the [A] header with a trailing space.
		assertEquals("%CDPlusPlus_Builder_Version_1.0.0\n% a coupled model\n\n[top]\ncomponents : a@A\nin : x\nLink : x in@a\n"
				+ "\n[A] \nout : y\n", UI.read(p.getFile("c.ma")));
	}

	/** Opens the Navigator's menu, chooses "Convert to .ma" when asked and closes it; whether the .ma is there then. */
	static boolean convert(boolean choose, File ma) {
		return UI.call(() -> {
			// The Navigator's selection provider is its viewer; SWT Show and Hide events are sent
			// as if a user opened the menu, so the menu's items are in place when the loop reads
			// them.
			Viewer navigator = (Viewer) UI.page().findView("org.eclipse.ui.views.ResourceNavigator").getSite().getSelectionProvider();
			Menu menu = navigator.getControl().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems())
				if (choose && item.getText().equals("Convert to .ma"))
					item.notifyListeners(SWT.Selection, new Event());
			menu.notifyListeners(SWT.Hide, new Event());
			// The .ma is checked through java.io, so the answer does not depend on the workspace
			// having been refreshed.
			return ma.exists();
		});
	}

	@Test
	public void aCommentOutsideAContainerAndAnUnknownKeyAreKeptAndALineWithoutKeyIsNot() {
		// Input: a comment outside any container, [top], a line "junk" with no colon, and the key
		// "distribution"; the result is two entries, the comment and the top container.
		LinkedList list = new containerCollect().collect(new CharArrayReader("% note\n[top]\njunk\ndistribution : normal\n".toCharArray()));
		assertEquals(2, list.size());
		// toString joins key and value with "---" and keeps the value's leading space.
		assertEquals("comment--- note", list.get(0).toString());
		Container top = (Container) list.get(1);
		assertEquals("top", top.getName());
		ListIterator items = top.getListOfItems();
		assertEquals("distribution--- normal", items.next().toString());
		// "junk" has no key, so "distribution" is the only item of top.
		assertEquals(false, items.hasNext());
	}

	@Test
	public void aLongLineAndALastLineWithoutNewlineAreKept() {
		// Twenty-six component names on one line check that a long value comes through whole.
		String many = " a@A b@B c@C d@D e@E f@F g@G h@H i@I j@J k@K l@L m@M n@N o@O p@P q@Q r@R s@S t@T u@U v@V w@W x@X y@Y z@Z";
		// The last line "in : x" has no newline after it and must still become an item.
		LinkedList list = new containerCollect().collect(new CharArrayReader(("[top]\ncomponents :" + many + "\nin : x").toCharArray()));
		assertEquals(1, list.size());
		ListIterator items = ((Container) list.get(0)).getListOfItems();
		assertEquals("components---" + many, items.next().toString());
		assertEquals("in--- x", items.next().toString());
		// A lone comment without a newline also yields one comment entry.
		assertEquals("comment--- end", new containerCollect().collect(new CharArrayReader("% end".toCharArray())).get(0).toString());
	}
}
