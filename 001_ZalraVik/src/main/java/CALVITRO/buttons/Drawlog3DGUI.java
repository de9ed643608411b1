/*
 * Runs the drawlog3D executable from a dialog that gathers its options, checks them, builds a
 * command line and launches it on a background thread. Typing a model name derives the log and
 * output names and scans that .ma file in the workspace folder to fill the cell-model list. The
 * Drawlog button validates the fields in buttonPressed and hands the command to RunDrawlog.
 * RunDrawlog writes a temporary batch file, runs it through cmd, deletes it, then returns to the
 * UI thread to close the dialog and open the output file. Static option fields keep the last
 * choices for later dialogs. The Kill, Save as .bat and Load .bat buttons stop a run or write and
 * read the same options as batch files.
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
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Widgets do not exist until open() runs createDialogArea and then createButtonsForButtonBar, so
 * the listeners and buttonPressed can rely on every widget field being set, but the constructor
 * cannot.
 */
public class Drawlog3DGUI extends Dialog{
	
	/**
	 * Starts as the parent shell and is replaced by the dialog's own shell in configureShell, so
	 * the file dialogs opened later are parented to this dialog.
	 */
	private Shell parent;
	private String title;
	private String modelMessage;
	private String logMessage;
	private String timeMessage;
	private String coupleMessage;
	private String widthMessage;
	private String percisionMessage;
	private String sliceMessage;
	private String zeroMessage;
	private String outputMessage;
	/**
	 * These values are static, so every instance shares them; outputValue is written by
	 * buttonPressed before the thread starts and read by RunDrawlog to open the result.
	 */
	private static String modelValue;
	private static String logValue;
	private static String timeValue;
	private static String coupleValue;
	private static String widthValue;
	private static String percisionValue;
	private static String sliceValue;
	private static String outputValue;
	private Button loadBatButton;
	private Button saveBatButton;
	private Button drawlogButton;
	private Button closeButton;
	private Button killButton;
	private Button fileButtonOutput;
	private Button fileButtonModel;
	private Button fileButtonLog;
	/**
	 * Set by the model text's modify listener after it scans the folder for a matching file;
	 * buttonPressed refuses to run while it is false.
	 */
	private boolean modelExist;
	private Label colon1;
	private Label colon2;
	private Label colon3;
	private Text modelText;
	private Text logText;
	private Text textTime1;
	private Text textTime2;
	private Text textTime3;
	private Text textTime4;
	private Combo coupleCombo;
	private Text outputText;
	private Text widthText;
	private Text percisionText;
	private Text sliceText;
	private Text sliceMessages;
	private Text messageInterval;
	private Button zeroCheckBox;
	/**
	 * Toggled by the zero check box listener and overwritten from the box's selection in
	 * buttonPressed; being static, it also sets the box's initial state in the next dialog.
	 */
	private static boolean zeroValue=true;
	/**
	 * Initial enabled states for the optional fields. checkedTime also changes through its check
	 * box, while the width, precision and slice flags change only when a batch file is loaded.
	 */
	private static boolean checkedTime=false;
	private static boolean checkedWidth=true;
	private static boolean checkedPercision=true;
	private static boolean checkedSlice=false;
	private Button checkBoxTime;
	private Button widthCheckBox;
	private Button percisionCheckBox;
	private Button sliceCheckBox;
	private Button msgsliceCheckBox;
	private Button msgIntervalCheckBox;
	/**
	 * Written by the RunDrawlog thread and read by the Kill listener on the UI thread; it stays
	 * null until the first run starts.
	 */
	private Process drawlogProcess;
	/**
	 * Workspace folder that holds the model, log, output and batch files and serves as the working
	 * directory of every process started here.
	 */
	private  IPath path;
	/**
	 * Prepended directly to "drawlog3D.exe" with no separator added, so its string form must end
	 * where the file name should begin.
	 */
	private IPath internalPath;
	/**
	 * Set by the Kill listener; RunDrawlog checks it after the process ends to report the kill,
	 * then clears it for the next run.
	 */
	private boolean drawlogKilled = false;
	private RunDrawlog rDrawlog;
	
	
	/**
	 * Wraps one console line so it can be passed to Display.syncExec, which writes to the console
	 * document on the UI thread.
	 */
	class conWrite implements Runnable{
		String line;
		
		public conWrite(String line){
			this.line=line;
		}
		
		public void run(){
			ConsoleDocument.getCDOS().set(line);
		}
	}
	
	/**
	 * Runs a single drawlog command off the UI thread, so the dialog keeps responding and the Kill
	 * button can be pressed while it runs.
	 */
	class RunDrawlog extends Thread {
		IWorkspaceRoot root;
		String command;
		Dialog d;
		
		public RunDrawlog(String command, Dialog d, IWorkspaceRoot root) {
			this.command = command;
			this.root = root;
			this.d = d; 
		}

