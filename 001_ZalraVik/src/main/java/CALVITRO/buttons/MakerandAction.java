package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the random initial values dialog; the folder must hold a .ma file.
 */
public class MakerandAction extends ToolAction {

	public MakerandAction(){
		super("Random VAL", "create a random initial value file", ".ma", "Model");
	}

	protected Dialog createDialog(Shell parent, IPath projectPath, IPath internalPath, String fileName) {
		return new MakerandGUI(parent, projectPath, internalPath, fileName);
	}
}
