package ZalraVik.console;

import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The view registered as "ConsoleView": shows the console document that the tools write to.
 */
public class ConsoleView extends ViewPart {
	private TextViewer viewer;

	public void createPartControl(Composite parent) {
		viewer = new TextViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setEditable(false);
		viewer.setDocument(ConsoleDocument.getCDOS(viewer));
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
