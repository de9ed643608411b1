package CALVITRO.buttons;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The image translation dialog. The bmptomap tool turns the grey levels of a bitmap (.bmp) into
 * values between Min and Max, one a line cell after cell (.map), for the cellular model of the
 * model file (.ma).
 */
public class ToMapGUI extends ToolGUI {

	private String maFileName;
	private Text textMa;
	private Text textBmp;
	private Text textMin;
	private Text textMax;
	private Text textMap;

	public ToMapGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName) {
		super(parentShell, path, internalPath, "bmptomap");
		title = "Convert Bmp to MAP";
		this.maFileName = maFileName;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		textMa = createText(composite, "Model file (.ma)", maFileName);
		textBmp = createText(composite, "Bmp file (.bmp)", null);
		textMin = createText(composite, "Min value", "0");
		textMax = createText(composite, "Max value", "0");
		textMap = createText(composite, "Map file (.map)", null);
		return composite;
	}

	protected String collectParameters() {
		if (isEmpty("Model file", textMa) || isEmpty("Bitmap file", textBmp) || isEmpty("Min value", textMin)
				|| isEmpty("Max value", textMax) || isEmpty("Map file", textMap)
				|| !checkFileExistence(checkExtention(textMa, ".ma"), "Ma file does not exist")
				|| !checkFileExistence(checkExtention(textBmp, ".bmp"), "Bmp file does not exist")) {
			return null;
		}
		return " -m\"" + checkExtention(textMa, ".ma") + "\" -b\"" + checkExtention(textBmp, ".bmp") + "\" -l"
				+ textMin.getText().trim() + " -u" + textMax.getText().trim() + " -o\"" + checkExtention(textMap, ".map") + "\" ";
	}
}
