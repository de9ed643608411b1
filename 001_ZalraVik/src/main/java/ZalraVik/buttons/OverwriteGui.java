/*
 * Asks whether an existing file should be overwritten, left alone, or given an automatic name. The
 * caller opens the dialog and then, after it closes, reads the chosen action and the "don't ask
 * again" flag. The button ids given in createButtonsForButtonBar are the same ids that
 * buttonPressed(int) maps to the stored result.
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

public class OverwriteGui extends Dialog {
	
	private String title;
	private String message;
	private Button overwrite;
	private Button cancel;
	private Button automatic;
	private Button noAskAgain;
	private boolean runVmode;
	/**
	 * Set only when one of the three buttons closes the dialog. Closing it any other way leaves
	 * the flag false.
	 */
	private boolean dontAskBool;
	// 0 = cancel, also when the question is closed without a button, 1 = overwrite, 2 = automatic
	private int bPressed = 0;
	
	public OverwriteGui(Shell parentShell) {
		super(parentShell);
		title = "File currently exists";
		message = "Would you like to overwrite, cancel, or automate the file name";
	}
	
	/**
	 * Public accessor for the result. It is separate from the overridden buttonPressed(int), which
	 * records that result.
	 */
	public int buttonPressed() {
		return bPressed;
	}
	
	/**
	 * These ids must match the ones given to createButton. Closing by Escape or the title bar
	 * skips this method, leaving the result at 0, cancel.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CANCEL_ID) {
			bPressed = 0;
			// The checkbox is read before close(), because closing disposes its widget.
			dontAskBool = noAskAgain.getSelection();
			close();
		}
		// Id 88 belongs to the Overwrite button and id 99 to Automatic, matching the ids used in
		// createButtonsForButtonBar.
		if (buttonId == 88) {
			bPressed = 1;
			dontAskBool = noAskAgain.getSelection();
			close();
		}
		if (buttonId == 99) {
			bPressed = 2;
			dontAskBool = noAskAgain.getSelection();
			close();
		}
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		overwrite = createButton(parent, 88, "Overwrite", true);
		cancel = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		automatic = createButton(parent, 99, "Automatic", true);
		// The checkbox is built directly rather than through createButton, so it does not widen
		// the button bar's grid. It therefore drops onto a row of its own below the three buttons.
		noAskAgain = new Button(parent, SWT.CHECK);
		noAskAgain.setText("Don't ask me again");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Reusing the parent's dialog area keeps the standard margins and layout data, and the
		// message label is placed inside it.
		Composite composite = (Composite)super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		composite.setLayout(gridLayout);
		
		Label messageLabel = new Label(composite, SWT.NONE); 
		messageLabel.setText(message);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.horizontalSpan = 3;
		messageLabel.setLayoutData(gridData);
		messageLabel.setFont(parent.getFont());
		
		return composite;
	}
	
	public boolean runInVMode() {
		return runVmode;
	}
	
	public boolean noAskAgain() {
		return dontAskBool;
	}

}