		public void run() {
			try {
				ConsoleDocument.getCDOS();
				// The folder at path is refreshed after each process so the workspace sees the new
				// output file and the removed batch file.
				IContainer container = ResourcesPlugin.getWorkspace()
					.getRoot().getContainerForLocation(path);
				// Writes the command into tempDraw.bat, quoting the executable path. With
				// internalPath "C:/tools/" the file holds "C:/tools/drawlog3D.exe" followed by the
				// arguments, and the trailing ">life.drw" makes cmd send the output into that
				// file.
				FileWriter tempFile = new FileWriter(path.append("tempDraw.bat").toString());
				tempFile.write("\"" + internalPath + "drawlog3D.exe\" " + command);
				tempFile.close();
				
				// Running in path makes relative names such as life.ma, life.log and the output
				// file resolve inside the workspace folder.
				drawlogProcess = Runtime.getRuntime().exec("cmd /c tempDraw.bat",null,path.toFile());
				
				// Both the output and error streams get their own handler, so the child process
				// never stalls on a full pipe while waitFor blocks.
				StreamHandler outputHandler = new StreamHandler(
						drawlogProcess.getInputStream(),"OUTPUT",true);
				StreamHandler errorHandler = new StreamHandler(drawlogProcess.getErrorStream(),
						"ERROR",true);
				outputHandler.start();
				errorHandler.start();
				drawlogProcess.waitFor();
				container.refreshLocal(IResource.DEPTH_ONE,null);
				// Removes the temporary batch file with a separate rm process whose streams are
				// drained in the same way before its wait.
				Process remove = Runtime.getRuntime().exec("rm tempDraw.bat",null,path.toFile());
				outputHandler = new StreamHandler(
						remove.getInputStream(),"OUTPUT",true);
				errorHandler = new StreamHandler(remove.getErrorStream(),
						"ERROR",true);
				outputHandler.start();
				errorHandler.start();
				remove.waitFor();
				container.refreshLocal(IResource.DEPTH_ONE,null);
						
				// Widgets may only be touched on the UI thread. This block re-enables the run
				// buttons, closes the dialog, and then opens the output file or brings its editor
				// to the front.
				Display.getDefault().syncExec(new Runnable(){
					public void run(){
						closeButton.setEnabled(true);
						killButton.setEnabled(false);
						drawlogButton.setEnabled(true);
						d.close();
						// Resolves the output name against path; outputValue was given its .drw
						// suffix in buttonPressed.
						IFile file = root.getFileForLocation(path.append(outputValue));
						IEditorPart editor = null;
						IEditorInput input = new FileEditorInput(file);
						IWorkbenchPage page = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage();
						if (page!=null){
							editor = page.findEditor(input);
							if (editor!=null){
								page.bringToTop(editor);
							}else{
								try {
									// Opens the file in the default text editor without activating
									// it, passing false; a failure to open is printed and the rest
									// of the block still runs.
									editor=page.openEditor(input,"org.eclipse.ui.DefaultTextEditor",false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						try {
							file.refreshLocal(IResource.DEPTH_ONE, null);
						} catch (CoreException e1) {
							e1.printStackTrace();
						}
					}				
				});//ends the syncExec
				// After a kill the rm step may not have removed the batch file, so it is deleted
				// through the workspace API if it still exists before the kill is reported.
				if(drawlogKilled){
					if(ResourcesPlugin.getWorkspace().getRoot()
							.getFileForLocation(path.append("tempDraw.bat")).exists()) {
						container.refreshLocal(IResource.DEPTH_ONE,null);
						ResourcesPlugin.getWorkspace().getRoot()
							.getFileForLocation(path.append("tempDraw.bat")).delete(true,null);
					}
					Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
					drawlogKilled = false;
				}
				// Written after every run that reaches this point, including one that was killed.
				Display.getDefault().syncExec(new conWrite("Drawlog file created\n"));
			}catch(Throwable T){
				T.printStackTrace();
				// A run that fails is reported and the dialog is left ready to run again.
				Display.getDefault().syncExec(new Runnable(){
					public void run(){
						ConsoleDocument.getCDOS().set("***drawlog could not be run: " + T.getMessage() + "***\n");
						closeButton.setEnabled(true);
						killButton.setEnabled(false);
						drawlogButton.setEnabled(true);
					}
				});
			}
		}
	}
	
	/**
	 * Only sets the label texts and stores the two paths; widgets are created later, when the
	 * dialog opens.
	 */
	public Drawlog3DGUI(Shell parent,IPath internalPath,IPath path){
		super(parent);
		this.parent=parent;
		title="Drawlog";
		modelMessage="Coupled model file name (.ma)";
		coupleMessage="Cellular model name";
		logMessage="Log file name(.log)";
		outputMessage="Output file name (.drw)";
		timeMessage="Enter the starting time";
		widthMessage="Enter the width";
		percisionMessage="Enter the number of digits after the decimal";
		sliceMessage="Number of slice (s) when used as 3D Models";
		zeroMessage="Do not print the zero value";
		this.path=path;
		this.internalPath = internalPath;
		
	}

	/**
	 * Ids match createButtonsForButtonBar: PROCEED_ID starts a run, CLOSE_ID closes, and STOP_ID is the kill button,
	 * handled by its own listener. Validation failures are thrown with a message that the box
	 * below shows.
	 */
	protected void buttonPressed(int buttonId) {
		 try {
			 // Slots 0 to 7 hold the optional flags in a fixed order, and unused slots stay null
			 // so the join loop below skips them.
			 String[] param=new String[10];
			 // Closing does not return here, so the folder refresh and super.buttonPressed below
			 // still run afterwards.
			 if (buttonId==IDialogConstants.CLOSE_ID)//close button pressed
			 close();
			 if (buttonId==IDialogConstants.PROCEED_ID){//drawlog button pressed
				 modelValue=modelText.getText().trim();
				 if (modelValue.length()==0){
					throw new Exception("Enter ma file");
				 }
				 // Takes the last three characters, so a name shorter than three characters
				 // throws, and the catch below shows the error. A name such as "life" becomes
				 // "life.ma".
				 String ma = modelValue.substring(modelValue.length()-3);
				 if(!ma.equalsIgnoreCase(".ma")){
					 modelValue=modelValue.concat(".ma");
					 // setText fires the modify listener again. It re-scans the folder for the new
					 // name, resets modelExist, rebuilds the cell-model list and overwrites the
					 // log and output fields with life.log and life.drw.
					 modelText.setText(modelValue);
				 }
					
				 if (!modelExist){
					throw new Exception("model file does not exist");
				 }
				 logValue=logText.getText().trim();
				 if (logValue.length()==0){
					throw new Exception("Enter log file");
				 }if(!logValue.endsWith(".log")){
					logValue=logValue.concat(".log");
					logText.setText(logValue);
				 }
				 // The active page's input is cast to the workspace root; any other input type
				 // throws, and the catch below reports it.
				 IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI
						.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().getInput();
				 IFile fileHandle = null;
				 // Looks for the log file in the folder at path, comparing names without regard to
				 // case.
				 IResource [] files = root.getContainerForLocation(path).members();
				 for(int i=0; i < files.length; i++){
					 if (files[i] instanceof IFile){
						 if (files[i].getName().equalsIgnoreCase(logValue)){
							 fileHandle= (IFile)files[i];
							 break;
						 }
					 }
				 }
				 if(fileHandle==null){
					 throw new Exception("Log file doest not exist");
				 }
				 // The combo is read-only, so this is empty when the model scan found no
				 // "type:cell" section.
				 coupleValue=coupleCombo.getText();
				 if(coupleValue.length()==0){
					 throw new Exception("Enter couple file");
				 }
				 // Joins the four time fields with colons, for example "00:01:30:000".
				 timeValue=textTime1.getText().trim()+":"+textTime2.getText().trim()+":"
				 +textTime3.getText().trim()+":"+textTime4.getText().trim();
				 widthValue=widthText.getText().trim();
				 percisionValue=percisionText.getText();
				 sliceValue=sliceText.getText().trim();
				 zeroValue=zeroCheckBox.getSelection();
				 outputValue=outputText.getText().trim();
				 if(outputValue.length()==0){
					 throw new Exception ("Enter output value");
				 }
				 if (!outputValue.endsWith(".drw")){
					 outputValue=outputValue.concat(".drw");
					 outputText.setText(outputValue);
				 }
				 // Each value is wrapped in single quotes after its flag, for example -m'life.ma'.
				 param[0]="-m'"+modelValue+"'";
				 param[1]="-c'"+coupleValue+"'";
				 param[2]="-l'"+logValue+"'";
				 // The time is passed only while its fields are enabled, and each field must parse
				 // as an integer; "0a" gives "Invalid time input".
				 if(textTime1.getEnabled()){
						 try{
							 new Integer(textTime1.getText());
							 new Integer(textTime2.getText());
							 new Integer(textTime3.getText());
							 new Integer(textTime4.getText());
						 }
						 catch(Exception e){
							 throw new Exception ("Invalid time input");
						 }
					 param[3]="-t'"+timeValue+"'";
				}	
				 if(widthText.isEnabled()){
					if(widthValue.length()==0){
						throw new Exception ("Width value not entered");
					}
					 param[4]="-w'"+widthValue+"'";					 
				 }
				 if(percisionText.isEnabled()){
					 if(percisionValue.length()==0){
						 throw new Exception ("Precision value not entered");
					 }
					 param[5]="-p'"+percisionValue+"'";
				}
				if(sliceText.isEnabled()){
					if (sliceValue.length()==0){
						throw new Exception("Use as 3D model not entered");
					}
					param[6]="-f'"+sliceValue+"'";
				}
				if(zeroValue){
					param[7]="-0";
				}
				// Joins the set flags in slot order. With width 10, precision 3 and zero
				// suppression on, the result is " -m'life.ma' -c'life' -l'life.log' -w'10' -p'3'
				// -0".
				String combine="";
				for (int n=0;n<8;n++){
					if (param[n] != null)
						combine=combine+" "+param[n];
				}
				// The redirect, for example " >life.drw", is written into the batch file so that
				// cmd creates the output file.
				String command=combine+" >"+outputValue;
				System.out.println(command);
				// Only Kill stays usable while the run is in progress; RunDrawlog enables the
				// other buttons again when it finishes or fails.
				killButton.setEnabled(true);
				drawlogButton.setEnabled(false);
				closeButton.setEnabled(false);
				rDrawlog=new RunDrawlog(command,this,root);
				rDrawlog.start();			
			}	
			// Runs for every button id, including Close and the Kill button's STOP_ID, so the
			// workspace view of the folder is refreshed.
			IContainer container = ResourcesPlugin.getWorkspace()
				.getRoot().getContainerForLocation(path);
			container.refreshLocal(IResource.DEPTH_ONE,null);
			// PROCEED_ID, CLOSE_ID and STOP_ID are neither OK_ID nor CANCEL_ID, so the base class takes no further
			// action.
			super.buttonPressed(buttonId);
			return;
		}catch(Exception e){
			e.printStackTrace();
			// Every validation message thrown above ends here, and the buttons are reset so the
			// user can correct the field and try again.
			MessageBox mb=new MessageBox(new Shell(),SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("Simulation Stopped");
			mb.setMessage(e.getMessage());
			mb.open();
				closeButton.setEnabled(true);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(true);
		}
	}

	/**
	 * The title comes from the constructor; the shell is remembered so the FileDialogs created
	 * later are its children.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.parent=shell;
		if(this.title!=null){
			shell.setText(this.title);
		}
		
		
	}
	
	/**
	 * JFace builds the button bar after the dialog area, which is why modelText already exists
	 * when it gets focus at the end of this method.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		drawlogButton=createButton(parent, IDialogConstants.PROCEED_ID, "Drawlog",
				true);
		closeButton=createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
		killButton=createButton(parent, IDialogConstants.STOP_ID,
				"Kill", true);
		// This listener runs in addition to buttonPressed(STOP_ID), which for this id only
		// refreshes the folder.
		killButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				closeButton.setEnabled(true);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(true);
				// destroy() ends the cmd process. The ps scan then kills every process whose line
				// contains the working directory minus its first two characters. The pid is taken
				// from the first field of that line after its first two characters are dropped.
				// There is no process yet when the run has not started.
				if(drawlogProcess!=null){
					drawlogProcess.destroy();
				}
				try {
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf = new BufferedReader(
						new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while ((msg=bf.readLine())!=null){
						// For example, with path "C:/work/run" the search text is "/work/run", and
						// a matching line "  1234 ..." gives pid 1234 once its first two
						// characters are dropped and it is trimmed.
						if(msg.indexOf(path.toString().substring(2))!=-1){
							msg=msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9 "+msg.substring(0,msg.indexOf(" ")));
						}
					}
				}catch (IOException e1){
					e1.printStackTrace();
				}
				// Lets RunDrawlog report the kill once waitFor returns.
				drawlogKilled=true;
			}
		});
		// Kill stays disabled until buttonPressed starts a run.
		killButton.setEnabled(false);
		this.modelText.setFocus();
	}
	/**
	 * Each label takes a whole row of the 10-column grid, so the controls that follow start on a
	 * new row.
	 */
	private Label createLabel(Composite parent,Composite composite,
			String message){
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
	 * size is the number of grid columns the field spans, 9 next to a one-column button or check
	 * box; the width hint is 300 dialog units.
	 */
	private Text createText(Composite composite, int size){
		Text text=new Text(composite,SWT.SINGLE|SWT.BORDER);
		GridData gridData = new GridData();
		gridData.horizontalSpan= size;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint=convertHorizontalDLUsToPixels(300);
		text.setLayoutData(gridData);
		return text;
		
	}
	/**
	 * Takes one grid column, so a 9-column text field and this button fill a 10-column row.
	 */
	private Button createFileButton(Composite composite,String description){
		Button fileButton=new Button(composite,SWT.PUSH);
		fileButton.setText("Browse");
		fileButton.setToolTipText(description);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		fileButton.setLayoutData(gridData);
		return fileButton;
	}
	/**
	 * Takes one grid column in front of a 9-column field, and starts in the given checked state.
	 */
	private Button createCheckBoxButton(Composite composite,boolean checked){
		Button checkBox=new Button(composite,SWT.CHECK);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
		return checkBox;
		
	}
	/**
	 * getFileName returns only the name, not the directory, and an empty string on cancel. Callers
	 * treat the name as relative to path and ignore "".
	 */
	private String NewFileGui(String filter){
		FileDialog fileDialog = new FileDialog(this.parent);
		String[] extention=new String[1];
		extention[0]=filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		return fileDialog.getFileName();
		
	}
	/**
	 * Writes the dialog's options as a one-line drawlog batch file in path, followed by a pause
	 * line. The name is joined directly to path's string with no separator added.
	 */
	private void SaveBatchFileGui(String filter){
		String[] param=new String[10];
		FileDialog fileDialog=new FileDialog(this.parent,SWT.SAVE);
		String[] extention =new String[1];
		extention[0]=filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		String fileName=fileDialog.getFileName();
		try{
			System.out.println(path.toString()+fileName);
			// Strips a typed ".bat" so the suffix is not doubled when it is added back below.
			if(fileName.endsWith(".bat")){
				fileName=fileName.substring(0,fileName.length()-4);
			}
			File existFile=new File(path.toString()+fileName+".bat");
			boolean cancelled = false;
			if(existFile.exists()){
				// batchChoice 3 asks the user, 2 renames without asking, and any other value
				// overwrites the existing file.
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				if(store.getInt("batchChoice")== 3){					
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					// The OverwriteGui result is 0 for cancel, 1 for overwrite and 2 for rename;
					// each test reads the result again.
					if(ovG.buttonPressed()==0){ //cancel
						System.out.print("canceled saving bat");
						cancelled = true;
					}
					if(ovG.buttonPressed()==2){ //rename, and rename all
						// Counts up to the first free numbered name: if run.bat and run-1.bat
						// exist, the file is saved as run-2.bat.
						boolean looking = true;
						int n=0;
						while(looking){
							n++;
							File existFileCount=new File(path.toString()+fileName+"-"+n+".bat");
							System.out.println(path.toString()+fileName+"-"+n+".bat");
							if(!existFileCount.exists()){
								looking = false;
								fileName=fileName.concat("-"+Integer.toString(n));
							}
						}
						// Ticking the dialog's no-ask-again option stores the choice, so later
						// saves skip the question.
						if(ovG.noAskAgain()){
							store.setValue("batchChoice", 2);
						}
					}
					if(ovG.buttonPressed()==1){ //overwrite, and overwrite all						
						if(ovG.noAskAgain()){
							store.setValue("batchChoice", 1);
						}
					}
				}else if(store.getInt("batchChoice")==2){
					boolean looking = true;
					int n=0;
					while(looking){
						n++;
						File existFileCount=new File(path.toString()+fileName+"-"+n+".bat");
						System.out.println(path.toString()+fileName+"-"+n+".bat");
						if(!existFileCount.exists()){
							looking = false;
							fileName=fileName.concat("-"+Integer.toString(n));
						}
					}
				}
			}
			if(!cancelled){
				FileWriter batchFile = new FileWriter(path.toString()+fileName+".bat");
				System.out.println(path.toString()+ fileName +".bat");
				// Unlike the run command, values are not quoted here (-mlife.ma), which is the
				// form the Load .bat parser expects.
				param[0]="-m"+modelText.getText();
				if(coupleCombo.getText().length() !=0){
					param[1]="-c"+coupleCombo.getText();
				}//end of if			
				if(textTime1.isEnabled()){
					param[2]="-t"+textTime1.getText()+":"+textTime2.getText()+":"+
								  textTime3.getText()+":"+textTime4.getText();
				}
				if(logText.getText().length() !=0){
					param[3]="-l"+logText.getText();
				}
				if(widthText.isEnabled()){
					param[4]="-w"+widthText.getText();
				}	
				if(percisionText.isEnabled()){
					param[5]="-p"+percisionText.getText();
				}
				// Uses the static flag kept by the zero check box listener, not a fresh read of
				// the box.
				if(zeroValue){
					param[6]="-0";
				}
				if(sliceText.isEnabled()){
					param[7]="-f"+sliceText.getText();
				}
				if(outputText.getText().length() !=0){
					param[8]="> "+outputText.getText();
				}
				String combine="";
				for (int n=0;n<9;n++){
					if(param[n]!=null)
						combine=combine+" "+param[n];
				}
				// combine starts with a space, so the line reads, for example, "drawlog  -mlife.ma
				// -clife -llife.log -w10 -p3 -0 > life.drw".
				String command="drawlog "+combine;
				System.out.println(command);
				batchFile.write(command+"\n");
				// Keeps the console window open when the saved batch file is run by hand.
				batchFile.write("pause");
				batchFile.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lays out a 10-column grid: each option has a full-width label row, then either a 9-column
	 * text with a Browse button or a check box with a 9-column text.
	 */
	protected Control createDialogArea(Composite parent){
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout=new GridLayout();
		gridLayout.numColumns=10;
		composite.setLayout(gridLayout);
		Label label;
		createLabel(parent, composite, modelMessage);
		modelText=createText(composite, 9);
		// On every edit this clears the cell-model list, derives the log and output names and
		// looks for the model file in path. If found, it reads the file and lists the cell models.
		modelText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				int offset;
				coupleCombo.removeAll();
				if(modelText.getText().length() >= 3 && 
						(modelText.getText().endsWith(".ma") ||
						modelText.getText().endsWith(".MA"))){
					// Only ".ma" and ".MA" are stripped; "life.Ma" keeps its suffix, so the log
					// name becomes "life.Ma.log".
					offset=modelText.getText().length()-3;
				}
				else{
					offset=modelText.getText().length();
				}//end of else
			
				// The log and output fields are overwritten on every keystroke, so edits made to
				// them before the model name are lost.
				if(modelText.getText().length() != 0){
					logText.setText(modelText.getText().substring(0,offset) + ".log");
					outputText.setText(modelText.getText().substring(0,offset)+ ".drw");
				}  
					modelExist=true;
					IWorkspaceRoot root = (IWorkspaceRoot)PlatformUI
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage()
					.getInput();
					try{
						IFile dropFile=null;
						IResource [] files=root.getContainerForLocation(path).members();
						for(int i=0; i < files.length; i++){
							if (files[i] instanceof IFile){
								if (files[i].getName().equalsIgnoreCase(modelText.getText())){
										dropFile=(IFile)files[i];
										break;
								}
							}
						}
						if(dropFile==null){
							modelExist=false;
						}else{
							modelExist=true;
						}
						if(modelExist){
							InputStream is=dropFile.getContents();
							BufferedReader br=new BufferedReader(new InputStreamReader(is));
							String line;
							String couple = null;
							while((line=br.readLine())!=null){
								if(line.startsWith("[")){
									// Remembers the most recent "[name]" header; a header without
									// "]" throws here, which ends the scan but keeps the names
									// already added.
									couple=line.substring(1,line.lastIndexOf("]"));
								}
								// Spaces are removed first, so "type : cell" matches, and the name
								// of the section being read is added to the list.
								if(line.replaceAll(" ","").equalsIgnoreCase("type:cell")){
									coupleCombo.add(couple);
								}
							}
							// Selects the first cell model found so buttonPressed has a name to
							// pass.
							if(coupleCombo.getItemCount()>0){
								coupleCombo.setText(coupleCombo.getItem(0));
							}
						}
						
					}
					catch(Exception e1){
						e1.printStackTrace();
					}
			}
		});
		fileButtonModel=createFileButton(composite,"Select ma file");
		fileButtonModel.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				String fileName=NewFileGui("*.ma");
				if(!fileName.equals("")){
					modelText.setText(fileName);					
				}
			}
		}); 
		createLabel(parent, composite, logMessage);
		logText=createText(composite, 9);
		fileButtonLog=createFileButton(composite,"Select log file");
		fileButtonLog.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
			String fileName=NewFileGui("*.log");
			if(!fileName.equals("")){
				logText.setText(fileName);				
			}
			}
		});
		
