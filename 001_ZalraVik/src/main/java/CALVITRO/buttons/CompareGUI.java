/*
 * Collects the names of one or two drawlog files and an output name for the extract tool, and
 * turns them into its command-line arguments. ToolGUI calls collectParameters when Proceed is
 * pressed, then writes the result after the tool's program path and runs it. The first drawlog
 * field is filled in with the file chosen in the navigator, and the second field may stay empty.
 */
package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The extract dialog. The extract tool lists the cells whose value differs, frame by frame:
 * between two drawlog (.drw) files, or with one file between each frame and the one before.
 */
public class CompareGUI extends ToolGUI {

	private String drwFileName1;
	private String drwFileName2;
	private Text textDRW1;
	private Text textDRW2;
	private Text textOut;

	/**
	 * Either file name may be null, which leaves its field empty.
	 */
	public CompareGUI(Shell parentShell, IPath path, IPath internalPath, String drwFileName1, String drwFileName2) {
		super(parentShell, path, internalPath, "extract");
		title = "Extract";
		this.drwFileName1 = drwFileName1;
		this.drwFileName2 = drwFileName2;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		textDRW1 = createText(composite, "Draw log file (.drw)", drwFileName1);
		textDRW2 = createText(composite, "Draw log file to compare with (.drw), empty for the changes over time", drwFileName2);
		textOut = createText(composite, "Output file name (.txt)", null);
		return composite;
	}

	/**
	 * The checks stop at the first failure, and each shows its own message; the output name is
	 * never checked for existence because the tool creates it.
	 */
	protected String collectParameters() {
		if (isEmpty("Draw log file", textDRW1) || isEmpty("Output file name", textOut)
				|| !checkFileExistence(checkExtention(textDRW1, ".drw"), "Drw file does not exist")) {
			return null;
		}
		String command = " -d\"" + checkExtention(textDRW1, ".drw") + "\"";
		// A blank second field leaves out -c, so the tool compares each frame with the one before
		// it.
		if (textDRW2.getText().trim().length() > 0) {
			if (!checkFileExistence(checkExtention(textDRW2, ".drw"), "Second drw file does not exist")) {
				return null;
			}
			command = command + " -c\"" + checkExtention(textDRW2, ".drw") + "\"";
		}
		// Example: the fields "run1", "" and "diff" give  -d"run1.drw" -o"diff.txt" followed by a
		// trailing space.
		return command + " -o\"" + checkExtention(textOut, ".txt") + "\" ";
	}
}
