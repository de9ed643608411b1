package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the graph cell dialog; the folder must hold a .drw file.
 */
public class GraphcellAction extends ToolAction {

	public GraphcellAction(){
		super("Graph cell", "graph the cell values of a drawlog file", ".drw", "Drawlog");
	}

	protected Dialog createDialog(Shell parent, IPath projectPath, IPath internalPath, String fileName) {
		return new GraphcellGUI(parent, projectPath, internalPath, fileName);
	}
}
