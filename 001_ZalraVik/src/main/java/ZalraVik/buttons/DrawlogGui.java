/*
 * Collects the inputs for the external drawlog.exe tool and runs it: a coupled model (.ma) file, a
 * log file, a cellular model name, an optional stop time, width, precision, slice and zero flags,
 * and an output .drw file. Pressing Drawlog makes buttonPressed check the fields and build a
 * command line, which RunDrawlog writes to tempDraw.bat in the working folder and runs through
 * cmd; when the run ends it closes the dialog and opens the output in a text editor. Typing a
 * model name reads the .ma file to list its cell models, proposes a log file and, when auto-naming
 * is on, a versioned output name. The same settings can be saved to a .bat file and parsed back
 * from one. Option values and check states are static fields, so a dialog opened later in the same
 * session starts from the previous choices, and OK2Close keeps close() from acting while a file
 * dialog, save or load is in progress.
 */
package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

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

public class DrawlogGui extends Dialog {
	private boolean               initialVersionSetup= true;
	private int                   latestDrawFileVersion;
	/**
	 * Member array of the working folder as last read by getFileNames; each call replaces it.
	 */
	private IResource[]           drawFiles;
	private IContainer            container;
	private IWorkspaceRoot        root;
	private IPath                 projectPath;
	/**
	 * Maps a model base name (without ".ma") to the number setDrwName puts in the next automatic
	 * output name. An entry is computed once by setVersion and then kept for the life of the
	 * dialog, so .drw files created later in the same dialog do not change it.
	 */
	private HashMap               maVersions;
	private static Shell          parentShell;
	private Shell                 parent;
	private String                title;
	private String                modelMessage;
	private String                logMessage;
	private String                timeMessage;
	private String                coupleMessage;	
	private String                widthMessage;
	private String                precisionMessage;
	private String                sliceMessage;
	private String                zeroMessage;
	private String                outputMessage;
	private String                outputAutoNameMessage;
	/**
	 * The values below are static, so the last values collected stay in place for the next dialog;
	 * RunDrawlog reads outputValue to find the file it opens.
	 */
	private static String         modelValue;
	private static String         logValue;
	private static String         timeValue;
	private static String         coupleValue;
	private static String         widthValue;
	private static String         precisionValue;
	private static String         sliceValue;
	private static String         outputValue;
	private Button                loadBatButton;
	private Button                saveBatButton;
	private Button                drawlogButton;
	private Button                closeButton;
	private Button                killButton;	
	private Button                fileButtonOutput;
	private Button                fileButtonModel;
	private Button                fileButtonLog;
	private boolean               modelExist;
	private Label                 colon1;
	private Label                 colon2;
	private Label                 colon3;
	private Text                  modelText;
	private Text                  logText;
	private Text                  textTime1;
	private Text                  textTime2;
	private Text                  textTime3;
	private Text                  textTime4;
	private Combo                 coupleCombo;
	private Text                  outputText;
	private Text                  widthText;
	private Text                  precisionText;
	private Text                  sliceText;
	private Button                zeroCheckBox;
	private Button                autoNameDrw;
	/**
	 * Initial states for the check boxes. createDialogArea reads them when it builds the widgets
	 * and the check box listeners update them, so a reopened dialog shows the previous choices.
	 */
	private static boolean        zeroValue          = true;
	private static boolean        checkedTime        = false;
	private static boolean        checkedWidth       = true;
	private static boolean        checkedPrecision   = true;
	private static boolean        checkedSlice       = false;
	private static boolean        checkedAutoDrw     = false;
	/**
	 * Last name produced by setDrwName; the output field's listener compares against it to tell an
	 * automatic name from one the user typed.
	 */
	private static String         drwAutoName;
	/**
	 * Last output name typed by hand, put back into the field when auto-naming is switched off.
	 */
	private static String         stdDrwText;
	private Button                checkBoxTime;
	private Button                widthCheckBox;
	private Button                precisionCheckBox;
	private Button                sliceCheckBox;
	/**
	 * Set by the RunDrawlog thread when it starts cmd, and destroyed by the Kill button on the UI
	 * thread.
	 */
	private Process               drawlogProcess;
	/**
	 * Working folder on disk. The model, log, output and batch files are all looked up directly
	 * inside it; the batch save and load code joins path.toString() to a file name without adding
	 * a separator.
	 */
	private IPath                 path;
	/**
	 * Joined directly in front of "drawlog.exe", so it has to carry its own trailing separator.
	 */
	private IPath                 internalPath;
	/**
	 * Set by the Kill button; RunDrawlog reads it after the process has ended, adds the kill
	 * notice to the console and clears it.
	 */
	private boolean               drawlogKilled      = false;
	private RunDrawlog            rDrawlog;
	private Composite             composite;
	/**
	 * While false, close() returns without closing; the file dialog, save and load paths set it
	 * false and restore it to true when they finish.
	 */
	private boolean               OK2Close           = true;
	private int                   n;
	
