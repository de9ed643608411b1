/*
 * Asks whether to run in verbose mode, in a modal dialog with Yes and No buttons plus a "Don't ask
 * me again" checkbox. Clicking either button stores the answer in runVmode, copies the checkbox
 * state and marks that a button was pressed, then closes. Callers check isPressed() after open()
 * returns to tell an answer from a dismissed window. Only then do runInVMode() and noAskAgain()
 * carry the user's choice, since all three start false in the constructor.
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

public class verboseGui extends Dialog {
	
	private String title;
	
	private String message;

	private Button yes;
	private Button no;
	private Button noAskAgain;
	private boolean runVmode;
	private boolean dontAskBool;
	/**
	 * Set only by Yes or No. Closing the window leaves it false, and the other flags keep their
	 * false defaults.
	 */
	private boolean buttonPressed = false;
	
	public verboseGui(Shell parentShell) {
		super(parentShell);
		this.title = "Verbose Mode?";
		this.message = "Would you like to run in verbose mode?";
		dontAskBool = false;
		buttonPressed = false;
		runVmode = false;
	}

	protected void configureShell(Shell shell) {
	    super.configureShell(shell);

	    if (title != null) {
	    	shell.setText(title);
	    }
	}

	/**
	 * Any button id other than Yes or No is ignored, and the dialog stays open.
	 */
	protected void buttonPressed(int buttonId) {

	    // The checkbox is read before close() disposes it.
	    if(buttonId == IDialogConstants.NO_ID){
	    	runVmode = false;
	    	this.dontAskBool = this.noAskAgain.getSelection(); 
	    	this.buttonPressed = true;
	    	close();
	    } else if(buttonId == IDialogConstants.YES_ID){
	    	runVmode = true;
	    	this.dontAskBool = this.noAskAgain.getSelection();
	    	this.buttonPressed = true;
	    	close();
	    } 

	}

	protected void createButtonsForButtonBar(Composite parent) {

		this.yes = createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
		// Both buttons are created as default. Each such createButton call makes that button the
		// shell's default, so No, created last, is the one Enter triggers.
		this.no = createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, true);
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
	
	/**
	 * This is false when the window was closed without an answer. In that case runInVMode() and
	 * noAskAgain() both report false.
	 */
	public boolean isPressed(){
		return buttonPressed;
	}
	
	public boolean runInVMode(){
		return this.runVmode;
	}

	public boolean noAskAgain(){

		return this.dontAskBool;
	}
}
