package ZalraVik.buttons;

import ZalraVik.console.ConsoleDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Command launches the GUI for users to specify the simulation commands, it
 * launches the simulation process and displays the result on the console view
 */

public class SimuAction extends Action implements
		IWorkbenchWindowActionDelegate {
	IContainer container ;
	boolean isCalviTro;
	
	
	public SimuAction(){
		setText("Simulate");
		setDescription("This is a Simulator");
	}
	
	public void run() {
		// Reset on every run. Any .cpp file in the project clears it below.
		isCalviTro = true;
		try{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
	        "ConsoleView");
			ConsoleDocument.getCDOS(); //Current console view initialized
		
			IWorkspaceRoot root = ((IWorkspaceRoot)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput()));
			IPath projectPath = root.getLocation();
			String selectP = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection ("org.eclipse.ui.views.ResourceNavigator").toString();
			// A selected file gives its folder, "[L/proj/model.ma]" gives "proj"; a selected folder
			// or project gives itself, "[P/proj]" gives "proj". Text without a '/' throws here and
			// ends in the outer catch.
			selectP =  selectP.substring(selectP.indexOf("/")+1, selectP.startsWith("[L/") ? selectP.lastIndexOf("/") : selectP.lastIndexOf("]"));
			projectPath = projectPath.append(selectP + "/");
			
			System.out.println("Project Path:" + projectPath);
			
			IPath internalPath = root.getLocation();
			internalPath = root.getLocation().removeLastSegments(1);
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			System.out.println("Internal Path: " + internalPath);
			
			// This is null when the path is outside the workspace, and the refresh below then
			// fails into the outer catch.
			IContainer container = root.getContainerForLocation(projectPath);			
			
		   
		
			String winslash = (projectPath.toString().charAt(0) + projectPath.toString().substring(2));
			String tempSlash = (internalPath.toString().charAt(0) + internalPath.toString().substring(2));

			Shell parent =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				
			// projectPath ends with '/', so the name lands inside the project directory.
			File simuFileCheck = new File(projectPath+"simu.exe");
					
			// Refresh so that members() also sees files written outside Eclipse, such as a newly
			// built simu.exe.
			container.refreshLocal(IResource.DEPTH_ONE, null);
				
			//checks .ma file name and if all @ are registered error out otherwise
			try {
			//checking directory first then the .ma
				IResource[] projectFiles = root.getContainerForLocation(projectPath).members();
				IFile maFile = null;
				
				for (int i = 0; i < projectFiles.length; i++) {
					if (projectFiles[i] instanceof IFile && projectFiles[i].getName().toUpperCase().endsWith(".MA")){
						// With several .ma files, the last one listed is used.
						maFile = (IFile) projectFiles[i];
					}
					//if a C++ or C extension is found then it is not a pure cell-dev model
					else if (projectFiles[i] instanceof IFile && (projectFiles[i].getName().endsWith(".CPP") || projectFiles[i].getName().endsWith(".cpp")) ){
						isCalviTro = false;
					}
				}
				
				/*Without a simu.exe in the project, checks the files in internal and the .ma file
				 * Requires a .ma file available
				 * registered atomics needs to match the #components in files
				 */
				if (!simuFileCheck.exists()){
					
					// A missing register.cpp throws and is reported as needing compilation.
					FileReader register = new FileReader(internalPath.append("register.cpp").toFile());
					IFile registerFile = root.getFileForLocation(internalPath.append("register.cpp"));
					ArrayList typeFiles = new ArrayList();
					
					if (maFile == null) {
						MessageBox box1 = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
		                box1.setMessage("Ma file not found in project");
		                box1.setText("File Not Found");
		                box1.open();			
		                return;
					}
					
					BufferedReader br = new BufferedReader(register);
		        	
		        	String line;
		        	while ((line = br.readLine()) != null) {
						if (line.indexOf("NewAtomicFunction") != -1) 
							typeFiles.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));				
					}
		            typeFiles.add("ggad");                    
					
					InputStream is = maFile.getContents();
					 br = new BufferedReader(new InputStreamReader(is));						
					while ((line = br.readLine()) != null) {
						if (line.trim().startsWith("components")) {							
							int currentIndex = 0;
							int lastIndex = line.lastIndexOf("@");
							if (lastIndex == -1)
								continue;
										
							// The appended space gives the last "@type" a terminator for the
							// indexOf(" ") below.
							line = line.concat(" ");
							while (!(currentIndex == lastIndex)) {
								boolean needCompile = true;	
								currentIndex = line.indexOf("@", currentIndex + 1);
								
								// Each type runs from just after '@' to the next space, e.g.
								// "components : q@Queue p@Proc" yields Queue and then Proc.
								// Matching ignores case.
								String type = line.substring(currentIndex + 1, line.indexOf(" ", currentIndex));						
								for (int i = 0; i < typeFiles.size(); i++) {
									if (type.equalsIgnoreCase((String) typeFiles.get(i)))
									{
										System.out.println(type);
										System.out.println(typeFiles.get(i));
										needCompile = false;
										break;
									}							
								}
								// An unmatched type jumps to the catch below, which asks for a
								// compile.
								if (needCompile)
									throw new Exception();
							}								
						}							
					}
				}
			}
			catch (Exception np){
				//Missing files or unregistered component types mean the project has to be compiled
				np.printStackTrace();
				MessageBox box = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
                box.setMessage("The Simulation executable was not found, please compile the project");
                box.setText("simu.exe Not Found");
                box.open();
                return;
			}			
				
			SimuGui dialog = new SimuGui(parent, projectPath, isCalviTro, internalPath);
			dialog.create();
			dialog.open();
			dialog.close();

			// Refresh again so that files written during the simulation show up.
			container.refreshLocal(IResource.DEPTH_ONE, null);
			
		}catch(Exception np){
			
			 // Any failure above ends with this message, not only a missing selection.
			 Shell shell = new Shell();
			 MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);            
             box.setMessage("You must select a file or project folder to start simulations! ");
             box.setText("Project Not Selected");
             box.open();
             shell.dispose();
             ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
		}
	}
	
	public void run(IAction action) {	
		 this.run();
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void selectionChanged(IAction action, ISelection selection) {

	}
}
