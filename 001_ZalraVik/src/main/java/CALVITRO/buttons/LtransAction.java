package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the lattice translator dialog; the folder must hold a .ma file.
 */
public class LtransAction extends ToolAction {

	public LtransAction(){
		super("Lattice translator", "translate the rules of a triangular or hexagonal model", ".ma", "Model");
	}

	protected Dialog createDialog(Shell parent, IPath projectPath, IPath internalPath, String fileName) {
		return new LtransGUI(parent, projectPath, internalPath);
	}
}
