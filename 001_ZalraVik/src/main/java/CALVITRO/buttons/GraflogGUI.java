/*
 * Collects the inputs for one GrafLog run and turns them into a single argument string: palette
 * and draw-log file names, 2D or 3D mode, lattice view, the e and s values, optional advanced text
 * and a comment. collectParameters validates the widgets and builds that string. Proceed hands it
 * to a RunSimu thread, which runs it through a temporary batch file. Save writes it to a .bat in
 * the working folder, and Load parses such a file back into the widgets. The UI thread and the run
 * thread share simuProcess and simuKilled. OK2Close and the button enable states are switched off
 * while a nested file dialog is open and restored afterwards.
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

/*Main input parameters Gui for GrafLog3D*/

public class GraflogGUI extends Dialog 
{
	/**
	 * Lets the run thread write one line to the console document through Display.syncExec, so that
	 * document is touched only on the UI thread.
	 */
	class conWrite implements Runnable
	{
		String line;
		public conWrite(String line)
		{
		 this.line=line;
		}
		public void run()
		{
			ConsoleDocument.getCDOS().set(line);
		}
	}
	
	/**
	 * Runs one GrafLog invocation off the UI thread, so the dialog keeps responding and Kill stays
	 * usable while the process runs. It closes dialog d when the run ends.
	 */
	class RunSimu extends Thread 
	{
		Dialog d;
		String command;
		
		public RunSimu(String command,Dialog d)
		{
			this.command = command;
			this.d = d;
		}

