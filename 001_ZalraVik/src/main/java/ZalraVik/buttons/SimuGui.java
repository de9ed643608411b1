/*
 * Runs the simulator on a model from a dialog and manages its command line and files. The dialog
 * collects the model (.ma), event (.ev), output (.out) and log (.log) names, a stop time, extra
 * parameters and a comment. From these it builds a command, writes it to a temporary batch file in
 * the project folder, and starts that file through cmd on a background RunSimu thread. Stream
 * handlers forward the process output to the console while the thread waits. createDialogArea must
 * build the widgets before createButtonsForButtonBar, buttonPressed and the listeners use them.
 * The check-box states and the last entered values are static, so they carry over from one dialog
 * instance to the next. OK2Close decides whether close() really closes the dialog: it is cleared
 * while nested file or save dialogs are open and set again afterwards.
 */
package ZalraVik.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.console.ConsoleDocument;
import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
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
import org.eclipse.jface.dialogs.IInputValidator;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * JFace dialog whose Proceed button builds a command with collectParameters and runs it on a
 * RunSimu thread. Its Close button closes the dialog through close(), and its Kill button stops
 * the running simulator. The Save and Load buttons write this command layout to a .bat file and
 * read it back.
 */
public class SimuGui extends Dialog {

	/**
	 * Chooses the command form in collectParameters: an absolute "cd /D" line followed by the
	 * quoted simuOrig.exe under internalPath, or a relative "cd ./" line followed by simu.exe.
	 */
	private boolean isCalviTro;			//CELL DEV EDIT
	/**
	 * close() returns without closing while this is false; file dialogs and batch saving clear it
	 * and set it back to true on their exit paths.
	 */
	private boolean OK2Close = true;
	/** Hashtable mapping from simulator model files to their current next version number */
	private HashMap  maVersions;

	/**
	 * Starts as the shell passed in, then configureShell replaces it with the dialog's own shell,
	 * so later message boxes and file dialogs are parented to this dialog.
	 */
	private Shell parent;

	private String message1; // Parameter (input) ma name
	private String message2; // Parameter (input) ev name
	private String message3; // Parameter (output) out name
	private String message4; // Parameter (output) log name
	private String message5; // Stop time
	private String message6; // Advanced 
	private String message7; // Comments
	private String messageAuto;
	private String title;

	/**
	 * Model name with any ".ma" suffix removed, as last computed by setSimuFileNames; it is the
	 * key into maVersions and the base of the automatic out/log names.
	 */
	private static String maName;
	private static String maValue;
	/**
	 * Trimmed field texts recorded by collectParameters as each field passes its checks; being
	 * static, every dialog instance shares them.
	 */
	private static String evValue;
	private static String outValue;
	private static String logValue;
	private static String timeValue;
	private static String advValue;
	private static String commentValue;
	
	private Button simuButton;
	private Button doneButton;
	private Button killButton;
	private Button saveSetButton;
	private Button loadSetButton;
	private Button saveBatButton;
	private Button loadBatButton;
	private Label colon1;
	private Label colon2;
	private Label colon3;
	private Button checkBoxEv;
	private Button checkBoxOut;
	private Button checkBoxTime;
	private Button checkBoxLog;
	private Button checkBoxAdv;
	private Button checkBoxComment;
	private Button autoNameLog;
	private Button autoNameOut;
	private Button autoNameBoth;
	private Button fileButtonEv;
	private Button fileButtonMa;
	private Button fileButtonLog;
	private Button fileButtonOut;

	/**
	 * Refilled by each getFileNames call with the direct members of the folder at path; if listing
	 * fails, the previous array stays in place.
	 */
	private IResource[] projectFiles;
	private Text textMa;
	private Text textEv;
	private Text textOut;
	private Text textLog;
	private Text textTime1;
	private Text textTime2;
	private Text textTime3;
	private Text textTime4;
	private Text textAdv;
	private Text textComment;

	/**
	 * Static check-box states read when createDialogArea builds the widgets, so a reopened dialog
	 * restores which options were ticked; buttonPressed resets checkedEv to false on every press.
	 */
	private static boolean checkedEv = false;
	private static boolean checkedOut = true;
	private static boolean checkedLog = true;
	private static boolean checkedTime = true;
	private static boolean checkedAdv = false;
	private static boolean checkedComment = false;
	private static boolean checkedAutoLog = false;
	private static boolean checkedAutoOut = false;

	/**
	 * Last automatically built names; the out/log modify listeners compare the field text with
	 * these to tell an automatic update from a manual edit.
	 */
	private static String outAutoName;
	private static String logAutoName;

	/**
	 * Last names typed by hand, restored when automatic naming is unticked; createDialogArea
	 * resets both to the empty string.
	 */
	private static String stdOutText;
	private static String stdLogText;

	/**
	 * Set by the Kill listener on the UI thread; RunSimu reads and clears it once the process has
	 * ended, to add the kill notice to the console.
	 */
	private boolean simuKilled=false;

	/**
	 * The thread of the current or last run; listeners use isAlive to decide whether the run and
	 * close buttons may be turned back on.
	 */
	private RunSimu rsimu;

	private IContainer container;
	private IWorkspaceRoot root;
	private IPath internalPath;
	private IPath projectPath;
	/**
	 * File names are appended straight to path.toString() throughout (for example path.toString()
	 * + "tempSimu.bat"), so that string form is expected to end with a separator.
	 */
	private IPath path; // full path on disk (OS ready format)
	/**
	 * Written by RunSimu on its own thread and read by the Kill listener on the UI thread.
	 */
	private Process simuProcess;			//need this for kill button

	private Label errorMessageLabel;
	private IInputValidator validator;

	private boolean noErrors;

	/**
	 * The dialog area holding every input row; it is disabled while a nested dialog is open and
	 * enabled again afterwards.
	 */
	private Composite composite;

	private int n;
	
	/**
	 * Runnable that hands one line of text to the console document; it is passed to
	 * Display.syncExec so the console is updated on the UI thread.
	 */
	class conWrite implements Runnable{
		String line;

		public conWrite(String line){
			this.line=line;
		}
		public void run(){
			// The text is passed to ConsoleDocument.getCDOS().set as a whole line; a trailing
			// newline has to be part of the string.
			ConsoleDocument.getCDOS().set(line);
		}
	}
/**
 * simu execution class
 */
	class RunSimu extends Thread {
		/**
		 * The dialog that is closed when the process ends; close() still honours OK2Close.
		 */
		Dialog d;
		String command;
		public RunSimu(String command, Dialog d) {
			super();
			this.command = command;
			this.d = d; 
		}
		/**
		 * Writes the command to a batch file, runs it, and waits on this thread, so the UI stays
		 * responsive. When the process ends it refreshes the folder, deletes the batch file, and
		 * resets the buttons. Any failure is reported on the console and leaves the dialog ready
		 * for another run.
		 */
		public void run(){
			try
			{
				ConsoleDocument.getCDOS();		//init the console
				// This local container covers the folder of path, which can differ from the field
				// set in the constructor for the workspace location.
				IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);	//get the container for refresh
				// The batch file always has the same name in the project folder, so each run
				// overwrites the previous one; the command may span several lines, such as the cd
				// line and the executable line.
				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat").toString());	//write the simulation command to a batch file
				tempFile.write(command);			//copy command to batch file
				tempFile.close();
				// The working directory is the project folder, and "cmd /c" runs the batch file
				// and exits. If the process cannot be started, the exception goes to the catch
				// below and no stream handler is created.
				simuProcess = Runtime.getRuntime().exec( "cmd /c \"" + path.toString() + "tempSimu.bat\"",null,new File(path.toString()));		//run the bat file
				// Both handlers start before waitFor so the output and error pipes are read while
				// the process runs; a pipe left unread can fill and stall the process.
				StreamHandler outputHandler = new StreamHandler(simuProcess.getInputStream(), "OUTPUT", true);			//redirect the output stream
				StreamHandler errorHandler = new StreamHandler(simuProcess.getErrorStream(), "ERROR", true);				//redirect the error stream
				outputHandler.start();			//start reading the simulation output
				errorHandler.start();
				// Blocks only this background thread; the Kill listener can end the wait by
				// destroying the process.
				simuProcess.waitFor();			//method halts when complete
				// Refreshes one level below the folder so new .out and .log files appear in the
				// workspace; it also makes the batch file known to the workspace before the delete
				// below.
				container.refreshLocal(IResource.DEPTH_ONE, null);		//refresh the .out and .log files
				ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path.append("tempSimu.bat")).delete(true, null);		//delete the temporary batch file
				// Widgets may only be touched on the UI thread, hence syncExec. d.close() goes
				// through this class's close(), so the dialog stays open while a nested dialog has
				// OK2Close cleared.
				Display.getDefault().syncExec(					//handles button enables after simu is complete
						new Runnable(){
						public void run(){
							doneButton.setEnabled(true);
							killButton.setEnabled(false);
							simuButton.setEnabled(true);
							d.close();
						}
				});
				
				// Checked after the process has ended, so the kill notice follows whatever output
				// the stream handlers already wrote.
				if(simuKilled){	//simulation was killed
					Display.getDefault().syncExec(
						new conWrite("***User has killed the simulation***\n"));
					simuKilled=false;
				}
			}catch(Throwable T){
				T.printStackTrace();
				// A run that fails is reported and the dialog is left ready to run again.
				Display.getDefault().syncExec(
						new Runnable(){
						public void run(){
							ConsoleDocument.getCDOS().set("***The simulation could not be run: " + T.getMessage() + "***\n");
							doneButton.setEnabled(true);
							killButton.setEnabled(false);
							simuButton.setEnabled(true);
						}
				});
			}
		}
	}
