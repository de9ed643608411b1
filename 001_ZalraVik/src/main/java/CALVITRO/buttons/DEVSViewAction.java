/*
 * Eclipse workbench action that finds the folder picked in the Resource Navigator and checks that
 * it holds a .log file. It then copies DEVSview.exe and GLUT32.dll into that folder, from a plugin
 * folder placed beside the workspace, and starts the program through a Windows "cmd /c start". The
 * copy is awaited before the launch, so the program is in place when it starts. Exceptions are
 * split by type: a string index error means the selection could not be parsed, and any other error
 * is reported as the program files being missing.
 */
package CALVITRO.buttons;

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
 * Copies DEVSview into the selected project folder and launches it there.
 */

public class DEVSViewAction extends Action implements IWorkbenchWindowActionDelegate{
	/**
	 * Fetched once, when the action is built, so building it needs an active workbench window;
	 * every message box uses it as its parent.
	 */
	private Shell parent;
    /**
     * The constructor.
     */
    public DEVSViewAction() {
    	parent =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();	
    }
    
    public void run(IAction action) {
        try{
        
            IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
            IPath projectPath = root.getLocation(); 
            String selectPath = 
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
            // Dropping the last segment makes a selected file resolve to its folder.
            // "[L/p/a/x.log]" gives "p/a"; a selected folder or project, "[F/p/a]", gives itself.
            selectPath = selectPath.substring(selectPath.indexOf("/") + 1, selectPath.startsWith("[L/") ? selectPath.lastIndexOf("/") : selectPath.lastIndexOf("]"));
            // The trailing "/" matters because later lines join file names to this path by plain
            // string concatenation.
            projectPath = projectPath.append(selectPath + "/");
            
            IPath devsViewPath = (root.getLocation()).removeLastSegments(1);
            devsViewPath = devsViewPath.append("/plugins/CD++Builder_1.1.0/DEVSview/");

            String unixCMD;

            //Make sure there is a log file in the project folder
            if(!logFileExist(projectPath, root)) return;

            // This text is only printed; the copy below passes its arguments as an array, so paths
            // with spaces stay single arguments.
            unixCMD = "cp -u \"" + devsViewPath + "DEVSview.exe\" \"" + devsViewPath + "GLUT32.dll\" \"" + projectPath + "\"";
            System.out.println("UnixCMD: " + unixCMD);
            // With "-u", cp copies only when the destination is missing or older than the source.
            // waitFor() blocks until the copy ends, so the program exists before it is launched.
            Process proc = Runtime.getRuntime().exec(new String[] {"cp", "-u", devsViewPath + "DEVSview.exe", devsViewPath + "GLUT32.dll", projectPath.toString()});
            proc.waitFor();
            
            // For "start", the first quoted argument is the window title and /D sets the working
            // folder, so DEVSview starts inside the project folder.
            unixCMD = "cmd /c start /D\"" + projectPath + "\" " + "\"" + projectPath + "\" " + "\"" + projectPath + "DEVSview.exe\"";
            proc = Runtime.getRuntime().exec(unixCMD);

        }
        catch(Exception e) {
        	e.printStackTrace();
        	MessageBox mb = new MessageBox(parent, SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("ERROR");
			// An unparsable selection, such as text without "/", makes substring throw this type,
			// which is what picks the selection message.
			if(e instanceof java.lang.StringIndexOutOfBoundsException)
				mb.setMessage("\nYou must select a project file or folder to begin.");
			else
				mb.setMessage("Check that DEVSView and GLUT32.dll are placed in CD++Builder_1.1.0/DEVSview/ folder.");
			mb.open();
        }
 
    
	}


	public void dispose() {
		
	}



	public void init(IWorkbenchWindow window) {
		
	}


	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
	/**
	 * Scans only the direct members of the folder, including subfolders, and matches names ending
	 * in ".LOG" in any case. It shows its own error box and returns false when none is found. If
	 * the location maps to no container, calling members() on null throws to run's catch.
	 */
	private boolean logFileExist(IPath projectPath, IWorkspaceRoot root) throws Exception{
		boolean retval = false;
		//Check if the log file exist
		IResource[] projectFiles = root.getContainerForLocation(projectPath).members();
        for(int i=0; i<projectFiles.length; i++){
        	String strFilename = projectFiles[i].getName().toUpperCase();
            if(strFilename.endsWith(".LOG")){
                retval = true;
                break;
            }
        }
		
		if(retval != true){
			MessageBox mb = new MessageBox(parent, SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("ERROR");
			mb.setMessage("Missing *.log file in project folder. \nPlease run Simu and try again.");
			mb.open();
		}
		return retval;
		
	}
}
