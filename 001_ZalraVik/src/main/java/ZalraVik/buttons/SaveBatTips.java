/*
 * Shows a fixed tip about how saved BAT files get named, in a modal dialog with one OK button and
 * a "Don't ask me again" checkbox. When OK is clicked, buttonPressed(int) records that OK was
 * chosen and the checkbox state, then closes the dialog. After open() returns, the caller reads
 * buttonPressed() and noAskAgain(). Both getters give values captured before the widgets were
 * disposed.
 */
package ZalraVik.buttons;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SaveBatTips extends Dialog {
	
	private String title;
	private String message;

	private Button proceed;
	private Button ok;
	private Button automatic;
	private Button noAskAgain;
	
	private boolean runVmode;
	private boolean dontAskBool;
	/**
	 * Stays -1 until OK is clicked, and is then set to 0. Closing the window any other way leaves
	 * it at -1, so callers can tell the tip was acknowledged.
	 */
	private int bPressed = -1;
	
	public SaveBatTips(Shell parentShell) {
		super(parentShell);
		this.title = "Saving BAT file tip...";
		this.message = "To automate naming of BAT files, follow these instructions:\n" +
				"\n\t\t-- Select this file in 'Save As' window and click <Save> button." +
				"\n\n\t\t-- When prompted to select action, click <Automatic> button\n\n" +
				"The created vesrion of the *.bat file will be as follows:\n\n" +
				"\t\t\"[file_name].bat\" will be renamed to \"[file_name]_[id].bat\"";
	}

	public int buttonPressed(){
		return bPressed;
	}

	/**
	 * Only OK_ID is handled, since it is the only button created. The checkbox is read before
	 * close(), because close() disposes it.
	 */
	protected void buttonPressed(int buttonId) {

		if( buttonId == IDialogConstants.OK_ID){
			bPressed = 0;
			this.dontAskBool = this.noAskAgain.getSelection(); 
	    	close();
	    } 

	}

	protected void configureShell(Shell shell) {
	    super.configureShell(shell);

	    if (title != null) {
	    	shell.setText(title);
	    }
	}

	protected void createButtonsForButtonBar(Composite parent) {

		// OK is the default button, so Enter acknowledges the tip.
		this.ok = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	    this.noAskAgain = new Button(parent, SWT.CHECK);
	    this.noAskAgain.setText("Don't ask me again");
	}

	protected Control createDialogArea(Composite parent) {
	    Composite composite = (Composite)super.createDialogArea(parent);

	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    composite.setLayout(gridLayout);

	    Label messageLabel = new Label(composite, SWT.NONE);   
	    messageLabel.setText(message);
	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.horizontalSpan = 3;
	    messageLabel.setLayoutData(gridData);
	    messageLabel.setFont(parent.getFont());

	    return composite;
	}
	
	public boolean runInVMode(){
		return this.runVmode;
	}

	/**
	 * Holds the checkbox state only as captured on OK. It is false if the dialog was dismissed
	 * without OK.
	 */
	public boolean noAskAgain(){

		return this.dontAskBool;
	}
}
