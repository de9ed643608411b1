/*
 * Eclipse workbench action that turns the Resource Navigator selection into a folder path, using
 * the parent when a file is selected. It refreshes that folder, clears the console and opens
 * Drawlog3DGUI with the plugin's internal folder and the project folder. Only run(IAction) does
 * any work. Any exception along the way shows "Project Not Selected" and writes a hint to the
 * console.
 */
package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;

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
 * Opens the Drawlog 3D dialog for the selected project folder.
 */

public class Drawlog3DAction extends Action implements IWorkbenchWindowActionDelegate{


	public void dispose()
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}

    public void run(IAction action) {

         try{
            	// Show Console view
            	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
            	//setup console view
            	ConsoleDocument cdos = ConsoleDocument.getCDOS();
             	IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
            	IPath projectPath = root.getLocation();
            	//setup internal folder path for instance configuration
            	IPath internalPath = (root.getLocation()).removeLastSegments(1);
                    // The internal folder lies beside the workspace: the parent of the workspace
                    // location plus plugins/CD++Builder_1.1.0/internal/.
                    internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
            	String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
                
            	// Unlike the other actions, this keeps everything up to the final "]", so
            	// "[L/p/a/x.drw]" gives "p/a/x.drw". The file case is handled below.
            	selectPath = selectPath.substring(selectPath.indexOf("/") + 1, selectPath.length()-1);
            	projectPath = projectPath.append(selectPath + "/");
                IContainer container = root.getContainerForLocation(projectPath);
                // a selected file is replaced by its parent folder
                IFile selectedFile = root.getFileForLocation(projectPath);
                if(selectedFile != null) {
                    if(selectedFile.exists() == true) {
                        projectPath = projectPath.removeLastSegments(1);
                        // Puts back the trailing separator so the path ends in "/", just as when a
                        // folder was selected.
                        projectPath = projectPath.append("/");
                    }
                    // The container is resolved again from the possibly shortened path, so a
                    // selected file yields its parent folder.
                    container = root.getContainerForLocation(projectPath);
                }
            	// Syncs the folder and its direct children with the disk before the dialog reads
            	// them. A container that could not be resolved makes this call throw into the
            	// catch.
            	container.refreshLocal(IResource.DEPTH_ONE, null);
                    cdos.clear();
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                

                // The argument order here is internal folder first, then project folder.
                Drawlog3DGUI dlgDialog = new Drawlog3DGUI(parent, internalPath, projectPath);
                dlgDialog.create();
                        
                if (dlgDialog.open() != Window.OK) {
                }
                dlgDialog.close(); 
     	
         }//end of try
         catch(Exception e){
        
            // A new Shell is used because the failure may come before the workbench shell is
            // fetched; it is disposed after the box is closed.
            Shell shell = new Shell();
            MessageBox npGui = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            npGui.setMessage("You must select a file or project folder to start simulations! ");
            npGui.setText("Project Not Selected");
            npGui.open();
            shell.dispose();
            ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
                 
         }
    }

	public void selectionChanged(IAction action, ISelection selection)
	{
	}
}