/**
 * Creates the simulation dialog
 * @param parentShell
 * @param path
 * @param isCalviTro
 * @param internalPath
 */
	public SimuGui(Shell parentShell, IPath path, boolean isCalviTro, IPath internalPath) {
		// Only stores the texts and locations; the widgets are built later by createDialogArea,
		// once the dialog is opened.
		super(parentShell);
		parent = parentShell;

		title = "Simulate Project";
		message1 = "Coupled Model file name (.ma)";
		message2 = "Event file name (.ev)";
		message3 = "Output file name (.out)";
		message4 = "Log file name (.log)";
		message5 = "Simulation stop time (hh:mm:ss:ms)\n" +
		"(NOTE: unchecked time option means 'infinity' as stop time)";

		message6 = "Advanced Users Only. Enter desired parameters:";
		message7 = "Comments";
		messageAuto = "Autogenerate the names for \"out\", \"log\" files:";

		this.internalPath = internalPath;
		this.isCalviTro = isCalviTro;
		this.path = path;
		// The cast needs the active page's input to be the workspace root; any other input ends
		// the constructor with a ClassCastException.
		root = (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
		projectPath = root.getLocation();
		container = root.getContainerForLocation(projectPath);

		// Starts empty for each dialog, so version numbers are scanned again the first time each
		// model name is used in a new dialog.
		maVersions = new HashMap();
	}
	/**
	 * Check that a given text box is empty, showing an error if it is
	 * @param parameter
	 * @param textBox
	 * @return
	 */
	private boolean isEmpty(String parameter, Text textBox ){
		String value = textBox.getText();
		if (value.length() == 0){
			MessageBox mbox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
			mbox.setText("Error");
			mbox.setMessage(parameter+" is not entered");
			mbox.open();
			// Re-enables the area and buttons that the save path disabled before calling
			// collectParameters; callers also re-enable them after this returns.
			composite.setEnabled(true);
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close=true;
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Checks for existence of file
	 * @param file
	 * @param errMsg
	 * @return
	 */
	private boolean checkFileExistence( String file, String errMsg ) {
		// Looks only at the direct members of the folder at path, not subfolders, and matches
		// names without regard to case. It shows errMsg and returns false when nothing matches. A
		// CoreException while listing also returns false, with a general message.
		IWorkspaceRoot root= (IWorkspaceRoot)PlatformUI.getWorkbench().getActiveWorkbenchWindow().
		getActivePage().getInput();
		IFile fileHandle = null;

		try {
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i =0; i < files.length; i++) {
				if (files[i] instanceof IFile ) {
					// Case-insensitive, so "Model.MA" on disk satisfies a request for "model.ma".
					if ( files[i].getName().equalsIgnoreCase( file ) ) {
						fileHandle = (IFile)files[i];
						break;
					}
				}
			}   
			if ( fileHandle == null ) {
				MessageBox mbox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
				mbox.setText("Error");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}

		}catch (CoreException e) {
			MessageBox mbox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Error");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Appends the file extension if it is not included in the file
	 * @param name
	 * @param extention
	 * @return
	 */
	public String checkExtention(Text name, String extention) {
		// Only an all-lower or all-upper extension counts as present: "model" becomes "model.ma",
		// "model.MA" is kept, and "model.Ma" becomes "model.Ma.ma".
		String fileName = name.getText().trim();
		if (!fileName.endsWith( extention ) && !fileName.endsWith( extention.toUpperCase() ))
			return fileName.concat( extention );
		else
			return fileName;
	}
	/**
	 * get the parameter text following the executable name, without the excluded parameters
	 * @param command
	 * @param excludeFromAdvancedFieldText
	 * @return
	 */
	private String getAdvancedFieldText( String command, String[] excludeFromAdvancedFieldText ) {
		// Removes the first occurrence of each excluded segment, stopping at the first null entry,
		// then returns what follows "exe" plus one more character (a quote or a space). Example:
		// for simu.exe -m"a.ma" -v with the exclusion  -m"a.ma", the text becomes simu.exe -v and
		// the result is "-v". Without "exe" in the command the result is empty.
		String advField = "";
		for (int i=0; i<excludeFromAdvancedFieldText.length && excludeFromAdvancedFieldText[i]!=null; i++) {
			if ( command.contains( excludeFromAdvancedFieldText[i] ) ) {
				int startParameter =  command.indexOf(excludeFromAdvancedFieldText[i]);
				int endParameter = startParameter + excludeFromAdvancedFieldText[i].length();
				command = command.substring(0, startParameter).concat(command.substring(endParameter));
			}
		}
		// The + 4 skips "exe" and the character right after it, which is the closing quote in the
		// quoted form and the space in the plain form.
		if ( command.contains("exe") )
			advField = command.substring(command.indexOf("exe") + 4);
		return advField.trim();
	}

	/**
	* Determine if a filename is a valid version of the MA file XXX, in one 
	* of the following forms:
	*    XXX_(version)
	*    XXX
	* Returns the version on a match (allowing that "XXX" should return 0, if it is the correct MA
	* Returns -1 if directory name does not match file name or version number does not exist
	* @param name
	* @param maName
	* @return
	*/
	private int getTypeOfFileVersion( String name, String maName) {
		// Strips the first "LOG", or failing that the first "OUT", then compares the rest with
		// maName. Example with maName "model": "modelLOG" gives 0, "modelOUT_3" gives 3, and
		// "otherOUT_2" gives -1. Names with neither marker, or with a suffix that is not a number,
		// give -1. The search is case sensitive.
		String cleanName = "";
		boolean needToClean = false;
		int startIndex= 0;
		if ( name.contains("LOG") ) {
			startIndex = name.indexOf("LOG");
			needToClean = true;
		} else if ( name.contains("OUT") ) {
			startIndex = name.indexOf("OUT");
			needToClean = true;
		}
		if ( needToClean ) {
			int endIndex = startIndex + 3;
			name = name.substring(0, startIndex).concat(name.substring(endIndex));
			if ( name.equals(maName) )
				return 0; // XXX.log
			int startSequence = name.lastIndexOf("_");
			if ( startSequence == -1 && name.equals(maName) )
				return 0; // XXX.log
			else if ( startSequence == -1 && !name.equals(maName) )
				return -1; // not .out or .log
			else { // XXX#.log
				String baseName = name.substring(0, startSequence);
				String sequence = name.substring(startSequence + 1);
				// A suffix that is not a number, as in "modelOUT_x", yields -1 here, and the
				// method then falls through to the final return of -1.
				int fileVersion = getFileVersion(sequence);
				if ( fileVersion != -1 ) {
					if ( baseName.equals(maName) )
						return fileVersion;
					else
						return -1;
				}
			}
				
		}
		return -1;
	}
	
	/**
	 * Traverse  the given list of files returning the version number of the highest
	 * version file in the array of a given file type.
	 * @param list
	 * @param maName
	 * @return
	 */
	private int traverseVersions(String[] list, String maName) {
		
		// get what is currently in the hash as our basline
		int versionToStore = (Integer)maVersions.get(maName);
		
		//iterate through list and determine if any higher versions exist
		for (int i=0; i<list.length && list[i]!=null; i++) {
			// The starting value comes from maVersions, which setVersion has just set to -1 for
			// this key, so the unboxing needs that entry to be present. The loop stops at the
			// first null because getFileNames packs its matches at the front. Example: the names
			// "modelOUT", "modelOUT_2" and "otherOUT_5" give -1, then 0, then 2, and 2 is
			// returned.
			int checkVersion = getTypeOfFileVersion(list[i], maName);
			if ( checkVersion > versionToStore ) {
				versionToStore = checkVersion;
			}
		}
		
		return versionToStore;
	}

	/**
	 * Finds the highest (largest) version of the out and log files and stores it incremented
	 * @param maName
	 */
	private void setVersion(String maName) {
		// insert a new entry in the table for the given key (directory name), with -1 as the version number, since this
		// is guaranteed to be lower than any out file
		maVersions.put(maName, new Integer(-1)); 
		
		// Scans both .out and .log names and stores one more than the highest version found among
		// them. Example: files modelOUT_2.out and modelLOG_3.log give 2 and 3, so 4 is stored.
		// With no matching files both scans return -1 and 0 is stored, which makes
		// setSimuFileNames choose the unnumbered names.
		String[] outFileList = getFileNames("out");
		String[] logFileList = getFileNames("log");
		
		@SuppressWarnings("unused")
		String[] batFileList = getFileNames("bat");
		
		//traverse these two to determine highest; otherwise there could be a discrepancy
		//if one is packaged with an earlier/later version
		int version1 = traverseVersions(outFileList, maName);
		int version2 = traverseVersions(logFileList, maName);
		int temp;
		// Takes the larger of the two; equal values keep version1.
		if (version1 > version2) 
			temp = version1;
		else 
			if (version1 < version2) 
				temp = version2;
			else 
				temp = version1;
		
		// increment
		temp++; 
		
		// insert in the Hash table
		maVersions.put(maName, new Integer(temp)); 
		
	}
	/**
	 * Given a file extension, return all the files in the project with that extension
	 * @param extension
	 * @return
	 */
	protected String[] getFileNames(String extension){
		// get all of the file names that have the selected extension
		int count = 0;
		// Returns an array with one slot per folder member. The names with the extension (compared
		// without regard to case) are packed at the front with the extension removed, and the rest
		// are null. Callers stop at the first null, and test slot 0 to see whether any file
		// matched. Example: members a.ma, b.ev and c.MA with "ma" give {"a", "c", null}.
		try {
			projectFiles = root.getContainerForLocation(path).members();
		} catch (CoreException e) {
			Display.getDefault().syncExec(
					new conWrite("Problem in getFileName(extension:String):String[] - "+e)); 
			e.printStackTrace();
		}

		String[] fileNames = new String[projectFiles.length];

		for (int i =0; i < projectFiles.length; i++) {
			if (projectFiles[i] instanceof IFile 
					&& projectFiles[i].getName().toUpperCase().endsWith("."+extension.toUpperCase())) {

				String fileNameWithExt = projectFiles[i].getName();
				// Cuts the dot and the extension: for "c.MA" the offset is 4 - 1 - 2 = 1, giving
				// "c".
				int offset = fileNameWithExt.length()-1 - extension.length();
				fileNames[count++] = fileNameWithExt.substring(0, offset);
			}
		}

		return fileNames;
	}
	/**
	 * Pieces the command line paramters togeather for the simulation
	 * @return
	 */
	private String collectParameters(){
		// Checks each enabled field in order and returns null at the first failure, after an error
		// has been shown. Otherwise it returns a two-line command: a cd line, then the executable
		// followed by -m, -e, -o, -l, -t and the advanced text, in slot order. Example without
		// isCalviTro: cd ./"ws/proj/", newline, simu.exe -m"a.ma" -o"a.out" -t"00:01:00:000",
		// followed by a space.
		String[] param = new String[10];

		try{
			if ( isEmpty("Model file",textMa) ){
				composite.setEnabled( true );
				simuButton.setEnabled( true );
				doneButton.setEnabled( true );
				saveBatButton.setEnabled(true);
				return null ;
			}
			// Only the model and event files must already exist; the .out and .log names are files
			// the simulator writes.
			if ( !checkFileExistence( checkExtention(textMa,".ma"), "MA file does not exist" ) )
				return null;
			param[0] = "-m\"" + checkExtention(textMa,".ma") + "\"";

			// A field counts only while its text box is enabled, which mirrors its check box, so
			// unticked options add nothing to the command.
			if ( textEv.getEnabled() ){
				if ( isEmpty("Event",textEv) ) {
					composite.setEnabled( true );
					simuButton.setEnabled( true );
					doneButton.setEnabled( true );
					saveBatButton.setEnabled(true);
					return null ;
				}
				evValue = textEv.getText().trim(); 
				if ( !checkFileExistence( checkExtention(textEv,".ev"), "Event file does not exist" ) )
					return null;
				param[1] = "-e\"" + checkExtention(textEv,".ev") + "\"";
			}

			if ( textOut.getEnabled() ){
				if ( isEmpty("Output file",textOut) ) {
					composite.setEnabled( true );
					simuButton.setEnabled( true );
					doneButton.setEnabled( true );
					saveBatButton.setEnabled( true );
					return null ;
				}
				outValue = textOut.getText().trim();
				param[2] = "-o\"" + checkExtention(textOut,".out") + "\"";
			}

			if ( textLog.getEnabled() ) {
				if (isEmpty("Log file",textLog)) {
					composite.setEnabled( true );
					simuButton.setEnabled( true );
					doneButton.setEnabled( true );
					saveBatButton.setEnabled( true );
					return null ;
				}
				logValue = textLog.getText().trim();
				param[3] = "-l\"" + checkExtention(textLog,".log") + "\"";
			}

			// gather time parameters if selected
			if ( textTime1.getEnabled() ) {
				// The || stops at the first empty part, so only that part's error is shown.
				if ( isEmpty("Hour value",textTime1) || isEmpty("Minute value",textTime2) ||
						isEmpty("Second value",textTime3) || isEmpty("Milli-second value",textTime4) ) {
					composite.setEnabled( true );
					simuButton.setEnabled( true );
					doneButton.setEnabled( true );
					saveBatButton.setEnabled( true );
					return null ;
				}
				// Joins the four parts with colons, for example "01" "30" "00" "000" becomes
				// "01:30:00:000"; the parts are not checked for range.
				timeValue = textTime1.getText().trim() + ":" + textTime2.getText().trim() +	":" + textTime3.getText().trim() + ":" + textTime4.getText().trim();

				param[4] = "-t\"" + timeValue + "\"";
			}

			// gather advanced parameters if selected			
			if ( textAdv.getEnabled() ) {
				if (isEmpty("Advance parameter",textAdv)) {
					composite.setEnabled(true);
					simuButton.setEnabled(true);
					doneButton.setEnabled(true);
					saveBatButton.setEnabled(true);
					return null ;
				}

				// Taken verbatim and placed after the named options; it is split only by the shell
				// when the batch file runs.
				param[5] = textAdv.getText().trim();  
			}


		}catch (Exception e){
			e.printStackTrace();
		}
		String combine = "";  // string which will contain all the parameters

		for (int n=0;n<6;n++){  // creates string from contents of param []
			if (param[n]!=null)  
				combine += " " + param[n];   
		}
		//check for eclipse of CALVITRO
		if (isCalviTro) {		//CELL DEV EDIT
			// Example: a path string "C:/ws/proj/" gives cd /D "C:\ws\proj\" on the first line.
			// The /D switch lets cd change drive as well as folder.
			combine = "cd /D \"" + convertPathToCmd(path.toString()) +"\"\n" + "\"" + internalPath + "simuOrig.exe\""+ " " + combine + " ";
		}
		else {
			// Keeps what follows the last "eclipse" plus one separator, for "cd ./" relative to
			// the current directory. Example: "/home/u/eclipse/ws/proj/" yields "ws/proj/".
			// Without "eclipse", lastIndexOf gives -1 and the text from index 7 is used.
			int startConcatPath =  path.toString().lastIndexOf("eclipse");
			int endConcatPath = startConcatPath + 8;
			String concatPath = path.toString().substring(endConcatPath);
			// The trailing space lets buttonPressed append "-v " without adding a separator.
			combine = "cd ./\"" + concatPath + "\"\n" + "simu.exe" + combine + " ";
		}
		return combine;
	}
	/** converts forward slashes to backslashes for the DOS command */
	protected String convertPathToCmd( String path ) {
		// Example: "C:/ws/proj/" becomes "C:\ws\proj\" for the cd line.
		return path.replace('/', '\\');
	}
	/**
	 * takes a string, returns the integer in that string or -1 if it is not a number
	 */
	protected int getFileVersion( String sequence ) {
		
		try {
			// Integer.parseInt accepts a leading sign, so "-2" returns -2 and "+5" returns 5; ""
			// and "3a" return -1.
			return Integer.parseInt(sequence, 10);
		}
		catch (NumberFormatException e){
			return -1;
		}
	}
	/**
	 * user hits the run or close button
	 */
	protected void buttonPressed(int buttonId){
		// Close allows closing and calls close(). Proceed builds the command, settles verbose
		// mode, and starts a RunSimu thread. Every press then clears checkedEv and calls the JFace
		// default, which acts only on OK and Cancel ids.
		String[] param = new String[10];
		String combine="";
		if (buttonId==IDialogConstants.CLOSE_ID){
			OK2Close=true;
			close();		
		}

		if (buttonId ==IDialogConstants.PROCEED_ID){

			combine=collectParameters();
			// collectParameters has already shown the error; this only returns the dialog to its
			// editable state.
			if (combine==null){
				composite.setEnabled( true );
				simuButton.setEnabled( true );
				doneButton.setEnabled( true );
				saveBatButton.setEnabled( true );
				return ;
			}
			System.out.println("combine: "+combine);
			// Asks for verbose mode before the run unless "Don't ask me again" was ticked, in
			// which case the stored answer is used.
			IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
			if (!store.getBoolean("noVerboseAsk")) {
				verboseGui vG = new verboseGui(parent);
				vG.open();
				store.setValue("verboseMode", vG.runInVMode());
				store.setValue("noVerboseAsk", vG.noAskAgain());
			}
			// The stored answer is read on every run, including runs where the question was not
			// shown.
			if (store.getBoolean("verboseMode"))
				combine += "-v ";
			
			// Once the thread is alive, the selection listener on simuButton switches the buttons
			// into the running state.
			rsimu=new RunSimu(combine,this);
			rsimu.start();
		}


		// Static, so the next dialog built in this session starts with the event option unticked,
		// unless checkEventFileExistence finds an event file.
		checkedEv = false;

		super.buttonPressed(buttonId);
	}

	/**
	 * set up the dialog window
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// From here on, message boxes and file dialogs use the dialog's own shell as parent.
		parent = shell;
		if (title != null) {
			shell.setText(title);
		}
	}
	/**
	 * set up the buttons on the button bar
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		
		// JFace builds the button bar after createDialogArea, which is why textMa already exists
		// for setFocus below. The Kill button starts disabled and is turned on only by the Proceed
		// listener once a run is alive.
		simuButton = createButton(parent,IDialogConstants.PROCEED_ID,IDialogConstants.PROCEED_LABEL,true);
		// Puts the buttons into the running state once buttonPressed has started a run (this
		// listener runs after it); RunSimu restores them when the process ends.
		simuButton.addSelectionListener(		//handles button enables
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						if (rsimu == null || !rsimu.isAlive())
							return;
						killButton.setEnabled(true);
						simuButton.setEnabled(false);
						doneButton.setEnabled(false);
					}
				});
		
		
		doneButton = createButton(parent,IDialogConstants.CLOSE_ID,IDialogConstants.CLOSE_LABEL,true);

		// STOP_ID also reaches buttonPressed, which only clears checkedEv for it; the kill itself
		// is done by the listener below.
		killButton = createButton(parent,IDialogConstants.STOP_ID,"Kill",true);			//create the kill button
		killButton.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){		//callback for button
						// Destroys the cmd process started by RunSimu, then lists processes with
						// ps and sends kill -9 to each one whose line ends in "simu" or
						// "simuOrig".
						simuProcess.destroy();
						try{
							Process lookProcess=Runtime.getRuntime().exec("ps");	//interrogate uix shell to find the process
							BufferedReader bf=new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
							String msg=null;
							while((msg=bf.readLine())!=null){
								if(( msg.endsWith("simuOrig")) || (msg.endsWith("simu"))){	//simuOrig for CELL DEV Eclispe, simu for real Eclipse
									// The PID is taken as the text up to the first space, after
									// dropping two leading characters and trimming. Example: "
									// 1234 pts/0 00:00:01 simu" gives "1234".
									msg=msg.substring(2).trim();		//get rid of the front space
									Runtime.getRuntime().exec("kill -9 "+msg.substring(0,msg.indexOf(" ")));	//kill the Unix process
								}
							}
						}catch(IOException e1){
							e1.printStackTrace();
						}
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
						// RunSimu checks this after waitFor returns and adds the kill notice to
						// the console.
						simuKilled=true;
					}
				});
		killButton.setEnabled(false);
		textMa.setFocus();
	}
	/**
	 * initial check that an event file exists
	 */
	private void checkEventFileExistence() {
		// Slot 0 is null only when the folder holds no .ev file; this method can set checkedEv to
		// true but never to false.
		if (getFileNames("ev")[0]==null)
			return;
		else
			checkedEv=true;
	}
	/**
	 * set default EV file name to MA file name if such an event file is present,
	 * otherwise select the first one in the list
	 */
	private void setInitialEventFileName() {
		// Prefers an event file with the same base name as the first model file; otherwise it uses
		// the first event file found. With no event file the field is left untouched.
		String[] eventFileNames = getFileNames("ev"); 
		String[] maFileNames  = getFileNames("ma");
		if (eventFileNames[0] == null) {
			return;
		}
		for(int i=0; i<eventFileNames.length && eventFileNames[i] !=null; i++) {
			// Only the first .ma name is compared. With no .ma file nothing matches, and the first
			// event file is used. The extension is appended in lower case, as file names on
			// disk are case sensitive.
			if ((eventFileNames[i]).equals((maFileNames[0]))) {
				textEv.setText(maFileNames[0]+".ev");
				return;
			}
		}
		textEv.setText(eventFileNames[0]+".ev");
	}
	/**
	 * 	returns the characters index for the first character that is not 
	 * to be part of the .out file or .log file name
	 * @param t
	 * @return
	 */
	private int getMaOffset(Text t){
		// Returns the length without a ".ma" suffix in any case: "model.MA" gives 5, "model" gives
		// 5, and "ma" gives 2, since it is too short to hold the suffix. The argument is not read;
		// textMa is always measured.
		int offset;
		if(textMa.getText().length() >= 3 && textMa.getText().toUpperCase().endsWith(".MA"))
			offset = textMa.getText().length() - 3 ;
		else
			offset = textMa.getText().length() ;

		return offset;
	}
	/**
	 * set the boolean that indicates that a name should be constuscted and the name
	 * @param out
	 * @param log
	 */
	private void setSimuFileNames(boolean out, boolean log) {
		// Builds the next automatic .out or .log name from the model name and its cached version,
		// and only for the sides requested and ticked.
		int offset = getMaOffset(textMa);
		maName = textMa.getText().substring(0,offset);
		getFileNames("ma");

		// The folder is scanned only the first time a model name is seen in this dialog; later
		// calls reuse the cached version, so files created afterwards do not change it.
		if (!maVersions.containsKey(maName))
		{
			setVersion(maName);
		}

		int setThisVersion = (Integer)maVersions.get(maName);

		// Example: for model "model" with version 2 this gives "modelOUT_2.out", and with version
		// 0 "modelOUT.out". getTypeOfFileVersion reads these names back as 2 and 0.
		if ( out && checkedAutoOut && textMa.getText().length() != 0) {
			if ( setThisVersion != 0 ){
				outAutoName = maName+"OUT_"+setThisVersion+".out";
				textOut.setText(outAutoName);
			} else {
				outAutoName = maName+"OUT.out";
				textOut.setText(outAutoName);
			}
		}

		if( log && checkedAutoLog && textMa.getText().length()!=0) {
			if (setThisVersion != 0){
				logAutoName = maName+"LOG_"+setThisVersion+".log";
				textLog.setText(logAutoName);
			} else {
				logAutoName = maName+"LOG.log";
				textLog.setText(logAutoName);	
			}
		}
	}
	/**
	 * Sets up the dilog gui
	 */
	protected Control createDialogArea(Composite parent) {
		// The grid has 10 columns. Labels span the full row; the option rows use one cell for the
		// check box, eight for the text and one for Browse; the model row uses nine cells for the
		// text and one for Browse.
		composite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);

		Label label1 = new Label(composite, SWT.NONE);
		label1.setText(message1);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label1.setLayoutData(gridData);
		label1.setFont(parent.getFont());

		//MA text input field
		textMa = new Text (composite,SWT.SINGLE |SWT.BORDER);
		// Each edit of the model name refreshes the automatic out/log names and selects an event
		// file with the same base name when there is one. It also turns the run and close buttons
		// back on unless a run is alive.
		textMa.addModifyListener(
				new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						int offset=getMaOffset(textMa);
						if(textOut.getEnabled())
							setSimuFileNames( true, false );
						if(textLog.getEnabled())
							setSimuFileNames( false, true );
						if(textEv.getEnabled()){
							String name = textMa.getText().substring(0,offset);
							String[] eventFileNames = getFileNames("ev");
							String[] maFileNames  = getFileNames("ma");
							// Without a matching event file, the event field keeps its current
							// text.
							if (eventFileNames[0] != null){
								for(int i=0; i<eventFileNames.length; i++){
									if(eventFileNames[i] != null && eventFileNames[i].equals(name)){
										textEv.setText(name + ".ev") ;
										break;
									}
								}
							}
						}
						// Keeps the buttons disabled while a simulation thread is running.
						if (rsimu == null || !rsimu.isAlive()) {
							simuButton.setEnabled(true);
							doneButton.setEnabled(true);
						}
					}
				});
		//code the initial background color
		Color c = new Color (null, 255, 255, 255);
		textMa.setBackground(c);
		//layout the file name field
		GridData gridData3 = new GridData();
		gridData3.horizontalSpan = 9;
		gridData3.horizontalAlignment = GridData.CENTER;
		gridData3.grabExcessHorizontalSpace = true;
		// A fixed 300 dialog units, converted using the dialog's font, keeps the model field the
		// same width whatever its text.
		gridData3.widthHint = convertHorizontalDLUsToPixels(300);
		textMa.setLayoutData(gridData3);
		
		// select file dialog button on right
		Button fileButtonMa = new Button (composite,SWT.PUSH);
		fileButtonMa.setText("Browse");
		fileButtonMa.setToolTipText("Select Ma File");
		GridData gridDataFBMa = new GridData();
		gridDataFBMa.horizontalAlignment = SWT.BEGINNING;
		fileButtonMa.setLayoutData(gridDataFBMa);
		// NewFileGui disables and then re-enables the dialog itself; an empty result means no file
		// was chosen and the field is kept.
		fileButtonMa.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						composite.setEnabled( false );
						OK2Close=false;
						String fileName=NewFileGui("*.ma");
						if(!fileName.equals(""))
							textMa.setText(fileName);
					}
				});

	//EV event file name
	Label label2 = new Label(composite, SWT.WRAP);
	label2.setText(message2);
	GridData gridData4 = new GridData();
	gridData4.horizontalAlignment = SWT.BEGINNING ;
	gridData4.horizontalSpan = 10;
	label2.setLayoutData(gridData4);
	label2.setFont(parent.getFont());
	
	//checkbox to enable event file name
	checkBoxEv = new Button(composite, SWT.CHECK);
	GridData gridData5 = new GridData();
	gridData5.horizontalAlignment = SWT.BEGINNING;
	checkBoxEv.setLayoutData(gridData5);
	
	// Event files are looked for only when the folder has at least one model file.
	if( getFileNames( "ma" )[0] != null )
		checkEventFileExistence();
	
	checkBoxEv.setSelection(checkedEv);
	checkBoxEv.addSelectionListener(
		new SelectionAdapter() {
			// Toggles by the text box's current enabled state rather than by the check box
			// selection; the static flag follows it.
			public void widgetSelected(SelectionEvent e) {
				if(textEv.getEnabled()){
					textEv.setEnabled(false);
					fileButtonEv.setEnabled(false);
					checkedEv=false;
					textEv.setBackground(null);
				}else{
					textEv.setEnabled(true);
					fileButtonEv.setEnabled(true);
					checkedEv=true;
					Color c = new Color (null, 255,255,255);
					textEv.setBackground(c);
				}				
			}
		});


	// place initial contents in the event file field
	textEv = new Text (composite,SWT.SINGLE |SWT.BORDER);
	GridData gridData6 = new GridData();
	gridData6.horizontalAlignment = SWT.FILL ;
	gridData6.horizontalSpan=8;
	textEv.setLayoutData(gridData6);
	// setInitialEventFileName runs only after textEv exists, because it writes into that field.
	textEv.setEnabled(checkedEv);
	if(checkedEv)
		setInitialEventFileName();
	textEv.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (rsimu == null || !rsimu.isAlive()) {
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
					}
				}
			});

	//file dialog button for event file name
	fileButtonEv = new Button (composite, SWT.PUSH);
	fileButtonEv.setText("Browse");
	fileButtonEv.setToolTipText("Select *.ev File");
	GridData gridDataFBEv = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	gridDataFBEv.horizontalAlignment = SWT.BEGINNING;
	fileButtonEv.setLayoutData(gridDataFBEv);
	fileButtonEv.setEnabled(checkedEv);
	// NewFileGui enables these buttons again, including the save and load buttons, when the file
	// dialog closes.
	fileButtonEv.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					composite.setEnabled( false );
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					
					OK2Close=false;
					String fileName=NewFileGui("*.ev");
					if(!fileName.equals(""))
						textEv.setText(fileName);
				}
			});
	
	// Label for the OUT and LOG file names
	Label labelAuto = new Label(composite,SWT.WRAP);
	labelAuto.setText(messageAuto);
	GridData gridDataAuto = new GridData();
	gridDataAuto.horizontalAlignment = SWT.BEGINNING ;
	gridDataAuto.horizontalSpan = 10;
	labelAuto.setLayoutData(gridDataAuto);
	labelAuto.setFont(parent.getFont());

	// button for out automatic naming
	autoNameOut = new Button(composite,SWT.CHECK);
	autoNameOut.setText("Out");
	GridData gridDataAutoNameOut = new GridData();
	gridDataAutoNameOut.horizontalAlignment = SWT.BEGINNING;
	gridDataAutoNameOut.horizontalSpan = 1;
	autoNameOut.setLayoutData(gridDataAutoNameOut);
	autoNameOut.setSelection(checkedAutoOut);
	// The Out auto-name box can be used only while the output option is ticked.
	autoNameOut.setEnabled(checkedOut);
	stdOutText="";
	autoNameOut.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reads the box's new selection; unticking puts back the last hand-typed name.
				checkedAutoOut=((Button)e.getSource()).getSelection();
				if(checkedAutoOut)
					setSimuFileNames( true, false );
				else
					textOut.setText(stdOutText);
			}
		});

