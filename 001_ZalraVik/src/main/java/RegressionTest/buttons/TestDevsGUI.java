/*
 * Shows a dialog that takes a simulator executable path, output options, an optional stop time and
 * optional extra arguments, then runs a regression test over every subfolder of the project path.
 * Pressing Proceed checks the fields and starts a RunSimu thread; for each subfolder it writes a
 * temporary batch file that calls the simulator, runs it through cmd, then copies the .log and
 * .out results into a Results folder and diffs them against stored orig copies. Findings go to
 * FINALRESULTS.txt, and console messages are sent to the UI thread through conWrite and
 * Display.syncExec. The Kill button and the worker share the volatile simuKilled flag and
 * simuProcess, and the checkbox flags are static, so they live on across dialog instances.
 */
package RegressionTest.buttons;

import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * JFace builds the dialog area before the button bar, so the text fields exist by the time
 * createButtonsForButtonBar gives textSimu the focus; the button states then follow the run:
 * Simulate and Done off while a run is in progress, Kill on.
 */
public class TestDevsGUI extends Dialog{

/**
 * DevsGUI dialog holds all the information for simulation.
 */

	private String							newSIMU,                              //full address for simulation file
											message1, message2, message3,         //dialog messages
											message4, message5, message6,           
											message7, title;           
	private Shell 							parent;                               //main parent Shell
	private Button 							simuButton, doneButton, killButton,   //Buttons
	                   						saveSetButton, loadSetButton, saveBatButton,
	                   						loadBatButton,
	                   						checkBoxEv, checkBoxOut, checkBoxTime, //other checkbox for parameters
	                   						checkBoxLog, checkBoxAdv, checkBoxComment,
	                   						fileButtonEv, fileButtonMa,            //File buttons
	                   						fileButtonLog, fileButtonOut;          
	private Text                            textSimu, textEv, textOut, textLog,    //Input textfield for simu file and parameters
											textTime1, textTime2, textTime3,	   //selected by user
											textTime4, textAdv;                    
	private Label                           colon, errorMessageLabel;              //colon for TIME parameter & error label
	/**
	 * Static, so a checkbox choice made in one dialog is still the default the next time the
	 * dialog is opened in the same JVM; the RunSimu thread reads these while building each
	 * command.
	 */
	private static boolean                  checkedEv = false,                     //boolean for checkbox selection (EV, OUT, LOG, TIME, ADVanced
											checkedOut = true,                     //chekbox default settings. 
											checkedLog = true,
											checkedTime = true,
											checkedAdv = false;
	/**
	 * Set on the UI thread by Kill and read by the worker thread between projects and after each
	 * launch, hence volatile.
	 */
	private volatile boolean 				simuKilled = false;
	private RunSimu     					rsimu;                                 //RunSimu thread 
	/**
	 * Written by the worker for each launched process and destroyed from the UI thread by Kill; it
	 * holds whichever process was started last (simulation or diff).
	 */
	private volatile Process                simuProcess;                           //Process to hold the process instance of simulation 
	private IInputValidator 				validator;                             //input validator
	private IPath 							projectPath;
	/**
	 * Opened and closed only by the RunSimu thread; the catch block closes it when a run fails
	 * part way.
	 */
	private FileWriter 						final_results;                         //FileWriter to finalresults.txt
	
	
	/**
	 * Builder for the DevsGUI dialog
	 * @param parentShell
	 * @param projectPath
	 */
	public TestDevsGUI (Shell parentShell, IPath projectPath){
		
		super (parentShell);
		parent = parentShell;
		title = "Simulate Project";
		message1 = "New simu file (.ma)";
		message2 = "Event file (.ev)";
		message3 = "Output file (.out)";
		message4 = "Log file (.log)";
		message5 = "Enter simulation stop time";
		message6 = "Advanced users Only. Enter desired paramters";
		message7 = "Comments";
		this.projectPath = projectPath;
		
	}
	
	
	/**
	 * To note what button was pressed
	 */
	protected void buttonPressed(int buttonId) {
		
		// Both stay null unless their fields are enabled, and setCommand leaves a null parameter
		// out of the command line.
		String timeParam = null, advancedParam = null;          //command string for simulation
		
		// Close is handled here instead of by the base class; JFace's base handler acts only on
		// the OK and Cancel ids, so the later super call does nothing further for Close, Proceed
		// or Stop.
		if (buttonId == IDialogConstants.CLOSE_ID) {               //user hit close button
			close();
		}
		
		if (buttonId == IDialogConstants.PROCEED_ID) {              //user hit simulate button
			
			// Each isEmpty failure shows a message box and returns early, so no thread is started
			// and the buttons stay usable.
			if (isEmpty("New simu file", textSimu)) return;       //check if simu file is empty
			newSIMU = textSimu.getText().trim();
			
			// Every folder in the project folder is one project to simulate.
			File [] projects = new File (projectPath.toString()).listFiles(File::isDirectory);
			
			// The time fields are enabled exactly when the time checkbox is on, so their enabled
			// state decides whether a stop time is sent. Example: defaults 00, 1, 00, 000 give
			// -t'00:1:00:000'.
			if (textTime1.isEnabled()) {
				if (isEmpty("Hour Value", textTime1)) return;            //check for empty input
				if (isEmpty("Minute value", textTime2)) return;
				if (isEmpty("Second Value", textTime3)) return;
				if (isEmpty("Millisecond", textTime4)) return;
				timeParam = textTime1.getText ().trim() + ":" + textTime2.getText().trim() +
							":" + textTime3.getText().trim() + ":" + textTime4.getText().trim();
				timeParam = "-t" + "'" + timeParam + "'";
				
			}
			
			if (textAdv.isEnabled()) {
				if (isEmpty("Advance parameter", textAdv)) return;
				advancedParam = textAdv.getText().trim();
			}
			// Buttons are switched before the thread starts so Simulate cannot launch a second
			// overlapping run; they are turned back by the worker when it finishes or fails.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu (this, projects, timeParam, advancedParam);
			rsimu.start();                                        //start the runSimu thread
		}
												
		super.buttonPressed(buttonId);
	}
	
	
	/**
	 * Check for correct Integer value
	 * @param textBox
	 */
	private void checkIntegerValue (Text textBox) {
		
		// Any text that does not parse as an integer, including a blank one, is cleared. Example:
		// "a5" becomes "" while "07" stays.
		try {
			new Integer (textBox.getText());
		}catch (Exception e) { textBox.setText ("");}
		
	}
	
	
	/**
	 * configure the shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}
	
	
	/**
	 * Check if textfilds are empty 
	 * @param parameter
	 * @param textBox
	 * @return true if empty field
	 */
	private boolean isEmpty (String parameter, Text textBox) {
		
		// Whitespace-only input counts as empty because of the trim.
		String value = textBox.getText().trim();
		
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox (new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(parameter + " is not entered");
			mbox.open();
			// Puts the buttons back in their idle state, so a failed check leaves the dialog ready
			// for another try.
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		}			
		
		return false;
	}

	
	/**
	 * Create dialog buttons
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		
		//Create simulate button
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL,
                true);
		
		//Create Done button
		//The done button closes the dialog
		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL,
                true);
		
		//Create the kill button
		killButton = createButton (parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				
				// Set first: a process the run starts after this is destroyed by the run itself.
				simuKilled = true;
				// The worker also checks the flag right after each exec and destroys the new
				// process itself, which covers a Kill that lands between two launches.
				if (simuProcess != null) simuProcess.destroy();
				
				try {
					// Lists running processes with ps and kills each line that mentions the
					// project path, catching simulator processes that were started by the batch
					// file rather than by this JVM.
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader (new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					
					//kill every listed process that runs from the project path
					while ((msg = bf.readLine()) != null) {
						// The first two characters of the project path are dropped before
						// matching. Example: "C:/reg/tests" is matched as "/reg/tests".
						if(msg.indexOf (projectPath.toString().substring(2)) != -1) {
							// The first token after trimming is taken as the process id. Example:
							// "  1234 pts/0 /reg/tests/p1/simu" gives "1234".
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec ("kill -9 " + msg.substring(0,msg.indexOf (" ")));
						}
					}
				}catch(IOException e1) {e1.printStackTrace();}
				
				// Done and Simulate come back when the run has stopped.
				killButton.setEnabled(false);
			}
		});
		
		// Kill stays off until a run is started from buttonPressed.
		killButton.setEnabled(false);
		textSimu.setFocus();
	}

	
	/**
	 * Create dialog label 
	 * @param parent
	 * @param composite
	 * @param message
	 * @return created Label
	 */
	private Label createLabel (Composite parent, Composite composite, String message) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		// A span of 10 fills a whole row of the 10-column grid, so each label sits on its own line
		// with its controls on the line below.
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}

	
	/**
	 * Create the dialog content
	 * @param parent
	 */
	protected Control createDialogArea (Composite parent) {
		
		
		final Composite composite = (Composite) super.createDialogArea (parent);
		
		//Create basic layout for the composite
		GridLayout gridLayout = new GridLayout ();
		// Every row is laid out against these 10 columns: the simu field takes 9 and Browse 1, the
		// advanced field 9 and its checkbox 1.
		gridLayout.numColumns = 10;
		composite.setLayout (gridLayout);
		
		
		//Create components within the composite
		//message1 - New simu
		Label label = createLabel (parent, composite, message1);  //New Simu file
		textSimu = new Text (composite, SWT.BORDER|SWT.SINGLE);
		Color c=new Color(null,255,255,255); 
		textSimu.setBackground(c);
		GridData gridData3 = new GridData ();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels (300);
		textSimu.setLayoutData(gridData3);
		
		//Browse button for new simu file
		Button fileButtonMa = new Button (composite, SWT.PUSH);
		fileButtonMa.setText ("Browse");
		fileButtonMa.setToolTipText ("Select 'NEW' simu File");
		GridData gridDataFBMa = new GridData ();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		fileButtonMa.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// The field shows the full path of the chosen file.
				textSimu.setText(NewFileGui ("*.exe"));	
			}
		});
		
		//message2 - Event file
		label = createLabel (parent, composite, message2);
		checkBoxEv = new Button (composite, SWT.CHECK);
		GridData gridData5 = new GridData ();
		gridData5.horizontalAlignment = GridData.BEGINNING;
		checkBoxEv.setLayoutData(gridData5);
		checkBoxEv.setSelection(checkedEv);
		checkBoxEv.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				// Each checkbox handler only flips its static flag; RunSimu reads the flag when it
				// builds the command and picks the files to compare.
				if (checkedEv) checkedEv = false;
				else checkedEv = true;
			}
		});
				
		//message3 - Output file
		label = createLabel (parent, composite, message3);
		checkBoxOut = new Button (composite, SWT.CHECK);
		GridData gridData8 = new GridData ();
		gridData8.horizontalAlignment = GridData.BEGINNING;
		checkBoxOut.setLayoutData(gridData8);
		checkBoxOut.setSelection (checkedOut);
		checkBoxOut.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				if (checkedOut) checkedOut = false;
				else checkedOut = true;
			}
		});
		
		//message4 - Log file
		label = createLabel (parent, composite, message4);
		checkBoxLog = new Button (composite, SWT.CHECK);
		GridData gridData11 = new GridData ();
		gridData11.horizontalAlignment = GridData.BEGINNING;
		checkBoxLog.setLayoutData(gridData11);
		checkBoxLog.setSelection (checkedLog);
		checkBoxLog.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				if (checkedLog) checkedLog = false;
				else checkedLog = true;
			}
		});
			
		//message5 - Time of simulation
		label = createLabel (parent, composite, message5);
		checkBoxTime = new Button (composite, SWT.CHECK);
		GridData gridData14 = new GridData ();
		gridData14.horizontalAlignment = GridData.BEGINNING;
		checkBoxTime.setLayoutData(gridData14);
		checkBoxTime.setSelection(checkedTime);
		checkBoxTime.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// The time field's enabled state decides the toggle and checkedTime follows it, so
				// buttonPressed can look at textTime1.isEnabled() alone.
				if (textTime1.getEnabled()) {
					textTime1.setEnabled(false);
					textTime2.setEnabled(false);
					textTime3.setEnabled(false);
					textTime4.setEnabled(false);
					checkedTime = false;
				}else {
					textTime1.setEnabled(true);
					textTime2.setEnabled(true);
					textTime3.setEnabled(true);
					textTime4.setEnabled(true);
					checkedTime = true;
				}
			}
		});
		
		//Text for boxes for simulation stop time
		textTime1 = new Text (composite, SWT.BORDER|SWT.SINGLE);
		// Limits of 2, 2, 2 and 3 characters match the hour, minute, second and millisecond fields
		// and the wrap limits 99 and 999 used by the arrow keys.
		textTime1.setTextLimit(2);
		GridData gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint = 13;
		textTime1.setLayoutData (gridData15);
		textTime1.setEnabled(checkedTime);
		textTime1.setToolTipText ("Hours");
		textTime1.setText ("00");
		textTime1.addKeyListener (new KeyListener () {
			
			public void keyPressed (KeyEvent e) {
				try {
					
					// Non-numeric text is cleared first; an arrow key on the cleared field then
					// fails to parse and the exception is only printed.
					checkIntegerValue (textTime1);
					if (e.keyCode == SWT.ARROW_UP) {
						Integer time = new Integer (textTime1.getText());
						time = new Integer (time.intValue() + 1);
						// Arrow keys step the value and wrap around. Example: 99 up gives 100,
						// shown as "00"; 0 down gives -1, shown as "99". Results are not zero
						// padded, so "09" up gives "10" and "05" down gives "4".
						if (time.intValue() > 99) textTime1.setText("00");
						else textTime1.setText (time.toString());
					}
					
					if (e.keyCode == SWT.ARROW_DOWN) {
						Integer time = new Integer (textTime1.getText());
						time = new Integer (time.intValue() - 1);
						if (time.intValue() < 0) textTime1.setText("99");
						else textTime1.setText (time.toString());
					}
					
				}catch (Exception e1) {e1.printStackTrace();}
			}
			
			public void keyReleased (KeyEvent e) {}
		});
		
		colon = new Label (composite, SWT.NONE);
		colon.setText(":");
		
		textTime2 = new Text (composite, SWT.BORDER|SWT.SINGLE);
		textTime2.setTextLimit(2);
		gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint = 13;
		textTime2.setLayoutData (gridData15);
		textTime2.setEnabled(checkedTime);
		textTime2.setToolTipText ("Minutes");
		// The default stop time of 00:1:00:000 comes from this "1" in the minute field.
		textTime2.setText ("1");
		textTime2.addKeyListener (new KeyListener () {
			
			public void keyPressed (KeyEvent e) {
				try {
					
					if (e.keyCode == SWT.ARROW_UP) {
						Integer time = new Integer (textTime2.getText());
						time = new Integer (time.intValue() + 1);
						// Same wrap as the hour field: above 99 becomes "00", below 0 becomes
						// "99".
						if (time.intValue() > 99) textTime2.setText("00");
						else textTime2.setText (time.toString());
					}
					
					if (e.keyCode == SWT.ARROW_DOWN) {
						Integer time = new Integer (textTime2.getText());
						time = new Integer (time.intValue() - 1);
						if (time.intValue() < 0) textTime2.setText("99");
						else textTime2.setText (time.toString());
					}
					
					// Here the integer check runs after the arrow handling, so a non-numeric value
					// on an arrow key throws at the parse, is printed, and the check is skipped.
					checkIntegerValue (textTime2);
					
				}catch (Exception e1) {e1.printStackTrace();}
			}
			
			public void keyReleased (KeyEvent e) {}
		});
		
		colon = new Label (composite, SWT.NONE);
		colon.setText(":");
		
		textTime3 = new Text (composite, SWT.BORDER|SWT.SINGLE);
		textTime3.setTextLimit(2);
		gridData15 = new GridData();
		gridData15.widthHint = 15;
		gridData15.heightHint = 13;
		textTime3.setLayoutData (gridData15); 
		textTime3.setEnabled(checkedTime);
		textTime3.setToolTipText ("Seconds");
		textTime3.setText("00");
		textTime3.addKeyListener (new KeyListener () {
			
			public void keyPressed (KeyEvent e) {
				try {
					
					if (e.keyCode == SWT.ARROW_UP) {
						Integer time = new Integer (textTime3.getText());
						time = new Integer (time.intValue() + 1);
						if (time.intValue() > 99) textTime3.setText("00");
						else textTime3.setText (time.toString());
					}
					
					if (e.keyCode == SWT.ARROW_DOWN) {
						Integer time = new Integer (textTime3.getText());
						time = new Integer (time.intValue() - 1);
						if (time.intValue() < 0) textTime3.setText("99");
						else textTime3.setText (time.toString());
					}
					
					checkIntegerValue (textTime3);
					
				}catch (Exception e1) {e1.printStackTrace();}
			}
			
			public void keyReleased (KeyEvent e) {}
		});
		
		colon = new Label (composite, SWT.NONE);
		colon.setText(":");
		
		textTime4 = new Text (composite, SWT.BORDER|SWT.SINGLE);
		textTime4.setTextLimit(3);
		textTime4.setText("000");
		gridData15 = new GridData();
		gridData15.widthHint = 20;
		gridData15.heightHint = 13;
		textTime4.setLayoutData (gridData15);
		textTime4.setToolTipText ("Milliseconds");
		textTime4.setEnabled(checkedTime);
		textTime4.addKeyListener (new KeyListener () {
		
			public void keyPressed (KeyEvent e) {
				try {
					
					if (e.keyCode == SWT.ARROW_UP) {
						Integer time = new Integer (textTime4.getText());
						time = new Integer (time.intValue() + 1);
						// Milliseconds wrap at three digits. Example: 999 up gives "000", 0 down
						// gives "999".
						if (time.intValue() > 999) textTime4.setText("000");
						else textTime4.setText (time.toString());
					}
					
					if (e.keyCode == SWT.ARROW_DOWN) {
						Integer time = new Integer (textTime4.getText());
						time = new Integer (time.intValue() - 1);
						if (time.intValue() < 0) textTime4.setText("999");
						else textTime4.setText (time.toString());
					}
					
					checkIntegerValue (textTime4);
					
				}catch (Exception e1) {e1.printStackTrace();}
			}
			
			public void keyReleased (KeyEvent e) {}
			
		});
		
		//message6 - advanced users
		label = createLabel (parent, composite, message6);
		checkBoxAdv = new Button (composite, SWT.CHECK);
		GridData gridData17 = new GridData();
		gridData17.horizontalAlignment = GridData.BEGINNING;
		checkBoxAdv.setLayoutData (gridData17);
		checkBoxAdv.setSelection (checkedAdv);
		checkBoxAdv.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				// As with the time fields, the field's enabled state drives the toggle and
				// checkedAdv mirrors it; buttonPressed reads textAdv.isEnabled().
				if (textAdv.getEnabled()) {
					textAdv.setEnabled(false);
					checkedAdv = false;
				}else {
					textAdv.setEnabled(true);
					checkedAdv = true;
				}
			}
		});
		
		//Advanced textBox
		textAdv = new Text (composite, SWT.BORDER|SWT.SINGLE);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData (gridData18);
		// Starts enabled only if the static flag says the checkbox was on last time.
		textAdv.setEnabled(checkedAdv);
		
		
		errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());

		return composite;
	}
	
	
	/**
	 * Retrieve a user-named file(.exe) from a GUI
	 * @param filter
	 * @return full address of the selected file, empty when cancelled
	 */
	private String NewFileGui (String filter) {
		
		// Also updates the newSIMU field as a side effect; buttonPressed reads the text field
		// again at Proceed, so the field's text is what is used.
		newSIMU = "";
		FileDialog fileDialog = new FileDialog(parent);
		String extention [] = new String [1];
		extention [0] = filter;
		// The dialog opens in the project folder and shows only files matching the single given
		// pattern.
		fileDialog.setFilterPath (projectPath.toString());
		fileDialog.setFilterExtensions(extention);
		// FileDialog.open returns null when cancelled.
		newSIMU = fileDialog.open();
		System.out.println ("\nOpened file at this location:: " + newSIMU);
		
		return newSIMU == null ? "" : newSIMU;
	}
	
	
	/**
	 * Class runSimu holds implementation of the actual simulation.
	 * It runs using thread.
	 */
	class RunSimu extends Thread {
		
		/**
		 * The owning dialog, closed by the worker once every project has run.
		 */
		Dialog d;
		/**
		 * Rebuilt by setCommand for each project folder and appended to the quoted simulator path
		 * in the batch file.
		 */
		String command = "";
		File [] projects;
		String timeParam, advancedParam;
		
		/**
		 * The project list and both parameters are fixed when the thread is made; the checkbox
		 * flags and newSIMU are read live from the dialog during the run.
		 */
		public RunSimu (Dialog d, File [] projects, String timeParam, String advancedParam) {
			this.d = d;
			this.projects = projects;
			this.timeParam = timeParam;
			this.advancedParam = advancedParam;
		}
		
		/**
		 * Runs each project folder in turn, stopping early when simuKilled is set, then writes a
		 * summary and closes the dialog. Any exception inside the try ends the whole run and goes
		 * to the catch block.
		 */
		public void run () {
			
			// Needs at least one project folder under projectPath. Example: projects[0]
			// "/reg/tests/p1" gives "/reg/Results".
			String results = projects[0].getParentFile().getParentFile().toString().concat("/Results");
			
			try {
				
				// Opened without append, so each run replaces FINALRESULTS.txt; it is closed at the
				// end of the run, also when the run fails.
				final_results = new FileWriter(projects[0].getParentFile().getParentFile().toString().concat("/FINALRESULTS.txt"));
					
				//iterate through projects 
				for (int i =0; i < projects.length && !simuKilled; i++) {
					
					// syncExec hands the console write to the UI thread and blocks the worker
					// until it is done.
					Display.getDefault().syncExec (new conWrite("\n###############> " + projects[i].getName() + " <###############"));

					//set command string
					command = setCommand (projects[i]);
					ConsoleDocument.getCDOS();
					
					//create temporary bat file for running simulation
					//and write content to it 
					FileWriter tempFile = new FileWriter (projects[i].toString().concat("/tempSimu.bat").toString());
					// newSIMU holds the simulator path from the field. Example: "C:\sim\simu.exe"
					// + " -m'a.ma' -o'p1.out'", the path quoted.
					tempFile.write("\"" + newSIMU + "\"" + command);
					// The batch file is closed before exec so cmd reads its full content.
					tempFile.close();
					
					//run tempSimu.bat
					simuProcess = Runtime.getRuntime().exec (new String[] {"cmd", "/c", projects[i].toString() + "/tempSimu.bat"}, 
								null,
								new File (projects[i].toString()));
					// Covers a Kill pressed while exec was starting; waitFor then returns at once
					// and the loop breaks below.
					if (simuKilled) simuProcess.destroy();
					// Both streams are handed to StreamHandler threads that are started before
					// waitFor; a child process whose pipes are not read can stall and keep waitFor
					// from returning.
					StreamHandler outputHandler = new StreamHandler (simuProcess.getInputStream(), "OUTPUT", true);
					StreamHandler errorHandler = new StreamHandler (simuProcess.getErrorStream(), "ERROR", true);
					outputHandler.start();
					errorHandler.start();
					int status = simuProcess.waitFor();
					
					// The batch file is removed before the kill check so a killed run does not
					// leave it behind.
					new File(projects[i].toString().concat("/tempSimu.bat")).delete();
					if (simuKilled) break;
					// A nonzero exit is only recorded; the result files are still copied and
					// compared.
					if (status != 0) final_results.write ("\r Project [ " + projects[i].getName() + " ]: the simulation failed\r");
					
					// Listed after the simulation, so newly written .log and .out files are
					// included.
					File [] projectFiles = projects[i].listFiles();
					
					for (int j = 0; j < projectFiles.length; j++) {
						
						// Extensions are compared in upper case, so ".log" and ".LOG" are treated
						// alike.
						String extention = getExtention(projectFiles[j].toString()).toUpperCase();
						
						if (extention.equals("LOG") && checkedLog) {
							
							//copy *.log file
							String destination = results.concat("/"+projects[i].getName()+"/new.log");
							// A failed copy stops the run.
							if (Runtime.getRuntime().exec (new String[] {"cp", projectFiles[j].toString(), destination}).waitFor() != 0)
								throw new IOException ("cannot copy " + projectFiles[j] + " to " + destination);
							
							// Results/<project>/orig.log is the expected copy; the diff between it
							// and new.log is written to logResults.log, and a non-empty diff file
							// counts as an error.
							String origFile = results.concat("/"+projects[i].getName()+"/orig.log");
							String newFile = results.concat("/"+projects[i].getName()+"/new.log");
							String result = results.concat("/"+projects[i].getName()+"/logResults.log");
							
							//comparing
							tempFile = new FileWriter(projects[i].toString().concat("/tempcmplog.bat").toString());
							// The redirect makes the diff file exist even when the logs match,
							// with zero length in that case, which is what the length check tests.
							tempFile.write ("diff \"" + origFile + "\" \"" + newFile + "\" >\"" + result + "\"");
							tempFile.close();
							
							simuProcess = Runtime.getRuntime().exec (new String[] {"cmd", "/c", projects[i].toString() + "/tempcmplog.bat"}, 
										null,
										new File (projects[i].toString()));
							outputHandler = new StreamHandler (simuProcess.getInputStream(), "OUTPUT", true);
							errorHandler = new StreamHandler (simuProcess.getErrorStream(), "ERROR", true);
							outputHandler.start();
							errorHandler.start();
							simuProcess.waitFor();
							System.out.println ("length " + new File(result).length());
							// Any difference gives a non-zero length. Example: one changed line
							// makes logResults.log non-empty and adds a note pointing to
							// Results/<project>.
							if (new File (result).length() != 0) {
								final_results.write ("\r Project [ " + projects[i].getName() + " ]: '.log' file contains errors, ");
								final_results.write ("\r  For details go to -> " + results + "/" + projects[i].getName() + "\r");
								System.out.println (".log error");
							}

							new File(projects[i].toString().concat("/tempcmplog.bat")).delete();
							
						}
						
						if (extention.equals("OUT") && checkedOut) {
							
							//copy *.out file
							String destination = results.concat("/"+projects[i].getName()+"/new.out");
							// As for the log copy, a failed cp throws and stops the whole run
							// through the catch block.
							if (Runtime.getRuntime().exec (new String[] {"cp", projectFiles[j].toString(), destination}).waitFor() != 0)
								throw new IOException ("cannot copy " + projectFiles[j] + " to " + destination);
							
							//Delete old "out" file from original project after copying. 
							new File(projectFiles[j].toString()).delete();
							
							// Compared the same way as the log: orig.out against new.out, diff
							// output in outResults.out.
							String origFile = results.concat("/"+projects[i].getName()+"/orig.out");
							String newFile = results.concat("/"+projects[i].getName()+"/new.out");
							String result = results.concat("/"+projects[i].getName()+"/outResults.out");
							
							//comparing
							tempFile = new FileWriter(projects[i].toString().concat("/tempcmpout.bat").toString());
							tempFile.write ("diff \"" + origFile + "\" \"" + newFile + "\" >\"" + result + "\"");
							tempFile.close();
							
							simuProcess = Runtime.getRuntime().exec (new String[] {"cmd", "/c", projects[i].toString() + "/tempcmpout.bat"}, 
										null,
										new File (projects[i].toString()));
							outputHandler = new StreamHandler (simuProcess.getInputStream(), "OUTPUT", true);
							errorHandler = new StreamHandler (simuProcess.getErrorStream(), "ERROR", true);
							outputHandler.start();
							errorHandler.start();
							simuProcess.waitFor();
							System.out.println ("length " + new File (result).length());
							// A non-empty outResults.out adds a two-line note to FINALRESULTS.txt
							// naming the project folder.
							if (new File (result).length() != 0) {
								final_results.write ("\r Project [ " + projects[i].getName() + " ]: '.out' file contains errors, ");
								final_results.write ("\r  For details go to -> " + results + "/" + projects[i].getName() + "\r");
								System.out.println (".out error");
							}
							
							//delete the temporary batch file
							new File(projects[i].toString().concat("/tempcmpout.bat")).delete();
		
						}
					}
					
				}
				
				// Only reached on normal completion or after a kill break; the catch block closes
				// the writer on failure.
				final_results.close();
				
				Display.getDefault().syncExec (new conWrite ("\n************************************************************************************************************\n" +
															 "Please open project to view results: \nThe following file contains all error logs: "
															 + projects[0].getParentFile().getParentFile().toString().concat("/FINALRESULTS.txt") + 
															 "\n************************************************************************************************************\n"));
				
				// The buttons are reset and the dialog closed on the UI thread, since SWT widgets
				// may only be touched there.
				Display.getDefault().syncExec (new Runnable() {
					
					public void run() {
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
						d.close();
					}
				});
				
				//check if process was killed
				//display user-killed message on console
				if (simuKilled) {
					// The killed notice comes after the summary, and the flag is then cleared.
					Display.getDefault().syncExec (new conWrite ("***User has killed the simulation***\n"));
					simuKilled = false;
				}
				
			}catch (Exception e) {
				// Failures before any project starts (writer creation) and during any project all
				// land here.
				e.printStackTrace();
				// The run stops: the results file is closed, the user told and the buttons reset.
				try {
					// Null when the FileWriter constructor itself failed.
					if (final_results != null) final_results.close();
				}catch (IOException e1) {e1.printStackTrace();}
				Display.getDefault().syncExec (new conWrite ("***The regression test stopped: " + e + "***\n"));
				// The buttons are reset but the dialog is left open so the user can try again.
				Display.getDefault().syncExec (new Runnable() {
					public void run() {
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
					}
				});
			}
				
		}
		
		
		/**
		 * Method to create complete command string for the simulation
		 * @param projectPath
		 * @return complete command string 
		 */
		private String setCommand (File projectPath) {
		
			// Reset because the field keeps the previous project's command.
			command = "";
			File projectFiles [] = new File (projectPath.toString()).listFiles();
			String extention;
			
			// Fixed slots keep the arguments in a set order: model, event, output, log, time,
			// advanced.
			String param [] = new String [6];
			
			// When a folder holds several .ma or .ev files, the one listed last wins, and
			// listFiles gives no fixed order.
			for (int j = 0; j < projectFiles.length; j++) {
				System.out.println("files found " + projectFiles[j]);
				extention = getExtention (projectFiles[j].toString()).toUpperCase();
				if (extention != null) {
					if (extention.equals("MA")) param [0] = "-m'" + projectFiles[j].getName() + "'";
					// The event argument is the event file's name; output and log use the project
					// folder's name. Example: folder "p1" gives -o'p1.out' -l'p1.log'.
					if (extention.equals("EV") && checkedEv) param [1] = "-e'" + projectFiles[j].getName() + "'";
					// The output, log, time and advanced slots are filled on any file of the
					// folder, so a folder with at least one file always gets them if enabled,
					// whatever its extensions. Example full result: " -m'a.ma' -o'p1.out'
					// -l'p1.log' -t'00:1:00:000'".
					if (checkedOut) param [2] = "-o'" + projectPath.getName() + ".out'";
					if (checkedLog) param [3] = "-l'" + projectPath.getName() + ".log'";
					if (timeParam != null) param [4] = timeParam;   
					if (advancedParam != null) param [5] = advancedParam;
				}
			}
			
			for (int n = 0; n < 6; n++) {
				// Empty slots are skipped, and each argument carries a leading space so it can
				// follow the quoted simulator path directly.
				if (param[n] != null) command = command + " " + param [n];
			}
			
			return command;
		}
		

		/**
		 * @param thisPath
		 * @return extension
		 */
		private String getExtention (String thisPath) {
			// Takes the text after the last dot in the whole path. Example: "/reg/tests/p1/a.ma"
			// gives "ma"; a path with no dot gives -1 and returns the whole path;
			// "/reg/v1.2/p1/run" gives "2/p1/run".
			int start = thisPath.lastIndexOf(".");
			return thisPath.substring(start+1, thisPath.length());
		}
		
	}
	
	/**
	 * RunnableClass for the console
	 */
	class conWrite implements Runnable {
		/**
		 * The text handed to the console when this runs.
		 */
		String line;
		
		public conWrite (String line) {
			this.line = line; 
		}
		
		/**
		 * Meant to be run through Display.syncExec, so the console document is only changed on the
		 * UI thread.
		 */
		public void run () {
			ConsoleDocument.getCDOS().set (line);
		}
	}

}
