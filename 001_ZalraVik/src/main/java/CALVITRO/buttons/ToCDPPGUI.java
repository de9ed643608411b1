package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The conversion dialog. The maptoval tool turns a map file (.map, one value a line, cell after
 * cell) into the simulator's initial values (.val, one "(x,y) = value" line a cell) for the
 * cellular model of the model file (.ma).
 */
public class ToCDPPGUI extends ToolGUI {

	private String maFileName;
	private Text textMa;
	private Text textMap;
	private Text textVal;

	public ToCDPPGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName) {
		super(parentShell, path, internalPath, "maptoval");
		title = "Convert Map to VAL";
		this.maFileName = maFileName;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		textMa = createText(composite, "Model file (.ma)", maFileName);
		textMap = createText(composite, "Map file (.map)", null);
		textVal = createText(composite, "Val file (.val)", null);
		return composite;
	}

	protected String collectParameters() {
		if (isEmpty("Model file", textMa) || isEmpty("Map file", textMap) || isEmpty("Value file", textVal)
				|| !checkFileExistence(checkExtention(textMa, ".ma"), "Ma file does not exist")
				|| !checkFileExistence(checkExtention(textMap, ".map"), "Map file does not exist")) {
			return null;
		}
		return " -m\"" + checkExtention(textMa, ".ma") + "\" -i\"" + checkExtention(textMap, ".map")
				+ "\" -o\"" + checkExtention(textVal, ".val") + "\" ";
	}
}
