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

//---------------------------------------------------------------------
//	
//	BmpTranslatorGUI.java
//	
//---------------------------------------------------------------------
//	This class is responsible for the BmpTranslator GUI.  It builds
//	the GUI, assembles the parameter and saves the given settings to
//	a batch file.
//
//	The initial couple is selected from a drop down list.  This
//	list is filled when the model file (.ma) is specified.
//---------------------------------------------------------------------


public class BmpTranslatorGUI extends Dialog {
	
	//---------------------------------------------------------------------
	//	Initializes variables
	//---------------------------------------------------------------------
	private Shell parent;											// Shell to talk to main program
	private String title;											// Title for window
	private String message1;										// Original: message1 identifies the first option to change in .p file
	private String message2;										// Blank message
	private String message3;										// 3rd option, numerical parameters
	private String message4;										// 4th option, advanced stuff
	private String message5;										// Comments
	private String precision;										// for precision option
	private String bmpFile;											// Label for bmp file parameter
	private String valFile;											// Label for val file parameter
	private String coupleMessage;									// Label for initial cellular couple parameter combo box
		
	// Various container setup
	private Button simuButton;
	private Button doneButton;
	private Button killButton;
	private Button saveSetButton;
	private Button loadSetButton;
	private Button saveBatButton;									// saving
	private Button loadBatButton;									// loading batch buttons
	private Button checkBoxAdv;										// check box for advanced selection
	private Button checkBoxPrecision;								// check box for precision selection
	private Button checkBoxComment;									// check box for comment selection
	private Combo coupleCombo;										// combo box for initial couple names
	private Text textMa;											// text box for ma file (determines couple name list)
	private Text textBmp;
	private Text textMax;
	private Text textMin;
	private Text textPrecision;
	private Text textVal;
	private Text textAdv;
	private Text textComment;

	private static boolean checkedPrecision = false;				// Check here if precision is desired
	private static boolean checkedAdv = false;						// Check here if advanced parameters are desired
	private static boolean checkedComment = false;					// Check here if comment is desired
	private boolean simuKilled = false;
	private RunSimu rsimu;
	private Process simuProcess;
	private String maFileName;
	private IPath path;
	private IPath internalPath;
	/**
	 * False while a file or save dialog is in progress; close() ignores requests then.
	 */
	private boolean OK2Close = true;
	private Composite composite;
	/**
	 * Last number tried by the numbered-rename loop.
	 */
	private int n;

	/**
	 * Meant to run on the UI thread through syncExec.
	 */
	class conWrite implements Runnable {
		// Prints the string into the main console
		String line;
		public conWrite (String line) {
			this.line = line;
		}
		public void run(){
			ConsoleDocument.getCDOS().set(line);
		}
	}
	
	/**
	 * Runs the converter off the UI thread so the dialog stays responsive and Kill can be pressed.
	 */
	class RunSimu extends Thread{
		// Run button for simulation, run it through a batch file
		Dialog d;
		String command;
		
		public RunSimu (String command, Dialog d){
		    // Listens and directs output from the batch file
			// Creates a batch file with the command to pass on
			// This command prepared by the main program
			// Command sent by clicking on "RUN" button
			// The simulation is killed by the user by clicking on "KILL"
			// It is killed by reading the Process ID of the session
			// Process is killed (*nix only?) through shell at the end
			this.command = command;
			this.d = d;
		}
		