		public void run() 
		{
			try 
			{
				ConsoleDocument.getCDOS();
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot(); 
				// The working folder as a workspace container. It is refreshed one level deep
				// after the run so the workspace sees the files GrafLog wrote.
				IContainer container = root.getContainerForLocation(path);
				
				//Write the temporary batch file that will run GrafLog
				FileWriter tempFile = new FileWriter(path.append("tempSimu.bat").toString());
				// The batch holds the quoted executable path followed by the command, which
				// already begins with a space. For example, command " -3 -e2 -f\"out.drw\"
				// -c\"pal.col\"" yields "<internalPath>GrafLog" -3 -e2 .... The folder strings are
				// joined by plain concatenation, so their string forms are expected to end with a
				// separator.
				tempFile.write("\"" + internalPath + "GrafLog\""+ command);
				tempFile.close();
				
				// The working directory is the working folder, so the bare -f and -c file names
				// resolve there. The process is kept in a field so the Kill listener can destroy
				// it.
				simuProcess = Runtime.getRuntime().exec("cmd /c " + "\"" + 
										path.toString() + "tempSimu.bat\"",null,
										new File(path.toString()));
				
				StreamHandler outputHandler = 
				new StreamHandler(simuProcess.getInputStream(),"OUTPUT",true);
				StreamHandler errorHandler = 
				new StreamHandler(simuProcess.getErrorStream(),"ERROR",true);				
				// Both handlers are started before waitFor, so the child's output and error
				// streams are taken over while it still runs.
				outputHandler.start();
				errorHandler.start();
				simuProcess.waitFor();
				// The refresh comes first so the workspace knows about the new files, including
				// the batch file, which is then deleted through its workspace handle.
				container.refreshLocal(IResource.DEPTH_ONE, null);
				root.getFileForLocation(path.append("tempSimu.bat")).delete(true,null);
				// Widgets may only be changed on the UI thread, so the buttons are reset there.
				// d.close() goes through GraflogGUI.close, which does nothing while OK2Close is
				// false.
				Display.getDefault().syncExec(new Runnable()
				{
					public void run() 
					{
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
						d.close();
					}
				});
				// This check runs only after the syncExec above has returned. If Kill was pressed,
				// its listener has already set the flag, because the UI thread could not run this
				// thread's syncExec until that listener finished.
				if(simuKilled)
				{
					Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
					simuKilled=false;
				}
			}
			catch (Throwable T) {
				T.printStackTrace();
				// A run that fails is reported and the dialog is left ready to run again.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ConsoleDocument.getCDOS().set("***GrafLog could not be run: " + T.getMessage() + "***\n");
						doneButton.setEnabled(true);
						killButton.setEnabled(false);
						simuButton.setEnabled(true);
					}
				});
			}
		}		
	}

	/**
	 * Parent shell for the Browse and Save file dialogs.
	 */
	private Shell parent;
	private String title;
	private String message1;
	private String message2;
	
	//message3 -> message4 are the header for each textbox below.
	private String message3;
	private String message4;
	private String message5;
	private String message6;
	
	//Buttons at the bottom
	private Button simuButton;
	private Button doneButton;
	private Button killButton;
	private Button saveSetButton;
	private Button loadSetButton;
	private Button saveBatButton;
	private Button loadBatButton;
	
	//Labels for text boxes
	private Label colon1;
	private Button checkBoxOut;
	private Button checkBoxAdv;
	private Button checkBoxTime;
	private Button fileButtonDRW;
	private Button fileButtonOut;
	private Button checkBoxComment;
	private Button checkBox3D;
	private Button checkBox2D;
	private Button checkBoxV;
	 
	private Text textHour;
	private Text textMin;
	private Text textSec;
	private Text textmilliS;
	private Text textComment;		
	private Text textOut;
	private Text textPalette;
	private Text textAdvanceOverTime;
	private Text textScale;
	private Text textX;
	private Text textY;
	private Text textAdv;
	/**
	 * These flags are static, so they are shared by every instance of this dialog in the JVM.
	 * checkedAdv in particular restores the advanced checkbox and field state the next time the
	 * dialog is built.
	 */
	private static boolean checkedOut = true;
	private static boolean checkedAdv = false;
	private static boolean checkedComment = false;
		
	//flag indicator that the simulation has been killed by user.
	private boolean simuKilled=false;

	//Thread running the simulation.
	private RunSimu rsimu;
	
	//Process that is running the simulation.
	private Process simuProcess;
	
	private Label errorMessageLabel;
	private IInputValidator validator;

	private String COLFileName;
	/**
	 * Working folder. The palette, draw-log, temporary and saved batch files are all looked up in,
	 * or written to, this folder.
	 */
	private IPath path;
	/**
	 * Folder holding the GrafLog executable. Its string form is prefixed to "GrafLog" in the
	 * temporary batch.
	 */
	private IPath internalPath;
	private Composite composite;
	private int n;
	private boolean OK2Close=true; //If the dialog can close freely.
	
	/**
	 * COLFileName, when not null, becomes the initial palette name.
	 */
	public GraflogGUI(Shell parentShell,IPath path,IPath internalPath, String COLFileName) 
	{
		super(parentShell);
		this.parent = parentShell;
		this.title = "GrafLog3D";
		this.message1 = "Pallete file (.col)";
		this.message2 = "Draw log file (.drw)";
		this.message3 = "Enter scale(e) and Number of advances over time(s)";
		this.message4 = "Advanced users Only. Enter desired paramters";
		this.message5 = "Comments";
		this.COLFileName = COLFileName;
		this.internalPath = internalPath;
		this.path = path;
	}
	
	
	/* Checks if the given required parameter is entered, warns the user if not*/
	
	private boolean isEmpty(String parameter, Text textBox)
	{
		// Only the trimmed text is tested, so a field holding nothing but blanks counts as empty.
		String value = textBox.getText().trim();
		if(value.length()==0)
		{
			MessageBox mbox = new MessageBox(
					new Shell(),SWT.OK | SWT.ICON_ERROR);
					mbox.setText("Simulation Stopped");
					mbox.setMessage(parameter + " is not entered");
					mbox.open();
			// The buttons are put back to their idle state so the user can correct the field and
			// press Proceed or Save again.
			doneButton.setEnabled(true);
			killButton.setEnabled(false);
			simuButton.setEnabled(true);
			return true;
		}
		else
			return false;
	}
	
	/* Checks if a file of that name exists in the working folder,
	 * shows errMsg if it does not
	 */
	
	private boolean checkFileExistence(String file, String errMsg)
	{
		// The active page's input is cast to the workspace root. Any other kind of input makes
		// this cast throw ClassCastException.
		IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getInput();
		IFile fileHandle = null;
		try
		{
			// Only direct members of the working folder are searched, and folders are skipped.
			// Names are compared ignoring case, so "PAL.COL" satisfies a search for "pal.col".
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file))
				{
					fileHandle = (IFile) files[i];
					break;
				}
			}
			if (fileHandle == null)
			{
				MessageBox mbox = new MessageBox(new Shell(),SWT.OK | SWT.ICON_ERROR);
				mbox.setText("Simulation Stopped");
				mbox.setMessage(errMsg);
				mbox.open();
				return false;
			}
			return true;
		}
		catch (CoreException e)
		{
			MessageBox mbox = new MessageBox(new Shell(),SWT.OK | SWT.ICON_ERROR);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			return false;
		}
	}
	
	/* Checks if the filename has the same extention as the one passed in,
	 * else the extention the file lacks is appended to the file
	 */ 
	
	private String checkExtention(Text name, String extention)
	{
		String fileName = name.getText().trim();
		// Only the all-lower and all-upper forms of the extension are accepted. For example, "pal"
		// becomes "pal.col" and "pal.COL" is returned unchanged.
		if(fileName.endsWith(extention)  || fileName.endsWith
				(extention.toUpperCase()))
			return fileName;
		else
			return fileName.concat(extention);
	}
	
	/* Gather the parameters in order to make the run-command.
	 * 
	 * If the file exists and it has the desired extention, return a String
	 * ready to run the GrafLog3D application
	 */
	
	private String collectParameters()
	{
		// Slots are fixed by flag. 0 holds -v, 1 holds -3 or -2, 2 holds -s (2D only), 3 holds -e,
		// 4 holds quoted -f, 5 holds quoted -c and 6 holds the raw advanced text. Unset slots stay
		// null and are skipped when joining.
		String param[] = new String[10];
		String combine = "";
		
		/* All the required Field must be entered otherwise the simulation won't run*/
		if(!isEmpty("color palette file",textPalette) && !isEmpty("s value",textAdvanceOverTime)
				&& !isEmpty("e value",textScale) && !isEmpty("DrawLog file", textOut))
		{
				
				/*Check if the files provided exists*/
				
				if (checkFileExistence(checkExtention(textPalette,".col"),"palette file not found") && 
					checkFileExistence(checkExtention(textOut,".drw"), "Drawlog file not found"))
				{
					/*set up params[] for -v,2D,3D*/
					if (checkBoxV.getSelection())	param[0] = "-v";					
					// 3D is checked first. -s is emitted only with -2.
					if (checkBox3D.getSelection()) {param[1] = "-3";}
					else if (checkBox2D.getSelection())
					{
						param[1] = "-2";
						param[2] = "-s" + textAdvanceOverTime.getText().trim();
					}
					else
					{
						MessageBox mbox = new MessageBox(new Shell(),SWT.OK | SWT.ICON_ERROR);
						mbox.setText("Error");
						mbox.setMessage("Must force 2D or 3D Graphics");
						mbox.open();
						return null;
					}	
					
					/* set up params[] for e,f and c */
					param[3] = "-e"+ textScale.getText().trim();
					// Names are quoted so that names containing spaces survive the command line.
					// The Load listener strips these quotes again.
					param[4] = "-f"+ "\"" + checkExtention(textOut,".drw") + "\"";
					param[5] = "-c"+ "\"" + checkExtention(textPalette,".col") + "\"";
					
					/* IF advance is enabled set up param[] for it true */
					// The field's own state is read, since Save disables the whole dialog
					// around this call.
					if (textAdv.getEnabled())
					{
						String advValue = textAdv.getText().trim();
						if(isEmpty("Advance parameter",textAdv))
							return null;
						else
						{
							param[6] = advValue;
						}
					}
					
					/*Combine all the nonempty param into one string,ready to 
					 * call the run command*/
					for (int n=0; n<7; n++)
						if (param[n] != null) combine = combine + " " + param[n];
					System.out.println(combine);
					return combine;
				}
				else
					return null;
		}
		else
			return null;
	}
	
	/*
	 * Handles the Close and Proceed buttons
	 */
	
	protected void buttonPressed(int buttonId) 
	{
		// A null command means a validation message has already been shown and the buttons were
		// reset, so nothing starts.
		String param[] = new String[10];
		if(buttonId == IDialogConstants.CLOSE_ID)		
		{
			// OK2Close is forced true so Close works even if a file dialog path left it false.
			OK2Close=true;
			close();
		}

		if (buttonId == IDialogConstants.PROCEED_ID) 
		{
			/*error check*/
			/*Run the simulation according to what the 
			parameters are set to*/
			String command = collectParameters();
			if (command == null) return;
			System.out.println(command);
			// Proceed and Close are disabled while the run lasts. Kill is enabled, and the run
			// thread or the Kill listener reverses these states.
			killButton.setEnabled(true);
			simuButton.setEnabled(false);
			doneButton.setEnabled(false);
			rsimu = new RunSimu(command,this);
			// The dialog stays open, with Kill usable, until the run thread closes it.
			rsimu.start();
		}
		// JFace's Dialog.buttonPressed acts only on OK_ID and CANCEL_ID, so for PROCEED_ID and
		// CLOSE_ID this call changes nothing.
		super.buttonPressed(buttonId);
	}
	
	/* Set the dialog title*/

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
	}
	
	/**
	 * A span of 10 fills every grid column, so each label sits alone on the row above its field.
	 */
	private Label createLabel(Composite parent, Composite composite, String message) {
		Label label = new Label(composite, SWT.NONE); 
		label.setText(message);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 10;
		label.setLayoutData(gridData);
		label.setFont(parent.getFont());
		return label;
	}

	/*
	 * Create the action buttons Proceed, Close & Kill  
	 */

	protected void createButtonsForButtonBar(Composite parent)
	 {
		// All three buttons are created as default buttons. Kill starts disabled below because
		// nothing is running yet.
		simuButton = createButton(parent, IDialogConstants.PROCEED_ID,IDialogConstants.PROCEED_LABEL, true);

		doneButton = createButton(parent, IDialogConstants.CLOSE_ID,IDialogConstants.CLOSE_LABEL, true);
		// STOP_ID is not handled in buttonPressed; all of Kill's work happens in its own
		// listener.
		killButton = createButton(parent, IDialogConstants.STOP_ID,"Kill",true);

		killButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// After destroying the process, ps lines containing the working folder path
				// (without its first two characters) are taken to belong to the run. Each such
				// line has its first two characters dropped, and the text up to the next space is
				// passed to kill -9. Until the run has started its process there is nothing to
				// kill, and Kill stays available.
				if (simuProcess == null) return;
				simuProcess.destroy();
				try {Process lookProcess = Runtime.getRuntime().exec("ps");
				BufferedReader bf = new BufferedReader(
						new InputStreamReader(lookProcess.getInputStream()));
				String msg = null; 
				while((msg = bf.readLine())!=null)
					{
				     if(msg.indexOf(path.toString().substring(2)) != -1)
				     {
				    	 msg = msg.substring(2).trim();
				    	 Runtime.getRuntime().exec("kill -9 " + msg.substring
				    			 (0,msg.indexOf(" ")));
				    }
				}} catch (IOException e1) {e1.printStackTrace();}
				doneButton.setEnabled(true);
				killButton.setEnabled(false);
				simuButton.setEnabled(true);
				// Read by the run thread once the killed process's waitFor returns, to print the
				// kill notice to the console.
				simuKilled=true;
			}
		});
		killButton.setEnabled(false);
		// The text fields already exist here, because JFace builds the dialog area before the
		// button bar.
		textPalette.setFocus();
	}

	/* Create dialog */

	protected Control createDialogArea(Composite parent)
	 {
	
		// The grid has 10 columns. Each file field spans 9 of them and its Browse button takes the
		// last.
		composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 10;
		composite.setLayout(gridLayout);
	
		
		
		Label label = createLabel(parent, composite, message1);
	
		textPalette = new Text(composite, SWT.SINGLE | SWT.BORDER);
		/*Default file name of the Color Palette*/
		if (COLFileName != null) textPalette.setText(COLFileName);
		
		Color c = new Color(null, 255, 255, 255);
		textPalette.setBackground(c);
	
		GridData gridData = new GridData();
		gridData.horizontalSpan = 9;
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = convertHorizontalDLUsToPixels(300);
		textPalette.setLayoutData(gridData);
		
		Button fileButtonCOL = new Button(composite, SWT.PUSH);
		fileButtonCOL.setText("Browse");
		fileButtonCOL.setToolTipText("Select .col File");
		
		GridData gridDataFBCOL = new GridData();
		gridDataFBCOL.horizontalAlignment = GridData.BEGINNING;
		fileButtonCOL.setLayoutData(gridDataFBCOL);
		
		fileButtonCOL.addSelectionListener(
			new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e) 
				{
					// The dialog is locked and close requests are ignored while the file dialog is
					// open. NewFileGui unlocks everything once the dialog returns.
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;
					String fileName = NewFileGui("*.col");
					// NewFileGui returns only the chosen file's name, with no folder, and an empty
					// string on cancel. On cancel the field keeps its old text.
					if(!fileName.equals("")) textPalette.setText(fileName);
				}
			}
		);		
		
		/*filename of the draw log*/
		label = createLabel(parent, composite, message2);
		
		textOut = new Text(composite, SWT.SINGLE| SWT.BORDER );
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 9;
		textOut.setLayoutData(gridData);
		// checkedOut is assigned only at its declaration, so the draw-log field and its Browse
		// button start enabled.
		textOut.setEnabled(checkedOut);
		
		fileButtonOut = new Button(composite, SWT.PUSH);
		fileButtonOut.setText("Browse");
		fileButtonOut.setToolTipText("Select Output File");
		
		GridData gridDataFBOut = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gridDataFBOut.horizontalAlignment = GridData.BEGINNING;
		fileButtonOut.setLayoutData(gridDataFBOut);
		
		fileButtonOut.addSelectionListener(
			new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e) 
				{
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;
					String fileName = NewFileGui("*.drw");
					if(!fileName.equals("")) textOut.setText(fileName);
				}
				}
			);
		fileButtonOut.setEnabled(checkedOut);
		
		/*Check Box for graphics to be in 3D*/

		label = createLabel(parent, composite, "Force 3D Graphics");

		checkBox3D = new Button(composite, SWT.CHECK);	
		gridData = new GridData();	
		gridData.horizontalAlignment = GridData.BEGINNING;
		checkBox3D.setLayoutData(gridData);
		checkBox3D.setSelection(false);

				checkBox3D.addSelectionListener(
				new SelectionAdapter() 
				{
				public void widgetSelected(SelectionEvent e) 
				{
					// Selecting 3D disables the 2D box and the s field, and clearing it re-enables
					// them. Together with the 2D listener, this keeps only one mode selectable at
					// a time.
					if (checkBox3D.getSelection()){checkBox2D.setEnabled(false);
						textAdvanceOverTime.setEnabled(false);}
					else if (!checkBox3D.getSelection())
					{
						checkBox2D.setEnabled(true);
						textAdvanceOverTime.setEnabled(true);
					}
				}
				});

				
				/*Check Box for graphics to be in 2D*/				
				label = createLabel(parent, composite, "Force 2D Graphics:");		
				checkBox2D = new Button(composite, SWT.CHECK);			
				gridData = new GridData();			
				gridData.horizontalAlignment = GridData.FILL_BOTH;			
				checkBox2D.setLayoutData(gridData);			
				checkBox2D.setSelection(false);			
				checkBox2D.addSelectionListener(
				new SelectionAdapter() 
				{					
					public void widgetSelected(SelectionEvent e) 
					{						
						// Selecting 2D disables the 3D box. The s field stays enabled because -s
						// is sent with -2.
						if (checkBox2D.getSelection()) checkBox3D.setEnabled(false);						
						else if (!checkBox2D.getSelection()) checkBox3D.setEnabled(true);					
					}
				}
				);
				
				/*Check Box for lattice viewing*/
				label = createLabel(parent, composite, "View Lattice");
				checkBoxV = new Button(composite, SWT.CHECK);			
				gridData = new GridData();			
				gridData.horizontalAlignment = GridData.BEGINNING;			
				checkBoxV.setLayoutData(gridData);			
				checkBoxV.setSelection(false);			
				checkBoxV.addSelectionListener(
				new SelectionAdapter() 
				{					
					public void widgetSelected(SelectionEvent e) 
					{						
						if (!checkBoxV.getSelection()) 
							checkBoxV.getSelection();					
					}	
				}
				);
				

				label = createLabel(parent, composite, message3);
			
			
			colon1 = new Label(composite, SWT.NONE);
			colon1.setText("e:");
		
			textScale= new Text(composite, SWT.SINGLE| SWT.BORDER);
			textScale.setTextLimit(12);
			GridData gridData1 = new GridData();
			gridData1.horizontalAlignment = GridData.BEGINNING;
			gridData1.widthHint = 85;
			gridData1.heightHint = 13;
			textScale.setLayoutData(gridData1);
			textScale.setEnabled(true);
			textScale.setToolTipText("e value:");
			// Starts at "0" so the required e value passes validation without user input.
			textScale.setText ("0");
			
			/*Arrow keys step the e value up or down, never below zero*/
			
			textScale.addKeyListener(				
				new KeyListener() {
					public void keyPressed(KeyEvent e) {
						try{
							// The text is parsed as it stands when the key goes down. Text that is
							// not an integer, including an empty field, throws and the field is
							// cleared.
							Integer value = new Integer(textScale.getText()); 
							// A negative value is reset to "0" in the field, but the local value
							// stays negative. For example, "-5" with Up becomes -4, and the check
							// at the end resets it to "0" again.
							if (value.intValue() < 0)
								textScale.setText("0");
					  
							if(e.keyCode== SWT.ARROW_UP)
							{
								
								value = new Integer(value.intValue()+1);
								textScale.setText(value.toString());
							}	
							else if (e.keyCode== SWT.ARROW_DOWN)
							{
								value = new Integer(value.intValue()-1);
								textScale.setText(value.toString());
							}
							// Down from "0" gives -1, which is reset here to "0".
							if (value.intValue() < 0)
								textScale.setText("0");}
						catch (Exception e1){
							textScale.setText("");
						}
						
					}
					public void keyReleased(KeyEvent e) {}
				}
				);
		
			/*Text box for the number of advances over time (s)*/
			
			colon1 = new Label(composite, SWT.NONE);
			colon1.setText("s:");
		
			textAdvanceOverTime = new Text(composite, SWT.SINGLE| SWT.BORDER);
			textAdvanceOverTime.setTextLimit(12);
			GridData gridData12 = new GridData();
			gridData12.horizontalAlignment = GridData.BEGINNING;
			gridData12.widthHint = 85;
			textAdvanceOverTime.setLayoutData(gridData12);
			textAdvanceOverTime.setEnabled(true);			
			textAdvanceOverTime.setToolTipText("S value:");
			textAdvanceOverTime.setText ("0");
			
			/*Arrow keys step the s value up or down, never below zero*/
			
			textAdvanceOverTime.addKeyListener(				
					new KeyListener() {
						public void keyPressed(KeyEvent e) {
							try{
									Integer value = 
									new Integer(textAdvanceOverTime.getText());
									// Unlike the e field, there is no check before stepping. For
									// example, "-3" with Up gives -2, and the check below turns
									// that into "0".
									if(e.keyCode== SWT.ARROW_UP)
									{
										value = new Integer(value.intValue()+1);
										textAdvanceOverTime.setText(value.toString());
									}	
									else if (e.keyCode== SWT.ARROW_DOWN)
									{
										value = new Integer(value.intValue()-1);
										textAdvanceOverTime.setText(value.toString());
								  }
						  
								  if (value.intValue() < 0)
									  textAdvanceOverTime.setText("0");
								}
								catch (Exception e1){
									textAdvanceOverTime.setText("");
								}
				
						   }
						public void keyReleased(KeyEvent e) {}
						});

		
			/*Advanced options*/
			
			Label label6 = new Label(composite, SWT.WRAP);
			label6.setText (message4);
			GridData gridData16 = new GridData();
			gridData16.horizontalAlignment = GridData.BEGINNING;
			gridData16.horizontalSpan = 10;
			label6.setLayoutData (gridData16);
			label6.setFont(parent.getFont());
			
			checkBoxAdv = new Button(composite, SWT.CHECK);
			
			GridData gridData17 = new GridData();
			gridData17.horizontalAlignment = GridData.BEGINNING;
			checkBoxAdv.setLayoutData(gridData17);
			checkBoxAdv.setSelection(checkedAdv);
			
			
			
			
			checkBoxAdv.addSelectionListener(
			new SelectionAdapter() 
				{
				
				public void widgetSelected(SelectionEvent e)
				{
					// The toggle follows the text field's enabled state rather than the checkbox
					// selection. Both start from checkedAdv, so they stay in step. The new state
					// is stored in the static flag for the next dialog.
					if(textAdv.getEnabled()) 
					{
						textAdv.setEnabled(false);
						checkedAdv = false;
					}
					else 
					{	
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
			
			/*Comments*/
			
			Label label8 = new Label(composite, SWT.WRAP);
			label8.setText (message5);
			GridData gridData19 = new GridData();
			gridData19.horizontalAlignment = GridData.BEGINNING;
			gridData19.horizontalSpan = 10;
			label8.setLayoutData (gridData19);
			label8.setFont(parent.getFont());
				
			checkBoxComment = new Button(composite, SWT.CHECK);
				
			GridData gridData20 = new GridData();
			gridData20.horizontalAlignment = GridData.BEGINNING;
			checkBoxComment.setLayoutData(gridData20);
			// Unlike the advanced box, this box and its field always start off, whatever
			// checkedComment holds.
			checkBoxComment.setSelection(false);
				
			checkBoxComment.addSelectionListener(				
			new SelectionAdapter()
			{					
				public void widgetSelected(SelectionEvent e)
				{						
					if(textComment.getEnabled()) 
					{
						textComment.setEnabled(false);							
						checkedComment = false;
					}						
					else 
					{							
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
		
			/*Save to batch file*/
			
			saveBatButton = new Button(composite, SWT.PUSH);
			saveBatButton.setText("Save as .bat");
			saveBatButton.setToolTipText("Save Settings to batch file");
				
			
			
			GridData gridDataSBB = new GridData();
			gridDataSBB.horizontalAlignment = GridData.END;
			gridDataSBB.horizontalSpan = 9;
			saveBatButton.setLayoutData(gridDataSBB);
				
			saveBatButton.addSelectionListener(
			new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Everything is locked before saving. Every exit from SaveBatchFileGui,
					// including cancel and errors, unlocks the dialog again.
					composite.setEnabled(false);
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false; 
					SaveBatchFileGui("*.bat");
				}
			});		
			
			/*Import the settings for a batch file*/
			
			loadBatButton = new Button(composite, SWT.PUSH);
			loadBatButton.setText("Load .bat");
			loadBatButton.setToolTipText("Load Batch from file");	
			
			GridData gridDataLBB = new GridData();
			gridDataLBB.horizontalAlignment = GridData.BEGINNING;
			loadBatButton.setLayoutData(gridDataLBB);
			
			
			/*This loads the batch file in, then procede to determine what 
			the file parameters are set to, shut of the correct buttons and 
			set the text in the boxes*/
					
			loadBatButton.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					try{
					// The chosen name is joined to the working folder. If the file dialog is
					// cancelled, the empty name leaves just the folder path, FileReader throws,
					// and the catch below only logs it.
					BufferedReader batchReader = new BufferedReader(
							new FileReader(path.toString() + 
									NewFileGui("*.bat")));
					String command = null;
					// The first line of a saved batch is the bare argument string that Save wrote,
					// starting with a space. It does not include the executable.
					command = batchReader.readLine();	
					System.out.println("\nloading: " + command);
					try
					{
						// The comment is the first later line starting with "rem", with its first
						// four characters ("rem ") dropped. If there is no such line, readLine
						// returns null, and the resulting NullPointerException is caught so
						// parsing continues without a comment.
						String comments = batchReader.readLine();
						while(!comments.trim().startsWith("rem")) {
							comments = batchReader.readLine();
						}
						textComment.setText(comments.substring(4));
						checkedComment = true;
						checkBoxComment.setSelection(checkedComment);
						textComment.setEnabled(checkedComment);
					}
					catch(NullPointerException e1) {e1.printStackTrace();}
					int indexStartS = -1;					
					int indexEndS = -1;
					
					/*Locate each flag in the command line*/
					
					int indexStartV = command.indexOf("-v");
					int indexStart2D = command.indexOf("-2");
					int indexStart3D = command.indexOf("-3");
					
					// -s is looked for only in 2D mode, matching collectParameters, which writes
					// -s only with -2. Example: " -2 -s5 -e3 ..." gives s "5".
					if (indexStart2D != -1)
					{
						indexStartS = command.indexOf("-s");
						indexEndS = command.indexOf(" ",indexStartS + 1);
					}
					
					int indexStartE = command.indexOf("-e");
					int indexEndE = command.indexOf(" ",indexStartE + 1);
					int indexStartdrw = command.indexOf("-f");	
					int indexEnddrw = command.indexOf(".drw"); 
					if (indexEnddrw == -1) indexEnddrw = command.indexOf(".DRW");
					int indexStartCOL = command.indexOf("-c");
					int indexEndCOL = command.indexOf(".col");	
					if (indexEndCOL == -1) indexEndCOL = command.indexOf(".COL");
						
					if (indexStart2D != -1)
					{	
						checkBox2D.setSelection(true);
						textAdvanceOverTime.setText(command.
								substring(indexStartS + 2 , indexEndS).trim());
						checkBox3D.setEnabled(false);
					}
					
					else if (indexStart3D != -1)
					{		
						checkBox3D.setSelection(true);
						checkBox2D.setEnabled(false);
						textAdvanceOverTime.setEnabled(false);
					}
					
					// Save always writes -f after -e, so a space follows the e value and indexEndE
					// is found.
					if (indexStartE != -1) 
						textScale.setText(command.
								substring(indexStartE + 2, indexEndE).trim());
					// Any text after the palette extension and the quote Save puts after it is
					// loaded as the advanced parameters.
					int indexStartAdv = indexEndCOL + 4;
					if (command.startsWith("\"", indexStartAdv)) indexStartAdv++;
					if (indexStartAdv < command.length())
					{
						checkBoxAdv.setSelection(true);
						textAdv.setEnabled(true);
						textAdv.setText(command.
								substring(indexStartAdv, command.length()).trim());
					}
					
					if (indexStartV != -1) checkBoxV.setSelection(true);
					
					// Save writes both names in quotes, which are not part of the names.
					if (indexStartdrw !=-1) textOut.setText(command.
							substring(indexStartdrw + 2, 
									indexEnddrw + 4).replace("\"", "").trim());
					else textOut.setText("");
						
					if(indexStartCOL != -1) textPalette.setText(command.
							substring(indexStartCOL + 2, 
									indexEndCOL + 4).replace("\"", "").trim());
					else textPalette.setText("");		
					}
					
					catch (Exception error)
					{ 
						error.printStackTrace();
						System.out.println("************EXCEPTION: opening file******");
					}
		    }
		});
			
			errorMessageLabel = new Label(composite, SWT.NONE);
			errorMessageLabel.setFont(parent.getFont());
			return composite;
			}

	/* The dialog closes only when allowed*/
		
	public boolean close()
	{
		// Both window-close requests and the run thread's d.close() come through here. While a
		// nested file dialog has set OK2Close false, they report success but leave the dialog
		// open.
		if (OK2Close)
		{
		return super.close();
		}
		else return true;
	}
	/*Sets the number for a file of the same name.*/
	
	private String setDigit(String fileName, int n)
	{
		boolean done = false;
		String test = new String(fileName);
		// fileName must be non-empty. Trailing digits are stripped one at a time and the new
		// number is appended. For example, "run12" with n=13 gives "run13", and "12" gives "13".
		char c = test.charAt(fileName.length() - 1);
		
		while (!done)
		{
			if (c >= '0' && c <= '9')
			{
				test = test.substring(0, test.length() - 1);
				if (test.length() == 0) done = true;
				else c = test.charAt(test.length() - 1);
			}
			else
				done = true;
		}
		test = test.trim();
		test = test.concat(Integer.toString(n));
		return test;
	}
	
	/*Collects all the digits of the file name, "0" if there are none.*/
	
	private String testString(String fileName)
	{
		String number = new String("");
		boolean done = false;
		String test = new String(fileName);
		char c = test.charAt(0);
		int counter = test.length();
		
		while (!done)
		{
			counter--;
			if (c >= '0' && c <= '9')
			{
				number = number.concat(String.valueOf(c));
			}
			
			if (counter != 0)
			{
				test = test.substring(1, test.length());
				c = test.charAt(0);
			}
			
			if (counter == 0)
			done = true;
		}
		
		if (number.equals(""))
		number = "0";
		number = number.trim();
		return number; 
	}
	
	/**
	 * Only the file name, without its folder, is returned, and an empty string if the dialog is
	 * cancelled. Callers prefix the working folder, where the dialog starts.
	 */
	private String NewFileGui(String filter)
	{
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close=false;
		FileDialog fileDialog = new FileDialog(parent);
		String extention [] = new String[1];
		extention[0]=filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		// open blocks until the user closes the file dialog, so the re-enabling below happens
		// afterwards.
		fileDialog.open();
		composite.setEnabled(true);
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);
		OK2Close=true;
		return fileDialog.getFileName();
	}
	
	private void SaveBatchFileGui(String filter)
	{
		String param[] = new String[10];
		// Parameters are validated before the save dialog opens. They are collected again from the
		// same widgets just before writing.
		String Command = collectParameters();
		if (Command == null) 
		{
			composite.setEnabled(true);
			doneButton.setEnabled(true);
			simuButton.setEnabled(true);
			saveBatButton.setEnabled(true);
			loadBatButton.setEnabled(true);
			OK2Close=true;
			return;
		}
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		FileDialog fileDialog = new FileDialog(parent,SWT.SAVE);
		String extention [] = new String[1];
		extention[0]=filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		String fileName = fileDialog.getFileName();
		try {
			// The extension is removed so the numbering below works on the bare name, and ".bat"
			// is added back for every file path built afterwards.
			if (fileName.endsWith(".bat"))
				fileName = fileName.substring(0, fileName.length()-4 );
			// An empty name means the save dialog was cancelled.
			if(fileName.equals(""))
			{
				fileDialog.setFilterPath("");
				fileDialog.setFilterExtensions(null);
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);				
				OK2Close=true;
				return;
			}
			File existFile = new File
								(path.toString() + fileName + ".bat");	
			boolean cancelled = false;
			if ( existFile.exists()) 
			{
				IPreferenceStore store=ZalraVikPlugin.getDefault().getPreferenceStore();
				
				/*batchChoice: 3 asks the user, 2 numbers the file, 1 overwrites*/
				if (store.getInt("batchChoice") == 3)
				{
					OverwriteGui ovG=new OverwriteGui(new Shell());
					ovG.open();
					// OverwriteGui's result 0 cancels, 2 numbers the name and 1 overwrites. With
					// 1, control simply continues to the write below, replacing the existing file.
					if (ovG.buttonPressed() == 0){
						System.out.print("canceled saving bat");
						cancelled = true;
						composite.setEnabled(true);
						simuButton.setEnabled(true);
						doneButton.setEnabled(true);
						saveBatButton.setEnabled(true);
						loadBatButton.setEnabled(true);	
						
						OK2Close=true;
					}
					if (ovG.buttonPressed() == 2)
					{
						boolean looking = true;
						int n = 0;
						// Each pass takes the number from the current name. Example: if "run" and
						// "run1" exist, "0" gives n=1 and "run1" is taken, then 1 gives n=2 and
						// "run2" is free, so "run2" is used.
						while (looking)
						{
							
							n = Integer.parseInt(testString(fileName));
							n++;
							String temp = setDigit(fileName, n);	
							File existFileCount = new File
								(path.toString() + temp + ".bat");
							System.out.println(path.toString() + temp + ".bat");
							fileName = temp;
							if (!existFileCount.exists())
							{
								looking = false;					
								MessageBox mbox2 = new MessageBox
								(new Shell(),SWT.ICON_INFORMATION|SWT.OK );
								mbox2.setText("Saving File");
								mbox2.setMessage("The file has been saved as " + fileName +".bat");
								mbox2.open();
								composite.setEnabled(true);
								simuButton.setEnabled(true);
								doneButton.setEnabled(true);
								saveBatButton.setEnabled(true);
								loadBatButton.setEnabled(true);	
							}
						}
						// If the user ticks the don't-ask option, the choice is stored so later
						// saves skip the question.
						if (ovG.noAskAgain())
							store.setValue("batchChoice", 2);
					}
					if (ovG.buttonPressed() == 1)
					{
						if (ovG.noAskAgain())
							store.setValue("batchChoice", 1);
					}
					
				}
				
				
				else if (store.getInt("batchChoice") == 2)
				{
					boolean looking = true;
					int n = 0;
					// The stored numbering choice appends "-n" to the original name, counting from
					// 1. For "out", it tries "out-1", then "out-2", and so on, taking the first
					// that does not exist.
					while (looking)
					{
							
						n++;
						File existFileCount = new File
						(path.toString() + fileName + "-" + n  + ".bat");
						System.out.println(path.toString() + fileName + "-" + n  + ".bat");
						if (!existFileCount.exists())
						{
							looking = false;
							fileName = fileName.concat("-" + Integer.toString(n));
						}
					}
				}	
			}
			
			
			if (!cancelled){
				composite.setEnabled(false);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				OK2Close=false;
			
				// The FileWriter creates or truncates the target before the second
				// collectParameters call.
				FileWriter batchFile = new FileWriter
							(path.toString() + fileName + ".bat");
				
				System.out.println(path.toString() + fileName + ".bat");
				
				String command = collectParameters();
				
				if (command == null)
				{
					batchFile.close();
					return;				
				}
					
				System.out.println(command);
				
				
				// This layout is what the Load listener reads back: the argument string first,
				// then "rem " with the comment, then pause.
				batchFile.write (command + "\n");
				batchFile.write ("rem " + textComment.getText() + "\n");
				batchFile.write ("pause");				
				batchFile.close();
				composite.setEnabled(true);
				simuButton.setEnabled(true);
				doneButton.setEnabled(true);
				saveBatButton.setEnabled(true);
				loadBatButton.setEnabled(true);	
				OK2Close=true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a file that cannot be written, is reported and the dialog is
			// unlocked, so the user can save again.
			MessageBox mbox = new MessageBox(getShell(),SWT.OK | SWT.ICON_ERROR);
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
