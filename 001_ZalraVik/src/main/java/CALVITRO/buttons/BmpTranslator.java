/*
 * Eclipse workbench action that finds the folder picked in the Resource Navigator, checks that it
 * holds a model file ending in .ma or .MA, and opens BmpTranslatorGUI. The dialog gets that
 * folder, the plugin's internal folder and the selected model name. The folder is read from the
 * selection's text by position. Any failure in that parsing or in the path lookups ends in the
 * outer catch, which shows "Project Not Selected" and writes a hint to the console. After the
 * dialog closes, the folder is refreshed one level deep.
 */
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

public class BmpTranslator extends Action implements IWorkbenchWindowActionDelegate {
    IContainer container;
    /**
     * Set again on each run: the selected item's name if it ends in "ma" or "MA", otherwise null,
     * and passed on to the dialog as it stands.
     */
    String maFileName; //name of ma file

	/**
	 * The constructor.
	 */
	public BmpTranslator() {
		setText("BmpTranslator");
        setDescription("convert image data to value");
	}

	public void run() {
        
        try{
            	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
            	ConsoleDocument cdos = ConsoleDocument.getCDOS();
            	IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
            	IPath projectPath = root.getLocation();
                    
            	String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();

                    // The selection text is cut by position. The name lies between the last "/"
                    // and the last "]", and the folder between the first and last "/".
                    // "[L/proj/models/life.ma]" gives "life.ma" and "proj/models"; a selected
                    // folder or project, "[F/proj/models]", is the folder itself. Text without
                    // "/" makes substring throw, which is caught by the outer catch.
                    maFileName = selectPath.substring(selectPath.lastIndexOf("/") + 1, selectPath.lastIndexOf("]"));
                        
                    selectPath = selectPath.substring(selectPath.indexOf("/") + 1, selectPath.startsWith("[L/") ? selectPath.lastIndexOf("/") : selectPath.lastIndexOf("]"));
                    // The result is an absolute location with a trailing "/", for example the
                    // workspace location plus "proj/models/".
                    projectPath = projectPath.append(selectPath + "/");
                    	
            	// The internal folder sits beside the workspace, not inside it: a workspace at
            	// /home/u/ws gives /home/u/plugins/CD++Builder_1.1.0/internal/.
            	IPath internalPath = (root.getLocation()).removeLastSegments(1);
                    internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
                    System.out.println("Internal Path" + internalPath);
                   
                    IContainer container = root.getContainerForLocation(projectPath);
                        
                    String tempPath = "" + projectPath.toString().charAt(0) + projectPath.toString().substring(2);
                    String tempInternal = "" + internalPath.toString().charAt(0) + internalPath.toString().substring(2);

                    
                    // check if a file is invalid selected
                    if(!maFileName.endsWith("ma") && !maFileName.endsWith("MA")){
                        // Only the case of the suffix is checked: "life.ma" and "LIFE.MA" are
                        // kept, but "Life.Ma" becomes null.
                        maFileName = null;
                    }                    
                        
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    
                // members() lists one level only, so a model file in a subfolder does not count. A
                // location that maps to no container gives null, and calling members() on it
                // throws into the catch below, so the dialog is never opened.
                try{
                    IFile maFile = null;
                    ArrayList al = new ArrayList();
                    IResource[] projectFiles = root.getContainerForLocation(projectPath).members();
                    for(int i=0; i<projectFiles.length; i++){
                        if(projectFiles[i] instanceof IFile && (projectFiles[i].getName().endsWith(".ma") || projectFiles[i].getName().endsWith(".MA"))){
                            maFile = (IFile)projectFiles[i];
                            break;
                        }
                    }
                    // Thrown on purpose so that "no model file" and "lookup failed" share one
                    // error box and one early return.
                    if(maFile == null) throw new NullPointerException();
                }
                catch(Exception e1){
                    MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
                    noSimu.setMessage("File not found");
                    noSimu.setText("Model file Not Found(.ma)");
                    noSimu.open();
                    return;
                }
                // create dialog
                cdos.clear();
                // The console is cleared just before this, so it shows only output from this
                // dialog session.
                BmpTranslatorGUI dialog = new BmpTranslatorGUI(parent, projectPath, internalPath, maFileName);
                dialog.create();
        
                if (dialog.open() != Window.OK) {
                }
                dialog.close();        
            	// Syncs the workspace with the disk for the folder and its direct children, so
            	// files created there while the dialog was open show up in the navigator.
            	container.refreshLocal(IResource.DEPTH_ONE, null);
        	
        	
        }//end of try
        
        catch(Exception np){

            // A fresh Shell is made because the failure may happen before the workbench shell was
            // fetched; it is disposed once the box is closed.
            Shell shell = new Shell();
            MessageBox npGui = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            npGui.setMessage("You must select a file or project folder to start simulations! ");
            npGui.setText("Project Not Selected");
            npGui.open();
            shell.dispose();
            ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
        }
        
	}

        
 
        /**
         * Workbench entry point; it ignores the action and runs the same steps as run().
         */
        public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
       	public void dispose() {
	}
    
	public void init(IWorkbenchWindow window) {
	}
        
	
    
}