		public void run() { // Starts the thread
			try { // Starts listening output from batch file
				// Get the flow set up and open the thread
				ConsoleDocument.getCDOS();
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);

				// Sends and runs the batch file
				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat").toString());
				// The line written is the quoted converter path followed by the command, which
				// already begins with a space. internalPath is joined with no separator, so it
				// must end in one. For internalPath "/opt/cd/" the file holds "/opt/cd/bmptoval"
				// -m"a.ma" ... with the quotes.
				tempFile.write("\""+internalPath+"bmptoval\""+command);
				tempFile.close();
				// path.toString() is joined to the batch name with no separator, so this names the
				// file written above only when the path string ends in one. The batch runs with
				// path as its working directory.
				simuProcess = Runtime.getRuntime().exec("cmd /c \""+path.toString()+"tempSimu.bat\"", null, new File(path.toString()));
				StreamHandler outputHandler = new StreamHandler(simuProcess.getInputStream(), "OUTPUT", true);
				StreamHandler errorHandler = new StreamHandler(simuProcess.getErrorStream(), "ERROR", true);				
				outputHandler.start();
				errorHandler.start();

				// This blocks the background thread, not the UI thread, until the batch exits.
				// Both stream handlers are started before it so the process output is drained
				// while it runs.
				simuProcess.waitFor();
				// Get rid of temper bat file
				container.refreshLocal(IResource.DEPTH_ONE,null);
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path.append("tempSimu.bat")).delete(true,null);
				// Widgets may only be touched on the UI thread. d.close() goes through the
				// overridden close(), so the dialog is disposed when the run ends unless a file
				// dialog has set OK2Close to false.
				Display.getDefault().syncExec(new Runnable() {
					// Change the button labels and back-func
					public void run() {
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
						d.close();
					}
				});
				if(simuKilled==true) {
					// Prints out debug message
					Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
					simuKilled=false;
				}
			} catch (Throwable T) {
				T.printStackTrace();
				// A run that fails is reported and the dialog is left ready to run again.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ConsoleDocument.getCDOS().set("***The converter could not be run: " + T.getMessage() + "***\n");
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
					}
				});
			}
		}	
	}

	public BmpTranslatorGUI(Shell parentShell, IPath path, IPath internalPath, String maFileName) {
		// This function initializes the GUI that is used to construct the
		// .val file from .bmp file.
		super(parentShell);
		this.parent = parentShell;
		this.title = "Convert Bmp to VAL";
		this.message1 = "Model file (.ma)";
		this.message3 = "Normalization Bounds:";
		this.message4 = "Advanced Users Only. Enter desired parameters:";
		this.message5 = "Comments";
		this.precision = "Enter Precision:";
		this.bmpFile = "Bmp file (.bmp)";
		this.valFile = "Val file (.val)";
		this.coupleMessage = "Cellular model name";
		this.maFileName = maFileName;
		this.internalPath = internalPath;
		this.path = path;
	}


	/**
	 * Returns true when the trimmed text is empty. In that case it shows an error and puts Run,
	 * Close and Kill back to their idle state.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		// This function returns a true if anything is missing from the
		// parameter.
		String value = textBox.getText().trim();
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(parameter + " is not entered");
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This function checks for the file that is used to select the different options
	 * 
	 * @param file - the filename to look for
	 * @param errMsg - the error message for message box
	 * @return Returns true if File Exist
	 */	
	private boolean checkFileExistence(String file, String errMsg) {
		// The active page's input must be the workspace root for this cast. Names are matched
		// case-insensitively among the direct members of the container at path.
		IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		IFile fileHandle = null;
		try {
			IResource[] files = root.getContainerForLocation(path).members();
			for(int i = 0; i < files.length; i++) {
				if(files[i] instanceof IFile) {
					if(files[i].getName().equalsIgnoreCase(file)) {
						fileHandle = (IFile)files[i];
						break;
					}
				}
			}
			if(fileHandle == null) {						
				MessageBox mbox = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();			
				return false;
			}	
			return true;
		} catch (CoreException e) {				
			MessageBox mbox = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();						
			return false;
		}			
	}
	
	/**
	 * Check for file extension, then returns the file name with the appropriate
	 * extension if it doesn't end with that extension.
	 * 
	 * @param name - the text box that contains the file name
	 * @param extention - the extension to add if the extension doesn't already exit
	 * @return Returns a file name with the appropriate extension.
	 */	
	public String checkExtention(Text name, String extention) {
		// Accepts the extension in lowercase or fully uppercase. "model" becomes "model.ma" and
		// "MODEL.MA" stays, but "model.Ma" becomes "model.Ma.ma".
		String fileName = name.getText().trim();
		if (!fileName.endsWith(extention) && !fileName.endsWith(extention.toUpperCase())) {
			return (fileName.concat(extention));
		} else {
			return fileName;
		}
	}


	public String collectParameters() {
		// This function collects all the parameters from the boxes in the
		// GUI, re-assemble the command and return it.
		// Collects the initial cell name from combo box and appended to the 
		// list of the parameter string
		String[] param = new String[9]; // array that holds the parameters
		// The && chain stops at the first empty field, so only one message appears, checked in the
		// order Model, Bitmap, Min, Value, Max. The .val name is never checked for existence.
		if (!(isEmpty("Model file", textMa)) && !(isEmpty("Bitmap file", textBmp)) && !(isEmpty("Min value", textMin)) && !(isEmpty("Value file", textVal)) &&
			!(isEmpty("Max value", textMax))) {
			// First checks if a parameter is missing, if yes,
			// quit the program.
			if(checkFileExistence(checkExtention(textMa, ".ma"),"Ma file does not exist") && checkFileExistence(checkExtention(textBmp, ".bmp"),"Bmp file does not exist")) {				
				param[0] = "-m" + "\"" + checkExtention(textMa, ".ma") + "\"";			
				// With an empty combo the flag goes out as a bare "-c".
				param[1] = "-c" + coupleCombo.getText().trim();
				param[2] = "-b" + "\"" + checkExtention(textBmp, ".bmp") + "\"";
				param[3] = "-l" + textMin.getText().trim();
				param[4] = "-u" + textMax.getText().trim();
				param[5] = "-v" + "\"" + checkExtention(textVal, ".val") + "\"";			
				if (textPrecision.isEnabled()) {
					if (isEmpty("Precision value", textPrecision)) return null; // if precision is enabled check test box to see if it is empty
					param[6] = "-p" + textPrecision.getText().trim(); // add it to the param array
				}
				if (textAdv.isEnabled()) {
					if (isEmpty("advanced value", textAdv)) return null; // if advanced is enabled check test box to see if it is empty
					// Advanced text is passed through as typed, with no flag of its own.
					param[7] = textAdv.getText().trim();
				}

				String combine = "";
				// Slots left null are skipped, and index 8 is never filled. Each part gets a
				// leading space and one more space ends the string, e.g. " -m"a.ma" -clife
				// -b"b.bmp" -l0 -u9 -v"o.val" -p4 ". The batch loader relies on that trailing
				// space.
				for (int n = 0; n < 8; n++) {
					if (param[n]!=null) {
						combine = combine + " " + param[n];
					}
				}
				combine = combine.concat(" ");
				return combine;
			} else {
				return null;
			}
		} else {
			return null;
		}	
	}

	protected void buttonPressed(int buttonId) {
		// This function sets up the functions upon pressing a button
		if (buttonId == IDialogConstants.CLOSE_ID) {
			OK2Close = true;
			close(); // Close button
		}
		if (buttonId == IDialogConstants.PROCEED_ID) {
			// Proceed button
			String command = collectParameters();		
			if(command == null) {
				return;
			}			
			System.out.println(command);
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			simuProcess = null; // set by RunSimu once the converter has started
			rsimu = new RunSimu(command, this); // as BmpTranslator is running, RunSimu
			rsimu.start();
		}
		super.buttonPressed(buttonId);
	}

	protected void configureShell(Shell shell) {
		// This function assembles the shell for the window
		super.configureShell(shell);
		// parent becomes this dialog's own shell, so FileDialogs opened later are its children.
		parent = shell;
		if (title != null) {
			shell.setText(title);
		} 
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// This function sets up the dialog button bar from within this
		// window, so that the Done, Run, and Kill buttons can be
		// constructed here.
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);
		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter() {
			// To kill the batch file session. Use platform specific control
			// to take over the process.
		 	public void widgetSelected(SelectionEvent e) {
				// Destroys the cmd process, then scans the ps listing for every line containing
				// path minus its first two characters. For each match it drops two leading
				// characters of the line and passes the first remaining token to kill -9 as a
				// process id. Every process whose listed line mentions that directory is killed,
				// not only this run's. Until the run has started its process there is nothing
				// to kill, and Kill stays available.
				if (simuProcess == null) return;
				simuProcess.destroy(); 
				try {
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while ((msg = bf.readLine()) != null){
						if(msg.indexOf(path.toString().substring(2)) != -1) {
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9 " + msg.substring(0, msg.indexOf(" ")));
						} 
					}
				} catch(IOException e1) {
					e1.printStackTrace();
				}
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				// Read by RunSimu once waitFor returns, to print the kill notice.
				simuKilled = true;
			}
		});
		// Kill stays disabled until a run starts.
		killButton.setEnabled(false);
		// Makes the basic ma-file the focus right away.
		textMa.setFocus();
	}

	protected Control createDialogArea (Composite parent) {
		// This function sets up the GUI for the dialogue
		this.composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		// Labels span all 10 columns; each text box spans 9, with its Browse button in the last.
		gridLayout.numColumns = 10; // Use 10 columns in grid
		composite.setLayout(gridLayout);
		Label label;
		//					Start of Model file
		label = createLabel(parent,composite,message1);

		textMa = new Text(composite,SWT.SINGLE | SWT.BORDER);		
		textMa.addModifyListener(new ModifyListener() {
			// Sets up the cell combo box
			public void modifyText(ModifyEvent e) {
				// Populates the coupleCombo 
				// with the cell names with type: cell

				coupleCombo.removeAll();
				// Rebuilds the list on every change. A line starting with "[" names the current
				// section (text up to the last "]"). A later line equal to "type:cell", ignoring
				// spaces and case, adds that section: "[life]" then "type : cell" adds "life". A
				// "[" line with no "]" throws and ends the scan, keeping names already added.
				boolean modelExist;

				IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
				try {
					IFile dropFile = null;
					IResource[] files = root.getContainerForLocation(path).members();
					for (int i=0;i<files.length;i++) {					
						if (files[i] instanceof IFile) {					
							if (files[i].getName().equalsIgnoreCase(checkExtention(textMa, ".ma"))) {
								dropFile = (IFile)files[i];
								break;
							}
						}
					}
					if (dropFile==null) {
						modelExist = false;
					} else {
						modelExist = true;
					} 
				if (modelExist) {
					InputStream is = dropFile.getContents();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line;
					String couple = null;
					while ((line = br.readLine())!=null) {
						if (line.startsWith("[")) {
							couple = line.substring(1, line.lastIndexOf("]"));
						}
						if (line.replaceAll(" ","").equalsIgnoreCase("type:cell")) {
							// Add to coupleCombo box
							coupleCombo.add(couple);	
						}
					}
					// Selecting the first name gives -c a value whenever a cell is found.
					if (coupleCombo.getItemCount()>0) {
						coupleCombo.setText(coupleCombo.getItem(0));
					}					
				}
				} catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		Color c = new Color(null,255,255,255);
		textMa.setBackground(c);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 9; // Extends 9 columns on the grid
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textMa.setLayoutData(gridData);

		Button fileButtonMa = new Button(composite, SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		fileButtonMa.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Opens the Dialog GUI with the selected file.
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.Ma");
				if (!(fileName.equals(""))) {
					textMa.setText(fileName); 
				}
			}		
		
		});
		
		//						Start of Bitmap file
		label = createLabel(parent,composite,bmpFile);

		textBmp = new Text(composite,SWT.SINGLE | SWT.BORDER);
	    textBmp.setBackground(c);
		gridData = new GridData();
		gridData.horizontalSpan = 9; // Extends 9 columns on the grid
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textBmp.setLayoutData(gridData);
		

		Button fileButtonBmp = new Button(composite, SWT.PUSH);
		fileButtonBmp.setText("Browse");
		fileButtonBmp.setToolTipText("Select Bmp File");
		GridData gridDataFBBmp = new GridData();
		gridDataFBBmp.horizontalAlignment = GridData.BEGINNING;
		fileButtonBmp.setLayoutData(gridDataFBBmp);
		fileButtonBmp.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Opens the Dialog GUI with the selected file.
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.bmp");
				if (!(fileName.equals(""))) {
					textBmp.setText(fileName); 
				}
			}		
		
		});
		
		//					Start of Val file
		label = createLabel(parent,composite,valFile);

		textVal = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textVal.setBackground(c);
		gridData = new GridData();
		gridData.horizontalSpan = 9; // Extends 9 columns on the grid
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textVal.setLayoutData(gridData);
		
		Button fileButtonVal = new Button(composite, SWT.PUSH);
		fileButtonVal.setText("Browse");
		fileButtonVal.setToolTipText("Select Val File");
		GridData gridDataFBVal = new GridData();
		gridDataFBVal.horizontalAlignment = GridData.BEGINNING;
		fileButtonVal.setLayoutData(gridDataFBVal);
		fileButtonVal.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Opens the Dialog GUI with the selected file.
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.Val");
				if (!(fileName.equals(""))) {
					textVal.setText(fileName); 
				}
			}		
				
		});
		
		//		Start of Cell combo box
		label = createLabel(parent,composite,coupleMessage);
		gridData = new GridData();
		coupleCombo = new Combo(composite, SWT.READ_ONLY);
		gridData.horizontalSpan = 9;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData);
		if(maFileName != null) {
			textMa.setText(maFileName);
		}

		//						Setup of Min and Max box
		label = createLabel(parent,composite,message3);
		label = new Label (composite, SWT.NONE);
		label.setText("Min:");		
		textMin = new Text (composite,SWT.SINGLE | SWT.BORDER);
		textMin.setTextLimit(14); // No more than 14 characters
		gridData = new GridData();
		gridData.widthHint = 60;
		gridData.heightHint = 13;
		textMin.setLayoutData(gridData);
		textMin.setEnabled(true);
		textMin.setToolTipText("Min value:");
		textMin.setText("0"); // Initial value set to be 0
		textMin.addKeyListener(new KeyListener() {
			// Key events arrive before the typed character is inserted, so the value parsed is the
			// text before this keystroke. Up and down arrows step it by one. Text that is not a
			// whole int is cleared on the next key press, such as "2.5" or the 12-digit
			// "100000000000" that the 14-character limit allows. A lone "-" is left alone so a
			// negative number can be typed. Stepping up from 2147483647 wraps to -2147483648.
			public void keyPressed(KeyEvent e) {
				// Changes the value with the up and down keys, ignores a
				// lone minus sign
				if ((textMin.getText().trim().equals("-"))!=true) {
					try {
							Integer value = new Integer(textMin.getText());
						    if (e.keyCode==SWT.ARROW_UP) {
						    	value = new Integer(value.intValue()+1);
						    	textMin.setText(value.toString());
						    } else if (e.keyCode==SWT.ARROW_DOWN) {
								value = new Integer(value.intValue()-1);
								textMin.setText(value.toString());
						    }
					} catch (NumberFormatException e2) { //Value does not accept strings
						textMin.setText("");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			public void keyReleased(KeyEvent e) {					
			}
		});
		
		label = new Label (composite, SWT.NONE);
		label.setText("Max:");
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		textMax = new Text (composite,SWT.SINGLE | SWT.BORDER);
		textMax.setTextLimit(14); // No more than 14 characters
		gridData = new GridData();
		gridData.widthHint = 60;
		gridData.heightHint = 13;
		textMax.setLayoutData(gridData);
		textMax.setEnabled(true);
		textMax.setToolTipText("Max value:");
		textMax.setText("0"); // Initial value set to be 0
		textMax.addKeyListener(new KeyListener() {
			// Same stepping and clearing rules as the Min box.
			public void keyPressed(KeyEvent e) {
				// Changes the value with the up and down keys, ignores a
				// lone minus sign
				if ((textMax.getText().trim().equals("-"))!=true) {
					try {
							Integer value = new Integer(textMax.getText());
						    if (e.keyCode==SWT.ARROW_UP) {
						    	value = new Integer(value.intValue()+1);
						    	textMax.setText(value.toString());
						    } else if (e.keyCode==SWT.ARROW_DOWN) {
								value = new Integer(value.intValue()-1);
								textMax.setText(value.toString());
						    }
					} catch (NumberFormatException e2) { //Value does not accept strings
						textMax.setText("");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			public void keyReleased(KeyEvent e) {					
			}
		});	
		
		//					Start of Precision selection
		label = createLabel(parent,composite,precision);
		checkBoxPrecision = new Button(composite,SWT.CHECK); // Adds the check box for the precision		
		GridData gridDataPrecision = new GridData();
		gridDataPrecision.horizontalAlignment = GridData.BEGINNING;
		checkBoxPrecision.setLayoutData(gridDataPrecision);
		// The checked flags are static, so these choices carry over to the next instance of this
		// dialog in the same session.
		checkBoxPrecision.setSelection(checkedPrecision);
		checkBoxPrecision.addSelectionListener(new SelectionAdapter() {
			// Check box is selected, turn precision entry box on
			// Changes the state of the textPrecision entry box.
			public void widgetSelected(SelectionEvent e) {
				// Toggles on the text box's enabled state rather than the check box's selection.
				// The two stay in step only while every path changes them together, as the batch
				// loader does.
				if (textPrecision.getEnabled()) {
					textPrecision.setEnabled(false);
					checkedPrecision = false;
				} else {
					textPrecision.setEnabled(true);
					checkedPrecision = true;
				}
			}		
		});		

		textPrecision = new Text(composite,SWT.SINGLE | SWT.BORDER);
		// At most two characters of precision.
		textPrecision.setTextLimit(2); // Not more than 2 digits of fraction
		gridData = new GridData();
		gridData.widthHint = 15;
		gridData.heightHint = 13;
		textPrecision.setLayoutData(gridData);
		textPrecision.setEnabled(checkedPrecision);
		textPrecision.setToolTipText("precision");
		textPrecision.setText("4"); // Initialize it with number 4
		textPrecision.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				try {
					// Parsed only to validate; non-integer text is cleared on the next key.
					new Integer(textPrecision.getText()); 
				} catch (NumberFormatException e2) { //Precision does not accept strings
					textPrecision.setText("");
				}
			}
			public void keyReleased(KeyEvent e) {					
			}
		});
		
		//					Start of Advanced selection
		label = createLabel(parent,composite,message4);
		checkBoxAdv = new Button(composite,SWT.CHECK); // Adds the check box for the extra variables		
		GridData gridDataAdvCheck = new GridData();
		gridDataAdvCheck.horizontalAlignment = GridData.BEGINNING;
		checkBoxAdv.setLayoutData(gridDataAdvCheck);
		checkBoxAdv.setSelection(checkedAdv);
		checkBoxAdv.addSelectionListener(new SelectionAdapter() {
			// Check box is selected, turn advanced entry box on
			// Changes the state of the textAdv entry box.
			public void widgetSelected(SelectionEvent e) {
				if (textAdv.getEnabled()) {
					textAdv.setEnabled(false);
					checkedAdv = false;
				} else {
					textAdv.setEnabled(true);
					checkedAdv = true;
				}
			}		
		});		

		textAdv = new Text(composite,SWT.SINGLE | SWT.BORDER);
		GridData gridDataAdv = new GridData();
		gridDataAdv.horizontalAlignment = GridData.FILL;
		gridDataAdv.grabExcessHorizontalSpace = true;
		gridDataAdv.horizontalSpan = 9;
		textAdv.setLayoutData(gridDataAdv);
		textAdv.setEnabled(false);
		
		//					Start of Comment
		label = createLabel(parent,composite,message5);
		checkBoxComment = new Button(composite,SWT.CHECK); // Adds the check box for the comment		
		
		GridData gridDataCommentCheck = new GridData();
		gridDataCommentCheck.horizontalAlignment = GridData.BEGINNING;
		checkBoxComment.setLayoutData(gridDataCommentCheck);
		checkBoxComment.setSelection(false);
		checkBoxComment.addSelectionListener(new SelectionAdapter() {
			// Check box is selected, turn comment entry box on
			// Changes the state of the textComment entry box.
			public void widgetSelected(SelectionEvent e) {
				if (textComment.getEnabled()) {
					textComment.setEnabled(false);
					checkedComment = false;
				} else {
					textComment.setEnabled(true);
					checkedComment = true;
				}
			}		
		});		
		textComment = new Text(composite,SWT.SINGLE | SWT.BORDER);
		GridData gridDataComment = new GridData();
		gridDataComment.horizontalSpan = 9;
		gridDataComment.horizontalAlignment = GridData.FILL;
		gridDataComment.grabExcessHorizontalSpace = true;
		textComment.setLayoutData(gridDataComment);
		textComment.setEnabled(false);
		
		saveBatButton = new Button(composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
		saveBatButton.setLayoutData(gridDataSBB);
		saveBatButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Saves the batch file under the selected name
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
		loadBatButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				try {
					// NewFileGui returns only a bare name, resolved against path. Cancelling gives
					// "", which opens path itself; that throws and the catch below reports it.
					BufferedReader batchReader = new BufferedReader(new FileReader(path.toString() + (NewFileGui("*.bat"))));
					String command = null;
					command = batchReader.readLine();
					System.out.println("\nloading: " + command);
				
					try {
						String comments;
						comments = batchReader.readLine();
						// Skips lines until one starting with "rem". If there is none, readLine
						// returns null and the NullPointerException is caught here, so the fields
						// below are still filled. substring(4) drops "rem ".
						while (comments.trim().startsWith("rem")!=true) {
						    comments = batchReader.readLine();
						}
						textComment.setText(comments.substring(4));
						checkedComment = true;
						checkBoxComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);				
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}
					
					// Parsing assumes the flag order written by collectParameters: -m, -c, -b, -l,
					// -u, -v, an optional -p, then advanced text. Later searches start past the
					// previous field, so the order matters. For "... -l0 -u9 ..." Min becomes "0"
					// and Max "9".
					int indexStartMa = command.indexOf("-m");
					// The lowercase extension is tried first; the uppercase one is used only when
					// no lowercase one appears anywhere in the command.
					int indexEndMa = command.indexOf(".ma");
					if (indexEndMa == -1) {
						indexEndMa = command.indexOf(".MA");
					}
					int indexStartCell =  command.indexOf("-c");
					int indexEndCell = command.indexOf(" ", indexStartCell);
					int indexStartBmp = command.indexOf("-b", indexEndCell);					
					int indexEndBmp = command.indexOf(".bmp", indexStartBmp);
					if (indexEndBmp == -1) {
						indexEndBmp = command.indexOf(".BMP", indexStartBmp);
					}					
					int indexStartMin = command.indexOf("-l", indexEndBmp);
					int indexEndMin = command.indexOf(" ", indexStartMin);
					int indexStartMax = command.indexOf("-u", indexEndMin);
					int indexEndMax = command.indexOf(" ", indexStartMax);
					int indexStartVal = command.indexOf("-v", indexEndMax);
					int indexEndVal = command.indexOf(".val", indexStartVal);
					if (indexEndVal == -1) {
						indexEndVal = command.indexOf(".VAL", indexStartVal);
					}					
					int indexStartPrecision = command.indexOf("-p", indexEndMin);
					int indexStartAdv = -1;
					if (indexStartPrecision != -1) {
						// Advanced text begins at the first space after the -p flag, or after the
						// .val extension when there is no -p.
						indexStartAdv = command.indexOf(" ", indexStartPrecision);
					} else if (indexStartPrecision == -1) {
						indexStartAdv = command.indexOf(" ", indexEndVal);
					}

					// Set the text box only if specified in the batch file
					// folow order of the parameter
					// The file names are saved in quotes, which are dropped here.
					if (indexStartMa != -1) {
						// Setting textMa fires its modify listener, which refills coupleCombo from
						// that model file; the saved cell name is then selected in it.
						textMa.setText (command.substring(indexStartMa+2, indexEndMa+3).replace("\"", "").trim()); 
					}
					if (indexStartCell != -1) {
						coupleCombo.setText (command.substring(indexStartCell+2, indexEndCell).trim());
					}
					if (indexStartBmp != -1) {
						textBmp.setText (command.substring(indexStartBmp+2, indexEndBmp+4).replace("\"", "").trim()); 
					}
					if (indexStartVal != -1) {
						textVal.setText (command.substring(indexStartVal+2, indexEndVal+4).replace("\"", "").trim()); 
					}
					if (indexStartMin != -1) {
						textMin.setText (command.substring(indexStartMin+2, indexEndMin).trim()); 
					}
					if (indexStartMax != -1) {
						textMax.setText (command.substring(indexStartMax+2, indexEndMax).trim()); 
					}	
					if (indexStartPrecision != -1) {
						// Relies on the trailing space collectParameters adds, which ends the
						// value when -p is the last flag: "... -p4 " gives "4".
						int indexEndPrecision = command.indexOf(" ", indexStartPrecision);
						checkBoxPrecision.setSelection(true);
						textPrecision.setEnabled(true);
						textPrecision.setText (command.substring(indexStartPrecision+2, indexEndPrecision));	
					} else {
						textPrecision.setText("4"); // set to initial value
						textPrecision.setEnabled(false);
						checkBoxPrecision.setSelection(false);
					}
					// Every saved command ends with a space, so a lone trailing space at this
					// point means no advanced text. If indexStartAdv is the last index, length
					// minus it is 1 and the box is cleared.
					if (indexStartAdv != -1 && command.length()-indexStartAdv>1) {
						checkBoxAdv.setSelection(true);
						textAdv.setEnabled (true);
						textAdv.setText(command.substring(indexStartAdv+1, command.length()).trim()); 
					} else {
						textAdv.setText(""); 
						checkBoxAdv.setSelection(false);
						textAdv.setEnabled(false);
					}					
				} catch(Exception error) {
					error.printStackTrace();
					System.out.println("************EXCEPTION: loading batch file******");
				}
			}
		});	

		Label errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());	
		return composite;
	}

	private Label createLabel(Composite parent, Composite composite, String message) {	
		Label label = new Label(composite, SWT.NONE); // Turns on the paramter label
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10; // Expands 10 columns
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}

	/**
	 * While OK2Close is false, close requests are ignored and true is returned. This keeps the
	 * dialog open during file selection and saving.
	 */
	public boolean close() {
		if (OK2Close) {
			return super.close();
		} else {
			return true;
		}
	}

	/**
	 * setDigit("run07", 8) gives "run8", and setDigit("12", 13) gives "13". Digits are scanned on
	 * the untrimmed name, so trailing spaces stop the scan.
	 */
	private String setDigit(String fileName, int n) {
		// This function sets the trailing digits of a filename to a specified
		// number. If the fileName consists only of digits, it is replaced by
		// the number.
		String tempFileName = new String(fileName);
		int i;
		for (i=fileName.length()-1; i>=0; i--) {
			char c = tempFileName.charAt(i);		
			if (c<'0' || c>'9') {
				break;
			}
		}

		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));

		if (i<0) {
			// In this case, fileName consists only of digits, so simply
			// return the number.
			return tempString;
		} else {
			// Cut the fileName from 0 to i
			tempFileName = tempFileName.substring(0, i+1);
			return tempFileName.concat(tempString);
		}
	}

	/**
	 * "run07" gives "07", "run" gives "0", and "123" gives "123".
	 */
	private String testString(String fileName) {
		// This function returns the last numerical entries in fileName.
		// If there are no number at the end, "0" is returned.
		String tempString = new String(fileName);
		String number = new String("");

		int i;
		for (i=fileName.length()-1; i>=0; i--) {
			char c = tempString.charAt(i);		
			if (c<'0' || c>'9') {
				break;
			}
		}
		if (i==fileName.length()-1) {
			number = "0";
		} else if (i==-1) {
			number = new String(fileName);
		} else {
			number = tempString.substring(i+1);
		}
		number = number.trim();
		return number;
	}

	/**
	 * Returns the chosen file's bare name, or "" if cancelled; the directory picked is dropped. On
	 * return it re-enables every control, including the save and load buttons that callers
	 * disabled.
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
	
	private void SaveBatchFileGui(String filter) {
		// This function is used to display the GUI
		// that will save the settings to a batch file.
		String[] param = new String[10];
		String command = collectParameters(); // contains the command line string
		// collectParameters has already shown why it failed. The controls disabled by the save
		// listener are restored.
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
		
		FileDialog fileDialog = new FileDialog(parent,SWT.SAVE);

		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		String fileName = fileDialog.getFileName();
		try {			
			// Only a lowercase ".bat" is stripped before it is added back, so "x.BAT" is saved as
			// "x.BAT.bat".
			if (fileName.endsWith(".bat")) {
				fileName = fileName.substring(0, fileName.length()-4);
			}

			if (fileName.equals("")) { // if nothing is selected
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

			// The path string is joined with no separator and must end in one.
			File existFile = new File(path.toString()+fileName+".bat"); 
			boolean cancelled = false;
			if (existFile.exists()){
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				// A batchChoice of 3 asks and 2 renames automatically. Any other value falls
				// through and overwrites the existing file.
				if (store.getInt("batchChoice") == 3) {
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					// Button codes as handled here: 0 cancels, 1 overwrites, 2 picks a numbered
					// name. With "don't ask again" ticked, 1 or 2 is stored in batchChoice and
					// used next time without the dialog.
					if (ovG.buttonPressed()==0) {
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);					
						doneButton.setEnabled(true);										
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}
					if (ovG.buttonPressed()==2) {
						boolean looking = true;
						while (looking) {
							// The trailing digits are read as a decimal number, so "run08"
							// becomes "run9" and "run5" becomes "run6", then "run7", until no
							// such .bat exists. A name without trailing digits starts at "name1".
							n = Integer.parseInt(testString(fileName));
							n++;
							String temp = setDigit(fileName,n);
							File existFileCount = new File(path.toString()+temp+".bat");
							System.out.println(path.toString()+temp+".bat");
							fileName = temp;
							if(!existFileCount.exists()) {
								looking = false;
								MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_INFORMATION|SWT.OK);
								mbox.setText("Saving File");	
								mbox.setMessage("The file has been saved as " + fileName + ".bat");
								mbox.open();
								composite.setEnabled(true);
								simuButton.setEnabled(true);					
								doneButton.setEnabled(true);										
								saveBatButton.setEnabled(true);
								loadBatButton.setEnabled(true);
							}
						}
						if (ovG.noAskAgain()){
							store.setValue("batchChoice", 2);
						}
					}
					if (ovG.buttonPressed()==1 && ovG.noAskAgain()==true) {
						// Write over, preference is set
						store.setValue("batchChoice", 1);
					}
				} else if (store.getInt("batchChoice") == 2) {
					// Rename -#(number) automatically
					boolean looking = true;
					// Appends "-n" for the first free n. With run.bat and run-1.bat present, the
					// file becomes run-2.bat. The dialog's rename differs: it replaces trailing
					// digits instead.
					int n = 0;
					while (looking) {
						n++;
						File existFileCount = new File(path.toString()+fileName+"-"+n+".bat");
						System.out.println(path.toString()+fileName+"-"+n+".bat");
						if (!existFileCount.exists()) {
							looking = false;
							fileName = fileName.concat("-"+Integer.toString(n));							
						}
					}
				} // If none of the above applies, store == 1, write over as normal
			} 			
			
			// Cancelled saves return here; the controls were restored when the cancel was chosen.
			if (cancelled) return;
			composite.setEnabled(false);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			OK2Close = false;		
			FileWriter batchFile = new FileWriter(path.toString()+fileName+".bat");
			System.out.println(path.toString()+fileName+".bat");
			param[0] = "-m" + textMa.getText();
		
			System.out.println(command);
			// This layout is what the loader reads back: the command on the first line (arguments
			// only, no converter path), then the comment after "rem ", then pause. The comment
			// line is written whether or not the comment box is checked.
			batchFile.write(command+"\n");
			batchFile.write("rem "+textComment.getText()+"\n");
			batchFile.write("pause");
			batchFile.close();
			composite.setEnabled(true);
			simuButton.setEnabled(true);					
			doneButton.setEnabled(true);										
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close = true;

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
