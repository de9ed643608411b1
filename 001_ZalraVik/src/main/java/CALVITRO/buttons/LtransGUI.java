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
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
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
 * Dialog that splits a model file into its rule sections, runs ltrans.exe on each section in a
 * background thread and merges the results into one model file. It can also save its settings as a
 * bat file and load them back.
 */
public class LtransGUI extends Dialog {
	/**
	 * Hands one line to the console document. RunSimu passes it to Display.syncExec so the write
	 * happens on the UI thread.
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
private int fileCount;
private Shell parent;
private String title; //dialog title
private String message1; //instructions
private String message2; 
private String message3; 
private String message4; 
private String message5; 
private String parseInfo;	//message1 - message4 are labels
private String resultFile;
private String hexagonal;
private String triangular;
private String coupleMessage;
private String maFileName;//fileName with .ma extension
private String prsInfoName; //name of the file for the parsing details
private String conversionType;
private String advOption;	//advanced options
private Button simuButton;
private Button doneButton;
private Button killButton;
private Button parseInfoButton;
private Button saveSetButton;
private Button loadSetButton;
private Button saveBatButton;
private Button loadBatButton;
private Button checkBoxAdv;
private Button checkBoxHex;
private Button checkBoxTrian;
private Button checkBoxparseInfo;
private Button checkBoxComment;
private Text textMa;	//text entry-boxes
private Text textResult;
private Text textparseInfo;
private Text textAdv;
private Text textComment;
/**
 * Static, so these survive the dialog. checkedAdv decides whether the advanced box starts checked,
 * and textAdv enabled, in the next dialog.
 */
private static boolean checkedparseInfo = false; //booleans specify if check box is selected
private static boolean checkedAdv = false;
private static boolean checkedComment = false;
private boolean simuKilled = false;
private RunSimu rsimu; //runs simulation as a seperate thread
private Process simuProcess; //holds the process running simulation
private IPath path; //path to directory containing the file to work with
private IPath internalPath;
private Composite composite;
private int n; 
/**
 * Every path that sets this false must set it back to true, or close() ignores both Done and
 * RunSimu's close.
 */
private boolean OK2Close=true; //used to keep the dialog from closing
								//while one of the pop-ups is on the screen
/*****************************************************************///runs simulation in a seperate thread
class RunSimu extends Thread {
	Dialog d;
	String command;
	String maFile;
	String resultFile;
	public RunSimu(Dialog dd,String maFile,String resultFile){
		d=dd;
		this.maFile=maFile;
		this.resultFile=resultFile;
	}
	/**
	 * Closes the dialog first. Then, for each k from 1 to fileCount, it runs the translator on
	 * rule<k>.ma through one temporary bat file and waits for it, so runs never overlap. Last, it
	 * merges the outputs. Any Throwable is printed and ends the thread.
	 */
	public void run(){
		try{
		ConsoleDocument.getCDOS();
		IContainer container = ResourcesPlugin.getWorkspace().getRoot()
		.getContainerForLocation(path);
		// Widgets may only be touched on the UI thread. syncExec blocks this thread until the
		// buttons are reset and close() has run; close() does nothing while OK2Close is false.
		Display.getDefault().syncExec(
				new Runnable() {
					public void run() {
						
				        doneButton.setEnabled(true);
				        killButton.setEnabled(false);
				        simuButton.setEnabled(true);
						d.close();
						return;
					}
				});
		for(int i=1;i<fileCount+1;i++){
		command=collectParameters(i);
		System.out.println("button pressed "+command);
		if(command==null)//stop if problems with parameters
		{	
			return;
		}
		//write the simulation command into a bat file 
		
		FileWriter tempFile= new FileWriter(path.append("tempSimu.bat").toString());
		System.out.println("command: "+command);
		// The quotes keep an installation path with spaces as one token. internalPath's string
		// must end with a separator because "ltrans.exe" is appended directly.
		tempFile.write("\""+internalPath+"ltrans.exe"+"\" "+command);
		tempFile.close();
		// The working directory is path, so the relative names in the command (rule<k>.ma,
		// trans<k>.ma) resolve there. path.toString() is joined to "tempSimu.bat" directly, so it
		// must end with a separator to name the file written above.
		simuProcess= Runtime.getRuntime().exec("cmd /c \""+path.toString()+ "tempSimu.bat\"",null,new File(path.toString()));
		
		//process output from process
		StreamHandler outputHandler= new StreamHandler(simuProcess.getInputStream(),"OUTPUT",true);
		// Both streams are drained on their own threads, so the child cannot stall on a full pipe
		// while waitFor blocks.
		StreamHandler errorHandler=new StreamHandler(simuProcess.getErrorStream(),"ERROR",true);
		//start them as a seperate threads
		outputHandler.start(); 
		errorHandler.start();
		//wait for the process to finish
		simuProcess.waitFor();
		//refresh the directory to view the new files
		container.refreshLocal(IResource.DEPTH_ONE, null);
		//delete the bat file we created
		ResourcesPlugin.getWorkspace().getRoot()
		.getFileForLocation(path.append("tempSimu.bat")).delete(true,null);
		}
		// The kill notice is written once, after the loop, and the flag is then cleared for the
		// next run.
		if(simuKilled){
			Display.getDefault().syncExec(new conWrite("***User has killed the simulation***\n"));
			simuKilled=false;
		}
		putFileTogether();
		container.refreshLocal(IResource.DEPTH_ONE, null);
		
	}catch(Throwable T){
		T.printStackTrace();
	}
	}
	/**
	 * Builds resultFile from maFile, replacing the body of each rule section with the matching
	 * trans<k>.ma. Each trans<k>.ma and rule<k>.ma is deleted once it has been used.
	 */
	public void putFileTogether(){
		int filesRead=0;
		FileWriter tempFile=null;
		boolean write=true;
		System.out.println("puting files together");
		
		try {
		      FileWriter newFile=new FileWriter(path.toString()+resultFile);
		      //create reader to process the .ma file
		      BufferedReader maReader 
		         = new BufferedReader(new FileReader(path.toString()+maFile));
		      //read in .ma file
		      String line=maReader.readLine();
		      
		      while(line != null) { 
		    	System.out.println(line);
		      	// The header test matches the one in readFile, so the k-th "[...-rule]" header
		      	// here pairs with rule<k>.ma and trans<k>.ma. Only the first fileCount headers
		      	// take a translated file.
		      	if(line.startsWith("[") && line.trim().endsWith("-rule]") && (filesRead!=fileCount))  {
		      		// write is cleared before the check below, so the header goes out only once,
		      		// through this branch. The original rules are not copied; copying resumes at
		      		// the next section header. Example: "[top]", "x", "[a-rule]", "rule 1", "[b]"
		      		// with fileCount 1 gives "[top]", "x", "[a-rule]", the lines of trans1.ma, a
		      		// blank line and "[b]". "rule 1" is not copied.
		      		write=false;
		      		filesRead++;
		      		System.out.println("write = false\n");
		      		//create a bufferedReader to read in trans file
		      		BufferedReader transReader 
		         = new BufferedReader(new FileReader(path.toString()+"trans"+filesRead+".ma"));
				      	String line2=transReader.readLine();
				      	newFile.write(line+"\n");//add the [..-rule]
				      	//read in trans# file an append to result file
			      		while(line2 != null) {
				      		newFile.write(line2+"\n");
				      		line2=transReader.readLine();
				      	}
			      		 newFile.write("\n");//add new line
		      	    	transReader.close();
		      	    	new File(path.toString()+"trans"+filesRead+".ma").delete();
		      	    	new File(path.toString()+"rule"+filesRead+".ma").delete();		      	    	
		      	}
		      	else if(line.startsWith("["))
		      		write=true;
		      	
		      	
		      	if(write){
		      		System.out.println("still writing");
		      		newFile.write(line+"\n");
		      	}
		      	       line=maReader.readLine();
		      }
		      maReader.close();
		      newFile.close();
		}catch(Exception e)
		{
			System.out.println("error");
			e.printStackTrace();
		}
	}
	public String collectParameters(int count)
	{		 
		String[] param = new String[9];
			// Example: count 2, conversionType "-thexagonal", prsInfoName "parsingDetails.txt" and
			// no advanced option give " -mrule2.ma -thexagonal -otrans2.ma -p2parsingDetails.txt
			// ". Names are unquoted and relative to the working directory set in run.
			param[0] = "-mrule"+count+".ma";	//numbered rule file as input
			if (conversionType != null)
				param[1] = conversionType;
			
			param[2]="-otrans"+count+".ma";
			
			if (prsInfoName != null)
				param[3] = "-p"+count+prsInfoName;
			
			if (advOption != null)
				param[4] = advOption;
			//collect all parameters into a single String for simCommand
			String combine="";
			for(int n=0;n<5;n++){
				if(param[n]!=null)
					combine=combine+" "+param[n];
			}
			combine=combine.concat(" ");
			return combine;
		
	}
}


/*****************************************************************/
//constructor 
public LtransGUI(Shell parentShell, IPath path, IPath internalPath) {
super(parentShell);
parent=parentShell;
title = "Lattice Translator";//set dialog title
message1 = "Model file (.ma)";
message4 = "Advanced Users Only. Enter desired parameters";
message5 = "Comments";
parseInfo = "Save Detailed Parsing Info (.txt)";
resultFile = "Resulting Model file (.ma)";
hexagonal ="Hexagonal to Square";
triangular = "Triangular to Square";
fileCount = 0;
OK2Close=true;
this.internalPath = internalPath;
this.path = path;
}
/****************************************************/                       
					//isEmpty
					//check is the supplied string is empty;
	private boolean isEmpty(String parameter, Text textBox){
						
					String value = textBox.getText();//obtain the text in the textBox
					if (value.length() == 0) {//if empty
					MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
					mbox.setText("Error");
					//display pop-up window to inform of unentered parameter
					mbox.setMessage(parameter + " is not entered");
					mbox.open();
					composite.setEnabled(true);//enable  window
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
					}else
					return false;
	}
/***********************************************************/
	//check if a file exists                    
private boolean checkFileExistence(String file, String errMsg){
		//get active window
		IWorkspaceRoot root =
		( IWorkspaceRoot ) PlatformUI . getWorkbench ( ) . getActiveWorkbenchWindow ( ) . getActivePage ( ) . getInput ( );
		// The cast above requires the active page's input to be the workspace root; a
		// ClassCastException is not caught here.
		IFile fileHandle = null;//handle to directory;
		try {
			//get any files in that directory
			IResource[] files = root.getContainerForLocation(path).members();
			for (int i = 0; i < files.length; i++) {//search through all of them
			// Only direct members of the container at path are searched, and names match
			// regardless of case.
			if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(file)) {
			//if name of file in directory matches supplied string
			fileHandle = (IFile) files[i];//grab the handle
			break;
			}
			}
			if (fileHandle == null) {//file was never assigned if DNE
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage(errMsg);
			mbox.open();//output error
        
			return false;
			}
			return true;        

			} catch (CoreException e) {//shouldn't happen
			MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
			mbox.setText("Simulation Stopped");
			mbox.setMessage("Error occured while accessing file");
			mbox.open();
			e.printStackTrace();
			//output error so we can see it
			return false;
			}
	}
	/**
	 * Appends the extension unless the name already ends with it in lower or upper case. "model"
	 * gives "model.ma", "MODEL.MA" is kept, and "model.Ma" gives "model.Ma.ma".
	 */
	public String checkExtention(Text name, String extention){
		String fileName=name.getText().trim();
		 if(!fileName.endsWith(extention) && !fileName.endsWith(extention.toUpperCase())){
			 return fileName.concat(extention);
		 }		 
		 
		return fileName;
	}
	/**
	 * Validates in this order: names, model file existence, parsing info, lattice type, advanced
	 * option. It stores prsInfoName, conversionType and advOption for both collectParameters
	 * methods; an option that is not chosen is cleared.
	 */
	public boolean checkParameters(){ //calls neccesary function to obtain the parameters
		 if(isEmpty("Model file",textMa) ||
				 isEmpty("Results file", textResult))//file names must be entered
				 return false;
		  maFileName=checkExtention(textMa, ".ma");//make sure file has a .ma extension
		  if(!checkFileExistence(maFileName,
		    				"Ma file does not exist"))//check to ensure file exists
		   return false;
		  // textparseInfo's enabled state follows its checkbox; it is set by the checkbox listener
		  // and by loading a bat file. getEnabled ignores the window being disabled while saving.
		  prsInfoName = null;
		  if(textparseInfo.getEnabled()){ //if a prsFile is entered and it doesn't end with .txt
			   //.txt extension
			  if(isEmpty("parseInfo value",textparseInfo))
			   return false;
			  prsInfoName = checkExtention(textparseInfo, ".txt");
		  }
		  if (checkBoxHex.getEnabled() && checkBoxHex.getSelection())
			  conversionType = new String("-thexagonal");
			else if (checkBoxTrian.getEnabled() && checkBoxTrian.getSelection() )
				conversionType = new String("-ttriangular");
			else{
				  MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
				  mbox.setText("Simulation Stopped");
				  mbox.setMessage("Conversion type is not selected");
				  mbox.open();
				  doneButton.setEnabled(true);
			      killButton.setEnabled(false);
			      simuButton.setEnabled(true);
			      return false;
			}
		
		  advOption = null;
		  if(textAdv.getEnabled()){ //if advanced option enabled but nothing is entered
			  if(isEmpty("advanced value",textAdv))
			   return false;
			  advOption = textAdv.getText().trim();
		  }
			  	return true;
	}
	/**
	 * Builds the argument line for a saved bat file. Unlike RunSimu.collectParameters, it names
	 * the model and result files themselves, quoted: " -m"model.ma" -ttriangular -o"out.ma" ".
	 * Returns null after an error message when a name is missing, the model file is absent or
	 * checkParameters rejects the options as now chosen.
	 */
	public String collectParameters() //calls neccesary function to obtain the parameters
	 {	
		String[] param = new String[9];
	  if(isEmpty("Model file",textMa) ||
	    isEmpty("Results file", textResult))//file names must be entered
	    return null;
	  if(!checkFileExistence(checkExtention(textMa, ".ma"),
	    				"MA file does not exist"))//check to ensure file exists
	   return null;
	  if(!checkParameters())//the lattice type and options as now chosen
	   return null;
	  param[0] = "-m"+"\"" + checkExtention(textMa, ".ma") + "\"";	//make sure file has a .ma extension
	  /*************************************************/
		if (conversionType != null)
			param[1] = conversionType;
		
		param[2] = "-o\"" + checkExtention(textResult,".ma") +"\"";
		
		if (prsInfoName != null)
			param[3] = "-p"+"\"" + prsInfoName + "\"";
		
		if (advOption != null)
			param[4] = advOption;
		//collect all parameters into a single String for simCommand
		String combine="";
		for(int n=0;n<5;n++){
			if(param[n]!=null)
				combine=combine+" "+param[n];
		}
		combine=combine.concat(" ");
		return combine;
	
}
	/*********************************************************/
	
	protected void buttonPressed(int buttonId) {
	   //if "Exit" button is pressed
			if (buttonId == IDialogConstants.CLOSE_ID) {
				OK2Close=true;
				close();
			}
				
			if (buttonId == IDialogConstants.PROCEED_ID)
			{			
				// Validation and splitting into rule files happen on the UI thread. Only the
				// translator runs and the merge happen in RunSimu.
				if(!checkParameters()){
					return;
				}
				if(!readFile()){
					return;
				}
				killButton.setEnabled(true);
				simuButton.setEnabled(false);
				doneButton.setEnabled(false);
				//runs simulation as a thread
				rsimu= new RunSimu(this,checkExtention(textMa, ".ma"),checkExtention(textResult, ".ma"));
				rsimu.start();
			}
			
			//pass the button on to the superclass
			super.buttonPressed(buttonId);
	}
	/*********************************************************/
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		//set the window title
		parent = shell;
		if (title != null)
			shell.setText(title);
	}  
	/*********************************************************/
	//splits the rules of each [..-rule] section of the model file into numbered rule files
	public boolean readFile(){
		FileWriter tempFile=null;
		try {
		      //create reader to process the .ma file
		      BufferedReader maReader 
		         = new BufferedReader(new FileReader(path.append(checkExtention(textMa,
			    	".ma")).toString()));
		      //read in first line of .ma 
		      String line=maReader.readLine();
		      
		      while(line != null) { 
		    	System.out.println(line);
		      	if(line.startsWith("[") && line.trim().endsWith("-rule]"))  {
		      		System.out.println("\ncreate file");
		      		if(tempFile!=null)
		      			tempFile.close();
		      		// fileCount is set to zero only in the constructor, so each call continues the
		      		// numbering from the previous one.
		      		fileCount++;
		      		tempFile=new FileWriter(path.append("rule"+fileCount+".ma").toString());
		      	}
		      	// A "rule" line before the first header finds tempFile null. The
		      	// NullPointerException is caught below, readFile returns false and Proceed stops.
		      	if(line.startsWith("rule")){
		      		tempFile.write(line+"\n");
		      		System.out.println("-writing");
		      	}
		      	line=maReader.readLine();
		      }
		      if(tempFile!=null)
	      			tempFile.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/*********************************************************/
	                                                     
	protected void createButtonsForButtonBar(Composite parent) {
		//crate "Simulate" button
			
			simuButton = createButton(parent,IDialogConstants.PROCEED_ID,
		            IDialogConstants.PROCEED_LABEL, true);
			
			//crate "Done" button
			doneButton = createButton(parent,IDialogConstants.CLOSE_ID,
		            IDialogConstants.CLOSE_LABEL, true);
			
			
			//create "Kill"simulation button
			killButton = createButton(parent,IDialogConstants.STOP_ID,
						"Kill", true);
			
			killButton.addSelectionListener(new SelectionAdapter() {			
				public void widgetSelected(SelectionEvent e) {
					// simuProcess is the process of the latest run. Kill starts disabled and is
					// enabled when Proceed starts a run.
					simuProcess.destroy();//kill the process running simulation thread
					//must kill it through the operating system as well
					try {
						Process lookProcess = Runtime.getRuntime().exec("ps");
						BufferedReader bf = new BufferedReader(new InputStreamReader(lookProcess.getInputStream()));
						String msg = null;
						while ((msg = bf.readLine()) != null) {
							// The path minus its first two characters ("C:/work/" is searched as
							// "/work/") is looked for in each ps line. The text up to the first
							// space, after dropping two characters and trimming, is passed to kill
							// -9.
							if (msg.indexOf(path.toString().substring(2)) != -1) {
								msg = msg.substring(2).trim();
							Runtime.getRuntime().exec("kill -9 " + msg.substring(0,msg.indexOf(" ")));
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					//enable and disable necessary buttons
					doneButton.setEnabled(true);
					killButton.setEnabled(false);
					simuButton.setEnabled(true);
					// RunSimu reports the kill once its loop has ended.
					simuKilled=true;
					}			
			});
			killButton.setEnabled(false);
			textMa.setFocus();
	}
	    
			
			
	/*********************************************************/  /**    
	*SWT form for the dialog.*/
	
	protected Control createDialogArea(Composite parent) {
			
			composite = (Composite) super.createDialogArea(parent);
			//set the layout to ten columns
			GridLayout gridLayout = new GridLayout();
			// In every row the spans add up to ten. Labels span all ten columns, and a file row is
			// a 9-column text plus a Browse button. The parsing-info row is a checkbox, an
			// 8-column text and a Browse button.
			gridLayout.numColumns = 10;
			composite.setLayout(gridLayout);
			
			/********************************************/
			//instruction label
			Label label = createLabel(parent, composite,
						message1);
		
			
			
			/********************/
			//Ma directory Box and browse button on right
			
			//for entering in the name of a model file
			//text entry
			textMa = new Text(composite, SWT.BORDER | SWT.SINGLE);
			textMa.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e){
					boolean modelExist=false;
					IWorkspaceRoot root =
			( IWorkspaceRoot ) PlatformUI . getWorkbench ( ) . getActiveWorkbenchWindow ( ) . getActivePage ( ) . getInput ( );
					try {
						IFile dropFile = null;
						//get any files in that directory
						IResource[] files = root.getContainerForLocation(path).members();
						for (int i = 0; i < files.length; i++) {//search through all of them
						if (files[i] instanceof IFile && files[i].getName().equalsIgnoreCase(checkExtention(textMa, ".ma"))) {
							//if name of file in directory matches supplied string
						dropFile = (IFile) files[i];//grab the handle
						break;
						}
						}
						if (dropFile == null) {//file was never assigned if DNE
							modelExist=false;
							return;
						}
		        
							modelExist=true;
							return;       

						} catch (Exception e1) {//shouldn't happen
							e1.printStackTrace();
						}
				}
				
			});
			Color c = new Color(null, 255,255,255);
			textMa.setBackground(c);
			
			GridData gridData = new GridData();
			gridData.horizontalSpan = 9;
			gridData.widthHint = convertHorizontalDLUsToPixels(300);
			textMa.setLayoutData(gridData);
			
			//browse button for locating file
			Button fileButtonMa = new Button(composite, SWT.PUSH);
			fileButtonMa.setText("Browse");
			fileButtonMa.setToolTipText("Select Ma File");
			GridData gridDataFBMa = new GridData();
			gridDataFBMa.horizontalAlignment = GridData.BEGINNING;
			fileButtonMa.setLayoutData(gridDataFBMa);
			
            
			//Add selection listener
			fileButtonMa.addSelectionListener(new SelectionAdapter() {
		
				public void widgetSelected(SelectionEvent e) {
					composite.setEnabled(false);//disable the window
					simuButton.setEnabled(false);
					doneButton.setEnabled(false);
					saveBatButton.setEnabled(false);
					loadBatButton.setEnabled(false);
					OK2Close=false;
					String fileName= NewFileGui("*.ma");//call a file dialog box
					if(!fileName.equals("")){
						textMa.setText(fileName);//set the output
					}	
				}
			});
			
			
			
			/******************/
			
			//for entering a name for the resulting file
			//sameas above
			label = createLabel(parent, composite, resultFile);
			textResult = new Text(composite, SWT.BORDER | SWT.SINGLE);
			textResult.setBackground(c);
			            
	 		gridData = new GridData();
	 		gridData.horizontalSpan = 9;
			gridData.widthHint = convertHorizontalDLUsToPixels(300);
			textResult.setLayoutData(gridData);
			
			Button fileButtonResult = new Button(composite, SWT.PUSH);
				fileButtonResult.setText("Browse");
				fileButtonResult.setToolTipText("Select .ma File");
				GridData gridDataFBResult = new GridData();
				gridDataFBResult.horizontalAlignment = GridData.BEGINNING;
				fileButtonResult.setLayoutData(gridDataFBResult);
				fileButtonResult.addSelectionListener(new SelectionAdapter() {
		
					public void widgetSelected(SelectionEvent e) {
						composite.setEnabled(false);//disable the window
						simuButton.setEnabled(false);
						doneButton.setEnabled(false);
						saveBatButton.setEnabled(false);
						loadBatButton.setEnabled(false);
						OK2Close=false;
						String fileName= NewFileGui("*.ma");
						if(!fileName.equals("")){
							textResult.setText(fileName);
						}
					}
				});
		
			
			
			
			
			
			/******************/
			//for parisng info 
			
			
				
				// File output
				
				//Save Parsing Info
				//instructions
				label = createLabel(parent, composite, parseInfo);
				//checkbox
				checkBoxparseInfo = createCheckBoxButton(composite, false);
				//add listener
				checkBoxparseInfo.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						//enable or disable all buttons when pressed
						if (textparseInfo.getEnabled()) {
							textparseInfo.setEnabled(false);
							checkedparseInfo = false;
							parseInfoButton.setEnabled(false);	
						}
						else {
							textparseInfo.setEnabled(true);
							checkedparseInfo = true;
							parseInfoButton.setEnabled(true);
						}
					}
				});		
				//text entry
				textparseInfo = new Text(composite, SWT.BORDER | SWT.SINGLE);
				textparseInfo.setText("parsingDetails.txt");
				gridData = new GridData();
				gridData.horizontalSpan = 8;//takes up 8 columns
				gridData.horizontalAlignment = GridData.FILL;
				textparseInfo.setLayoutData(gridData);
				textparseInfo.setEnabled(false);//disable it
				
				//file button
				parseInfoButton = new Button(composite, SWT.PUSH);
				parseInfoButton.setText("Browse");
				parseInfoButton.setToolTipText("Select .txt File");
				GridData gridDataFB = new GridData();
				gridDataFB.horizontalAlignment = GridData.BEGINNING;
				parseInfoButton.setLayoutData(gridDataFB);
				parseInfoButton.addSelectionListener(new SelectionAdapter() {
		
					public void widgetSelected(SelectionEvent e) {
						composite.setEnabled(false);//disable the window
						simuButton.setEnabled(false);
						doneButton.setEnabled(false);
						saveBatButton.setEnabled(false);
						loadBatButton.setEnabled(false);
						OK2Close=false;//dont close the main window
						//this window is a pop-up
						String fileName= NewFileGui("*.txt");//call FileDialog 
						if(!fileName.equals("")){
							textparseInfo.setText(fileName);//set the return value
						}
					}
				});
				
					
				
				/******************/
				//lattice conversion
				// - transformation
				label = createLabel(parent, composite, "Select lattice transformation:");
				// Both radio buttons share composite, so SWT treats them as one group and
				// selecting one clears the other. Neither starts selected, so checkParameters
				// refuses to run until one is chosen.
				checkBoxTrian = createRadioButton(composite, false);
				checkBoxTrian.setSelection(false);
				label = createLabel(parent, composite, triangular,9);
				
				checkBoxHex = createRadioButton(composite, false);
				checkBoxHex.setSelection(false);
				label = createLabel(parent, composite, hexagonal,9);
			/*****************/
			//for advanced options
				// Advanced options
				label = createLabel(parent, composite, message4);
				checkBoxAdv = createCheckBoxButton(composite, checkedAdv);
				//add listener
				checkBoxAdv.addSelectionListener(new SelectionAdapter() {
		
					public void widgetSelected(SelectionEvent e) {
						//enable or disable if checked
						if (textAdv.getEnabled()) {
						textAdv.setEnabled(false);
						checkedAdv = false;
						} else {
						textAdv.setEnabled(true);
						checkedAdv = true;
						}
					}
		
				});
				//text entry
				textAdv = new Text(composite, SWT.BORDER | SWT.SINGLE);
				GridData gridData18 = new GridData();
				gridData18.horizontalAlignment = GridData.FILL;
				gridData18.grabExcessHorizontalSpace = true;
				gridData18.horizontalSpan = 9;
				textAdv.setLayoutData(gridData18);
				textAdv.setEnabled(checkedAdv);
			
				
				
				/***********************************/
				//create the comments text box
				label = createLabel(parent, composite, message5);
				checkBoxComment = createCheckBoxButton(composite, false);
				//add listener
				checkBoxComment.addSelectionListener(new SelectionAdapter() {
		
					public void widgetSelected(SelectionEvent e) {
						//enable or disable if checked
						if (textComment.getEnabled()) {
						textComment.setEnabled(false);
						checkedComment = false;
						} else {
						textComment.setEnabled(true);
						checkedComment = true;
						}
					}
		
				});
				//text entry
				textComment = new Text(composite, SWT.BORDER | SWT.SINGLE);
				GridData gridData21 = new GridData();
				gridData21.horizontalSpan = 9;
				gridData21.horizontalAlignment = GridData.FILL;
				gridData21.grabExcessHorizontalSpace = true;
				textComment.setLayoutData(gridData21);
				textComment.setEnabled(false);
				/**************/
				//Save batch button
				//third button situated at the botton; Writes a batch file
				saveBatButton = new Button(composite, SWT.PUSH);
				saveBatButton.setText("Save as .bat");
				saveBatButton.setToolTipText("Save Settings to batch file");
				GridData gridDataSBB = new GridData();
				gridDataSBB.horizontalAlignment = GridData.END;
				gridDataSBB.horizontalSpan = 9;
				saveBatButton.setLayoutData(gridDataSBB);
				//add listener to save button
				saveBatButton.addSelectionListener(new SelectionAdapter() {
		
					public void widgetSelected(SelectionEvent e) {
						OK2Close=false;
						//save button not responsive while a dialog is up
						composite.setEnabled(false);
						simuButton.setEnabled(false);
						doneButton.setEnabled(false);
						saveBatButton.setEnabled(false);
						loadBatButton.setEnabled(false);
						//call SaveBatchFileGui
						SaveBatchFileGui("*.bat");
					}
		
				});
				
				//Load Batch Button
				//fourth button at the bottom for loading in saved batch file
				loadBatButton = new Button(composite, SWT.PUSH);
				loadBatButton.setText("Load .bat");
				loadBatButton.setToolTipText("Load Batch from file");
				GridData gridDataLBB = new GridData();
				gridDataLBB.horizontalAlignment = GridData.BEGINNING;
				loadBatButton.setLayoutData(gridDataLBB);
				//add listener
				loadBatButton.addSelectionListener(new SelectionAdapter() {
		
					public void widgetSelected(SelectionEvent e) {
						try {
							//file Reader to process batch file
							int lastIndex=0;
							BufferedReader batchReader 
								= new BufferedReader(new FileReader(path.toString()+NewFileGui("*.bat")));
							String command = null;
							//read a line from the reader
							command=batchReader.readLine();
							System.out.println("\nloading: "+command);
							try{
							// Expects the layout SaveBatchFileGui writes: the argument line first,
							// then "rem <comment>", with substring(4) dropping "rem ". If no line
							// starts with "rem", readLine returns null and the
							// NullPointerException is caught, so loading goes on without a
							// comment.
							String comments=batchReader.readLine();
							while(!comments.trim().startsWith("rem"))
								comments=batchReader.readLine();
							textComment.setText(comments.substring(4));
							checkedComment=true;
							checkBoxComment.setSelection(checkedComment);
							textComment.setEnabled(checkedComment);	
							}catch(NullPointerException e1){
								e1.printStackTrace();
							}
							
							int indexStartMa=0;
							int indexEndMa=0;
							int indexStrtConversion=0;
							int indexEndConversion=0;
							int indexStartMa2=0;
							int indexEndMa2=0;
							int indexStartparseInfo=0;
							int indexEndparseInfo=0;
							int indexStartAdv=0;
							//initialize these variables to determine where each
							//parameter is located within the command
							//2 if statements differ if it relies on the .MA remaining 
							//in the command or not 
							if((indexStartMa=command.indexOf("-m"))!=-1)
								indexEndMa=command.indexOf(".MA");
							// Takes whichever of ".MA" and ".ma" comes first after the model flag.
							if(indexEndMa==-1 || (command.indexOf(".ma")<indexEndMa && command.indexOf(".ma")!=-1))
								indexEndMa=command.indexOf(".ma");
							indexStrtConversion=command.indexOf("-t");
							indexEndConversion=command.indexOf(" ",indexStrtConversion);
							indexStartMa2=command.indexOf("-o", indexEndConversion);
							indexEndMa2=command.indexOf(".MA", indexStartMa2);
							if(indexEndMa2==-1 ||(command.indexOf(".ma", indexStartMa2) > indexEndMa2 && command.indexOf(".ma", indexStartMa2)!=-1))
								indexEndMa2=command.indexOf(".ma", indexStartMa2);
							// The parse-info search starts after the result name, so a "-p" inside
							// an earlier name is not taken.
							indexStartparseInfo=command.indexOf("-p", indexEndMa2);
							indexEndparseInfo=command.indexOf(".txt", indexStartparseInfo);
							indexStartAdv=-1;
							// The advanced text starts at the first space after ".txt", or after
							// the result name when there is no "-p". It stays -1 if "-p" is found
							// without ".txt".
							if(indexStartparseInfo!=-1 && indexEndparseInfo!=-1)
								indexStartAdv=command.indexOf(" ",indexEndparseInfo);
							else if(indexStartparseInfo==-1)
								indexStartAdv=command.indexOf(" ",indexEndMa2);
							
						
							//textMa
							if(indexStartMa!=-1){
								// +2 skips the two-character flag and +3 keeps the two extension
								// letters. For " -mmodel.ma" the start is 1 and the end is 8,
								// giving "model.ma"; the quotes the save puts around names are dropped.
								textMa.setText(command.substring(indexStartMa+2, indexEndMa+3).replace("\"", ""));
							}
							if(indexStartMa2!=-1){
								textResult.setText(command.substring(indexStartMa2+2, indexEndMa2+3).replace("\"", ""));
								lastIndex=indexEndMa2+4;
							}
							// A missing "-t" stops loading after the two file names have already
							// been filled in.
							if(indexStrtConversion==-1){
								MessageBox mbox = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
								mbox.setText("Error loading");
								mbox.setMessage("Parser does not detect expected parameter");
								mbox.open();
								return;
							}else if(command.indexOf("hexagonal ")!=-1){
								checkBoxHex.setSelection(true);
								checkBoxTrian.setSelection(false);
							}
							else if(command.indexOf("triangular ")!=-1){
								checkBoxTrian.setSelection(true);
								checkBoxHex.setSelection(false);
							}
								
							if(indexStartparseInfo!=-1){
								// setSelection does not fire the checkbox's selection listener, so
								// the text box is enabled here by hand.
								checkBoxparseInfo.setSelection(true);
								textparseInfo.setEnabled(true);
								textparseInfo.setText(command.substring(indexStartparseInfo+2, indexEndparseInfo+4).replace("\"", ""));
								lastIndex=indexEndparseInfo+5;
								
							}else{
								checkBoxparseInfo.setSelection(false);
								textparseInfo.setEnabled(false);
								textparseInfo.setText("");
							}
							// Taken only when more than one character follows that space, so a
							// trailing space alone leaves the advanced option off.
							if (indexStartAdv!=-1 && command.length()-indexStartAdv>1) {
								checkBoxAdv.setSelection(true);
								textAdv.setEnabled(true);
								textAdv.setText(command.substring(indexStartAdv+1,command.length()).trim());
							}else{
								textAdv.setText("");
								checkBoxAdv.setSelection(false);
								textAdv.setEnabled(false);
							}
						} catch(Exception error){
							
							error.printStackTrace();
							System.out.println("************EXCEPTION: loading batch file******");
						}
					}
		
				});
				//label to output any typing errors
				
				Label errorMessageLabel = new Label(composite, SWT.NONE);
				errorMessageLabel.setFont(parent.getFont());
				return composite;
				
			}
		
		
			//***************************************************************
			//function creates a checkbox
			private Button createCheckBoxButton(Composite composite,
			boolean checked) {
			Button checkBox = new Button(composite, SWT.CHECK);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.BEGINNING;
			checkBox.setLayoutData(gridData);
			checkBox.setSelection(checked);
			return checkBox;
		}
			//***************************************************************
			//create a radio button
		    private Button createRadioButton(Composite composite,
		    boolean checked) {
		    			Button radioB = new Button(composite, SWT.RADIO);
		    			GridData gridData = new GridData();
		    			gridData.horizontalAlignment = GridData.BEGINNING;
		    			radioB.setLayoutData(gridData);
		    			radioB.setSelection(checked);
		    			return radioB;
		    	    }
		   //*************************************************************** 	
		//create a Label
		private Label createLabel(Composite parent, Composite composite,
			String message) {
			Label label = new Label(composite, SWT.NONE);
			label.setText(message);
			GridData gridData = new GridData();
			gridData.horizontalAlignment = GridData.FILL;
			gridData.horizontalSpan = 10;
			label.setLayoutData(gridData);
			label.setFont(parent.getFont());
			return label;
		}
		 // *************************************************************** 
		//create a label with a certain size
		private Label createLabel(Composite parent, Composite composite,
				String message, int size) {
				Label label = new Label(composite, SWT.NONE);
				label.setText(message);
				GridData gridData = new GridData();
				gridData.horizontalAlignment = GridData.FILL;
				gridData.horizontalSpan = size;
				label.setLayoutData(gridData);
				label.setFont(parent.getFont());
				return label;
		} 
		//***************************************************************
		//close the window
		//do not allow while another window is opened
		public boolean close() {
			if(OK2Close){
				return super.close();
			}
			else{ return true;}		
		}  
		//****************************************
		//replaces any numbers at end of a string with 
		//input integer n. If there are no digits it adds it to the end
		private String setDigit(String fileName, int n) {
			String tempFileName = new String(fileName);
			int i;
			for (i = fileName.length() - 1; i >= 0; i--) {
				char c = tempFileName.charAt(i);
				if ((c < '0') || (c > '9'))
					break;
			}
			tempFileName = tempFileName.trim();
			String tempString = new String(Integer.toString(n));
			if (i < 0)
				return tempString; //does not end with digit
			else {
				tempFileName = tempFileName.substring(0, i + 1);
				return tempFileName.concat(tempString);
			}
		}
		//****************************************
		//returns the number at the end of the file name as a string
		//if there were no digits at the end of the file name 
		//then the number returned is 0
		private String testString(String fileName) {
			String tempString = new String(fileName);
			String number = new String("");
			int i;
			for (i = fileName.length() - 1; i >= 0; i--) {
				char c = tempString.charAt(i);
				if ((c < '0') || (c > '9'))
					break;
			}
			if (i == fileName.length() - 1)
				//does not end with digit
				number = "0";

			else if (i == -1)
				//all the string is digit
				number = new String(fileName);
			else
				number = tempString.substring(i + 1);

			number = number.trim();
			return number;
		}
		//****************************************
	
		private String NewFileGui(String filter){
		composite.setEnabled(false);
		simuButton.setEnabled(false);
		doneButton.setEnabled(false);
		OK2Close=false;

		FileDialog fileDialog = new FileDialog(parent);
		String[] extention = new String[1];
		extention[0] = filter;
		fileDialog.setFilterPath(path.toString());
		fileDialog.setFilterExtensions(extention);
		fileDialog.open();
		
		// re-enable the whole window
		composite.setEnabled(true);
		simuButton.setEnabled(true);
		doneButton.setEnabled(true);
		loadBatButton.setEnabled(true);
		saveBatButton.setEnabled(true);

		OK2Close=true;
		return fileDialog.getFileName();
	}
	
	    //***************************************************************
	
	    private void SaveBatchFileGui(String filter){
		    String[] param = new String[10];
            String command=collectParameters();
            if(command==null)//stop if problems with parameters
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
			
			String[] extention = new String[1];
			extention[0] = filter;
			
			fileDialog.setFilterPath(path.toString());
			fileDialog.setFilterExtensions(extention);
			fileDialog.open();
			//save the name of the file
			String fileName = fileDialog.getFileName();
			// .bat is stripped so every branch below appends it exactly once.
			if (fileName.endsWith(".bat"))
				fileName=fileName.substring(0,fileName.length()-4);
			try {
				
				// An empty name means nothing was chosen in the save dialog.
				if (fileName.equals("")){
					
					fileDialog.setFilterPath("");
					fileDialog.setFilterExtensions(null);
					composite.setEnabled(true);
	            	simuButton.setEnabled(true);
	            	doneButton.setEnabled(true);
	            	saveBatButton.setEnabled(true);
	            	loadBatButton.setEnabled(true);
					OK2Close=true;
					return ;
				}else{
					 File existFile = new File(path.toString()+fileName+".bat");
						boolean cancelled=false;//determine if the user cancelled the operations
						if(existFile.exists()){
							//get preference store
							IPreferenceStore store = ZalraVikPlugin.getDefault().getPreferenceStore();
							// 3 = ask the user, 2 = rename, 1 = replace
							if(store.getInt("batchChoice")==3){
							OverwriteGui ovG=new OverwriteGui(new Shell());
							ovG.open();
							// 0 is handled as cancel: the window is re-enabled and nothing is
							// written.
							if(ovG.buttonPressed()==0){
								System.out.print("canceled saving bat");
								cancelled=true;
								composite.setEnabled(true);
				            	simuButton.setEnabled(true);
				            	doneButton.setEnabled(true);
				            	saveBatButton.setEnabled(true);
				            	loadBatButton.setEnabled(true);

								OK2Close=true;
							}
							if(ovG.buttonPressed()==2){
								boolean looking=true;
								// Bumps the trailing number until the name is free: "run" tries
								// "run1", then "run2"; "run4" tries "run5" first.
								while(looking){
									// The trailing digits are read as a decimal number, so "run09"
									// tries "run10".
									n=Integer.parseInt(testString(fileName));
									n++;
									String temp=setDigit(fileName,n);
									File existFileCount = new File(path.toString()+temp+".bat");
									System.out.println(path.toString()+temp+".bat");
									fileName=temp;
									if(!existFileCount.exists()){
										looking=false;
										MessageBox mbox = new MessageBox(new Shell(),SWT.ICON_INFORMATION | SWT.OK);
										mbox.setText("Saving File");
										mbox.setMessage("The file has been saved as "+fileName+".bat");
										mbox.open();

										// enable the window
										composite.setEnabled(true);
						            	simuButton.setEnabled(true);
						            	doneButton.setEnabled(true);
						            	saveBatButton.setEnabled(true);
						            	loadBatButton.setEnabled(true);

									}
								}if(ovG.noAskAgain()){
									// A stored choice makes later saves skip the question: 2
									// renames, 1 replaces.
									store.setValue("batchChoice", 2);


								}
							}
							// 1 is handled as replace: execution falls through and the existing
							// file is overwritten.
							if(ovG.buttonPressed()==1){
								if(ovG.noAskAgain()){
									store.setValue("batchChoice", 1);

								}
								
							}
							
							
						} else if(store.getInt("batchChoice")==2){
							// The rename mode stored in the preference uses a dash and a counter
							// instead: "run" becomes "run-1", or "run-2" if that exists too. This
							// local n hides the field n.
							boolean looking=true;
							int n=0;
							while(looking){
								n++;
								File existFileCount = new File(path.toString()+fileName+"-"+ n+".bat");
								System.out.println(path.toString()+fileName+"-"
										+ n+".bat");
								
								if(!existFileCount.exists()){
									looking=false;
									fileName=fileName.concat("-"+Integer.toString(n));
									
								}
							}
						}
						
						}if(!cancelled){
							composite.setEnabled(false);
							simuButton.setEnabled(false);
							doneButton.setEnabled(false);
							OK2Close=false;
							FileWriter batchFile = new FileWriter(path.toString()+fileName+".bat");
							
							System.out.println(path.toString()+fileName+".bat");
							param[0] = "-m"+textMa.getText();
			                       
							System.out.println(command);						
							
							// The load handler reads this first line and the first line starting
							// with "rem", so this order and the "rem " prefix must stay.
							batchFile.write(command+"\n");
							batchFile.write("rem "+textComment.getText()+"\n");
							batchFile.write("pause");
							batchFile.close();
							composite.setEnabled(true);
			            	simuButton.setEnabled(true);
			            	doneButton.setEnabled(true);
			            	saveBatButton.setEnabled(true);
			            	loadBatButton.setEnabled(true);

							OK2Close=true;
						}
						
					
				}
					return ;
				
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
				OK2Close=true;
				return ;			
			}
		}
}
