package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the message counting dialog for the folder of the navigator selection. At least one .log
 * file must exist in that folder.
 */
public class CountMessageAction extends Action implements IWorkbenchWindowActionDelegate {
        IContainer container;
        String logFileName;
	/**
	 * The constructor.
	 */
	public CountMessageAction() {
		setText("Simulate");
        setDescription("This is a Simulator");
	}
	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(){
        
        try{
            	// Show Console view
            	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
            	//setup console view
            	ConsoleDocument cdos = ConsoleDocument.getCDOS();
            	IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();//project
            	IPath projectPath = root.getLocation();//move to project location
                    
            	String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();

                    // The name is the text between the last "/" and the last "]", and the folder
                    // is the text between the first and last "/". "[L/p/run/out.log]" yields
                    // "out.log" and "p/run"; a selected folder or project, "[F/p/run]", is the
                    // folder itself. Without "/", substring throws and the outer catch reports
                    // that no project is selected.
                    logFileName = selectPath.substring(selectPath.lastIndexOf("/") + 1, selectPath.lastIndexOf("]"));
                        
                    selectPath = selectPath.substring(selectPath.indexOf("/") + 1, selectPath.startsWith("[L/") ? selectPath.lastIndexOf("/") : selectPath.lastIndexOf("]"));
                    // check if a file is invalid selected
                    if(!logFileName.endsWith("log") && !logFileName.endsWith("LOG")){
                        // Only the exact suffix "log" or "LOG" passes. A selection that is not a
                        // log still opens the dialog, with a null name, as long as the folder has
                        // some log file.
                        logFileName = null;
                    }
                    projectPath = projectPath.append(selectPath + "/");
                    	//setup internal folder path for instance configuration
            	IPath internalPath = (root.getLocation()).removeLastSegments(1);
                    internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
                    System.out.println("Internal Path" + internalPath);
                    IContainer container = root.getContainerForLocation(projectPath);
                        
                    String tempPath = "" + projectPath.toString().charAt(0) + projectPath.toString().substring(2);
                    String tempInternal = "" + internalPath.toString().charAt(0) + internalPath.toString().substring(2);
                   
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                //check if a log file exists in current project
                IFile logFile = null;
                ArrayList al = new ArrayList();
                IResource[] projectFiles = root.getContainerForLocation(projectPath).members();
                for(int i=0; i<projectFiles.length; i++){
                    if(projectFiles[i] instanceof IFile && (projectFiles[i].getName().endsWith(".log") || projectFiles[i].getName().endsWith(".LOG"))){
                        logFile = (IFile)projectFiles[i];
                        break;
                    }
                }
                // This case returns without throwing, so the console text from the catch below is
                // not written.
                if(logFile == null) {//Cannot find log files
                    MessageBox noLog = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
                    noLog.setMessage("Log file Not found in project");
                    noLog.setText("File not found");
                    noLog.open();
                    return;
                }
        
            
                // create dialog
                cdos.clear();
                CountMessageGUI dialog = new CountMessageGUI(parent, projectPath, internalPath, logFileName);
                dialog.create();
        
                if (dialog.open() != Window.OK) {
                }
                dialog.close(); 
                    // Syncs the folder one level deep with disk after the dialog closes, which
                    // picks up files it produced.
                    container.refreshLocal(IResource.DEPTH_ONE, null);
        	
        }//end of try
        catch(Exception np){
            // Reached by any exception, including a folder that does not resolve to a container.
            np.printStackTrace();

            Shell shell = new Shell();
            MessageBox npGui = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            npGui.setMessage("You must select a file or project folder to start simulations! ");
            npGui.setText("Project Not Selected");
            npGui.open();
            shell.dispose();
            ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
        }
	}
   
    public void run(IAction action) {
        run();
    }
	
        /**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
	}

}