// button for log automatic naming
	autoNameLog = new Button(composite,SWT.CHECK);
	autoNameLog.setText("Log");
	GridData gridDataAutoNameLog = new GridData();
	gridDataAutoNameLog.horizontalAlignment = SWT.FILL;
	gridDataAutoNameLog.horizontalSpan=1;
	autoNameLog.setLayoutData(gridDataAutoNameLog);
	autoNameLog.setSelection(checkedAutoLog);
	autoNameLog.setEnabled(checkedLog);
	stdLogText="";
	autoNameLog.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Flips the flag rather than reading the box, which yields the same value as long
				// as both started equal.
				checkedAutoLog=!checkedAutoLog;
				if(checkedAutoLog)
					setSimuFileNames( false, true );
				else
					textLog.setText(stdLogText);
			}
		});

	Label label3 = new Label(composite, SWT.WRAP);
	label3.setText(message3);
	GridData gridData7 = new GridData();
	gridData7.horizontalAlignment = SWT.BEGINNING ;
	gridData7.horizontalSpan = 10;
	label3.setLayoutData(gridData7);
	label3.setFont(parent.getFont());
	checkBoxOut = new Button(composite,SWT.CHECK);
	GridData gridData8 = new GridData();
	gridData8.horizontalAlignment = SWT.BEGINNING;
	checkBoxOut.setLayoutData(gridData8);
	checkBoxOut.setSelection(checkedOut);
	// Disabling the output clears the auto box visually but keeps checkedAutoOut; ticking again
	// restores the box from that flag.
	checkBoxOut.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textOut.getEnabled()){
					textOut.setEnabled(false);
					autoNameOut.setEnabled(false);
					autoNameOut.setSelection(false);
					fileButtonOut.setEnabled(false);
					checkedOut=false;
				}else{
					checkedOut=true;
					textOut.setEnabled(true);
					autoNameOut.setEnabled(true);
					autoNameOut.setSelection(checkedAutoOut);
					fileButtonOut.setEnabled(true);
				}				
			}
		});

	textOut = new Text (composite,SWT.SINGLE |SWT.BORDER);
	GridData gridData9 = new GridData();
	gridData9.horizontalAlignment = SWT.FILL;
	gridData9.horizontalSpan=8;
	textOut.setLayoutData(gridData9);
	textOut.setEnabled(checkedOut);
	// With auto naming off, every edit is remembered as the hand-typed name. With it on, text that
	// differs from outAutoName counts as a manual edit and turns auto naming off. The remembered
	// name is then written to ProjectParameters.txt, a path resolved against the process's working
	// directory, on every change.
	textOut.addModifyListener(
		new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(!checkedAutoOut)
					stdOutText=textOut.getText();
				else if(!textOut.getText().equals(outAutoName)){
					stdOutText=textOut.getText();
					checkedAutoOut=!checkedAutoOut;
					autoNameOut.setSelection(false);
				}
				try{
					BufferedWriter out = new BufferedWriter(new FileWriter("ProjectParameters.txt"));
					out.write(stdOutText);
					out.close();
				}catch (IOException e1){}
			}
		});


	fileButtonOut = new Button (composite, SWT.PUSH);
	fileButtonOut.setText("Browse");
	fileButtonOut.setToolTipText("Select *.out File");
	GridData gridDataFBOut = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	gridDataFBOut.horizontalAlignment = SWT.BEGINNING;
	fileButtonOut.setLayoutData(gridDataFBOut);
	fileButtonOut.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					composite.setEnabled( false );
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					
					OK2Close=false;
					String fileName=NewFileGui("*.out");
					if(!fileName.equals(""))
						textOut.setText(fileName);
				}
			});
	// Set after the listener is added, from the static flag, so the Browse button matches the
	// restored check box.
	fileButtonOut.setEnabled(checkedOut);

	Label label4 = new Label(composite, SWT.WRAP);
	label4.setText(message4);
	GridData gridData10 = new GridData();
	gridData10.horizontalAlignment = SWT.BEGINNING ;
	gridData10.horizontalSpan = 10;
	label4.setLayoutData(gridData10);
	label4.setFont(parent.getFont());

	checkBoxLog = new Button(composite,SWT.CHECK);
	GridData gridData11 = new GridData();
	gridData11.horizontalAlignment = SWT.BEGINNING;
	checkBoxLog.setLayoutData(gridData11);
	checkBoxLog.setSelection(checkedLog);
	checkBoxLog.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				if( textLog.getEnabled() ) {
					textLog.setEnabled( false );
					autoNameLog.setEnabled(false);
					autoNameLog.setSelection(false);
					fileButtonLog.setEnabled(false);
					checkedLog = false;
				} else {
					checkedLog = true;
					textLog.setEnabled( true );
					autoNameLog.setEnabled(true);
					autoNameLog.setSelection(checkedAutoLog);
					fileButtonLog.setEnabled( true );
				}				
			}
		});

	textLog = new Text (composite,SWT.SINGLE |SWT.BORDER);
	GridData gridData12 = new GridData();
	gridData12.horizontalAlignment = SWT.FILL;
	gridData12.horizontalSpan=8;
	textLog.setLayoutData(gridData12);
	textLog.setEnabled(checkedLog);
	// Prefills the log name from the first line of ProjectParameters1.txt, which the log listener
	// below writes. The listener is added afterwards, so this prefill does not rewrite the file. A
	// missing file only prints the exception.
	if(checkedLog){
		try{
			BufferedReader batchReader = new BufferedReader(new FileReader("ProjectParameters1.txt"));
			stdLogText=batchReader.readLine();
			textLog.setText(stdLogText);
		}catch (Exception e1){
			e1.printStackTrace();
		}
	}
	// Same rule as the output field: a text that differs from logAutoName turns auto naming off.
	// The hand-typed name is saved to ProjectParameters1.txt on each change.
	textLog.addModifyListener(
		new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(!checkedAutoLog)
					stdLogText=textLog.getText();
				else if(!textLog.getText().equals(logAutoName)){
					stdLogText=textLog.getText();
					checkedAutoLog=!checkedAutoLog;
					autoNameLog.setSelection(false);
				}
				try{
					BufferedWriter out = new BufferedWriter(new FileWriter("ProjectParameters1.txt"));
					out.write(stdLogText);
					out.close();
				}catch (IOException e1){}
			}
		});

	fileButtonLog = new Button (composite, SWT.PUSH);
	fileButtonLog.setText("Browse");
	fileButtonLog.setToolTipText("Select Log File");
	GridData gridDataFBLog = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	gridDataFBLog.horizontalAlignment = SWT.BEGINNING;
	fileButtonLog.setLayoutData(gridDataFBLog);
	fileButtonLog.setEnabled(checkedLog);
	fileButtonLog.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					composite.setEnabled( false );
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					
					OK2Close=false;
					String fileName=NewFileGui("*.log");
					if(!fileName.equals(""))
						textLog.setText(fileName);		
				}
			});

	Label label5 = new Label(composite, SWT.WRAP);
	label5.setText(message5);
	GridData gridData13 = new GridData();
	gridData13.horizontalAlignment = SWT.BEGINNING ;
	gridData13.horizontalSpan = 10;
	label5.setLayoutData(gridData13);
	label5.setFont(parent.getFont());

	checkBoxTime = new Button(composite,SWT.CHECK);
	GridData gridData14 = new GridData();
	gridData14.horizontalAlignment = SWT.BEGINNING;
	checkBoxTime.setLayoutData(gridData14);
	checkBoxTime.setSelection(checkedTime);
	// Toggles all four time parts together; unticked, no -t option is sent, which the label
	// describes as an infinite stop time.
	checkBoxTime.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textTime1.getEnabled()){
					textTime1.setEnabled(false);
					textTime2.setEnabled(false);
					textTime3.setEnabled(false);
					textTime4.setEnabled(false);
					checkedTime=false;
				}else{
					textTime1.setEnabled(true);
					textTime2.setEnabled(true);
					textTime3.setEnabled(true);
					textTime4.setEnabled(true);
					checkedTime=true;
				}				
			}
		});

	textTime1 = new Text (composite,SWT.SINGLE |SWT.BORDER);
	textTime1.setTextLimit(2);
	GridData gridData15 = new GridData();
	gridData15.widthHint=15;
	gridData15.heightHint=13;
	textTime1.setLayoutData(gridData15);
	textTime1.setEnabled(checkedTime);
	textTime1.setToolTipText("Hours");
	textTime1.setText("00");
	// Up and Down step the value and wrap around: "99" plus one gives "00", and "00" minus one
	// gives "99". Text that is not a number, such as an empty field, is cleared on any key press.
	textTime1.addKeyListener(							//add KEY listener for arrows.
		new KeyListener(){								//This will increase or decrease the input value
			public void keyPressed(KeyEvent e){			//and flip to maximun or minimum value after exceeding the limit
				try{
					Integer time=new Integer(textTime1.getText());
					if (e.keyCode==SWT.ARROW_UP){
						time=new Integer(time.intValue()+1);
						if (time.intValue()>99){
							textTime1.setText("00");
						}else{
							textTime1.setText(time.toString());
						}
					}
					if (e.keyCode==SWT.ARROW_DOWN){
						time=new Integer(time.intValue()-1);
						if (time.intValue()<0){
							textTime1.setText("99");
						}else{
							textTime1.setText(time.toString());
						}
					}
					
				}catch(NumberFormatException e2){
					textTime1.setText("");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e){}
		});

	colon1 = new Label(composite, SWT.NONE);
	colon1.setText(":");

	textTime2 = new Text (composite,SWT.SINGLE |SWT.BORDER);
	textTime2.setTextLimit(2);
	// A new GridData for each control, as SWT layout data objects are not shared between controls.
	gridData15 = new GridData();
	gridData15.widthHint=15;
	gridData15.heightHint=13;
	textTime2.setLayoutData(gridData15);
	textTime2.setEnabled(checkedTime);
	textTime2.setToolTipText("Minutes");
	textTime2.setText("00");
	textTime2.addKeyListener(
		new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
					Integer time=new Integer(textTime2.getText());
					if (e.keyCode==SWT.ARROW_UP){
						time=new Integer(time.intValue()+1);
						if (time.intValue()>99){
							textTime2.setText("00");
						}else{
							textTime2.setText(time.toString());
						}
					}
					if (e.keyCode==SWT.ARROW_DOWN){
						time=new Integer(time.intValue()-1);
						if (time.intValue()<0){
							textTime2.setText("99");
						}else{
							textTime2.setText(time.toString());
						}
					}
					
				}catch(NumberFormatException e2){
					textTime2.setText("");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e){}
		});


	colon2 = new Label(composite, SWT.NONE);
	colon2.setText(":");
	textTime3 = new Text (composite,SWT.SINGLE |SWT.BORDER);
	textTime3.setTextLimit(2);
	gridData15 = new GridData();
	gridData15.widthHint=15;
	gridData15.heightHint=13;
	textTime3.setLayoutData(gridData15);
	textTime3.setEnabled(checkedTime);
	textTime3.setToolTipText("Seconds");
	textTime3.setText("00");
	textTime3.addKeyListener(
		new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
					Integer time=new Integer(textTime3.getText());
					if (e.keyCode==SWT.ARROW_UP){
						time=new Integer(time.intValue()+1);
						if (time.intValue()>99){
							textTime3.setText("00");
						}else{
							textTime3.setText(time.toString());
						}
					}
					if (e.keyCode==SWT.ARROW_DOWN){
						time=new Integer(time.intValue()-1);
						if (time.intValue()<0){
							textTime3.setText("99");
						}else{
							textTime3.setText(time.toString());
						}
					}
					
				}catch(NumberFormatException e2){
					textTime3.setText("");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e){}
		});


	colon2 = new Label(composite, SWT.NONE);
	colon2.setText(":");
	textTime4 = new Text (composite,SWT.SINGLE |SWT.BORDER);
	// Milliseconds take three digits, start at "000", and wrap between 999 and 000.
	textTime4.setTextLimit(3);
	textTime4.setText("000");
	gridData15 = new GridData();
	gridData15.widthHint=20;
	gridData15.heightHint=13;
	textTime4.setLayoutData(gridData15);
	textTime4.setToolTipText("Milliseconds");
	textTime4.setEnabled(checkedTime);
	textTime4.addKeyListener(
		new KeyListener(){
			public void keyPressed(KeyEvent e){
				try{
					Integer time=new Integer(textTime4.getText());
					if (e.keyCode==SWT.ARROW_UP){
						time=new Integer(time.intValue()+1);
						if (time.intValue()>999){
							textTime4.setText("000");
						}else{
							textTime4.setText(time.toString());
						}
					}
					if (e.keyCode==SWT.ARROW_DOWN){
						time=new Integer(time.intValue()-1);
						if (time.intValue()<0){
							textTime4.setText("999");
						}else{
							textTime4.setText(time.toString());
						}
					}
				}catch(NumberFormatException e2){
					textTime4.setText("");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			public void keyReleased(KeyEvent e){}
		});


	Label label6 = new Label(composite, SWT.WRAP);
	label6.setText(message6);
	GridData gridData16 = new GridData();
	gridData16.horizontalAlignment = SWT.BEGINNING ;
	gridData16.horizontalSpan = 10;
	label6.setLayoutData(gridData16);
	label6.setFont(parent.getFont());

	checkBoxAdv = new Button(composite,SWT.CHECK);
	GridData gridData17 = new GridData();
	gridData17.horizontalAlignment = SWT.BEGINNING;
	checkBoxAdv.setLayoutData(gridData17);
	checkBoxAdv.setSelection(checkedAdv);
	checkBoxAdv.setToolTipText("This field will allow you to enter parameters in addition to command line");
	checkBoxAdv.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textAdv.getEnabled()){
					textAdv.setEnabled(false);
					checkedAdv=false;
				}else{
					textAdv.setEnabled(true);
					checkedAdv=true;
				}				
			}
		});
	
	// The advanced text is added to the command verbatim, after the named options.
	textAdv = new Text (composite,SWT.SINGLE |SWT.BORDER);
	GridData gridData18 = new GridData();
	gridData18.horizontalAlignment = SWT.FILL;
	gridData18.grabExcessHorizontalSpace = true;
	gridData18.horizontalSpan=9;
	textAdv.setLayoutData(gridData18);
	textAdv.setEnabled(checkedAdv);
	String toolTipMsg = "Enter desired parameters manually. \nExample: to add event file, type\n     -e\"[your_file_name].ev\"\nNOTE: Separate the entries by putting a space between them";
	textAdv.setToolTipText(toolTipMsg);
	  
	Label label8 = new Label(composite, SWT.WRAP);
	label8.setText(message7);
	GridData gridData19 = new GridData();
	gridData19.horizontalAlignment = SWT.BEGINNING ;
	gridData19.horizontalSpan = 10;
	label8.setLayoutData(gridData19);
	label8.setFont(parent.getFont());

	checkBoxComment = new Button(composite,SWT.CHECK);
	GridData gridData20 = new GridData();
	gridData20.horizontalAlignment = SWT.BEGINNING;
	checkBoxComment.setLayoutData(gridData20);
	// Unlike the other options, the comment always starts unticked and empty, whatever
	// checkedComment holds.
	checkBoxComment.setSelection(false);
	checkBoxComment.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(textComment.getEnabled()){
					textComment.setEnabled(false);
					checkedComment=false;
				}else{
					textComment.setEnabled(true);
					checkedComment=true;
				}				
			}
		});
	
	textComment = new Text (composite,SWT.SINGLE |SWT.BORDER);
	GridData gridData21 = new GridData();
	gridData21.horizontalSpan=9;
	gridData21.horizontalAlignment = SWT.FILL;
	gridData21.grabExcessHorizontalSpace = true;
	textComment.setLayoutData(gridData21);
	textComment.setEnabled(false);

	saveBatButton = new Button (composite,SWT.PUSH);
	saveBatButton.setText("Save as .bat");
	saveBatButton.setToolTipText("Save Settings to batch file");
	GridData gridDataSBB = new GridData ();
	gridDataSBB.horizontalAlignment = GridData.END;
	gridDataSBB.horizontalSpan = 9;
	saveBatButton.setLayoutData(gridDataSBB);
	// Locks the whole dialog before saving; SaveBatchFileGui unlocks it on each of its exit paths.
	saveBatButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				composite.setEnabled( false );
				doneButton.setEnabled(false);
				killButton.setEnabled(false);
				simuButton.setEnabled(false);
				saveBatButton.setEnabled(false);
				loadBatButton.setEnabled(false);
				
				OK2Close = false;
				SaveBatchFileGui("*.bat");
			}			
		});


	loadBatButton = new Button (composite,SWT.PUSH);
	loadBatButton.setText("Load .bat");
	loadBatButton.setToolTipText("Load Batch from file");
	GridData gridDataLBB = new GridData();
	gridDataLBB.horizontalAlignment = SWT.BEGINNING;
	loadBatButton.setLayoutData(gridDataLBB);
	// Reads a saved batch file back into the fields: it finds the simulator line, picks out each
	// option by its quoted marker, and puts any remaining text into the advanced field. Any
	// exception leaves the fields parsed so far and re-enables the Load button.
	loadBatButton.addSelectionListener(
		new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try{
					int lastIndex = 0;
					loadBatButton.setEnabled(false);
					
					OK2Close=false;
					// The chosen name is joined to the project folder; a cancelled choice gives
					// the folder path itself, which cannot be read and ends in the catch below.
					BufferedReader batchReader = new BufferedReader(new FileReader((path.toString() + NewFileGui("*.bat"))));
					String command = batchReader.readLine();
					// The cd line, whose folder may hold "simu" too, and the other lines before
					// the first one containing "simu" are skipped. If no such line exists,
					// readLine returns null and the outer catch leaves all fields unchanged.
					while ( command.trim().startsWith("cd ") || !command.trim().contains("simu") ) {
						command = batchReader.readLine();

					}
					// Looks for the first line after the command that starts with "rem" and puts
					// what follows "rem " into the comment field. Reaching the end of the file
					// first gives a NullPointerException, which is caught here and leaves the
					// comment unchanged.
					try{
						String comments = batchReader.readLine();
						int n = 1; //  1 is to account for the first readLine before the while
						while( !comments.trim().startsWith("rem") ) {
							n++;
							comments = batchReader.readLine();
							n++;
						}
						// Example: "rem first run" gives "first run"; "rem " alone leaves the
						// comment option unticked.
						if (comments.substring(4).length() != 0) {
							textComment.setText(comments.substring(4));
							checkedComment=true;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);
						} else {
							checkedComment = false;
							checkedComment = false;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);
						}
					} catch( java.lang.NullPointerException e1 ) {
						e1.printStackTrace();
					}

					// Markers are searched in a lower-case copy, so -M or .MA are found too;
					// substrings are cut from the original command, whose indices match because
					// lower-casing keeps the length here.
					String tempCommand = command.toLowerCase();

					// Example: for simu.exe -m"a.ma" -o"a.out", the model text runs from just
					// after  -m" up to and including ".ma", giving a.ma.
					int indexStartMa = tempCommand.indexOf(" -m\"");
					int indexEndMa = tempCommand.indexOf(".ma\"");

					int indexStartEv = tempCommand.indexOf(" -e\"");
					int indexEndEv = tempCommand.indexOf( ".ev\"" );

					int indexStartOut = tempCommand.indexOf(" -o\"");
					int indexEndOut = tempCommand.indexOf( ".out\"" );

					int indexStartLog = tempCommand.indexOf(" -l\"");
					int indexEndLog = tempCommand.indexOf( ".log\"" );

					// Each colon is searched after the previous one. Example:  -t"01:02:03:004"
					// gives "01", "02" and "03", then "004" up to the closing quote. With no -t,
					// the negative start is treated as zero, and the results are ignored below.
					int hourIndexStart = tempCommand.indexOf( " -t\"" );
					int hourIndexEnd =  tempCommand.indexOf( ":" ,hourIndexStart );
					int minuteIndexStart = tempCommand.indexOf( ":" ,hourIndexStart );
					System.out.println("minute "+minuteIndexStart);
					int minuteIndexEnd = tempCommand.indexOf( ":" ,minuteIndexStart+1 );
					int secondIndexStart = tempCommand.indexOf( ":" , minuteIndexEnd );
					int secondIndexEnd = tempCommand.indexOf( ":" , secondIndexStart+1 );
					int mSecondIndexStart = tempCommand.indexOf( ":" , secondIndexEnd );
					int mSecondIndexEnd = tempCommand.indexOf( "\"" , mSecondIndexStart );

					int indexStartAdv = -1;

					if (hourIndexStart != -1 && mSecondIndexEnd != -1)
						indexStartAdv = command.indexOf( " " , mSecondIndexStart );
					else if (hourIndexStart == -1)
						indexStartAdv = command.indexOf(" ", indexEndLog);

					// One slot per parsed option (model, event, output, log, time);
					// getAdvancedFieldText stops at the first empty slot.
					String[] excludeFromAdvancedFieldText = new String[6];
					int excludeIndex = 0;

					if (indexStartMa != -1) {
						// + 3 keeps ".ma" in the field, while the excluded segment uses + 4 to
						// take the closing quote as well.
						String maFieldText = command.substring(indexStartMa + 4 , indexEndMa + 3);
						textMa.setText( maFieldText );
						int maLength = maFieldText.length();
						excludeFromAdvancedFieldText[excludeIndex] = command.substring(indexStartMa, indexEndMa + 4);
						excludeIndex++;
					} else {
						textMa.setText( "" );
					}

					if (indexStartEv != -1) {
						checkedEv=true;
						checkBoxEv.setSelection(checkedEv);
						textEv.setEnabled(checkedEv);
						fileButtonEv.setEnabled(checkedEv);

						textEv.setText(command.substring(indexStartEv + 4 , indexEndEv + 3));
						excludeFromAdvancedFieldText[excludeIndex] = command.substring(indexStartEv, indexEndEv + 4);
						excludeIndex++;
						lastIndex = indexEndEv+4;
					} else {
						checkedEv=false;
						checkBoxEv.setSelection(checkedEv);
						textEv.setEnabled(checkedEv);
						fileButtonEv.setEnabled(checkedEv);

						textEv.setText( "" );
					}


					if (indexStartOut != -1) {
						// ".out" and ".log" are four characters long, hence + 4 for the field and
						// + 5 with the quote for the excluded segment.
						textOut.setText(  command.substring(indexStartOut + 4 , indexEndOut + 4) );

						checkedOut=true;
						checkBoxOut.setSelection(checkedOut);
						textOut.setEnabled(checkedOut);
						fileButtonOut.setEnabled(checkedOut);

						excludeFromAdvancedFieldText[excludeIndex] = command.substring(indexStartOut, indexEndOut + 5);
						excludeIndex++;
						lastIndex = indexEndOut + 5;
					} else {
						textOut.setText( "" );

						checkedOut=false;
						checkBoxOut.setSelection(checkedOut);
						textOut.setEnabled(checkedOut);
						fileButtonOut.setEnabled(checkedOut);
					} 

					if (indexStartLog != -1) {
						textLog.setText( command.substring(indexStartLog + 4 , indexEndLog + 4) );

						checkedLog=true;
						checkBoxLog.setSelection(checkedLog);
						textLog.setEnabled(checkedLog);
						fileButtonLog.setEnabled(checkedLog);

						excludeFromAdvancedFieldText[excludeIndex] = command.substring(indexStartLog, indexEndLog + 5);
						excludeIndex++;
						lastIndex = indexEndLog + 5;
					} else {
						textLog.setText( "" );

						checkedLog = false;
						checkBoxLog.setSelection(checkedLog);
						textLog.setEnabled(checkedLog);
						fileButtonLog.setEnabled(checkedLog);
					}




					if ( hourIndexStart != -1 ) {
						textTime1.setText( command.substring( hourIndexStart+4 , hourIndexEnd) );
						textTime2.setText( command.substring( minuteIndexStart+1 , minuteIndexEnd) );
						textTime3.setText( command.substring( secondIndexStart+1 , secondIndexEnd) );
						textTime4.setText( command.substring( mSecondIndexStart+1 , mSecondIndexEnd) );

						checkedTime = true;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);

						// Excludes the whole time option, from the leading space through the
						// closing quote.
						excludeFromAdvancedFieldText[excludeIndex] = command.substring( hourIndexStart , mSecondIndexEnd + 1 );
						excludeIndex++;

						lastIndex = mSecondIndexEnd+1;
					} else {
						textTime1.setText( "00" );
						textTime2.setText( "00" );
						textTime3.setText( "00" );
						textTime4.setText( "000" );

						checkedTime = false;
						checkBoxTime.setSelection(checkedTime);
						textTime1.setEnabled(checkedTime);
						textTime2.setEnabled(checkedTime);
						textTime3.setEnabled(checkedTime);
						textTime4.setEnabled(checkedTime);
					}
					// Whatever is left after "exe" once the named options are removed (for example
					// "-v") becomes the advanced text and ticks that option.
					String advancedFieldText = getAdvancedFieldText(command, excludeFromAdvancedFieldText);
					if ( advancedFieldText.length() != 0 ) {
						checkedAdv = true;
						checkBoxAdv.setSelection(checkedAdv);
						textAdv.setEnabled(checkedAdv);
						textAdv.setText( advancedFieldText.trim() );
					} else{
						textAdv.setText( "" );
						checkedAdv = false;
						checkBoxAdv.setSelection(checkedAdv);
						textAdv.setEnabled(checkedAdv);
					}

				}catch (Exception error){
					error.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the Load button and closing become
				// available again.
				loadBatButton.setEnabled(true);
				OK2Close = true;
			}			
		});

	errorMessageLabel = new Label(composite, SWT.NONE);
	errorMessageLabel.setFont(parent.getFont());

	return composite;
	}
	
	/**
	 * closes the dialog only when closing is currently allowed
	 */
	public boolean close(){
		// While OK2Close is false the request is ignored, yet true is returned. RunSimu's
		// d.close() and the Close button both go through this check.
		if (OK2Close){
			return super.close();
		}
		else
		{ 
			return true;
		}
	}
	/**
	 * replaces the trailing digits of a file name with the given number
	 * @param fileName
	 * @param n
	 * @return
	 */
	private String setDigit(String fileName, int n) {
		// Replaces the run of trailing digits with n: "run12" with 7 gives "run7", "run" with 5
		// gives "run5", and an all-digit "42" with 5 gives "5".
		String tempFileName = new String(fileName);
		// Start from the end of string and go down to beginning until you get to first non-digit
		int i = fileName.length()-1;
		for (; i>=0; i--) {
			char c=tempFileName.charAt(i);
			if (c< '0' || c > '9') break;
		}

		// Obtain parameter value without leading and trailing spaces
		tempFileName=tempFileName.trim();

		String tempString = new String(Integer.toString(n));

		// If the name is only made of numbers
		if (i<0) return tempString;

		// strip away the numbers on the tail
		tempFileName = tempFileName.substring(0,i+1);

		return tempFileName.concat(tempString); 
	}

	//checks if the last character is number and returns the overflow value e.g log3 --> 3 , myLog///--> 0
	private String testString(String fileName){

		// Only the trailing digits are kept as text, so leading zeros survive: "run045" gives
		// "045".
		String tempString = new String(fileName);
		String number = new String("");
		int i = fileName.length()-1;
		for (; i>=0; i--) {
			char c=tempString.charAt(i);
			if (c< '0' || c > '9') break;
		}
		if (i==fileName.length()-1) { // last character is not a number
			number ="0";
		}else if(i==-1){//the name is only made of numbers
			number = new String (fileName);
		}else{
			number=tempString.substring(i+1); // overflow numbers at the end of string
		}
		number=number.trim(); //trim off the leading and trailing spaces
		return number;
	}
	/**
	 * gets the next version name 
	 * @param batName
	 * @return
	 */
	private int getNextBatVersion(String batName){
		// Looks at .bat names of the form base_number whose base equals batName, and returns the
		// highest number plus one. Example: run.bat, run_1.bat and run_4.bat with "run" give 5;
		// with no numbered file the result is 1.
		String[] batList=getFileNames("bat");
		int latestVersion=0;

		for (int i=0;i<batList.length && batList[i]!=null ;i++){
			int startSequence = batList[i].lastIndexOf("_");
			// Without an underscore the whole name is parsed, but the startSequence check below
			// still skips it.
			String sequence = batList[i].substring(startSequence + 1);
			int number = getFileVersion(sequence);
			if (startSequence != -1 && number != -1) {

				String baseName = batList[i].substring(0, startSequence);

				if (baseName.equals(batName) && number>latestVersion){			//keep the highest version
					latestVersion=number;
				}
			}
		}
		latestVersion++;
		return latestVersion;

	}
	/**
	 * gui for selection of a file
	 * @param filter
	 * @return
	 */
	private String NewFileGui(String filter){
		// Returns only the chosen file name, without its folder, and an empty string when nothing
		// was chosen. Callers either place the name in a field, where it is read relative to path,
		// or join it to path themselves.
		composite.setEnabled( false );
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close=false;
		FileDialog fileDialog = new FileDialog (parent);
		String[] extention = new String[1];

		extention[0]=filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		composite.setEnabled( true );
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		OK2Close=true;
		return fileDialog.getFileName();
	}

	
	/**
	 * Get the name of file to Save
	 * @param filter
	 */
	
	private void SaveBatchFileGui( String filter ) {
		// Builds the command with collectParameters and, unless told not to, shows the naming tip.
		// It asks for a file name, settles how to treat an existing file, then writes the command,
		// a "rem" comment line and "pause". The load listener reads this same layout back: it
		// skips the cd line, takes the simu line and searches for the rem line.
		String[] param = new String[10];
		String command = collectParameters();
		boolean fileExists=false;
		if  (command==null){
			composite.setEnabled( true );
			doneButton.setEnabled( true );
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close=true;
			return;
		}
		// From here until the file is written or the save is abandoned, the dialog stays locked.
		composite.setEnabled(false);
		simuButton.setEnabled(false);	
		doneButton.setEnabled(false);	//CELL DEV EDIT
		
		// The naming tip comes before the Save As window unless "Don't ask me again" was ticked.
		if (!ZalraVikPlugin.getDefault().getPreferenceStore().getBoolean("noBatTips")) {
			SaveBatTips tips = new SaveBatTips(parent);
			tips.open();
			ZalraVikPlugin.getDefault().getPreferenceStore().setValue("noBatTips", tips.noAskAgain());
		}
		FileDialog fileDialog = new FileDialog (parent, SWT.SAVE);
		String[] extention = new String[1];

		extention[0]=filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		String fileName=fileDialog.getFileName();
		try{					
			// Drops a ".bat" suffix in any case so it is not doubled: "run.BAT" becomes "run", and
			// ".bat" is added again when writing.
			if (fileName.toUpperCase().endsWith(".BAT"))
				fileName=fileName.substring(0,fileName.length()-4);
			// An empty name means the Save As window was cancelled, so the dialog is unlocked
			// without writing.
			if (fileName.equals("")){
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				composite.setEnabled( true );
				simuButton.setEnabled(true);	
				doneButton.setEnabled( true );
				saveBatButton.setEnabled( true );
				loadBatButton.setEnabled(true);
				OK2Close=true;
				return;
			}
			File existFile=new File(path.toString()+fileName+".bat");
			boolean cancelled=false;
			// The "batchChoice" preference decides: 3 asks through OverwriteGui, 2 saves under the
			// next free version number, and any other value overwrites the file. In the question,
			// button 0 cancels, 1 overwrites and 2 adds a version; "don't ask again" stores 1 or
			// 2.
			if (existFile.exists()){
				fileExists = true;
				IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
				if(store.getInt("batchChoice")==3){
					OverwriteGui ovG = new OverwriteGui(parent);
					ovG.open();
					if (ovG.buttonPressed()==0){
						System.out.print("canceled saving bat");
						cancelled=true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						OK2Close=true;
					}
					if (ovG.buttonPressed()==2){
						// Example: if run.bat, run_1.bat and run_2.bat exist, the file is saved as
						// run_3.bat.
						int newVersion=getNextBatVersion(fileName);
						fileName=fileName+"_"+newVersion;
						MessageBox mbox = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
						mbox.setText("Saving File");
						mbox.setMessage("The file has been saved as "+fileName+".bat");
						mbox.open();
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);
						if (ovG.noAskAgain()){
							store.setValue("batchChoice",2);							
						}
					}
					if (ovG.buttonPressed()==1){				
						if (ovG.noAskAgain()){
							store.setValue("batchChoice",1);	
						}
					}
				}else if (store.getInt("batchChoice")==2){
					int newVersion=getNextBatVersion(fileName);
					fileName=fileName+"_"+newVersion;
				}
			}
			if (!cancelled){
				composite.setEnabled( false );
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close=false;
				
				// FileWriter replaces any existing content, which makes choice 1 an overwrite.
				FileWriter batchFile = new FileWriter( path.toString() + fileName +".bat" );
				System.out.println(path.toString() + fileName +".bat");
				param[0] = "-m" + textMa.getText();
				System.out.println( command );
				// The command already holds the cd line and the executable line, so the file gets
				// four lines in all: cd, simulator, rem and pause.
				batchFile.write( command + "\n");
				batchFile.write( "rem " + textComment.getText() + "\n" );
				batchFile.write("pause");
				batchFile.close();
				
		
				composite.setEnabled(true);
				simuButton.setEnabled( true );
				doneButton.setEnabled( true );
				saveBatButton.setEnabled( true );
				loadBatButton.setEnabled( true );
				OK2Close=true;
			}
		}catch (Exception e){
			e.printStackTrace();
			MessageBox mbox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Saving File");
			mbox.setMessage("The file could not be saved: " + e.getMessage());
			mbox.open();
			composite.setEnabled(true);
			simuButton.setEnabled(true);
			doneButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close=true;
		} 
	}
}
