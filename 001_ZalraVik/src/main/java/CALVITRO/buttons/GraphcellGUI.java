/*
 * Shows a dialog that gathers a draw file name, X and Y axis bounds, optional advanced parameters
 * and a comment, turns them into one argument string, and runs the grafcell program with it.
 * collectParameters checks the fields and builds the string. Proceed hands the string to a RunSimu
 * thread, which writes and runs a temporary batch file. Save writes the same string plus a rem
 * comment line to a .bat file, and Load parses that file back into the fields. Buttons and
 * OK2Close are turned off around nested file dialogs and runs and restored afterwards.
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
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.ui.PlatformUI;

public class GraphcellGUI extends Dialog{
	
	/**
	 * Shell that file dialogs and message boxes are opened on; configureShell replaces the
	 * caller's shell with this dialog's own.
	 */
	private Shell parent;
	private String title;
	private String message1, message2, message3, message4, message5;
	private static String drwValue, outValue, timeValue, advValue;
	private Button simuButton, doneButton, killButton;
	private Button saveSetButton, loadSetButton;
	private Button saveBatButton, loadBatButton;
	private Label lable;
	private Button checkBoxComment;
	private Button checkBoxAdv;
	private Button fileButtonDRW, fileButtonOut;
	private Text textDRW, textMinX, textMaxX, textMinY, textMaxY,textAdv;
	private Text textComment;
	/**
	 * Static, so the advanced checkbox state outlives this dialog and seeds the next dialog's
	 * checkbox and textAdv enabled state.
	 */
	private static boolean checkedAdv = false;
	/**
	 * Set by Kill on the UI thread, then read and cleared by RunSimu once the process ends, so the
	 * console notes the kill.
	 */
	private boolean simuKilled = false;
	/**
	 * Static and kept in step with the comment checkbox, but a new dialog starts that box
	 * unchecked regardless.
	 */
	private static boolean checkedComment = false;
	private RunSimu rsimu;
	/**
	 * Written by the RunSimu thread and destroyed by Kill; null until the first run has launched.
	 */
	private Process simuProcess;
	private Label errorMessageLabel;
	private IInputValidator validator;
	private String drwFileName;
	/**
	 * Project folder holding the draw files, saved batches and the temporary batch file; most file
	 * names are concatenated onto its string form, so that string is expected to end in a
	 * separator.
	 */
	private IPath path;
	private IPath internalPath;
	private Composite composite;
	private int n;
	/**
	 * While false, close() keeps the dialog open; it is cleared while a nested file dialog or a
	 * save is in progress.
	 */
	private boolean OK2Close = true;
	
	/**
	 * Runnable that writes one line to the plugin console; it is posted through syncExec so the
	 * document changes on the UI thread.
	 */
	class conWrite implements Runnable{
		String line;

		public conWrite(String line){
			this.line = line;
		}
		public void run(){
			ConsoleDocument.getCDOS().set(line);
		}
	}

	
	/**
	 * Background thread for one grafcell run: it writes tempSimu.bat, runs it through cmd in the
	 * project folder, waits, cleans up and returns the dialog to idle on the UI thread.
	 */
	class RunSimu extends Thread{
		
		Dialog d;
		String command;
		public RunSimu(String command, Dialog d){
			
			this.command = command;
			this.d = d;
		}
		
		public void run(){

			try{
				ConsoleDocument.getCDOS();
				// Looked up before the run so the folder can be refreshed once grafcell has
				// written its output.
				IContainer  container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat").toString());
				// The single batch line is the internalPath text plus grafcell, in quotes,
				// followed by the argument string from collectParameters.
				tempFile.write("\""+internalPath+"grafcell\""+ command);
				tempFile.close();
				// The working directory is the project folder, so the bare draw file name in the
				// arguments resolves there.
				simuProcess = Runtime.getRuntime().exec("cmd /c \""+path.toString()+"tempSimu.bat\"",null,new File(path.toString()));
				// Both output streams are drained on their own threads; a child process whose
				// output is not read can block, and waitFor would then never return.
				StreamHandler outputHandler = new StreamHandler ( simuProcess.getInputStream (), "OUTPUT",true);
				StreamHandler errorHandler = new StreamHandler ( simuProcess.getErrorStream(), "ERROR",true);
				outputHandler.start ();
				errorHandler.start ();
				simuProcess.waitFor();
				// The refresh brings the workspace in step with files written outside it, so the
				// temporary batch file is known when it is deleted through the workspace.
				container.refreshLocal(IResource.DEPTH_ONE,null);
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path.append("tempSimu.bat")).delete(true,null);
				// Widgets may only be touched on the display thread, so the reset and close go
				// through syncExec; close does nothing while OK2Close is false.
				Display.getDefault().syncExec(
						new Runnable(){
							public void run(){
								doneButton.setEnabled(true);
								killButton.setEnabled(false);
								simuButton.setEnabled(true);
								d.close();
							}
						}
				);
				// Kill has already reset the buttons; this only adds the note to the console after
				// waitFor has returned.
				if(simuKilled){
					Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
					simuKilled = false;
				}
			}
			catch(Throwable T){
				T.printStackTrace();
				// A run that fails is reported and the dialog is left ready to run again.
				Display.getDefault().syncExec(
						new Runnable(){
							public void run(){
								ConsoleDocument.getCDOS().set("***grafcell could not be run: " + T.getMessage() + "***\n");
								doneButton.setEnabled(true);
								killButton.setEnabled(false);
								simuButton.setEnabled(true);
							}
						}
				);
			}
		}
	}
	
	/**
	 * Only stores the inputs; the widgets are built later, when the dialog opens. A null
	 * drwFileName leaves the draw field empty.
	 */
	public GraphcellGUI(Shell parentShell, IPath path, IPath internalPath, String drwFileName){
		super(parentShell);
		parent = parentShell;

		title = "Graph cell";
		message1 = "Draw log file (.drw)";
		message2 = "Output file name";
		message3 = "Enter MIN/MAX values for X and Y axis";
		message4 = "Advanced users Only. Enter desired paramters";
		message5 = "comment";
		this.drwFileName = drwFileName;
		this.internalPath = internalPath;
		this.path = path;
	}
	
	/**
	 * Whitespace-only text counts as empty. On empty input it shows an error box and puts the
	 * buttons back to idle, so the user can correct the field and try again; it returns true.
	 */
	private boolean isEmpty(String parameter, Text textBox) {
		String value = textBox.getText().trim();
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(parameter+" is not entered");
			mbox.open();
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		} 
		else {
			return false;
		}
	}

	/**
	 * Looks for the draw file among the direct children of the project folder, matching names
	 * regardless of case and skipping folders. It shows errMsg and returns false when nothing
	 * matches, and a generic error when the folder's members cannot be read.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		
		// The cast requires the active page's input to be the workspace root.
		IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();

		IFile fileHandle = null;

		try{
			IResource[] files = root.getContainerForLocation(path).members();
			
		        for (int i = 0; i < files.length; i++){
				if (files[i] instanceof IFile) {
					if(files[i].getName().equalsIgnoreCase(file)) {
						fileHandle = (IFile)files[i];
						break;
					}
				}
			}
	
			if (fileHandle == null)
			{
				MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();

				return false;
			}	
			else {
				return true;
		        }
		} catch (CoreException e){
			MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
	}
					
	/**
	 * Close sets OK2Close so that the dialog really closes. Proceed switches the buttons to the
	 * running state and starts RunSimu; a null string means a check failed and was already
	 * reported, so nothing starts. JFace's default handler only acts on the OK and Cancel ids, so
	 * passing these ids on has no further effect.
	 */
	protected void buttonPressed(int buttonId) {
		String[] param = new String[10];
		if(buttonId == IDialogConstants.CLOSE_ID){
			OK2Close = true;
			close();
		}
		if (buttonId == IDialogConstants.PROCEED_ID){
			String command = collectParameters();//get command
			if(command == null)
				return;
			System.out.println(command);
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(command, this);
			rsimu.start();//run command
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Stores the dialog's own shell as parent, so later file dialogs and message boxes opened on
	 * parent belong to this dialog.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		parent = shell;

		if (title != null)
			shell.setText(title);
	}
	
	/**
	 * JFace builds the dialog area before the button bar, so textDRW exists when focus is set at
	 * the end, and the dialog-area listeners only use these buttons on later clicks. Kill is
	 * enabled only while a run is going.
	 */
	protected void createButtonsForButtonBar(Composite parent){
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID, IDialogConstants.PROCEED_LABEL, true);

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		killButton = createButton(parent, IDialogConstants.STOP_ID, "Kill", true);
		killButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// destroy ends only the cmd process that runs the batch file. Until the run has
				// started it there is nothing to kill, and Kill stays available. The ps scan below
				// also kills processes whose ps line mentions the project folder.
				if(simuProcess == null)
					return;
				simuProcess.destroy();
				Process lookProcess;
				try {
					lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while((msg = bf.readLine())!= null){
						// Matches ps lines that contain the project path minus its first two
						// characters. It then strips the first two characters of the line and
						// takes the text up to the next space as the process id.
						if(msg.indexOf(path.toString().substring(2))!=-1){
							msg = msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9 "+ msg.substring(0,msg.indexOf(" ")));
						};
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Resets the buttons at once; RunSimu still finishes its own clean-up after
				// waitFor returns.
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				simuKilled = true;
			}
		});

		killButton.setEnabled(false);

		textDRW.setFocus();
	}
	
	private Button createCheckBoxButton (Composite	composite, boolean checked){
		Button checkBox = new Button(composite, SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
		return checkBox;
	}
	
	/**
	 * The label spans all ten grid columns, so it takes a full row.
	 */
	private Label createLabel(Composite parent, Composite composite, String message){
		Label label = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);	
		label.setFont(parent.getFont());
		return label;			
	}
	
	/**
	 * Clears the field when its text is not a whole int, such as an empty field, 1.5, or a value
	 * beyond the int range.
	 */
	private void checkIntegerValue(Text textBox){
		try{
			Integer test = new Integer(textBox.getText());
		}catch(Exception e){
			textBox.setText("");
		}
	}
	
	/**
	 * Builds a ten-column grid. Caption rows span all ten columns, and the draw field spans nine
	 * columns beside Browse. The four axis label and field pairs share one row. The advanced and
	 * comment rows each pair a checkbox with a nine-column text field. GridLayout wraps a span
	 * that no longer fits, so the caption after the axis row starts a new line.
	 */
	protected Control createDialogArea (Composite parent){
		composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
		
		Label label = createLabel(parent,composite,message1);		

		textDRW = new Text(composite,SWT.SINGLE | SWT.BORDER);
		Color c = new Color(null,255,255,255);
		textDRW.setBackground(c);
		
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);

		textDRW.setLayoutData(gridData3);
		
		if (drwFileName != null) {
			textDRW.setText(drwFileName);
		}
		
		Button fileButtonDRW = new Button(composite, SWT.PUSH);
		fileButtonDRW.setText("Browse");
		fileButtonDRW.setToolTipText("Select DRW File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
		fileButtonDRW.setLayoutData(gridDataFBMa);

		// The dialog is disabled before the picker opens, and NewFileGui enables it again. A
		// cancelled picker returns an empty name and leaves the field unchanged. Only the file
		// name is kept, because the draw file is later looked up in the project folder.
		fileButtonDRW.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close = false;
				String fileName = NewFileGui("*.drw");
				if(!fileName.equals(""))
					textDRW.setText(fileName);
			}
		} );
		
		label = createLabel(parent,composite,message3);

		lable = new Label(composite, SWT.NONE);
		lable.setText("Min X:");
		GridData gridData14 = new GridData();
		gridData14.horizontalAlignment = GridData.BEGINNING;
		
		
		textMinX = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textMinX.setTextLimit(10);
		GridData gridData15 = new GridData();
		gridData15.widthHint = 45;
		gridData15.heightHint = 13;
		textMinX.setLayoutData(gridData15);
		textMinX.setEnabled(true);
		textMinX.setToolTipText("Min X value:");
		textMinX.setText("0");
		// keyPressed sees the text before the key takes effect. Text that is not an int is
		// cleared, and the arrow keys step the value by one with a floor of 0, so 0 with Down
		// stays 0. A lone minus fails to parse on the next key, so typing -5 ends as 5.
		textMinX.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
				Integer value = new Integer(textMinX.getText());
				checkIntegerValue(textMinX);
				if(e.keyCode == SWT.ARROW_UP){
					value = new Integer(value.intValue()+1);
					textMinX.setText(value.toString());
				}
				else if(e.keyCode == SWT.ARROW_DOWN){
					value = new Integer(value.intValue()-1);
					if(value.intValue()<0)
						textMinX.setText("0");
					else
						textMinX.setText(value.toString());
				}}catch(Exception e1){
					textMinX.setText("");
				}
			}
			public void keyReleased(KeyEvent e){}
		});
		
		lable = new Label(composite, SWT.NONE);
		lable.setText("Max X:");
		
		textMaxX = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textMaxX.setTextLimit(10);
		gridData15 = new GridData();
		gridData15.widthHint = 45;
		gridData15.heightHint = 13;
		textMaxX.setLayoutData(gridData15);
		textMaxX.setEnabled(true);
		textMaxX.setToolTipText("Max X value:");
		textMaxX.setText("0");
		// Same rules as Min X: non-integers are cleared on the next key press, and Down never goes
		// below 0.
		textMaxX.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
				Integer value = new Integer(textMaxX.getText());
				checkIntegerValue(textMaxX);
				
				if(e.keyCode == SWT.ARROW_UP){
					value = new Integer(value.intValue()+1);
					textMaxX.setText(value.toString());
				}
				else if(e.keyCode == SWT.ARROW_DOWN){
					value = new Integer(value.intValue()-1);
					if(value.intValue()<0)
						textMaxX.setText("0");
					else
						textMaxX.setText(value.toString());
				}}catch(Exception e1){
					textMaxX.setText("");
				}
			}
			public void keyReleased(KeyEvent e){}
		});

		lable = new Label(composite, SWT.NONE);
		lable.setText("Min Y:");
		
		textMinY = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textMinY.setTextLimit(10);
		gridData15 = new GridData();
		gridData15.widthHint = 45;
		gridData15.heightHint = 13;
		textMinY.setLayoutData(gridData15);
		textMinY.setEnabled(true);
		textMinY.setToolTipText("Min Y value:");
		textMinY.setText("0");
		// Y bounds may be negative. A lone minus is left alone so that a negative number can be
		// typed, other non-integers are cleared, and the arrows step by one with no floor, so -1
		// with Up becomes 0.
		textMinY.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				if(!textMinY.getText().trim().equals("-")){
					try{
						checkIntegerValue(textMinY);
						if(e.keyCode == SWT.ARROW_UP){
							Integer value = new Integer(textMinY.getText());
							value = new Integer(value.intValue()+1);
							textMinY.setText(value.toString());
						}
						else if(e.keyCode == SWT.ARROW_DOWN){
							Integer value = new Integer(textMinY.getText());
							value = new Integer(value.intValue()-1);
							textMinY.setText(value.toString());
						}}catch(Exception e1){
							textMinY.setText("");
						}
				}
			}
			public void keyReleased(KeyEvent e){}
		});
		
		lable = new Label(composite, SWT.NONE);
		lable.setText("Max Y:");
		
		textMaxY = new Text(composite,SWT.SINGLE | SWT.BORDER);
		textMaxY.setTextLimit(10);
		gridData15 = new GridData();
		gridData15.widthHint = 45;
		gridData15.heightHint = 13;
		textMaxY.setLayoutData(gridData15);
		textMaxY.setEnabled(true);
		textMaxY.setToolTipText("Max Y value:");
		textMaxY.setText("0");
		// Same rules as Min Y, with negatives allowed.
		textMaxY.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e){
				if(!textMaxY.getText().trim().equals("-")){
					try{
						checkIntegerValue(textMaxY);
						if(e.keyCode == SWT.ARROW_UP){
							Integer value = new Integer(textMaxY.getText());
							value = new Integer(value.intValue()+1);
							textMaxY.setText(value.toString());
						}
						else if(e.keyCode == SWT.ARROW_DOWN){
							Integer value = new Integer(textMaxY.getText());
							value = new Integer(value.intValue()-1);
							textMaxY.setText(value.toString());
						}}catch(Exception e1){
							textMaxY.setText("");
						}
				}
			}
			public void keyReleased(KeyEvent e){}
		});
		
		label = createLabel(parent,composite,message4);
		checkBoxAdv = createCheckBoxButton(composite,checkedAdv);
		// Toggles on the text field's enabled state rather than the checkbox selection, and copies
		// it into the static flag for the next dialog.
		checkBoxAdv.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textAdv.getEnabled()){
					textAdv.setEnabled(false);
					checkedAdv = false;
				}
				else{
					textAdv.setEnabled(true);
					checkedAdv = true;
				}
			}
		});
		
		textAdv = new Text(composite,SWT.SINGLE | SWT.BORDER);
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		gridData18.grabExcessHorizontalSpace = true;
		gridData18.horizontalSpan = 9;
		textAdv.setLayoutData(gridData18);
		textAdv.setEnabled(checkedAdv);
		
		label = createLabel(parent,composite,message5);
		checkBoxComment = createCheckBoxButton(composite,false);
		checkBoxComment.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textComment.getEnabled()){
					textComment.setEnabled(false);
					checkedComment = false;
				}
				else{
					textComment.setEnabled(true);
					checkedComment = true;
				}
			}
		});

		textComment = new Text(composite,SWT.SINGLE | SWT.BORDER);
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

		// Disables the dialog, then hands over to SaveBatchFileGui, which re-enables it when it
		// finishes or fails.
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
		} );

		loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);

		// Reads a .bat written by Save back into the fields: the first line holds the argument
		// string, and a later line starting with rem holds the comment. A cancelled picker yields
		// an empty name, so the reader opens the folder itself and ends in the catch below.
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try{
				BufferedReader batchReader = new BufferedReader(new FileReader(path.toString()+NewFileGui("*.bat")));
				//the first line holds the command
				String command = null;
				command = batchReader.readLine();
				System.out.println("\nLoading: "+command);
				try{
					String comments;
					comments = batchReader.readLine();
					// Skips to the first rem line. If there is none, readLine returns null and the
					// resulting exception is caught, leaving the comment unchanged. substring(4)
					// drops the "rem " prefix.
					while(!comments.trim().startsWith("rem")){comments=batchReader.readLine();}
					textComment.setText(comments.substring(4));
					checkedComment = true;
					checkBoxComment.setSelection(checkedComment);
					textComment.setEnabled(checkedComment);
				}
				catch(NullPointerException e1){
					e1.printStackTrace();
				}
				
				// Fields are split at spaces, in the order Save writes them. For the line
				// "cell.drw" 0 -5 100 50  the first space is at index 0, the draw name runs to the
				// end of .drw, and the next five spaces bound Min X 0, Min Y -5, Max X 100 and Max
				// Y 50.
				int indexStartdrw = command.indexOf(" ");
				int indexEnddrw = command.indexOf(".drw");
				int indexStartMinX = command.indexOf(" ",indexEnddrw);
				int indexstartMinY = command.indexOf(" ",indexStartMinX + 1);
				int indexstartMaxX = command.indexOf(" ",indexstartMinY + 1);
				int indexstartMaxY = command.indexOf(" ",indexstartMaxX + 1);
				int indexEndMaxY = command.indexOf(" ", indexstartMaxY + 1);
				
				// Save writes the draw file name in quotes, which are not part of the name.
				if(indexStartdrw != -1)
					textDRW.setText( command.substring(indexStartdrw + 1, indexEnddrw + 4).replace("\"", "").trim());
				else textDRW.setText("");
				if(indexStartMinX != -1)
					textMinX.setText( command.substring(indexStartMinX + 1, indexstartMinY));
				else textMinX.setText("");
				if(indexstartMaxX != -1)
					textMaxX.setText( command.substring(indexstartMaxX + 1, indexstartMaxY));
				else textMaxX.setText("");
				if(indexstartMinY != -1)
					textMinY.setText( command.substring(indexstartMinY + 1, indexstartMaxX));
				else textMinY.setText("");
				if(indexstartMaxY != -1)
					textMaxY.setText( command.substring(indexstartMaxY + 1, indexEndMaxY));
				else textMaxY.setText("");
				// Save ends the line with a space, so only text after it turns the advanced
				// parameters on.
				if(command.substring(indexEndMaxY + 1).trim().length() > 0){
					checkBoxAdv.setSelection(true);
					textAdv.setEnabled(true);
					textAdv.setText( command.substring(indexEndMaxY + 1, command.length()));
				} else {
					checkBoxAdv.setSelection(false);
					textAdv.setEnabled(false);
					textAdv.setText(command.substring(indexEndMaxY + 1, command.length()));
				}
				}
				catch(Exception error){
					error.printStackTrace();
					System.out.println("************EXCEPTION: opening file******");
				}
			}
		} );
		errorMessageLabel = new Label(composite, SWT.NONE);
		errorMessageLabel.setFont(parent.getFont());
		return composite;
	}
	
	/**
	 * Appends the extension unless the name already ends with it in all lower or all upper case:
	 * cell gives cell.drw, CELL.DRW stays as it is, and cell.Drw becomes cell.Drw.drw.
	 */
	public String checkExtention(Text name, String extention) {
		String fileName = name.getText().trim();
		if (!fileName.endsWith(extention) && !fileName.endsWith(extention.toUpperCase())) { 
		    return fileName.concat(extention);
		} else {
	    	return fileName;
	        }		
	}

	/**
	 * Returns true without closing while OK2Close is false, so a close request made during a
	 * nested dialog or a save is dropped, including the one RunSimu sends.
	 */
	public boolean close(){
		if (OK2Close) {
			return super.close();
		}
		return true;
	}
	
	/**
	 * Replaces the run of trailing digits with n: run08 with 9 gives run9, and a name made only of
	 * digits becomes just n.
	 */
	private String setDigit(String fileName, int n) {
		String tempFileName = new String(fileName);
		int i;
		
		for (i=fileName.length()-1; i>=0; i--) {
			char c = tempFileName.charAt(i);
			if(c >= '0' && c <='9')
			;
			else {
				break;
			}
		}
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		if (i<0) {
			return tempString;
		} else {
			tempFileName = tempFileName.substring(0,i+1);
			return tempFileName.concat(tempString);
		}
    	}
	/**
	 * Returns the trailing digits as a string, or 0 when there are none, so run gives 0 and run12
	 * gives 12. An all-digit name is returned whole, and an empty one gives 0.
	 */
	private String testString(String fileName) {
		String tempString = new String(fileName);
		String number = new String("");
		int i;
		for (i=fileName.length()-1; i>=0; i--) {
			char c = tempString.charAt(i);
			if(c >= '0' && c <='9')
			;
			else {
				break;
			}
		}
		if(i==fileName.length()-1)
			number = "0";		
		else if(i==-1)
			number = new String(fileName);
		else
			number = tempString.substring(i+1);
		
		number = number.trim();
		
		return number;		
	}

	/**
	 * Opens a picker in the project folder with one extension filter and blocks until it closes,
	 * then turns the dialog and both batch buttons back on. Returns only the chosen file's name,
	 * without its folder, or an empty string when cancelled.
	 */
	private String NewFileGui(String filter){
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close = false;

		FileDialog fileDialog =  new FileDialog(parent);
		String[]  extention= new String[1];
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
	 * Checks the fields in a fixed order and stops at the first blank one, so at most one message
	 * box appears, then confirms that the draw file exists. The result has a leading and a
	 * trailing space, and advanced text goes before the last space. Returns null when any check
	 * fails.
	 */
	public String collectParameters(){
		String[] param = new String[9];
		
		
		if(!isEmpty("Draw file",textDRW)&&!isEmpty("Max value for Y",textMaxY)&&!isEmpty("Min value for Y",textMinY)&&!isEmpty("Value file for X",textMinX)&&!isEmpty("Max value for X",textMaxX)){
			if (!checkFileExistence(checkExtention(textDRW, ".drw"), "DRW file does not exist"))	//file path(name)
				return null;
			
			param[0] = "\""+checkExtention(textDRW, ".drw")+"\"";

			// The order is Min X, Min Y, Max X, Max Y, which differs from the on-screen order;
			// Load parses this same order.
			param[1] = textMinX.getText()+" "+textMinY.getText()+" "+textMaxX.getText()+" "+textMaxY.getText();

			// The enabled state of textAdv decides whether advanced parameters are sent, not the
			// checkbox selection. Its own state is read, since Save disables the whole dialog
			// around this call.
			if(textAdv.getEnabled()){
				if (isEmpty("advanced value",textAdv))
					return null;

				param[2] = textAdv.getText().trim();
			}
			
			String combine = "";
			for(int n=0;n<3;n++){
				if(param[n] != null)
				combine = combine + (" " + param[n]); 
			}
			return combine.concat(" ");
		} else return null;
	}
	
	/**
	 * Builds the argument string and gives up if that fails. It then asks for a name, settles what
	 * to do if that .bat already exists, and writes the file. Its return paths and its error
	 * handler restore the buttons and OK2Close.
	 */
	private void SaveBatchFileGui(String filter){
		String[] param = new String[10];
		String command = collectParameters();

		if(command == null){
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

		FileDialog fileDialog =  new FileDialog(parent, SWT.SAVE);
		String[]  extention= new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		String fileName = fileDialog.getFileName();

		try{

			// Strips a typed .bat so that it is not doubled when the extension is added back; a
			// cancelled picker leaves an empty name, which ends the save.
			if(fileName.endsWith(".bat"))
				fileName = fileName.substring(0,fileName.length()-4);
			
			if(fileName.equals("")){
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
			
			File batFile = new File(path.toString()+fileName + ".bat");
			boolean cancelled = false;

			if(batFile.exists()){
				// batchChoice sets the policy for an existing file: 3 asks, 2 renames with a -n
				// suffix, and any other value overwrites without asking.
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				if(store.getInt("batchChoice") == 3){
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					// In the ask dialog, 0 cancels, 2 renames by bumping the trailing digits, and
					// 1 overwrites. With the don't-ask option, a rename or overwrite choice is
					// stored as batchChoice 2 or 1.
					if(ovG.buttonPressed()==0){
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
					}
					if(ovG.buttonPressed() == 2){
						boolean looking = true;
						int n = 0;
						// Bumps the trailing number until the name is free, e.g. run becomes run1,
						// then run2, and run08 becomes run9.
						while(looking){
							// A trailing digit run beyond the int range makes parseInt throw,
							// which ends in the error handler below.
							n = Integer.parseInt(testString(fileName));
							n = n + 1;
							String temp = setDigit(fileName, n);
							File existFileCount = new File(path.toString() + temp + ".bat");
							System.out.println(path.toString() + temp + ".bat");
							fileName = temp;
							if(!existFileCount.exists()){
								looking = false;
								MessageBox mbox = new MessageBox(new Shell(), SWT.OK | SWT.ICON_INFORMATION);
								mbox.setText("Saving File");
								mbox.setMessage("The file has been saved as "+fileName + ".bat");
								mbox.open();
								composite.setEnabled(true);
								simuButton.setEnabled(true);
								doneButton.setEnabled(true);
								saveBatButton.setEnabled(true);
								loadBatButton.setEnabled(true);
							}
						}
						if(ovG.noAskAgain()){
							store.setValue("batchChoice", 2);
						}
					}
					if(ovG.buttonPressed() == 1){
						if(ovG.noAskAgain()){
							store.setValue("batchChoice", 1);
						}
					}
				} else if(store.getInt("batchChoice") == 2){
					boolean looking = true;
					int n = 0;
					// Tries name-1, name-2 and so on until a name is free: if run-1.bat is taken,
					// run is saved as run-2.
					while(looking){
						n = n + 1;
						File existFileCount = new File(path.toString() + fileName +"-"+n+".bat");
						System.out.println(path.toString() + fileName +"-"+n+".bat");
						if(!existFileCount.exists()){
							looking = false;
							fileName = fileName.concat("-" + Integer.toString(n));	
						}
					}
				}
			}

			// The argument string is collected again here, so every field check runs again.
			if(!cancelled){
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close = false;

				FileWriter batchFile = new FileWriter(path.toString() + fileName + ".bat");
				System.out.println(path.toString() + fileName + ".bat");
				System.out.println("parameters: " + collectParameters());
				// Writes the layout that Load reads back: the argument line, a rem line with the
				// comment text (written even when the comment box is unchecked), and pause.
				batchFile.write( collectParameters() + "\n");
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

		}catch(Exception e){
			e.printStackTrace();
			MessageBox mbox = new MessageBox(parent, SWT.OK | SWT.ICON_ERROR);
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