		createLabel(parent, composite, outputMessage);
		outputText=createText(composite,9);
		fileButtonOutput=createFileButton(composite,"Select output file");
		fileButtonOutput.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
			String fileName=NewFileGui("*.drw");
			if(!fileName.equals("")){
				outputText.setText(fileName);					
			}
			}
		});
		 createLabel(parent, composite, coupleMessage);
		 GridData gridData12 = new GridData();
		 // Read-only, so only names found by the model scan can be chosen.
		 coupleCombo = new Combo(composite, SWT.READ_ONLY);
		 gridData12.horizontalSpan = 10;
		 gridData12.horizontalAlignment = GridData.FILL;
		 gridData12.grabExcessHorizontalSpace = true;
		 gridData12.widthHint=convertHorizontalDLUsToPixels(300);
		 coupleCombo.setLayoutData(gridData12);
		 Label label5 = new Label(composite, SWT.WRAP);
		 label5.setText(timeMessage);
		 GridData gridData13=new GridData();
		 gridData13.horizontalAlignment=GridData.BEGINNING;
		 gridData13.horizontalSpan=10;
		 label5.setLayoutData(gridData13);
		 label5.setFont(parent.getFont());
		 
		 
		 // Toggles the four time fields together and records the state in the static flag, so the
		 // next dialog opens with the same choice.
		 this.checkBoxTime=new Button(composite,SWT.CHECK);
		 GridData gridData14 = new GridData();
		 gridData14.horizontalAlignment = GridData.BEGINNING;
		 checkBoxTime.setLayoutData(gridData14);
		 this.checkBoxTime.setSelection(checkedTime);
		 this.checkBoxTime.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(textTime1.getEnabled()){
					textTime1.setEnabled(false);
					textTime2.setEnabled(false);
					textTime3.setEnabled(false);
					textTime4.setEnabled(false);
					checkedTime=false;
				}
				else{
					textTime1.setEnabled(true);
					textTime2.setEnabled(true);
					textTime3.setEnabled(true);
					textTime4.setEnabled(true);
					checkedTime=true;
				}
			}
		});
		 
		 
		 // Hours field: at most two characters, with a tooltip naming the unit, starting at "00".
		 this.textTime1=new Text(composite,SWT.SINGLE|SWT.BORDER);
		 this.textTime1.setTextLimit(2);
		 GridData gridData15 = new GridData();
		 gridData15.widthHint=15;
		 gridData15.heightHint=13;
		 this.textTime1.setLayoutData(gridData15);
		 this.textTime1.setEnabled(checkedTime);
		 this.textTime1.setToolTipText("Hours");
		 this.textTime1.setText("00");
		 // Up and down arrows step the value and wrap, 99 up gives "00" and 0 down gives "99";
		 // text that is not a number throws, the error is printed and the field is left as it is.
		 this.textTime1.addKeyListener(new KeyListener(){
		 	public void keyPressed(KeyEvent e){
		 		try{
		 			if(e.keyCode==SWT.ARROW_UP){
		 				Integer time=new Integer(textTime1.getText());
		 				time=new Integer(time.intValue()+1);
		 				if(time.intValue()>99){
		 					textTime1.setText("00");
		 				}
		 				else{
		 					textTime1.setText(time.toString());
		 				}
		 			}
		 			if(e.keyCode==SWT.ARROW_DOWN){
		 				Integer time=new Integer(textTime1.getText());
		 				time=new Integer(time.intValue()-1);
		 				if(time.intValue()<0){
		 					textTime1.setText("99");
		 				}
		 				else{
		 					textTime1.setText(time.toString());
		 				}
		 			}
		 		}
		 		catch (Exception e1){
		 			e1.printStackTrace();
		 		}
		 	}
		 	public void keyReleased(KeyEvent e){
		 		
		 	}
		 });
		 colon1=new Label(composite,SWT.NONE);
		 colon1.setText(":");
		 // Minutes field, built like the hours field with the same 00 to 99 wrap.
		 this.textTime2=new Text(composite,SWT.SINGLE|SWT.BORDER);
		 this.textTime2.setTextLimit(2);
		 gridData15 = new GridData();
		 gridData15.widthHint=15;
		 gridData15.heightHint=13;
		 this.textTime2.setLayoutData(gridData15);
		 this.textTime2.setEnabled(checkedTime);
		 this.textTime2.setToolTipText("Minutes");
		 this.textTime2.setText("00");
		 this.textTime2.addKeyListener(new KeyListener(){
		 	public void keyPressed(KeyEvent e){
		 		try{
		 			if(e.keyCode==SWT.ARROW_UP){
		 				Integer time=new Integer(textTime2.getText());
		 				time=new Integer(time.intValue()+1);
		 				if(time.intValue()>99){
		 					textTime2.setText("00");
		 				}
		 				else{
		 					textTime2.setText(time.toString());
		 				}
		 			}
		 			if(e.keyCode==SWT.ARROW_DOWN){
		 				Integer time=new Integer(textTime2.getText());
		 				time=new Integer(time.intValue()-1);
		 				if(time.intValue()<0){
		 					textTime2.setText("99");
		 				}
		 				else{
		 					textTime2.setText(time.toString());
		 				}
		 			}
		 		}
		 		catch (Exception e1){
		 			e1.printStackTrace();

		 		}
		 	}
		 	public void keyReleased(KeyEvent e){
		 		
		 	}
		 });
		 colon2=new Label(composite,SWT.NONE);
		 colon2.setText(":");
		 // Seconds field, also limited to two characters and wrapping between 00 and 99.
		 this.textTime3=new Text(composite,SWT.SINGLE|SWT.BORDER);
		 this.textTime3.setTextLimit(2);
		 gridData15 = new GridData();
		 gridData15.widthHint=15;
		 gridData15.heightHint=13;
		 this.textTime3.setLayoutData(gridData15);
		 this.textTime3.setEnabled(checkedTime);
		 this.textTime3.setToolTipText("Seconds");
		 this.textTime3.setText("00");
		 this.textTime3.addKeyListener(new KeyListener(){
		 	public void keyPressed(KeyEvent e){
		 		try{
		 			if(e.keyCode==SWT.ARROW_UP){
		 				Integer time=new Integer(textTime3.getText());
		 				time=new Integer(time.intValue()+1);
		 				if(time.intValue()>99){
		 					textTime3.setText("00");
		 				}
		 				else{
		 					textTime3.setText(time.toString());
		 				}
		 			}
		 			if(e.keyCode==SWT.ARROW_DOWN){
		 				Integer time=new Integer(textTime3.getText());
		 				time=new Integer(time.intValue()-1);
		 				if(time.intValue()<0){
		 					textTime3.setText("99");
		 				}
		 				else{
		 					textTime3.setText(time.toString());
		 				}
		 			}
		 		}
		 		catch (Exception e1){
		 			e1.printStackTrace();
		 		}
		 	}
		 	public void keyReleased(KeyEvent e){
		 	}
		 });
		 colon2=new Label(composite,SWT.NONE);
		 colon2.setText(":");
		 // Milliseconds field: three characters, so its arrow keys wrap between 000 and 999.
		 this.textTime4=new Text(composite,SWT.SINGLE|SWT.BORDER);
		 this.textTime4.setTextLimit(3);
		 this.textTime4.setText("000");
		 gridData15 = new GridData();
		 gridData15.widthHint=20;
		 gridData15.heightHint=13;
		 this.textTime4.setLayoutData(gridData15);
		 this.textTime4.setToolTipText("Milliseconds");
		 this.textTime4.setEnabled(checkedTime);
		 this.textTime4.addKeyListener(new KeyListener(){
		 	public void keyPressed(KeyEvent e){
		 		try{
		 			if(e.keyCode==SWT.ARROW_UP){
		 				Integer time=new Integer(textTime4.getText());
		 				time=new Integer(time.intValue()+1);
		 				if(time.intValue()>999){
		 					textTime4.setText("000");
		 				}
		 				else{
		 					textTime4.setText(time.toString());
		 				}
		 			}
		 			if(e.keyCode==SWT.ARROW_DOWN){
		 				Integer time=new Integer(textTime4.getText());
		 				time=new Integer(time.intValue()-1);
		 				if(time.intValue()<0){
		 					textTime4.setText("999");
		 				}
		 				else{
		 					textTime4.setText(time.toString());
		 				}
		 			}
		 		}
		 		catch (Exception e1){
		 			e1.printStackTrace();
		 		}
		 	}
		 	public void keyReleased(KeyEvent e){
		 		
		 	}
		 });
		 
		 
		 createLabel(parent, composite, widthMessage);
		 this.widthCheckBox=createCheckBoxButton(composite,checkedWidth);
		 widthText=createText(composite,9);
		 widthText.setEnabled(checkedWidth);
		 // Toggles only the field's enabled state, which is what buttonPressed and
		 // SaveBatchFileGui check before adding -w.
		 widthCheckBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(widthText.getEnabled()){
					widthText.setEnabled(false);
				}
				else{
					widthText.setEnabled(true);
				}
			}
		});
		 createLabel(parent, composite, percisionMessage);
		 this.percisionCheckBox=createCheckBoxButton(composite, checkedPercision);
		 this.percisionText=createText(composite, 9);
		 this.percisionText.setEnabled(checkedPercision);
		 // Same enabled toggle; buttonPressed adds -p only while the field is enabled and
		 // non-empty.
		 percisionCheckBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(percisionText.getEnabled()){
					percisionText.setEnabled(false);
				}
				else{
					percisionText.setEnabled(true);
				}
			}
		});
		
		 createLabel(parent, composite, sliceMessage);
		 this.sliceCheckBox=createCheckBoxButton(composite, checkedSlice);
		 this.sliceText=createText(composite, 9);
		 this.sliceText.setEnabled(checkedSlice);
		 // Same enabled toggle; an enabled slice field must be filled before a run, or the run is
		 // refused.
		 sliceCheckBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(sliceText.getEnabled()){
					sliceText.setEnabled(false);
				}
				else{
					sliceText.setEnabled(true);
				}
			}
		 });
		 createLabel(parent,composite,"Enter slice number for the wanted messages:");
		 this.msgsliceCheckBox=createCheckBoxButton(composite,false);
		 this.sliceMessages=createText(composite,9);
		 this.sliceMessages.setEnabled(false);
		 msgsliceCheckBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(sliceMessages.getEnabled()){
					sliceMessages.setEnabled(false);	
				}
				else{
					sliceMessages.setEnabled(true);
				}
			}
		 });
		 createLabel(parent,composite,"Enter the intervals where you want the messages to be considered:");
		 this.msgIntervalCheckBox=createCheckBoxButton(composite,false);
		 this.messageInterval=createText(composite,9);
		 this.messageInterval.setEnabled(false);
		 msgIntervalCheckBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(messageInterval.getEnabled()){
					messageInterval.setEnabled(false);
				}
				else{
					messageInterval.setEnabled(true);
				}
			}
		});
		 // Starts from the static flag, which the listener flips on each click, so the flag and
		 // the box stay in step.
		 this.zeroCheckBox=createCheckBoxButton(composite,zeroValue);
		 zeroCheckBox.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				if(zeroValue){
					zeroValue=false;
				}
				else{
					zeroValue=true;
				}
			}
		 });// end of zeroCheckBox.addSelectionListener()
		 // Spans the 9 columns to the right of the one-column check box.
		 label=new Label(composite, SWT.NONE);
		 label.setText(zeroMessage);
		 GridData gridData = new GridData();
		 gridData.horizontalAlignment = GridData.FILL;
		 gridData.horizontalSpan = 9;
		 label.setLayoutData(gridData);
		 label.setFont(parent.getFont());
		 // Spans 9 columns and aligns right, so with the one-column load button the last row fills
		 // the grid.
		 this.saveBatButton=new Button(composite,SWT.PUSH);
		 this.saveBatButton.setText("Save as .bat");
		 this.saveBatButton.setToolTipText("Save Settings to batch file");
		 GridData gridDataSBB = new GridData();
		 gridDataSBB.horizontalAlignment = GridData.END;
		 gridDataSBB.horizontalSpan = 9;
		 this.saveBatButton.setLayoutData(gridDataSBB);
		 this.saveBatButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				SaveBatchFileGui("*.bat");
			}
		});
		// Restores the dialog fields from a batch file in path written in the SaveBatchFileGui
		// format.
		this.loadBatButton=new Button(composite, SWT.PUSH);
		this.loadBatButton.setText("Load .bat");
		this.loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		this.loadBatButton.setLayoutData(gridDataLBB);
		this.loadBatButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				try{
					BufferedReader batchReader = new BufferedReader(
							new FileReader(path.toString()+ NewFileGui("*.bat")));
					String command = batchReader.readLine();
					// A leading "..\" before the command is removed so the "drawlog" test below
					// can match.
					if(command.trim().startsWith("..\\")){
						command = command.substring(3).trim();
					}
					// Skips lines until one starts with "drawlog" and contains "-m"; reaching the
					// end of the file gives a null line, which throws and is printed by the catch.
					while(!(command.trim().startsWith("drawlog")&&
							command.indexOf("-m")!=-1)){
						command = batchReader.readLine();
						if(command.trim().startsWith("..\\")){
							command = command.substring(3).trim();
						}
					}//end of while loop
					// Values are cut by position, assuming unquoted flags separated by spaces; for
					// "-t00:01:30:000" the four time fields get 00, 01, 30 and 000.
					int indexStartMa = command.indexOf("-m");
					int indexEndMa   = command.indexOf(".ma");
					int indexStartCouple = command.indexOf("-c");
					int indexEndCouple = command.indexOf(" ", indexStartCouple);
					int indexWidth = command.indexOf("-w");
					int indexStartLog = command.indexOf("-l");
					int indexEndLog = command.indexOf(".log");
					int hourIndexStart = command.indexOf("-t");
					int hourIndexEnd = command.indexOf(":", hourIndexStart);
					int minuteIndexStart = command.indexOf(":");
					int minuteIndexEnd = command.indexOf(":",minuteIndexStart+1);
					int secondIndexStart = command.indexOf(":",minuteIndexEnd);
					int secondIndexEnd = command.indexOf(":",secondIndexStart+1);
					int mSecondIndexStart = command.indexOf(":",secondIndexEnd);
					int mSecondIndexEnd = command.indexOf(" ",mSecondIndexStart+1);
					int indexPrecision = command.indexOf("-p");
					int indexSlice = command.indexOf("-f");
					int indexOutput= command.indexOf(">");
					// Setting the model text fires its modify listener, which overwrites log and
					// output and rebuilds the cell-model list; the output and log are set after it
					// so the loaded values win. The couple name comes from that scan, which
					// selects the first cell model.
					if(indexStartMa != -1){
						// indexEndMa+4 takes one character past ".ma", usually the following
						// space, which trim removes.
						modelText.setText(command.substring(indexStartMa+2,indexEndMa+4).trim());
					}
	 				else{
	 					modelText.setText("");
	 				}
					if(indexOutput != -1){
						// Everything after ">" is the output name, so a redirect must come last on
						// the line.
						outputText.setText(command.substring(indexOutput+1).trim());
					}
					else{
						outputText.setText("");
					}
					if(indexStartLog != -1){
						logText.setText(command.substring(indexStartLog+2,indexEndLog+4));
					}
					else{
						logText.setText("");
					}
					if(hourIndexStart != -1){
						textTime1.setText(command.substring(hourIndexStart+2,hourIndexEnd));
						textTime2.setText(command.substring(minuteIndexStart+1,minuteIndexEnd));
						textTime3.setText(command.substring(secondIndexStart+1,secondIndexEnd));
						textTime4.setText(command.substring(mSecondIndexStart+1,mSecondIndexEnd));
						checkedTime=true;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					else{
						textTime1.setText("00");
						textTime2.setText("00");
						textTime3.setText("00");
						textTime4.setText("000");
						checkedTime=false;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					if(indexWidth != -1){
						// The value runs to the next space, so a -w that ends the line has no
						// following space and throws; the same holds for -p and -f below.
						widthText.setText(command.substring(indexWidth+2,
								command.indexOf(" ",indexWidth)));
						checkedWidth=true;
						widthCheckBox.setSelection(true);
						widthText.setEnabled(true);
					}
					else{
						widthText.setText("");
						checkedWidth=false;
						widthCheckBox.setSelection(false);
						widthText.setEnabled(false);
					}
					if(indexPrecision != -1){
						percisionText.setText(command.substring(indexPrecision+2,
								command.indexOf(" ",indexPrecision)));
						checkedPercision=true;
						percisionCheckBox.setSelection(true);
						percisionText.setEnabled(true);
					}
					else{
						percisionText.setText("");
						checkedPercision=false;
						percisionCheckBox.setSelection(false);
						percisionText.setEnabled(false);
					}
					if(indexSlice != -1){
						sliceText.setText(command.substring(indexSlice+2,
								command.indexOf(" ",indexSlice)));
						checkedSlice=true;
						sliceCheckBox.setSelection(true);
						sliceText.setEnabled(true);
					}
					else{
						sliceText.setText("");
						checkedSlice=false;
						sliceCheckBox.setSelection(false);
						sliceText.setEnabled(false);
					}
					// Any "-0" in the line turns zero suppression on.
					if(command.indexOf("-0")!=-1){
						zeroValue=true;
						zeroCheckBox.setSelection(true);
					}
					else{
					 	zeroValue=false;
					 	zeroCheckBox.setSelection(false);
					}
					
				}
				catch(Exception error){
					error.printStackTrace();
				}
			}
		});
		 return composite;
	}// end of createDialogArea()

}//end of class Drawlog3DGUI