	/**
	 * Carries one message to ConsoleDocument.getCDOS().set on the thread that runs it; callers
	 * always pass it to Display.syncExec so the console is updated on the UI thread.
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
	 * Runs drawlog off the UI thread so the dialog stays responsive, and the Kill button can act
	 * while waitFor blocks here.
	 */
	class RunDrawlog extends Thread {
		IWorkspaceRoot                   root;
		String                           command;
		Dialog                           d;
		/**
		 * d is the dialog to close when the run ends; root resolves the output file that is then
		 * opened in an editor.
		 */
		public RunDrawlog(String command, Dialog d, IWorkspaceRoot root) {
			this.command  = command;
			this.root     = root;
			this.d        = d;
		}
		public void run() {
			try {
				ConsoleDocument.getCDOS();
				IContainer container=ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
				// The batch file holds one line: the quoted drawlog.exe path followed by the
				// command built in buttonPressed, whose final '>' redirection makes cmd write
				// drawlog's standard output into the .drw file.
				FileWriter  tempFile = new FileWriter(path.append("tempDraw.bat").toString());
				System.out.println("tempFile.write: \""+internalPath+"drawlog.exe\" " +command);
				tempFile.write("\""+internalPath+"drawlog.exe\" "+ command);
				tempFile.close();
				// The working directory is the model folder, so the relative model, log and output
				// names in the command resolve there.
				drawlogProcess = Runtime.getRuntime().exec("cmd /c tempDraw.bat", null, path.toFile());
				// Both streams are read on their own threads; without that, a process that fills a
				// pipe would block, and waitFor would not return.
				StreamHandler  outputHandler = new StreamHandler(drawlogProcess.getInputStream(), "OUTPUT", true);
				StreamHandler  errorHandler  = new StreamHandler(drawlogProcess.getErrorStream(), "ERROR" , true);
				outputHandler.start();
				errorHandler.start();	
				drawlogProcess.waitFor();
				
				// Refreshes the folder so the workspace sees the new .drw file before the editor
				// looks it up.
				container.refreshLocal(IResource.DEPTH_ONE, null);
				// Removes the temporary batch file with an rm command in the same folder, again
				// reading its output and waiting for it to end.
				Process remove = Runtime.getRuntime().exec("rm tempDraw.bat", null, path.toFile());
				outputHandler = new StreamHandler(remove.getInputStream(), "OUTPUT", true);
				errorHandler  = new StreamHandler(remove.getErrorStream(),  "ERROR", true);
				outputHandler.start();
				errorHandler.start();	
				remove.waitFor();
				
				container.refreshLocal(IResource.DEPTH_ONE, null);
				// Widgets and the workbench may only be touched on the UI thread, so the button
				// reset, closing and editor opening run through syncExec, and this thread waits
				// for them.
				Display.getDefault().syncExec(new Runnable() {
					public void run()  {
						closeButton.setEnabled(true);
						killButton.setEnabled(false);
						drawlogButton.setEnabled(true);
						// Goes through this class's close(), so nothing closes if OK2Close is
						// false at that moment.
						d.close();
			
						// The output name is the static outputValue that buttonPressed set,
						// resolved inside the working folder.
						IFile file       = root.getFileForLocation(path.append(outputValue));
						IEditorPart editor = null;
			
						IEditorInput input = new FileEditorInput(file);
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						
						// An editor already showing the file is brought to the front; otherwise
						// the file opens in the default text editor without taking focus (the
						// false argument).
						if (page != null) {
							editor = page.findEditor(input);
							if (editor != null)
								page.bringToTop(editor);
							else {
								try {
									editor = page.openEditor(input,"org.eclipse.ui.DefaultTextEditor",false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						try {
							// Refreshes the output file so the workspace copy matches what drawlog
							// wrote.
							file.refreshLocal(IResource.DEPTH_ONE, null);
						} catch (CoreException e) {
							e.printStackTrace();
						}	
					}
				});
				// After a kill the batch file may still exist, because it is deleted here through
				// the workspace if so; the kill notice then goes to the console and the flag is
				// reset for the next run.
				if (drawlogKilled){
					if (ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path.append("tempDraw.bat")).exists()){
						container.refreshLocal(IResource.DEPTH_ONE, null);
						ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path.append("tempDraw.bat")).delete(true,null);
					}
					Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
					drawlogKilled = false;
				}
				// Reached after a kill as well, so the kill notice is followed by this message.
				Display.getDefault().syncExec(new conWrite("Drawlog file created\n"));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	/**
	 * The dialog is only built here; its widgets come from createDialogArea and
	 * createButtonsForButtonBar when JFace opens it.
	 */
	public DrawlogGui(Shell parent, IPath internalPath, IPath path) {
		super(parent);
		this.parent     = parent;
		// parentShell is static, so each new dialog replaces the value for all instances.
		parentShell     = this.parent;
		title           = "Drawlog";
		modelMessage    = "Coupled model file name (.ma)";
		coupleMessage   = "Cellular model name";
		logMessage      = "Log file name(.log)";
		outputAutoNameMessage  = "Generate name for output (\".drw\") file";
		outputMessage          = "Output file name (.drw)";
		timeMessage            = "stop time (hh:mm:ss:ms)\n(NOTE: unchecked time option means 'infinity' as stop time)";
		widthMessage           = "Enter the width";
		precisionMessage       = "Enter the number of digits after the decimal";
		sliceMessage           = "Number of slice (s) when used as 3D Models";
		zeroMessage            = "Do not print the zero value";
		this.path 			   = path;
		this.internalPath	   = internalPath;
		// Precondition: the active page's input must be the workspace root, or the cast fails and
		// the dialog is not built. projectPath and container then both refer to the root's
		// location.
		root                   = (IWorkspaceRoot)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput());
		projectPath            = root.getLocation();
		container              = root.getContainerForLocation(projectPath);
		// getFileVersion("0") parses to 0.
		latestDrawFileVersion  = getFileVersion("0");
		maVersions             = new HashMap();
	}
	/**
	 * Close calls close(); Drawlog (PROCEED_ID) checks the fields in a fixed order (model, log,
	 * cell model, output) and builds the command. Each failed check throws an Exception whose
	 * message is shown in the error box in the catch block, so a run starts only when every check
	 * passes.
	 */
	protected void buttonPressed(int buttonId) {
		try {
			// The slot index fixes the flag order on the command line: model, cell model, log,
			// time, width, precision, slice, zero.
			String [] param = new String[10];

			if (buttonId == IDialogConstants.CLOSE_ID)
				close();
			if (buttonId == IDialogConstants.PROCEED_ID) {
				
				/* Collect model name */
				modelValue = modelText.getText().trim();
				if(modelValue.length() == 0) 
					throw new Exception("Enter ma file");
				
				// The last three characters are compared ignoring case, so "life.MA" is kept while
				// "life" becomes "life.ma"; a name shorter than three characters gives "" here and
				// always gets ".ma" appended.
				String ma = modelValue.length() >= 3 ? modelValue.substring(modelValue.length() - 3) : "";
				
				if(!ma.equalsIgnoreCase(".ma")) {
					modelValue = modelValue.concat(".ma");
					// setText fires the model listener again, which sets modelExist for the
					// completed name before the check below reads it.
					modelText.setText(modelValue);
				}
				
				// modelExist comes from the model listener, which looks for a file with exactly
				// the field's text (ignoring case) in the working folder.
				if(!modelExist) {
					throw new Exception("model file does not exist");
				}

				/* Collect log file */
				logValue = logText.getText().trim();
				if(logValue.length() == 0) 
					throw new Exception("Enter log file");
				
				// endsWith is case-sensitive here, so "run.LOG" becomes "run.LOG.log", while the
				// file lookup below ignores case.
				if(!logValue.endsWith(".log")) {
					logValue = logValue.concat(".log");
					logText.setText(logValue);
				}
			
				IWorkspaceRoot  root   = (IWorkspaceRoot)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput());
				IFile           fileHandle = null;
				// Only direct members of the working folder are searched, and the name is matched
				// ignoring case.
				IResource       files[] = root.getContainerForLocation(path).members();
				for (int i = 0; i < files.length; i++) {
					if (files[i] instanceof IFile) 
						if(files[i].getName().equalsIgnoreCase(logValue)) {
							fileHandle = (IFile) files[i];
							break;
						}
				}
				if (fileHandle == null) {
					throw new Exception("Log file doest not exist");	
				}
			
				/* Collect couple file */
				coupleValue = coupleCombo.getText();
				if(coupleValue.length() == 0) 
					throw new Exception ("Enter couple file");

				/* Collect time information */
				timeValue = textTime1.getText().trim() + ":" + textTime2.getText().trim() + ":" + textTime3.getText().trim() + ":" + textTime4.getText().trim();
				
				/* Collect width information */
				widthValue = widthText.getText().trim();
				
				/* Collect precision */
				precisionValue = precisionText.getText();
				
				/* Collect slice information */
				sliceValue = sliceText.getText().trim();
				
				/* Collect zero flag */
				zeroValue = zeroCheckBox.getSelection();
				
				/* Collect Output File */
				outputValue = outputText.getText().trim();	
				if(outputValue.length() == 0)
					throw new Exception("Enter output value");
				
				if (!outputValue.endsWith(".drw")) {
					outputValue = outputValue.concat(".drw");
					outputText.setText(outputValue);
				}
					
				/* Process collected information */
				param[0] = "-m'" + escapeForCmd(modelValue) + "'";
				param[1] = "-c'" + escapeForCmd(coupleValue) + "'";
				param[2] = "-l'" + escapeForCmd(logValue) + "'";
				
				// The four fields are parsed only to check them: any text that is not an integer
				// ends the run with "Invalid time input". The time is then passed as typed,
				// without escaping.
				if(textTime1.getEnabled()) {
					try {
						@SuppressWarnings("unused")
						Integer i = new Integer(textTime1.getText());
						i = new Integer(textTime2.getText());
						i = new Integer(textTime3.getText());
						i = new Integer(textTime4.getText());
					} catch (Exception e) {
						throw new Exception ("Invalid time input");
					}
					param[3] = "-t'" + timeValue + "'";
				}
				
				if(widthText.isEnabled()) {
					if(widthValue.length() == 0) 
						throw new Exception("Width value not entered");
					param[4] = "-w'" + escapeForCmd(widthValue) + "'";
				}
				if(precisionText.isEnabled()) {
					if(precisionValue.length() == 0)
						throw new Exception("Precision value not entered");
					param[5] = "-p'" + escapeForCmd(precisionValue) + "'";
				}
				
				if(sliceText.isEnabled()) {
					if(sliceValue.length() == 0)
						throw new Exception("Use as 3D model not entered");
					param[6] = "-f'" + escapeForCmd(sliceValue) + "'";
				}
				
				if(zeroValue)
					param[7] = "-0";
				
				// Joins the filled slots with a leading space each, giving for example "
				// -m'life.ma' -c'life' -l'life.log' -0".
				String combine = "";
				for(int n = 0; n < 8; n++) 
					if(param[n] != null)
						combine = combine + " " + param[n];
				// Output goes through cmd's '>' redirection, so drawlog's standard output becomes
				// the .drw file. The name is escaped and quoted like the values above.
				String command = combine + " >'" + escapeForCmd(outputValue) + "'";
				System.out.println("command: "+ command);
				
			    // The only place rDrawlog is set; the Drawlog button's own listener runs after
			    // this and sees the thread alive.
			    rDrawlog = new RunDrawlog(command, this, root);
				rDrawlog.start();
			} 
			// Runs for every button id, including after Close.
			IContainer      container=ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
			container.refreshLocal(IResource.DEPTH_ONE, null);
			// JFace's base handling acts only on the OK and Cancel ids, so for these buttons it
			// adds nothing.
			super.buttonPressed(buttonId);
		} catch (Exception e) {
			
			/* Error handling */
			e.printStackTrace();
			// Any failed check lands here, shown under the title "Simulation Stopped", and the
			// buttons go back to their idle state so the user can correct the field and retry.
			MessageBox mb = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.RETRY | SWT.APPLICATION_MODAL);
			mb.setText("Simulation Stopped");
			mb.setMessage(e.getMessage());
			mb.open();
			
			closeButton.setEnabled(true);
			killButton.setEnabled(false);
			drawlogButton.setEnabled(true);
		}
	}
	/**
	 * Escapes text for a cmd command line: '%' becomes "%%" and each of ^ & | < > ( ) " gets a
	 * leading '^'. For example "50%" becomes "50%%" and "a(b)" becomes "a^(b^)". Other characters,
	 * including the single quotes used around values, pass unchanged.
	 */
	private String escapeForCmd(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == '%') {
				sb.append("%%");
			} else {
				if ("^&|<>()\"".indexOf(c) != -1)
					sb.append('^');
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Replaces parent with the dialog's own shell, so the file dialogs and message boxes that use
	 * parent open over this dialog.
	 */
	protected void configureShell(Shell shell)  {
		super.configureShell(shell);
		parent = shell;
		if (title != null)
			shell.setText(title);
	}
	
	/**
	 * JFace calls this after createDialogArea, so modelText already exists when it gets the focus
	 * at the end.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		drawlogButton =createButton(parent, IDialogConstants.PROCEED_ID,"Drawlog",true);
		// Runs after buttonPressed, and only puts the buttons into the running state when it has
		// started a run.
		drawlogButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// buttonPressed runs first; if it rejected the input, no thread is alive and the
				// idle state it restored is kept.
				if (rDrawlog == null || !rDrawlog.isAlive())
					return;
				killButton.setEnabled(true);
				drawlogButton.setEnabled(false);
				closeButton.setEnabled(false);
			}
		});
		closeButton=createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL,true);
		killButton=createButton(parent,IDialogConstants.STOP_ID,"Kill",true);
		// Stops the run: the Java process handle is destroyed, then every process whose ps line
		// contains the working folder path without its first two characters (a path "C:/work/run"
		// searches for "/work/run") is killed by the first number left after dropping the line's
		// first two characters.
		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				closeButton.setEnabled(true);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(true);
				// Kill is enabled only after the Drawlog listener has seen a running thread.
				drawlogProcess.destroy();
				try {
								
					Process lookProcess = Runtime.getRuntime().exec("ps");
					BufferedReader bf   = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
					String msg = null;
					while ((msg = bf.readLine())!=null){
						if (msg.indexOf(path.toString().substring(2))!=-1){
							/* Kill every process running from the working directory, by the pid at the start of the ps line */
							msg=msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9 "+msg.substring(0,msg.indexOf(" ")));
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Set last, so RunDrawlog reports the kill once its waitFor returns.
				drawlogKilled = true;
			}
		});
		// Stays disabled until a run starts.
		killButton.setEnabled(false);
		modelText.setFocus();
	}

	/**
	 * The label spans all ten grid columns, so it sits on its own row above its field.
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		Label label        = new Label(composite, SWT.NONE);
		label.setText(message);
		GridData gridData  = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan      = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}
	/**
	 * A field spanning size columns; with the nine used throughout, the one-column Browse button
	 * or check box completes the ten-column row.
	 */
	private Text createText(Composite composite, int size) {
		Text text         = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData();
		gridData.horizontalSpan             = size;
		gridData.horizontalAlignment        = GridData.FILL;
		gridData.grabExcessHorizontalSpace  = true;
		gridData.widthHint                  = convertHorizontalDLUsToPixels(300);
		text.setLayoutData(gridData);
		return text;
	}
	private Button createFileButton(Composite composite, String description) {
		Button      fileButton = new Button(composite, SWT.PUSH);
		fileButton.setText("Browse");
		fileButton.setToolTipText(description);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		fileButton.setLayoutData(gridData);
		return fileButton;
	}
	/**
	 * Its initial tick comes from the static state passed in.
	 */
	private Button createCheckBoxButton(Composite composite, boolean checked) {
		Button checkBox     = new Button(composite, SWT.CHECK);
		GridData gridData   = new GridData();
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox.setLayoutData(gridData);
		checkBox.setSelection(checked);
		return checkBox;
	}
	/**
	 * Returns true when the field is blank after trimming. It also shows an error naming the
	 * parameter and returns the whole dialog to its idle, closable state, since the caller then
	 * gives up.
	 */
	private boolean isEmpty(String parameter, Text textbox) {
		String value = textbox.getText().trim();
		
		if (value.length() == 0) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");
			mbox.setMessage(parameter + " is not entered");
			mbox.open();
			
			composite.setEnabled(true);
			closeButton.setEnabled(true);
			killButton.setEnabled(false);
			drawlogButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close = true;
			closeButton.setEnabled(true);
			killButton.setEnabled(false);
			drawlogButton.setEnabled(true);
			return true;
		}
		return false;
	}
	/**
	 * While OK2Close is false, a close request is swallowed and reported as done.
	 */
	public boolean close() {
		if (OK2Close) {
			return super.close();
		} else
			return true;
	}
	/**
	 * Replaces the trailing run of digits with n: ("run12", 5) gives "run5", ("abc", 3) gives
	 * "abc3", and an all-digit name ("42", 7) gives just "7".
	 */
	private String setDigit(String fileName, int n) {
		String tempFileName = new String(fileName);
		char c;
		int i;
		
		for(i = fileName.length() - 1; i >= 0; i--) {
			c = tempFileName.charAt(i);
			if(c >= '0' && c <= '9')
				continue;
			else
				break;
		}
		tempFileName = tempFileName.trim();
		String tempString = new String(Integer.toString(n));
		
		if(i < 0)
			return tempString;
		tempFileName = tempFileName.substring(0, i + 1);
		return tempFileName.concat(tempString);
	}
	/**
	 * Returns the trailing digits of the name: "run12" gives "12", "42" gives "42", and a name
	 * that ends in a non-digit, or is empty, gives "0".
	 */
	private String testString(String fileName) {
		String tempString = new String(fileName);
		char   c;
		int    i;
		String number = new String("");
		
		for(i = fileName.length() - 1; i >= 0; i--) {
			c = tempString.charAt(i);
			if(c >= '0' && c <= '9')
				continue;
			else
				break;
		}
		if(i == fileName.length() - 1) {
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
	 * Looks for the name, ignoring case, among direct files of the working folder. When it is
	 * missing, or the folder cannot be read, it shows an error box and returns false.
	 */
	private boolean checkFileExistence(String file, String errMsg) {
		IWorkspaceRoot  root       = (IWorkspaceRoot)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput());
		IFile fileHandle = null;
		try {
			IResource memberFiles[] = root.getContainerForLocation(path).members();
			for (int i = 0; i < memberFiles.length; i++) {
				if (memberFiles[i] instanceof IFile) {
					if (memberFiles[i].getName().equalsIgnoreCase(file)) {
						fileHandle = (IFile) memberFiles[i];
						break;
					}
				}
			}
			if (fileHandle == null) {
				MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				mbox.setText("Error");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}
		} catch (CoreException e) {
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Appends the extension unless the name already ends with it in lower case or all upper case:
	 * ("life", ".ma") gives "life.ma" and "LIFE.MA" is kept, but "life.Ma" becomes "life.Ma.ma".
	 */
	public  String   checkExtention(Text name, String extention) {
		String  fileName  = name.getText().trim();
		
		if(!(  fileName.endsWith(extention) || fileName.endsWith(extention.toUpperCase())))
			return fileName.concat(extention);
		else
			return fileName;
	}
	/**
	 * Builds the text written to a saved .bat file, or returns null after an error box. Unlike
	 * buttonPressed it uses double quotes, no escaping, and a different slot order: model, cell
	 * model, time, log, width, precision, zero, slice, output. The first line changes to the
	 * working folder, and the second runs drawlog.exe with the flags.
	 */
	private String collectParameters() {
		String [] param = new String[10];
		
		if(isEmpty("Model file", modelText)) {
			composite.setEnabled(true);
			drawlogButton.setEnabled(true);
			closeButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			return null;
		}
		
		if(!checkFileExistence(checkExtention(modelText, ".ma"), "MA file does not exist"))
			return null;
		param[0] = "-m\"" + checkExtention(modelText, ".ma") + "\"";
		// The cell model flag is left out when the combo is empty, while buttonPressed requires
		// one.
		if(coupleCombo.getText().length() != 0)
			param[1] = "-c\"" + coupleCombo.getText() + "\"";
		// Each time part is checked only for being non-empty, not for being a number.
		if(textTime1.getEnabled()) {
			timeValue = textTime1.getText() + ":" + textTime2.getText() + ":" + textTime3.getText() + ":" + textTime4.getText();
			timeValue = timeValue.trim();
			// The || stops at the first blank field, so only one error box appears.
			if(isEmpty("Time", textTime1) || isEmpty("Time", textTime2) || isEmpty("Time", textTime3) || isEmpty("Time", textTime4) )
				return null;
			// The time is not quoted, for example "-t00:10:00:000"; the Load button looks for it
			// as " -t".
			param[2] = "-t" + textTime1.getText() + ":" + textTime2.getText() + ":" + textTime3.getText() + ":" + textTime4.getText();
		}
		logValue = logText.getText().trim();
		if(isEmpty("Log file", logText)) 
			return null;
		// The log flag is filled before the existence check, which can still end the call with
		// null.
		param[3] = "-l\"" + checkExtention(logText, ".log") + "\"";
		if(!checkFileExistence(checkExtention(logText, ".log"), "log file does not exist"))
			return null;
		
		if(widthText.getEnabled()) {
			widthValue = widthText.getText().trim();
			if(isEmpty("Width", widthText))
				return null;
			param[4] = "-w\"" + widthText.getText() + "\"";
		}
		
		if(precisionText.getEnabled()) {
			precisionValue = precisionText.getText().trim();
			if(isEmpty("Precision Value", precisionText))
				return null;
			param[5] = "-p\"" + precisionText.getText() + "\"";
		}
		
		// Reads the static flag, which the zero check box's listener keeps in step with the box.
		if(zeroValue)
			param[6] = "-0";
		
		if(sliceText.getEnabled()) {
			sliceValue = sliceText.getText().trim();
			if(isEmpty("Slice Value", sliceText))
				return null;
			param[7] = "-f\"" + sliceText.getText() + "\"";
		}
		// Written as a redirection, > "name", which the Load button finds by its '>'.
		if(outputText.getEnabled()) {
			outputValue = outputText.getText().trim();
			if(isEmpty("Output file", outputText))
				return null;
			param[8] = "> \"" + outputText.getText() + "\"";
		}
		String combine = "";
		for(int i = 0; i < 9; i++) 
			if(param[i] != null)
				combine = combine + " " + param[i];
		
		// With path "C:/work/run" and flags -m"life.ma" -l"life.log", this gives cd /D
		// "C:\work\run", a newline, then the quoted drawlog.exe path, the flags and a trailing
		// space, which the Load parser needs to end the milliseconds.
		combine = "cd /D \"" + convertPathToCmd(path.toString()) + "\"" + "\n"+"\"" + internalPath + "drawlog.exe" + "\" " + combine + " "; 
		System.out.println("combine:"+combine);
		return combine;
	}
		
	// Method to convert "dir/file.c" into "dir\file.c"
	protected String convertPathToCmd(String path)
	{
		char c1='/';
		char c2='\\';
		return path.replace(c1,c2);
	}
	/**
	 * Locks the dialog and sets OK2Close false while an open-file dialog, rooted at the working
	 * folder and filtered by the pattern, is shown; afterwards it unlocks everything. Only the
	 * file name is returned, with no folder, so callers treat it as a name inside the working
	 * folder; a cancelled dialog gives "".
	 */
	private String NewFileGui(String filter) {
		
		composite.setEnabled(false);
		closeButton.setEnabled(false);
		drawlogButton.setEnabled(false);
		saveBatButton.setEnabled(false);
		loadBatButton.setEnabled(false);
		OK2Close = false;

		FileDialog fileDialog   = new FileDialog(parent);

		String [] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();

		composite.setEnabled(true);
		closeButton.setEnabled(true);
		drawlogButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		OK2Close = true;
		return fileDialog.getFileName();
	}
	/**
	 * Finds the highest N among .bat files named batName_N and returns N + 1. With run_1.bat,
	 * run_3.bat and other_7.bat in the folder, "run" gives 4; with no match it gives 1.
	 */
	private int getNextBatVersion(String batName) {
		
		String  [] batList = getFileNames("bat");
		int number;
		int latestVersion = 0;
		
		for (int i = 0; i < batList.length; i++) {
			// getFileNames fills its array from the front and leaves the rest null, so the first
			// null ends the list.
			if(batList[i] == null)
				break;
			int startSequence  = batList[i].lastIndexOf("_");
			String sequence    = batList[i].substring(startSequence + 1);
			number             = getFileVersion(sequence);
			// A name with no '_' gives -1 here and is skipped, as is one whose suffix is not a
			// number.
			if (startSequence  != -1 && number != -1) {
				String baseName    = batList[i].substring(0, startSequence);
				if (baseName.equals(batName) && number > latestVersion)
					latestVersion = number;
			}
		}
		latestVersion = latestVersion + 1;
		return latestVersion;
	}
	/**
	 * Writes the collected settings to a .bat file chosen in a save dialog. When the file exists,
	 * the "batchChoice" preference decides: 3 asks through OverwriteGui, 2 always saves under the
	 * next free name_N, and any other value writes over the file. The file holds the two lines
	 * from collectParameters followed by a "pause" line.
	 */
	private void SaveBatchFileGui(String filter) {
		String [] param = new String[10];
		/* Collect required parameters */
		String command = collectParameters();
		boolean fileExists = false;
		
		// collectParameters has already shown the error; the dialog only needs unlocking.
		if (command == null) {
		    composite.setEnabled(true);
			drawlogButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			closeButton.setEnabled(true);
			OK2Close = true;
			return;
		}
		composite.setEnabled(false);
		drawlogButton.setEnabled(false);
		closeButton.setEnabled(false);
		FileDialog fileDialog   = new FileDialog(parent, SWT.SAVE);

		String [] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();

		String fileName = fileDialog.getFileName();
		try {
			System.out.println(path.toString()+fileName);
			// Strips ".bat" so that a versioned name becomes name_N.bat rather than
			// name.bat_N.bat.
			if(fileName.endsWith(".bat"))
				fileName = fileName.substring(0, fileName.length() - 4);
			if (fileName == "") {
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				loadBatButton.setEnabled(true);
				composite.setEnabled(true);
				drawlogButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				closeButton.setEnabled(true);
				OK2Close = true;
				return;
			}
			// path.toString() is joined to the name with no separator added.
			File existFile = new File(path.toString()+fileName+".bat");
			
			boolean cancelled = false;
			if(existFile.exists()) {
			fileExists = true;
				
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				// In the ask case a remembered choice ("don't ask again") replaces 3 with 2 or 1,
				// so later saves stop asking.
				if(store.getInt("batchChoice")==3){
					
					OverwriteGui ovG = new OverwriteGui(new Shell());
					ovG.open();
					// The three answers are tested one after another: 0 cancels, 2 renames to the
					// next version and reports the new name, and 1 keeps the name so the file is
					// written over.
					if (ovG.buttonPressed() == 0) { // if pressed Cancel
						System.out.print("canceled saving bat");
						cancelled = true;
						loadBatButton.setEnabled(true);
						composite.setEnabled(true);
						drawlogButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						closeButton.setEnabled(true);
						OK2Close = true;

					} if (ovG.buttonPressed() == 2 ) {
						
						int newVersion = getNextBatVersion(fileName);
						fileName = fileName + "_" + newVersion;
						MessageBox mbox = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
						mbox.setText("Saving File");
						mbox.setMessage("The file has been saved as "+fileName + ".bat");
						mbox.open();
						composite.setEnabled(true);
						drawlogButton.setEnabled(true);
						closeButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						
						if(ovG.noAskAgain())
							store.setValue("batchChoice", 2);
							
					} if (ovG.buttonPressed() == 1 ) {
						
						if(ovG.noAskAgain())
							store.setValue("batchChoice", 1);
					}
				}
				
				else if(store.getInt("batchChoice")==2){
					
					// Renames without telling the user.
					int newVersion = getNextBatVersion(fileName);
					fileName = fileName + "_" + newVersion;
					
				} 
			}
			if(!cancelled){
				
				composite.setEnabled(false);
				drawlogButton.setEnabled(false);
				closeButton.setEnabled(false);
				// FileWriter replaces any existing content of the file.
				FileWriter  batchFile = new FileWriter(path.toString() + fileName + ".bat");
				System.out.println(path.toString() + fileName + ".bat");
				param[0] = "-m" + modelText.getText();
				System.out.println(command);
				String command2 = command;
				System.out.println(command2);
				batchFile.write(command2+"\n");
				
				// "pause" keeps the cmd window open when the file is run by hand, and the Load
				// button stops its line scan at a line starting with it.
				batchFile.write("pause");
				batchFile.close();
				loadBatButton.setEnabled(true);
				composite.setEnabled(true);
				drawlogButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				closeButton.setEnabled(true);
				OK2Close = true;
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Parses base-10 text; empty, non-numeric or overflowing text gives -1, and so does the text
	 * "-1".
	 */
	protected int getFileVersion(String sequence)	{
		
		try {
			return(Integer.parseInt(sequence, 10));
		} catch(NumberFormatException e) {
		}
		return -1;
	}
	/* drw version belonging to maName: 0 for the unversioned name, -1 if the name does not belong to maName */
	private int getTypeOfFileVersion(String name, String maName) {
		
		String  cleanName   = "";
		boolean needToClean = false;
		int     startIndex  = 0;
		
		// Traced with maName "life": "lifeDRW" becomes "life" and gives 0; "lifeDRW_3" becomes
		// "life_3", base "life", and gives 3; "otherDRW_2" gives -1; "life_2", which has no "DRW",
		// gives -1. Only the first "DRW", in upper case, is removed.
		if (name.contains("DRW")) {
			startIndex  = name.indexOf("DRW");
			needToClean = true;
		} 
		if (needToClean) {
			int endIndex  = startIndex + 3;
			name           = name.substring(0,startIndex) +  name.substring(endIndex);
			if(name.equals(maName))
				return 0;
			int startSequence  = name.lastIndexOf("_");
			if (startSequence==-1 && name.equals(maName))
				return 0;
			else if (startSequence==-1 && !name.equals(maName))
				return -1;
			String baseName    = name.substring(0, startSequence);
			String sequence    = name.substring(startSequence+1);
			int fileVersion = getFileVersion(sequence);
			// A suffix after '_' that is not a number falls through to -1.
			if (fileVersion != -1) 
				if (baseName.equals(maName))
					return fileVersion;
				else
					return -1;
		}
		return -1;
	}
	/**
	 * Returns the larger of the stored value for maName and the versions found in the list up to
	 * its first null. The key must already be present; setVersion stores -1 first for that reason.
	 */
	private int traverseVersions(String [] list, String maName) {
		
		int versionToStore = ((Integer) maVersions.get(maName)).intValue();
		for(int i = 0; i < list.length; i++)  {
			if(list[i] == null)
				break;
			int checkVersion = getTypeOfFileVersion(list[i], maName);
			if(checkVersion > versionToStore)
				versionToStore = checkVersion;
		}
		return versionToStore;
	}
	private void setVersion(String maName) {
		
		// -1 is the starting value, so with no matching .drw file the version becomes 0 and the
		// name gets no number. With lifeDRW.drw and lifeDRW_2.drw present, the maximum is 2 and
		// the next name uses 3.
		maVersions.put(maName, new Integer(-1));
		String [] drwFileList  = getFileNames("drw");
		int version1 = traverseVersions(drwFileList, maName);	
		version1++;
		maVersions.put(maName, new Integer(version1));
	}
	/**
	 * Proposes a log base name, without its extension, for model maName. Candidates are .log files
	 * named maName + "LOG" + annex, matched case-sensitively: for "life", "lifeLOG" and
	 * "lifeLOG_2" qualify, "life.log" does not. An empty annex or a "_N" suffix with N of 1 or
	 * more takes over the choice; "_0" or a non-numeric suffix is taken only while nothing is
	 * chosen yet.
	 */
	private  String setLogName(String maName) {
		String [] logList    = getFileNames("log");
		String   nameToSet   = "";
		boolean  priority    = true;
		String   []validNames= new String[logList.length];
		int n = 0;
		int maxValue         = 0;
		for(int i = 0; i < logList.length; i++) {
			
			if (logList[i] == null) 	 // Exit the loop at the first empty slot
				break;
			
			int startAnnex = logList[i].lastIndexOf("LOG");
			if(startAnnex != -1) {
				String rootName = logList[i].substring(0, startAnnex);
			
				if (rootName.equals(maName)) {
					
					validNames[n] = logList[i];
					String annex = logList[i].substring(startAnnex+3);
					
					if ((annex.startsWith("_") != true) && annex.length()==0) {
						nameToSet  = validNames[n];
					} 
					else if (annex.startsWith("_")) {
						String    remainder  = annex.substring(1);
						int       value      = getFileVersion(remainder);
			
						if (value == -1 || value<= maxValue) {
							if (nameToSet=="") {
								nameToSet  = validNames[n];
							}
						}
						else if(value > maxValue) {
							nameToSet  = validNames[n];
						}
					}
					n++;
				}
			}
		}
		// With no candidate chosen, the first .log file in the folder is used, or null when
		// getFileNames found none, which the model listener reports.
		if(nameToSet=="")
			nameToSet = logList[0];
		return nameToSet;	
	}
	/**
	 * Returns the base names of files in the working folder whose names end in "." + extension,
	 * ignoring case. The array is sized to all members and filled from the front, so the first
	 * null ends the list; "Life.MA" with "ma" gives "Life" (offset 7 - 1 - 2 = 4).
	 */
	protected String [] getFileNames(String extension) {
		
		int count 						= 0;
		try {
			drawFiles = root.getContainerForLocation(path).members();
		} catch (CoreException  e) {
			Display.getDefault().syncExec(new conWrite("Problem in SimuGui.java:getFileName(extension:String):String[] - "+e));
			e.printStackTrace();
		}
		
		String[]         fileNames    = new String[drawFiles.length];
		
		for (int i = 0; i < drawFiles.length; i++)
		{
			
			if (drawFiles[i] instanceof IFile) 
			{	
				
				/* TO AVOID CONFLICT WITH .Ma and .MA*/
				if (drawFiles[i].getName().toUpperCase().endsWith("."+extension.toUpperCase())  == false )
					continue;
				String fileNameWithExt = drawFiles[i].getName();
				int offset = fileNameWithExt.length() - 1 - extension.length();
				fileNames[count] = fileNameWithExt.substring(0,offset); 
				count++;
			}
		}
		return fileNames;
	}
	/**
	 * Fills the output field with an automatic name when auto-naming is on: version 0 gives
	 * "lifeDRW.drw" and version N gives "lifeDRW_N.drw". The version is computed once per model
	 * name and cached in maVersions.
	 */
	private void setDrwName() {
		int offset=getMaOffset();
		String maName = modelText.getText().substring(0,offset);
		getFileNames("ma");
		if(!maVersions.containsKey(maName))
			setVersion(maName);
		int setThisVersion = ((Integer) maVersions.get(maName)).intValue();
		
		
		if (checkedAutoDrw) {
			if (modelText.getText().length()==0)
				return;
		
			if (setThisVersion != 0) {
				// drwAutoName is set before setText, because setText fires the output listener,
				// which keeps auto-naming on only if the text equals drwAutoName.
				drwAutoName  = maName + "DRW_" + setThisVersion+ ".drw";
				outputText.setText(drwAutoName);
			} else {
				drwAutoName = maName + "DRW.drw";
				outputText.setText(drwAutoName);
			}
		}
	}
	/**
	 * Length of the model name without a trailing ".ma" in any case: "life.MA" and "life" both
	 * give 4, and "ma" gives 2.
	 */
	private int getMaOffset(){
		int offset=0;
		if (modelText.getText().length()>=3 && modelText.getText().toUpperCase().endsWith(".MA"))
			offset = modelText.getText().length() - 3; 
		else
			offset=modelText.getText().length() ;
		return offset;
	}
	/* -------------- Main GUI --------------------*/
	protected Control createDialogArea(Composite parent) {		
		// Kept in a field so other methods can disable the whole input area during file dialogs
		// and saves.
		composite  = (Composite) super.createDialogArea(parent);
		
		/* Grid Layout */
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
				
		/* Model Group */
		createLabel(parent, composite, modelMessage);
		modelText          = createText(composite, 9);
		// Runs on every change to the model name, including those made by setText. It clears the
		// cell model list, proposes a log name and, when auto-naming is on, an output name, then
		// looks up the exact name (ignoring case) in the working folder to set modelExist and read
		// the file.
		modelText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			coupleCombo.removeAll();
			int offset=getMaOffset();
				
				if (modelText.getText().length()!=0){
					String maName = modelText.getText().substring(0,offset);
					if (checkedAutoDrw)
						setDrwName();
				    // The log field is overwritten with this proposal on each change to the model
				    // name.
				    String logName = setLogName(maName);
					if (logName==null){
				    	MessageBox mBox = new MessageBox(new Shell(), SWT.ICON_INFORMATION |SWT.OK);
				    	mBox.setText("Looking for \"*.log\" file...");
				    	mBox.setMessage("No log files found!");
				    	mBox.open();
				    }
					if (logName==null)
						logText.setText("");
				    else
				    	logText.setText(logName+".log");
				}
				// Set true here, then recomputed from the folder lookup below; without ".ma"
				// typed, no file matches and it stays false.
				modelExist     = true;
				IWorkspaceRoot  root = (IWorkspaceRoot)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput());
				try {
					IFile           dropFile = null;
					IResource       files[] = root.getContainerForLocation(path).members();
					for (int i = 0; i < files.length; i++){
						if (files[i] instanceof IFile){
							if(files[i].getName().equalsIgnoreCase(modelText.getText())){
								dropFile = (IFile) files[i];
								break;
							}
						}
					}
				
					if (dropFile == null)
						modelExist = false;
					else
						modelExist = true;
				
					if(modelExist) {
						InputStream is = dropFile.getContents();
						BufferedReader br = new BufferedReader(new  InputStreamReader(is));
						String couple  = null;
						String line;
						// A line starting with '[' opens a section named by the text up to its
						// last ']'; a line reading "type:cell" once spaces are removed and case is
						// ignored adds the current section. For "[top]", "components : life",
						// "[life]", "type : cell", only "life" is listed.
						while ((line = br.readLine()) != null){
							if(line.startsWith("["))
								couple = line.substring(1,  line.lastIndexOf("]"));
							if (line.replaceAll(" ","").equalsIgnoreCase("type:cell"))
								coupleCombo.add(couple);
						}
						// The first cell model found is selected by default.
						if (coupleCombo.getItemCount()>0)
							coupleCombo.setText(coupleCombo.getItem(0));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		});

		fileButtonModel             = createFileButton(composite, "Select ma file");
		// Selecting a file sets the model text, so the listener then does the reading and the log
		// and output proposals.
		fileButtonModel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				closeButton.setEnabled(false);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close                    = false;
				String fileName = NewFileGui("*.ma");
				if (fileName.equals("") != true)
					modelText.setText(fileName);
			}
		});
		
		/* Log Group */
		createLabel(parent, composite, logMessage);
		logText            = createText(composite, 9);
		fileButtonLog = createFileButton(composite, "Select log file");
		fileButtonLog.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				closeButton.setEnabled(false);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close                    = false;
				String fileName = NewFileGui("*.log");
				if (fileName.equals("") != true)
					logText.setText(fileName);
			}
		});
		
		// Starts from the static state. Ticking it computes an automatic name; unticking puts back
		// the last hand-typed name from stdDrwText.
		autoNameDrw = new Button(composite, SWT.CHECK);
		GridData gridDataAutoNameDrw = new GridData();
		gridDataAutoNameDrw.horizontalAlignment = GridData.BEGINNING;
		gridDataAutoNameDrw.horizontalSpan = 1;
		autoNameDrw.setLayoutData(gridDataAutoNameDrw);
		autoNameDrw.setEnabled(true);
		autoNameDrw.setSelection(checkedAutoDrw);  // Default 
		// Reset for each new dialog, so unticking auto-naming before anything is typed empties the
		// field.
		stdDrwText  = "";
		autoNameDrw.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkedAutoDrw = !checkedAutoDrw;
				if (checkedAutoDrw)
					setDrwName();
				else
				    outputText.setText(stdDrwText);
			}
		});
		Label labelAuto = new Label(composite, SWT.WRAP);
		labelAuto.setText(outputAutoNameMessage);
		GridData gridDataAuto = new GridData();
		gridDataAuto.horizontalAlignment = GridData.FILL;
		gridDataAuto.horizontalSpan = 9;
		labelAuto.setLayoutData(gridDataAuto);
		labelAuto.setFont(parent.getFont());
		
		/* Output Group*/
		createLabel(parent, composite, outputMessage);
		outputText         = createText(composite, 9);
		
		
		// With auto-naming off, every change is recorded as the hand-typed name. With it on, any
		// text other than drwAutoName (the user typing, say, "mine.drw") is recorded and turns
		// auto-naming off, unticking the box.
		outputText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				
				
						if (!checkedAutoDrw)
							stdDrwText = outputText.getText();
						else {
							if (outputText.getText().equals(drwAutoName) != true){
								stdDrwText = outputText.getText();
								checkedAutoDrw = !checkedAutoDrw;
							autoNameDrw.setSelection(false);	
							}
						}
			}
		});
		fileButtonOutput            = createFileButton(composite, "Select output file");
		fileButtonOutput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled(false);
				closeButton.setEnabled(false);
				killButton.setEnabled(false);
				drawlogButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				OK2Close                    = false;
				String fileName = NewFileGui("*.drw");
				if (fileName.equals("") != true)
					outputText.setText(fileName);
			}
		});
		/* Couple Group */
		createLabel(parent, composite, coupleMessage);
		GridData gridData12  = new GridData();
		// Read-only, so the cell model can only be one of the items the model listener found in
		// the .ma file.
		coupleCombo              = new Combo(composite, SWT.READ_ONLY);
		
		gridData12.horizontalSpan            = 10;
		gridData12.horizontalAlignment       = GridData.FILL;
		gridData12.grabExcessHorizontalSpace = true;
		gridData12.widthHint                 = convertHorizontalDLUsToPixels(300);
		coupleCombo.setLayoutData(gridData12);
		
		/* Time Group */
		Label   label5           = new Label(composite, SWT.WRAP);
		label5.setText(timeMessage);
		GridData gridData13      = new GridData();
		gridData13.horizontalAlignment = GridData.BEGINNING;
		gridData13.horizontalSpan      = 10;
		label5.setLayoutData(gridData13);
		label5.setFont(parent.getFont());
		checkBoxTime             = new Button(composite, SWT.CHECK);
		GridData gridData14      = new GridData();
		gridData14.horizontalAlignment = GridData.BEGINNING;
		checkBoxTime.setLayoutData(gridData14);
		checkBoxTime.setSelection(checkedTime);
		// Toggles by the first field's current state and enables or disables all four together;
		// the static checkedTime carries the state to the next dialog.
		checkBoxTime.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (textTime1.getEnabled()) {
					textTime1.setEnabled(false);
					textTime2.setEnabled(false);
					textTime3.setEnabled(false);
					textTime4.setEnabled(false);
					checkedTime = false;
				} else {
					textTime1.setEnabled(true);
					textTime2.setEnabled(true);
					textTime3.setEnabled(true);
					textTime4.setEnabled(true);
					checkedTime = true;
				}
			}
		});
		
		// Hours, minutes and seconds take two characters and milliseconds three; the up and down
		// arrow keys step the value and wrap around.
		textTime1                = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textTime1.setTextLimit(2);
		GridData gridData15      = new GridData();
		gridData15.widthHint     = 15;
		gridData15.heightHint    = 13;
		textTime1.setLayoutData(gridData15);
		textTime1.setEnabled(checkedTime);
		textTime1.setToolTipText("Hours");
		textTime1.setText("00");
		textTime1.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				try{
					// Up from "99" gives 100, which wraps to "00"; up from "05" gives "6", without
					// padding. Text that is not a number makes the parse throw, so the field stays
					// as it is.
					if (e.keyCode ==SWT.ARROW_UP) {
						Integer i=new Integer(textTime1.getText());
						i= new Integer(i.intValue()+1);
						if (i.intValue()>99)
							textTime1.setText("00");
						else
							textTime1.setText(i.toString());
					}
					// Down from "00" gives -1, which wraps to "99".
					if (e.keyCode ==SWT.ARROW_DOWN) {
						Integer i=new Integer(textTime1.getText());
						i= new Integer(i.intValue()-1);
						if (i.intValue()<0)
							textTime1.setText("99");
						else
							textTime1.setText(i.toString());
					}
				} catch (Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		colon1                   = new Label(composite, SWT.NONE);
		colon1.setText(":");
		
		textTime2                = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textTime2.setTextLimit(2);
		gridData15               = new GridData();
		gridData15.widthHint     = 15;
		gridData15.heightHint    = 13;
		textTime2.setLayoutData(gridData15);
		textTime2.setEnabled(checkedTime);
		textTime2.setToolTipText("Minutes");
		textTime2.setText("00");
		textTime2.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				try{
					if (e.keyCode ==SWT.ARROW_UP) {
						Integer i=new Integer(textTime2.getText());
						i= new Integer(i.intValue()+1);
						if (i.intValue()>99)
							textTime2.setText("00");
						else
							textTime2.setText(i.toString());
					}
					if (e.keyCode ==SWT.ARROW_DOWN) {
						Integer i=new Integer(textTime2.getText());
						i= new Integer(i.intValue()-1);
						if (i.intValue()<0)
							textTime2.setText("99");
						else
							textTime2.setText(i.toString());
					}
				} catch (Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});		
		colon2                   = new Label(composite, SWT.NONE);
		colon2.setText(":");
		textTime3                = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textTime3.setTextLimit(2);
		gridData15               = new GridData();
		gridData15.widthHint     = 15;
		gridData15.heightHint    = 13;
		textTime3.setLayoutData(gridData15);
		textTime3.setEnabled(checkedTime);
		textTime3.setToolTipText("Seconds");
		textTime3.setText("00");
		textTime3.addKeyListener( new KeyListener(){
			public void keyPressed(KeyEvent e) {
				try{
					if (e.keyCode ==SWT.ARROW_UP) {
						Integer i=new Integer(textTime3.getText());
						i= new Integer(i.intValue()+1);
						if (i.intValue()>99)
							textTime3.setText("00");
						else
							textTime3.setText(i.toString());
					}
					if (e.keyCode ==SWT.ARROW_DOWN) {
						Integer i=new Integer(textTime3.getText());
						i= new Integer(i.intValue()-1);
						if (i.intValue()<0)
							textTime3.setText("99");
						else
							textTime3.setText(i.toString());
					}
				} catch (Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		colon2   = new Label(composite, SWT.NONE);
		colon2.setText(":");
		textTime4                = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textTime4.setTextLimit(3);
		textTime4.setText("000");
		gridData15               = new GridData();
		gridData15.widthHint     = 20;
		gridData15.heightHint    = 13;
		textTime4.setLayoutData(gridData15);
		textTime4.setToolTipText("Milliseconds");
		textTime4.setEnabled(checkedTime);
		textTime4.addKeyListener( new KeyListener(){
			public void keyPressed(KeyEvent e) {
				try {
					if (e.keyCode ==SWT.ARROW_UP) {
						Integer i=new Integer(textTime4.getText());
						i= new Integer(i.intValue()+1);
						// Milliseconds wrap at 999 instead of 99: up from "999" gives "000" and
						// down from "000" gives "999".
						if (i.intValue()>999)
							textTime4.setText("000");
						else
							textTime4.setText(i.toString());
					}
					if (e.keyCode ==SWT.ARROW_DOWN) {
						Integer i=new Integer(textTime4.getText());
						i= new Integer(i.intValue()-1);
						if (i.intValue()<0)
							textTime4.setText("999");
						else
							textTime4.setText(i.toString());
					}
				} catch (Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e) {}
		});

		/* Width / Prec / Slice / Zero Group */
		createLabel(parent, composite, widthMessage);
		widthCheckBox     = createCheckBoxButton(composite, checkedWidth);
		// The box toggles the field by the field's current state, and checkedWidth carries that
		// state to the next dialog; the precision and slice boxes below work the same way.
		widthCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (widthText.getEnabled()) {
					widthText.setEnabled(false);
					checkedWidth = false;
				}
				else {
					widthText.setEnabled(true);
					checkedWidth = true;
				}
			}
		});
		widthText         = createText(composite, 9);
		widthText.setEnabled(checkedWidth);
		createLabel(parent, composite, precisionMessage);
		precisionCheckBox = createCheckBoxButton(composite, checkedPrecision);
		precisionCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (precisionText.getEnabled()) {
					precisionText.setEnabled(false);
					checkedPrecision = false;
				}
				else {
					precisionText.setEnabled(true);
					checkedPrecision = true;
				}
			}
		});
		precisionText     = createText(composite, 9);
		precisionText.setEnabled(checkedPrecision);
		
		createLabel(parent, composite, sliceMessage);
		sliceCheckBox     = createCheckBoxButton(composite, checkedSlice);
		sliceCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (sliceText.getEnabled()) {
					sliceText.setEnabled(false);
					checkedSlice = false;
				}
				else {
					sliceText.setEnabled(true);
					checkedSlice = true;
				}
			}
		});
		sliceText         = createText(composite, 9);
		sliceText.setEnabled(checkedSlice);
		// Flips the static zeroValue, which collectParameters reads; buttonPressed reads the box
		// itself.
		zeroCheckBox      = createCheckBoxButton(composite, zeroValue);
		zeroCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(zeroValue)
					zeroValue = false;
				else
					zeroValue = true;
			}
		});
		
		Label     label10 = new Label(composite, SWT.NONE);
		label10.setText(zeroMessage);
		GridData  gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan      = 9;
		label10.setLayoutData(gridData);
		label10.setFont(parent.getFont());
		
		saveBatButton = new Button (composite, SWT.PUSH);
		saveBatButton.setText("Save as .bat");
		saveBatButton.setToolTipText("Save Settings to batch file");
		GridData gridDataSBB = new GridData();
		gridDataSBB.horizontalAlignment = GridData.END;
		gridDataSBB.horizontalSpan = 9;
	    saveBatButton.setLayoutData(gridDataSBB);
	    // Locks the dialog before saving; SaveBatchFileGui unlocks it on its normal return paths.
	    saveBatButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
				loadBatButton.setEnabled(false);
				composite.setEnabled(false);
				drawlogButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				closeButton.setEnabled(false);
				OK2Close                     = false;
	    		SaveBatchFileGui("*.bat");
	    	}
	    });
	    loadBatButton = new Button(composite, SWT.PUSH);
		loadBatButton.setText("Load .bat");
		loadBatButton.setToolTipText("Load Batch from file");
		GridData gridDataLBB = new GridData();
		gridDataLBB.horizontalAlignment = GridData.BEGINNING;
		loadBatButton.setLayoutData(gridDataLBB);
		// Fills every field from a saved .bat file. The name from NewFileGui is joined to the
		// working folder path; a cancelled dialog gives "", so the reader is opened on the folder
		// path itself, and that failure goes to the catch below, which only prints it.
		loadBatButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try{
					loadBatButton.setEnabled(false);
					composite.setEnabled(false);
					drawlogButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					closeButton.setEnabled(false);
					OK2Close                     = false;
					
					BufferedReader batchReader = new BufferedReader(new FileReader(path.toString() + NewFileGui("*.bat")));
					String command       = batchReader.readLine();
					
					if(command.trim().startsWith("..\\"))
						command = command.substring(3).trim();
					
					// Lines are skipped until one other than a cd line (whose folder may be named
					// after drawlog) mentions drawlog; in files written by SaveBatchFileGui that is
					// the line after the cd line. A file with neither line runs readLine to its end
					// and lands in the catch below.
					while ( !command.startsWith("pause") && (command.startsWith("cd ") || !command.contains("drawlog"))) {
						command = batchReader.readLine();
					}
					if (!command.contains("drawlog")) {
						MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
						mbox.setText("Error");
						mbox.setMessage("This is not a Drawlog file");
						mbox.open();
						composite.setEnabled(true);
						closeButton.setEnabled(true);
						killButton.setEnabled(false);
						drawlogButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close = true;
						return;
					}
					// These positions assume the quoting collectParameters writes, and the flags are
					// looked for with their quote or leading space so that a '-' in a name or in
					// drawlog's path is not taken for one. -m"life.ma" gives "life.ma" (from after
					// the quote to the end of ".ma"), -l"life.log" gives "life.log", and -c"life",
					// -w"10", -p"3" or -f"2" gives the text between the quotes.
					int indexStartMa              = command.indexOf("-m\"");
					int indexEndMa                = command.indexOf(".ma\"", indexStartMa);
					int indexStartCouple          = command.indexOf("-c\"");
					int indexEndCouple            = command.indexOf(" ", indexStartCouple);
					int indexWidth                = command.indexOf("-w\"");
					int indexStartLog             = command.indexOf("-l\"");
					int indexEndLog               = command.indexOf(".log\"", indexStartLog);
					// The time is read from " -t" up to the first colon, then each part between
					// colons, and the milliseconds up to the next space; " -t01:02:03:004 " gives
					// "01", "02", "03" and "004".
					int hourIndexStart            = command.indexOf(" -t");
					int hourIndexEnd              = command.indexOf(":", hourIndexStart);
					int minuteIndexStart          = command.indexOf(":", hourIndexStart);
					int minuteIndexEnd            = command.indexOf(":", minuteIndexStart + 1);
					int secondIndexStart          = command.indexOf(":", minuteIndexEnd);
					int secondIndexEnd            = command.indexOf(":", secondIndexStart + 1);
					int mSecondIndexStart         = command.indexOf(":", secondIndexEnd);
					int mSecondIndexEnd           = command.indexOf(" ", mSecondIndexStart + 1);
					int indexPrecision            = command.indexOf("-p\"");
					int indexSlice                = command.indexOf("-f\"");
					int indexOutput               = command.indexOf(">");
					
					if(indexStartMa != -1)
						modelText.setText(command.substring(indexStartMa + 3, indexEndMa + 3).trim());
					else
						modelText.setText("");
					// Set after the model, whose listener fills the list and selects its first entry.
					if(indexStartCouple != -1)
						coupleCombo.setText(command.substring(indexStartCouple + 3, indexEndCouple - 1));
					// Everything after '>' is taken as the output name, without its quotes.
					if(indexOutput != -1)
						outputText.setText(command.substring(indexOutput + 1).trim().replace("\"", ""));
					else 
						outputText.setText("");
					// Set after the model, because the model listener has just replaced the log
					// field with its own proposal; the output field above is set after the model
					// for the same reason.
					if(indexStartLog != -1)
						logText.setText(command.substring(indexStartLog + 3, indexEndLog + 4));
					else
						logText.setText("");
					// A file without a time turns the time option off and resets the fields to
					// zero.
					if(hourIndexStart != -1) {
						textTime1.setText(command.substring(hourIndexStart + 3, hourIndexEnd));
						textTime2.setText(command.substring(minuteIndexStart + 1, minuteIndexEnd));
						textTime3.setText(command.substring(secondIndexStart + 1, secondIndexEnd));
						textTime4.setText(command.substring(mSecondIndexStart + 1, mSecondIndexEnd));
						checkedTime  = true;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					else {
						textTime1.setText("00");
						textTime2.setText("00");
						textTime3.setText("00");
						textTime4.setText("000");
						checkedTime = false;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					if(indexWidth != -1) {
						// The value runs from after -w" to one character before the next space,
						// dropping the closing quote: -w"10" gives "10". Precision and slice below
						// are read the same way.
						widthText.setText(command.substring(indexWidth + 3, command.indexOf(" ",indexWidth)-1));
						checkedWidth  = true;
						widthCheckBox.setSelection(true);
						widthText.setEnabled(true);
					}
					else {
						widthText.setText("");
						checkedWidth = false;
						widthCheckBox.setSelection(false);
						widthText.setEnabled(false);
					}
					if(indexPrecision != -1) {
						precisionText.setText(command.substring(indexPrecision + 3, command.indexOf(" ", indexPrecision)-1));
						checkedPrecision  = true;
						precisionCheckBox.setSelection(true);
						precisionText.setEnabled(true);
					}
					else {
						precisionText.setText("");
						checkedPrecision = false;
						precisionCheckBox.setSelection(false);
						precisionText.setEnabled(false);
					}
					if(indexSlice != -1) {
						sliceText.setText(command.substring(indexSlice + 3, command.indexOf(" ",indexSlice)-1));
						checkedSlice = true;
						sliceCheckBox.setSelection(true);
						sliceText.setEnabled(true);
					}
					else {
						sliceText.setText("");
						checkedSlice = false;
						sliceCheckBox.setSelection(false);
						sliceText.setEnabled(false);
					}
					// Looked for with its leading space so that a "-0" inside a name does not
					// count.
					if(command.indexOf(" -0") != -1) {
						zeroValue = true;
						zeroCheckBox.setSelection(true);
					}
					else {
						zeroValue = false;
						zeroCheckBox.setSelection(false);
					}
				} catch(Exception error) {
					error.printStackTrace();
				}
				// Runs after success and after any failure above, so the dialog is always unlocked
				// and closable again.
				composite.setEnabled(true);
				loadBatButton.setEnabled(true);
				drawlogButton.setEnabled(true);
				closeButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				OK2Close = true;
			}
		});
	    return composite;
	}
}
