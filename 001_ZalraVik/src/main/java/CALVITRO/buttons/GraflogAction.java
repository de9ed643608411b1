package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the GrafLog dialog; the folder must hold a .col palette.
 */
public class GraflogAction extends ToolAction {

	public GraflogAction(){
		super("GrafLog", "draw a drawlog file with a colour palette", ".col", "Palette");
	}

	protected Dialog createDialog(Shell parent, IPath projectPath, IPath internalPath, String fileName) {
		return new GraflogGUI(parent, projectPath, internalPath, fileName);
	}
}
