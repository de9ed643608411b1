package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The message counting dialog. The countmsg tool counts the messages of a simulation log (.log)
 * by type and writes the counts to the output file.
 */
public class CountMessageGUI extends ToolGUI {

	private String logFileName;
	private Text textLog;
	private Text textOut;

	public CountMessageGUI(Shell parentShell, IPath path, IPath internalPath, String logFileName) {
		super(parentShell, path, internalPath, "countmsg");
		title = "Count messages";
		this.logFileName = logFileName;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		textLog = createText(composite, "Log file (.log)", logFileName);
		textOut = createText(composite, "Output file name (.txt)", null);
		return composite;
	}

	protected String collectParameters() {
		if (isEmpty("Log file", textLog) || isEmpty("Output file name", textOut)
				|| !checkFileExistence(checkExtention(textLog, ".log"), "Log file does not exist")) {
			return null;
		}
		return " -l\"" + checkExtention(textLog, ".log") + "\" -o\"" + checkExtention(textOut, ".txt") + "\" ";
	}
}
