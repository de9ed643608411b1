/*
 * Shows the console view, sets text through the shared console document, then searches the
 * workbench window's StyledText widgets for it, which checks that the view shows what the document
 * holds.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ZalraVik.console.ConsoleDocument;

public class ConsoleTest {

	@Test
	public void textSetThroughTheDocumentAppearsInTheView() throws Exception {
		UI.run(() -> {
			try {
				UI.page().showView("ConsoleView");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ConsoleDocument.getCDOS().set("console job line\n");
		});
		// Any StyledText holding the line will do, so the view's other widgets do not matter.
		Object shown = UI.call(() -> {
			Shell shell = UI.page().getWorkbenchWindow().getShell();
			for (StyledText t : UI.find(shell, StyledText.class))
				if (t.getText().contains("console job line"))
					return t;
			return null;
		});
		assertTrue("the console view shows the text", shown != null);
	}
}
