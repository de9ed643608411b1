/*
 * Collects options for the makerand program in an SWT/JFace dialog, turns them into one argument
 * string, and runs makerand on a background thread. Typing or browsing a model file name makes the
 * dialog scan the directory at path for that file and fill the combo with the names it finds
 * there. collectParameters validates the fields and builds the string, and Proceed hands it to
 * RunSimu, which writes and runs a temporary batch file and then restores the buttons and closes
 * the dialog on the UI thread. The same string can be saved to a .bat file with a rem comment line
 * and loaded back by parsing it. The fields simuProcess and simuKilled are shared between the UI
 * and the worker thread, and OK2Close decides whether close() really closes the dialog.
 */
package CALVITRO.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.buttons.OverwriteGui;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class MakerandGUI extends Dialog {
	/**
	 * Runnable that hands one message to the console document; RunSimu passes it to
	 * Display.syncExec so the call happens on the UI thread and not on the worker thread.
	 */
	class conWrite implements Runnable {

		String line;

		public conWrite(String line) {
			this.line = line;
		}

		public void run() {
			ConsoleDocument.getCDOS().set(line);
		}
	}

	/**
	 * Worker thread for one makerand run, so the UI thread does not block while the process runs;
	 * d is the dialog it closes when the run ends.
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
				ConsoleDocument.getCDOS();
				// Resolved before the run so the directory can be refreshed afterwards and
				// makerand's output files show up in the workspace.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot()
						.getContainerForLocation(path);
				// The temporary batch file lives in the directory at path, and each run writes
				// over the previous one.
				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat")
						.toString());
				System.out.println("command: " + command);
				// The executable is internalPath's string joined directly to "makerand", with no
				// separator added, followed by the command, which already starts with a space
				// because collectParameters puts a space before every argument.
				tempFile.write("\"" + internalPath + "makerand\"" + command);
				tempFile.close();
				// Stored in the field so the Kill listener on the UI thread can destroy it; until
				// this point the field is null (see buttonPressed).
				simuProcess = Runtime.getRuntime().exec(
						"cmd /c \"" + path.toString() + "tempSimu.bat\"", null,
						new File(path.toString()));
				// Both output streams are read on their own threads while waitFor blocks;
				// otherwise a process that fills its pipe buffers could stall and never finish.
				StreamHandler outputHandler = new StreamHandler(simuProcess
						.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(simuProcess
						.getErrorStream(), "ERROR", true);
				outputHandler.start();
				errorHandler.start();
				// Also returns when the Kill button destroys the process, so the clean-up below
				// runs for killed runs too.
				simuProcess.waitFor();
				Display.getDefault().syncExec(
						new conWrite("Simulation complete\n"));

				// A depth-one refresh is enough because makerand writes into path itself; it also
				// lets getFileForLocation find the temporary file so it can be deleted.
				container.refreshLocal(IResource.DEPTH_ONE, null);
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
						path.append("tempSimu.bat")).delete(true, null);
				// Widgets may only be touched on the UI thread; note that d.close() does nothing
				// while OK2Close is false.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
						d.close();
					}
				});
				// simuKilled is set by the Kill listener; it is cleared after the message so the
				// next run starts unmarked.
				if (simuKilled == true) {
					Display.getDefault().syncExec(
							new conWrite("***User has killed the simulation***\n"));
					simuKilled = false;
				}
			} catch (Throwable T) {
				// Catching Throwable covers IOException from writing or starting the batch file
				// and InterruptedException from waitFor.
				T.printStackTrace();
				// A run that fails is reported and the dialog is left ready to run again.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ConsoleDocument.getCDOS().set("***makerand could not be run: " + T.getMessage() + "***\n");
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
					}
				});
			}

		}

	}

	/**
	 * Shell object for this dialog.
	 */
	private Shell parent;

	/**
	 * Dialog title.
	 */
	private String title;

	/**
	 * First message label.
	 */
	private String message1;

	/**
	 * Second message label.
	 */
	private String message2;

	/**
	 * Third message label.
	 */
	private String message3;

	/**
	 * Fourth message label.
	 */
	private String message4;

	/**
	 * fifth message label.
	 */
	private String message5;

	/**
	 * sixth message label.
	 */
	private String valFile;

	/**
	 * Seventh message label.
	 */
	private String coupleMessage;

	/**
	 * Run simulation button.
	 */
	private Button simuButton;

	/**
	 * Done; button.
	 */
	private Button doneButton;

	/**
	 * Kill button.
	 */
	private Button killButton;

	/**
	 * Save Setting button.
	 */
	private Button saveSetButton;

	/**
	 * load Setting button.
	 */
	private Button loadSetButton;

	/**
	 * Save Batch Setting button.
	 */
	private Button saveBatButton;

	/**
	 * load Batch Setting button.
	 */
	private Button loadBatButton;

	/**
	 * Checkbox for advanced commands.
	 */
	private Button checkBoxAdv;

	/**
	 * Checkbox for a comment in a batch file.
	 */
	private Button checkBoxComment;

	/**
	 * Checkbox for s value of 0
	 */
	private Button checkBoxs0;

	/**
	 * Checkbox for s value of 1
	 */
	private Button checkBoxs1;

	/**
	 * Checkbox for s value of 2
	 */
	private Button checkBoxs2;

	/**
	 * Checkbox for s value of 3
	 */
	private Button checkBoxs3;

	/**
	 * ComboBox for c command: cell couple names available
	 */
	private Combo coupleCombo;

	/**
	 * Text entered in first line.
	 */
	private Text textMa;

	/**
	 * Text entered in sixth line.
	 */
	private Text textVal;

	/**
	 * Text entered for advanced commands.
	 */
	private Text textAdv;

	/**
	 * Text entered for a comment in a batch file.
	 */
	private Text textComment;

	/**
	 * Text entered for an n value when s is 1, 2, or 3
	 */
	private Text nValue;

	/**
	 * Internal representation of check box for advanced commands
	 */
	private static boolean checkedAdv = false;

	/**
	 * Internal representation of check box for a comment in a batch
	 */
	private static boolean checkedComment = false;

	/**
	 * Marks if the simulation was killed by the use.
	 */
	private boolean simuKilled = false;

	/**
	 * Contains the run simulation thread
	 */
	private RunSimu rsimu;

	/**
	 * Contains the running simulation process.
	 */
	private Process simuProcess;

	/**
	 * The containing directory.
	 */
	private IPath path;

	/**
	 * The directory which contains makerand.
	 */
	private IPath internalPath;

	/**
	 * The ma file's name.
	 */
	private String maFileName;

	/**
	 * Main composite object.
	 */
	private Composite composite;

	/**
	 * Variable counter
	 */
	private int n;

	/**
	 * Checks if Ok to close.
	 */
	private boolean OK2Close = true;

	/**
	 * Only stores state; no widgets exist until JFace calls createDialogArea and
	 * createButtonsForButtonBar. Elsewhere path's string is joined directly to file names, so it
	 * is expected to end with a separator, and it must be the location of a workspace container
	 * for the member scans to work.
	 */
	public MakerandGUI(Shell parentShell, IPath path, IPath internalPath,
			String maFileName) {
		super(parentShell);
		parent = parentShell;
		title = "Create VAL file with random initial state";
		message1 = "Model file (.ma)";
		coupleMessage = "Cellular Model name";
		message4 = "Advanced Users Only. Enter desired parameters:";

		message5 = "Comments";
		valFile = "Val file (.val)";
		this.maFileName = maFileName;
		this.internalPath = internalPath;
		this.path = path;

	}

	/**
	 * Special Error Message box if a text field is empty
	 * 
	 * @param parameter : the parameter that did not have a value
	 * @return false if parameter is entered, or true otherwise
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		// Whitespace-only text counts as empty. On an empty field the buttons go back to their
		// idle state, and the caller is expected to stop when this returns true.
		String value = textBox.getText().trim();
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(parameter + " is not entered");
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		}
		return false;
	}

	/**
	 * Error Message box if a file is not in the containing directory
	 * 
	 * @param file : the name of the file
	 * @param errMsg : message shown if the file is missing
	 * @return boolean of file existence in the workspace
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		// Casts the active page's input to IWorkspaceRoot, so that input has to be the workspace
		// root.
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getInput();
		boolean edFile = false;
		try {
			// Only direct members of the directory are checked, and names are compared ignoring
			// case, so "Life.MA" satisfies a search for "life.ma".
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++) {
				if ((files[i] instanceof IFile)
						&& (files[i].getName().equalsIgnoreCase(file))) {
					edFile = true;
					break;
				}
			}
			if (edFile == false) {
				MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}
			return true;
		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Appends the extention to the entered filename if it is missing
	 * 
	 * @param name : Entered filename
	 * @param extention : extention
	 * @return filename with proper extention
	 */
	public String checkExtention(Text name, String extention) {
		// Only the exact and the fully upper-case extension are accepted: with ".ma", "life"
		// becomes "life.ma", "life.MA" stays as is, and "life.Ma" becomes "life.Ma.ma".
		String fileName = name.getText().trim();
		if (fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase()))
			return fileName;

		return fileName.concat(extention);
	}

	/**
	 * rigourous check on parameters
	 * 
	 * @return command string if all information is 
	 *         entered, or null otherwise
	 */
	public String collectParameters() {

		// Slots are 0 model, 1 cell model name, 3 advanced text and 4 state type; slot 2 is never
		// filled and the join loop skips null slots.
		String[] param = new String[5];

		if (isEmpty("Model file", textMa))
			return null;
		if (!checkFileExistence(checkExtention(textMa, ".ma"), "Ma file does not exist"))
			return null;

		param[0] = "-m" + "\"" + checkExtention(textMa, ".ma") + "\"";
		// An empty combo still adds "-c" with nothing after it.
		param[1] = "-c" + coupleCombo.getText().trim();
		// Advanced text is included only while its field is enabled, which the checkbox toggles.
		if (textAdv.isEnabled()) {
			if (isEmpty("advanced value", textAdv))
				return null;
			param[3] = textAdv.getText().trim();
		}

		// The first selected radio button wins. The n value is only checked for being non-empty
		// here, not for being an integer.
		if (checkBoxs0.getSelection())
			param[4] = "-s0";
		else if (checkBoxs1.getSelection()) {
			if (isEmpty("n value", nValue))
				return null;
			// With n "25" this gives "-s1-25"; the load parser skips the first four characters of
			// this token to read n back.
			param[4] = "-s1" + "-" + nValue.getText().trim();
		} else if (checkBoxs2.getSelection()) {
			if (isEmpty("n value", nValue))
				return null;
			param[4] = "-s2" + "-" + nValue.getText().trim();
		} else if (checkBoxs3.getSelection()) {
			if (isEmpty("n value", nValue))
				return null;
			param[4] = "-s3" + "-" + nValue.getText().trim();
		} else {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");
			mbox.setMessage("You MUST select a state type");
			mbox.open();
			return null;
		}
		// Example: model "life", cell model "grid", state s0 gives ` -m"life.ma" -cgrid -s0 `. The
		// trailing space matters: the loader finds the end of the -s token by searching for the
		// next space.
		String combine = "";
		for (int n = 0; n < param.length; n++)
			if (param[n] != null)
				combine += " " + param[n];
		combine += " ";
		return combine;
	}

	/**
	 * Buttons are created with CLOSE_ID and PROCEED_ID, so those are the two ids handled here.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			// Forces closing even if a file dialog had cleared OK2Close.
			OK2Close = true;
			close();
		}
		if (buttonId == IDialogConstants.PROCEED_ID) {
			String command = collectParameters();
			// Not every failure path in collectParameters resets the buttons (the missing-file and
			// state-type errors do not), so they are reset here.
			if (command == null) {
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				return;
			}
			System.out.println(command);
			// Kill is enabled before the thread starts, but its listener returns early until
			// RunSimu has set simuProcess.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			simuProcess = null; // set by RunSimu once makerand has started
			rsimu = new RunSimu(command, this);
			rsimu.start();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * The stored shell is swapped for the dialog's own shell, so the file dialogs opened later are
	 * parented to this dialog and not to the caller's window.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.parent = shell;
		if (title != null)
			shell.setText(title);
	}

	/**
	 * JFace builds the dialog area before the button bar, so textMa already exists when focus is
	 * set at the end.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		simuButton = createButton(parent, IDialogConstants.PROCEED_ID,
				IDialogConstants.PROCEED_LABEL, true);
		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
		// buttonPressed has no branch for STOP_ID, so only its selection listener acts on it.
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Until the run has started its process there is nothing to kill, and Kill stays
				// available.
				if (simuProcess == null)
					return;
				// destroy() ends only the process started with cmd; the ps scan that follows kills
				// -9 any listed process whose line contains the path string minus its first two
				// characters.
				simuProcess.destroy();
				try {
					// For each matching line the first two characters are dropped and the text is
					// trimmed; the first token left is used as the process id. Example: path
					// "C:/work/" is searched as "/work/".
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while ((msg = bf.readLine()) != null)
						if (msg.indexOf(path.toString().substring(2)) != -1) {
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec(
									"kill -9 "
											+ msg.substring(0, msg.indexOf(" ")));
						}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The buttons are reset at once; the worker thread prints the kill message after
				// waitFor returns.
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				simuKilled = true;
			}
		});
		// Kill stays disabled until a run starts.
		killButton.setEnabled(false);
		textMa.setFocus();

	}

	/**
	 * Uses a 10-column grid: most rows are a full-width label followed by a control spanning 9
	 * columns plus one button or radio column.
	 */
	protected Control createDialogArea(Composite parent) {
		composite = (Composite) super.createDialogArea(parent);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);

		Label label = createLabel(parent, composite, message1);

		textMa = new Text(composite, SWT.SINGLE | SWT.BORDER);
		// Every edit clears the combo and rescans the directory for the named model file, so the
		// combo always matches the current text.
		textMa.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				coupleCombo.removeAll();
				boolean modelExist = false;

				IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage().getInput();

				try {
					IFile dropFile = null;
					IResource[] files = root.getContainerForLocation(path)
							.members();
					// Uses the same case-insensitive member match as checkFileExistence, on the
					// name with ".ma" added if needed.
					for (int i = 0; i < files.length; i++) {
						if ((files[i] instanceof IFile)
								&& (files[i]
										.getName()
										.equalsIgnoreCase(
												checkExtention(textMa, ".ma")))) {
							dropFile = (IFile) files[i];
							break;
						}
					}
					if (dropFile == null) {
						modelExist = false;
					} else {
						modelExist = true;
					}
					if (modelExist) {
						InputStream is = dropFile.getContents();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						String line = null;
						String couple = null;
						while ((line = br.readLine()) != null) {
							// A line starting with "[" sets the current section name (the text
							// between the first character and the last "]"). A later line equal to
							// "type:cell", ignoring spaces and case, adds that name. Example:
							// "[grid]" followed by "type : cell" adds "grid".
							if (line.startsWith("[")) {
								couple = line.substring(1, line.lastIndexOf("]"));
							}
							if (line.replaceAll(" ", "").equalsIgnoreCase(
									"type:cell")) {
								coupleCombo.add(couple);
							}
						}
						// The combo is read-only, so the first name found is selected; otherwise
						// nothing would show.
						if (coupleCombo.getItemCount() > 0) {
							coupleCombo.setText(coupleCombo.getItem(0));
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		Color c = new Color(null, 255, 255, 255);
		textMa.setBackground(c);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textMa.setLayoutData(gridData);
		Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);

		// NewFileGui disables and re-enables the controls itself. Only the bare file name is put
		// into textMa, which then triggers the rescan above; the name is always looked up in path.
		fileButtonMa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.Ma");
				if (!fileName.equals(""))
					textMa.setText(fileName);
			}
		});

		label = createLabel(parent, composite, coupleMessage);

		gridData = new GridData();
		// The combo must exist before maFileName is put into textMa, because that setText fires
		// the modify listener, which fills the combo.
		coupleCombo = new Combo(composite, SWT.READ_ONLY);
		gridData.horizontalSpan = 9;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData);
		if (maFileName != null) {
			textMa.setText(maFileName);
		}

		label = createLabel(parent, composite, "Select initial state type:");

		checkBoxs0 = createRadioButton(composite, false);
		label = createLabel(parent, composite,
				"Fill cells with value {0 or 1} according to a Uniform Distribution. [n value not used]",
				9);

		// State s0 takes no n value, so the field is disabled; the other three radio listeners
		// enable it when their button is selected.
		checkBoxs0.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkBoxs0.getSelection())
					nValue.setEnabled(false);
				else if (!checkBoxs0.getSelection())
					nValue.setEnabled(true);
			}
		});

		checkBoxs1 = createRadioButton(composite, false);
		label = createLabel(parent, composite,
				"Fill n number of cells with {1}.  Fill rest of cells with {0}.",
				9);

		checkBoxs1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkBoxs1.getSelection())
					nValue.setEnabled(true);
				else if (!checkBoxs0.getSelection())
					nValue.setEnabled(false);
			}
		});

		checkBoxs2 = createRadioButton(composite, false);
		label = createLabel(
				parent,
				composite,
				"Pinball Model: Fill n number of cells with {9}.  Fill one cell with {6}.  Fill rest of cells with {0}.",
				9);
		checkBoxs2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkBoxs2.getSelection())
					nValue.setEnabled(true);
				else if (!checkBoxs0.getSelection())
					nValue.setEnabled(false);
			}
		});

		checkBoxs3 = createRadioButton(composite, false);
		label = createLabel(
				parent,
				composite,
				"Gas Dispersion Model: Fill n number of cells with non-zero value.  Fill rest of cells with {0}.",
				9);
		checkBoxs3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (checkBoxs3.getSelection())
					nValue.setEnabled(true);
				else if (!checkBoxs0.getSelection())
					nValue.setEnabled(false);
			}
		});

		label = createLabel(parent, composite, "Enter n value (must be integer):");
		nValue = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.horizontalSpan = 10;
		nValue.setLayoutData(gridData9);
		nValue.setEnabled(true);
		nValue.setToolTipText("n value:");
		// The field starts enabled with "0" even though no state radio is selected yet;
		// collectParameters rejects a run until one is.
		nValue.setText("0");
		nValue.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			// keyPressed runs before the key changes the text, so the checks see the previous
			// content. Up and Down step the integer by one ("12" becomes "13"), non-integer text
			// such as "abc" is cleared, and a lone "-" is left alone so a negative number can be
			// typed.
			public void keyPressed(KeyEvent e) {
				if (!nValue.getText().trim().equals("-"))
					try {
						Integer value = new Integer(nValue.getText());
						if (e.keyCode == SWT.ARROW_UP) {
							value = new Integer(value.intValue() + 1);
							nValue.setText(value.toString());
						} else if (e.keyCode == SWT.ARROW_DOWN) {
							value = new Integer(value.intValue() - 1);
							nValue.setText(value.toString());
						}
					} catch (NumberFormatException e2) {
						nValue.setText("");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			}
		}

		);

		label = createLabel(parent, composite, message4);

		checkBoxAdv = createCheckBoxButton(composite, false);
		checkBoxAdv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textAdv.getEnabled() == true) {
					textAdv.setEnabled(false);
					checkedAdv = false;
				} else {
					textAdv.setEnabled(true);
					checkedAdv = true;
				}
			}
		});

		textAdv = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);

		label = createLabel(parent, composite, message5);

		checkBoxComment = createCheckBoxButton(composite, false);
		checkBoxComment.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textComment.getEnabled() == true) {
					textComment.setEnabled(false);
					checkedComment = false;
				} else {
					textComment.setEnabled(true);
					checkedComment = true;
				}
			}
		});

		textComment = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData21 = new GridData();
		gridData21.horizontalSpan = 9;
		gridData21.horizontalAlignment = GridData.FILL;
		gridData21.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridData21);
		textComment.setEnabled(false);

		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);

		// SaveBatchFileGui restores the controls and OK2Close on each of its exits shown below.
		saveBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				SaveBatchFileGui("*.bat");
			}
		});

		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);

		// Loads a .bat written by SaveBatchFileGui: the first line is the argument string, and a
		// later line starting with "rem" holds the comment.
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					BufferedReader batchReader;
					String command = null;

					// The chosen name is joined directly to path's string, so the file is read
					// from path even if it was picked elsewhere.
					batchReader = new BufferedReader(new FileReader(path.toString()
							+ NewFileGui("*.bat")));

					command = batchReader.readLine();
					System.out.println("\nloading: " + command);
					try {
						// Scans forward to the first line that starts with "rem" and takes
						// everything after "rem " (four characters). If there is none, readLine
						// returns null, the NullPointerException is caught, and the comment field
						// is left as it was.
						String comments = batchReader.readLine();
						while (!comments.trim().startsWith("rem"))
							comments = batchReader.readLine();
						textComment.setText(comments.substring(4));
						checkedComment = true;
						checkBoxComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
					// Example for ` -m"life.ma" -cgrid -x5 -s1-25 `: the model is the text from
					// after "-m" to the end of ".ma"; the cell model runs from after "-c" to the
					// next space ("grid"); and indexStartAdv is that same space.
					int indexStartMa = command.indexOf("-m");
					int indexEndMa = command.indexOf(".ma");
					if (indexEndMa == -1)
						indexEndMa = command.indexOf(".MA");
					int indexStartCell = command.indexOf("-c");
					int indexEndCell = command.indexOf(" ", indexStartCell);
					int indexStartAdv = command.indexOf(" ", indexStartCell); // to see if Advanced is present
					int sValueStart = command.indexOf("-s");
					int sValueEnd = command.indexOf(" ", sValueStart);
					// The model name is saved in quotes, which are dropped here.
					if (indexStartMa != -1)
						textMa.setText(command.substring(indexStartMa + 2,
								indexEndMa + 3).replace("\"", "").trim());
					else
						textMa.setText("");
					if (indexStartCell != -1) {
						coupleCombo.setText(command.substring(indexStartCell + 2,
								indexEndCell).trim());
					}
					if (sValueStart != -1) {
						if (command.indexOf("-s0") != -1) {
							checkBoxs0.setSelection(true);
							checkBoxs1.setSelection(false);
							checkBoxs2.setSelection(false);
							checkBoxs3.setSelection(false);
							nValue.setText("");
							nValue.setEnabled(false);
						} else if (command.indexOf("-", sValueStart) != -1) {
							nValue.setEnabled(true);
							nValue.setText(command.substring(sValueStart + 4,
									sValueEnd).trim());
							if (command.indexOf("-s1") != -1) {
								checkBoxs0.setSelection(false);
								checkBoxs1.setSelection(true);
								checkBoxs2.setSelection(false);
								checkBoxs3.setSelection(false);
							} else if (command.indexOf("-s2") != -1) {
								checkBoxs0.setSelection(false);
								checkBoxs1.setSelection(false);
								checkBoxs2.setSelection(true);
								checkBoxs3.setSelection(false);
							} else if (command.indexOf("-s3") != -1) {
								checkBoxs0.setSelection(false);
								checkBoxs1.setSelection(false);
								checkBoxs2.setSelection(false);
								checkBoxs3.setSelection(true);
							}
						}
					}
					System.out.println("s  " + sValueEnd);
					// Advanced text exists when the -s token does not come right after the space
					// that follows the cell model; in the example, the text between that space and
					// the space before "-s" is "-x5".
					if ((indexStartAdv != -1) && ((sValueStart - indexStartAdv) > 1)) {
						checkBoxAdv.setSelection(true);
						textAdv.setEnabled(true);
						textAdv.setText(command.substring(indexStartAdv + 1,
								sValueStart - 1));
					} else {
						textAdv.setText("");
						checkBoxAdv.setSelection(false);
						textAdv.setEnabled(false);
					}
				} catch (Exception error) {
					error.printStackTrace();
					System.out
							.println("************EXCEPTION: loading batch file******");
				}
			}
		});

		Label errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());

		return composite;

	}

	/**
	 * The checked argument only sets the initial selection; callers attach their own toggle
	 * listeners.
	 */
	private Button createCheckBoxButton(Composite composite, boolean checked) {
		Button checkBox;
		checkBox = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
		return checkBox;
	}

	/**
	 * Right-aligned in its single column so the radio sits next to its 9-column description label.
	 */
	private Button createRadioButton(Composite composite, boolean checked) {
		Button radioB;
		radioB = new Button(composite, SWT.RADIO);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.END;
		radioB.setLayoutData(gridData);
		radioB.setSelection(checked);
		return radioB;
	}

	/**
	 * The label fills all 10 columns, so the next control starts on a new row.
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		Label label;
		label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}

	/**
	 * The caller picks the span, for example 9 so the label fills the rest of a row after a
	 * one-column radio button.
	 */
	private Label createLabel(Composite parent, Composite composite, String message,
			int size) {
		Label label;
		label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = size;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}

	/**
	 * While OK2Close is false, close requests are ignored and still report success; this includes
	 * RunSimu's d.close() and the window's own close.
	 */
	public boolean close() {
		if (OK2Close == true) {
			return super.close();
		} else
			return true;
	}

	/**
	 * Replaces the trailing digits of fileName with n: ("data7", 8) gives "data8", ("run", 1)
	 * gives "run1", and an all-digit name ("123", 124) gives just "124".
	 */
	private String setDigit(String fileName, int n) {
		String tempFileName = new String(fileName);
		int i;
		for (i = fileName.length() - 1; i >= 0; i--) {
			char c = tempFileName.charAt(i);
			if (c < '0' || c > '9')
				break;
		}
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if (i < 0) {
			return tempString;
		} else {
			tempFileName = tempFileName.substring(0, i + 1);
			return tempFileName.concat(tempString);
		}
	}

	/**
	 * Returns the trailing digit run as text: "data12" gives "12", "run" gives "0", "42" gives
	 * "42", and an empty name gives "0".
	 */
	private String testString(String fileName) {
		String tempString = new String(fileName);
		String number = new String("");
		int i;
		for (i = fileName.length() - 1; i >= 0; i--) {
			char c = tempString.charAt(i);
			if (c < '0' || c > '9')
				break;
		}
		if (i == fileName.length() - 1) {

			number = "0";
		} else if (i == -1) {

			number = new String(fileName);
		} else {
			number = tempString.substring(i + 1);
		}
		number = number.trim();
		return number;
	}

	/**
	 * FileDialog.open blocks until the user closes it. Only the file name is returned, without its
	 * directory, and it is empty when the dialog is cancelled; afterwards every control, including
	 * both .bat buttons, is re-enabled and OK2Close is set to true.
	 */
	private String NewFileGui(String filter) {
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close = false;
		FileDialog fileDialog = new FileDialog(parent);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		composite.setEnabled(true);
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		OK2Close = true;
		return fileDialog.getFileName();
	}

	/**
	 * Saves the validated argument string. The "batchChoice" preference picks what happens when
	 * the file already exists: 3 asks with OverwriteGui, 2 adds a "-n" suffix, and any other
	 * value, such as 1, overwrites.
	 */
	private void SaveBatchFileGui(String filter) {
		String[] param = new String[10];

		// Validation comes first, so an incomplete form never opens the save dialog.
		String command = collectParameters();
		if (command == null) {
			composite.setEnabled(true);
			doneButton.setEnabled(true);
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close = true;
			return;
		}

		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		FileDialog fileDialog = new FileDialog(parent, SWT.SAVE);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		String fileName = fileDialog.getFileName();

		try {
			// Only a lower-case ".bat" is removed, so "x.BAT" would be saved as "x.BAT.bat".
			if (fileName.endsWith(".bat")) // if user put in extention
				fileName = fileName.substring(0, fileName.length() - 4);
			// An empty name means the save dialog was cancelled.
			if (fileName.equals("")) {
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;
				return;
			}
			File existFile = new File(path.toString() + fileName + ".bat");
			boolean cancelled = false;

			if (existFile.exists()) {
				IPreferenceStore store = ZalraVikPlugin.getDefault()
						.getPreferenceStore();
				// Only the "ask" setting shows a dialog; a choice made with the no-ask-again
				// option is stored as 1 or 2, so later saves skip the question.
				if (store.getInt("batchChoice") == 3) {

					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					// Returned values as handled here: 0 cancels, 2 saves under the next free
					// number, and 1 overwrites.
					if (ovG.buttonPressed() == 0) {
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}
					if (ovG.buttonPressed() == 2) {
						boolean looking = true;
						while (looking) {
							// This replaces the trailing digits with the next number until the
							// name is free. For example, "data7" becomes "data8", then "data9";
							// "run" becomes "run1". The digits are read as a decimal number, so
							// "run08" becomes "run9".
							n = Integer.parseInt(testString(fileName));
							n += 1;
							String temp = setDigit(fileName, n);
							File existFileCount = new File(path.toString() + temp
									+ ".bat");
							System.out.println(path.toString() + temp + ".bat");
							fileName = temp;
							if (!existFileCount.exists()) {
								looking = false;
								MessageBox mbox = new MessageBox(new Shell(),
										SWT.ICON_INFORMATION | SWT.OK);
								mbox.setText("Saving File");
								mbox.setMessage("The file has been saved as "
										+ fileName + ".bat");
								mbox.open();
								composite.setEnabled(true);
								simuButton.setEnabled(true);
								doneButton.setEnabled(true);
								saveBatButton.setEnabled(true);
								loadBatButton.setEnabled(true);
							}
						}
						if (ovG.noAskAgain())
							store.setValue("batchChoice", 2);
					}
					if (ovG.buttonPressed() == 1) {
						if (ovG.noAskAgain()) {
							store.setValue("batchChoice", 1);
						}
					}
				} else if (store.getInt("batchChoice") == 2) {
					// The local n shadows the field. The first free suffix is used: if "run-1.bat"
					// exists and "run-2.bat" does not, the file becomes "run-2.bat".
					boolean looking = true;
					int n = 0;
					while (looking) {
						n++;
						File existFileCount = new File(path.toString() + fileName
								+ "-" + n + ".bat");
						System.out.println(path.toString() + fileName + "-" + n
								+ ".bat");
						if (!existFileCount.exists()) {
							looking = false;
							fileName = fileName.concat('-' + Integer.toString(n));

						}
					}
				}
			}
			// A cancel from OverwriteGui skips writing, and the controls were already restored in
			// that branch.
			if (!cancelled) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;

				FileWriter batchFile;
				batchFile = new FileWriter(path.toString() + fileName + ".bat");
				System.out.println(path.toString() + fileName + ".bat");
				param[0] = "-m" + textMa.getText();
				System.out.println(command);
				// The first line holds only the argument string, without the executable, and the
				// rem line carries the comment; this is the layout the load listener parses back.
				batchFile.write(command + "\n");
				batchFile.write("rem " + textComment.getText() + "\n");
				batchFile.write("pause");
				batchFile.close();
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);
				OK2Close = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed save is shown and leaves the dialog usable and closable.
			MessageBox mbox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Saving File");
			mbox.setMessage("The file could not be saved: " + e.getMessage());
			mbox.open();
			composite.setEnabled(true);
			simuButton.setEnabled(true);
			doneButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close = true;
		}

	}
}
