package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.File;
import java.io.FileWriter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * What the small tool dialogs (Extract, message count, map conversions) share: the file name
 * fields and their checks, and a run that writes the tool's command into tempSimu.bat in the
 * folder and runs it through cmd /c with its output in the console, with Kill and Close.
 */
public abstract class ToolGUI extends Dialog {

	protected String title;
	protected IPath path;
	protected IPath internalPath;
	private String tool;											// program name in the internal folder
	private Button simuButton, doneButton, killButton;
	private Process simuProcess;
	private boolean simuKilled = false;

	class conWrite implements Runnable {
		// Prints the string into the main console
		String line;
		public conWrite(String line) {
			this.line = line;
		}
		public void run() {
			ConsoleDocument.getCDOS().set(line);
		}
	}

	/**
	 * Runs the tool off the UI thread so the dialog stays responsive and Kill can be pressed; the
	 * dialog closes when the tool ends.
	 */
	class RunSimu extends Thread {
		Dialog d;
		String command;

		public RunSimu(String command, Dialog d) {
			this.command = command;
			this.d = d;
		}

		public void run() {
			try {
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat").toString());
				tempFile.write("\"" + internalPath + tool + "\"" + command);
				tempFile.close();
				simuProcess = Runtime.getRuntime().exec("cmd /c \"" + path.toString() + "tempSimu.bat\"", null, new File(path.toString()));
				StreamHandler outputHandler = new StreamHandler(simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(simuProcess.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				simuProcess.waitFor();
				// The written files show in the navigator; the batch file is removed.
				container.refreshLocal(IResource.DEPTH_ONE, null);
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path.append("tempSimu.bat")).delete(true, null);
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
						d.close();
					}
				});
				if (simuKilled) {
					Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
					simuKilled = false;
				}
			} catch (Throwable T) {
				T.printStackTrace();
			}
		}
	}

	public ToolGUI(Shell parentShell, IPath path, IPath internalPath, String tool) {
		super(parentShell);
		this.path = path;
		this.internalPath = internalPath;
		this.tool = tool;
	}

	/**
	 * Returns the tool's arguments, each with a leading space, or null after telling the user
	 * what is missing.
	 */
	protected abstract String collectParameters();

	/**
	 * A label and a text field below it, filled with value unless that is null.
	 */
	protected Text createText(Composite composite, String message, String value) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		Text text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		text.setLayoutData(gridData);
		if (value != null) {
			text.setText(value);
		}
		return text;
	}

	protected boolean isEmpty(String parameter, Text textBox) {
		if (textBox.getText().trim().length() == 0) {
			stop(parameter + " is not entered");
			return true;
		}
		return false;
	}

	/**
	 * True when the folder at path holds the file, its name matched without regard to case;
	 * otherwise shows errMsg.
	 */
	protected boolean checkFileExistence(String file, String errMsg) {
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		try {
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++) {
				if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)) {
					return true;
				}
			}
			stop(errMsg);
		} catch (CoreException e) {
			stop("Error occured while accessing file");
			e.printStackTrace();
		}
		return false;
	}

	private void stop(String message) {
		MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
		mbox.setText("Simulation Stopped");
		mbox.setMessage(message);
		mbox.open();
	}

	/**
	 * The name in the box, with the extension added unless it ends with it in lower or upper
	 * case.
	 */
	public String checkExtention(Text name, String extention) {
		String fileName = name.getText().trim();
		if (!fileName.endsWith(extention) && !fileName.endsWith(extention.toUpperCase())) {
			return fileName.concat(extention);
		}
		return fileName;
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		}
		if (buttonId == IDialogConstants.PROCEED_ID) {
			String command = collectParameters();
			if (command == null) {
				return;
			}
			System.out.println(command);
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			new RunSimu(command, this).start();
		}
		super.buttonPressed(buttonId);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter() {
			// Ending cmd ends the tool it runs; RunSimu then resets the buttons.
			public void widgetSelected(SelectionEvent e) {
				simuKilled = true;
				simuProcess.destroy();
			}
		});
		killButton.setEnabled(false);
	}
}
