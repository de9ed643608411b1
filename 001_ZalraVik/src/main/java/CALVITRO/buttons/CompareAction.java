/*
 * Eclipse workbench action that reads one or two items selected in the Resource Navigator, finds
 * the .drw file names and their folders, and opens CompareGUI with them. With one item, slot 1 of
 * both arrays is null. With two, both must sit in the same folder; three or more are refused with
 * an error box. A name that does not end in .drw, in any case, becomes null, but its folder is
 * still checked. Each non-null folder must hold a .drw file before the dialog opens. Unexpected
 * exceptions end in a "Project Not Selected" box and a console hint.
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

public class CompareAction  extends Action implements IWorkbenchWindowActionDelegate {
    private IContainer container;
    /**
     * Slot 0 holds the first selected name and slot 1 the second. Each run rewrites both slots,
     * and slot 1 is set to null when a single item is selected.
     */
    private String[] drwFileName = new String[2];// name of file with setecion extension 
    /**
     * Absolute folder locations ending in "/". Slot 1 is null for a single selection, so the check
     * loop skips it.
     */
    private IPath[] projectPath = new IPath[2];           // full path for selected project or file
	                                        
	/**
	 * The constructor.
	 */
	public CompareAction() {
            super();
		setText("Extract");
        setDescription("This is a Extracter");
        drwFileName[0] = null;
        drwFileName[1] = null;
	}

	/**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run() {
        
            try{
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();	   
                IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput(); 
	   
                // Setup internal folder path for instance configuration	   
                IPath internalPath = (root.getLocation()).removeLastSegments(1);
                String tempInternal = "" + internalPath.toString().charAt(0) + internalPath.toString().substring(2);
                      
                // Show Console view
            	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
                ConsoleDocument cdos = ConsoleDocument.getCDOS();

                // Both slots start at the workspace location, and the branches below append each
                // item's relative folder to it.
                projectPath[0] = root.getLocation();
                projectPath[1] = root.getLocation();

                String selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
                
                // The selection text lists items separated by ", ", for example "[L/p/f/a.drw,
                // L/p/f/b.drw]", so the absence of a comma means exactly one item.
                if(selectPath.indexOf(",") == -1){// Only one, file or folder is selected
                    // setup drw file name
                                
                    drwFileName[0] = selectPath.substring(selectPath.lastIndexOf("/") + 1,
                                selectPath.lastIndexOf("]"));
                    selectPath = selectPath.substring(selectPath.indexOf("/") + 1, selectPath.startsWith("[L/") ? selectPath.lastIndexOf("/") : selectPath.lastIndexOf("]"));
                    projectPath[0] = projectPath[0].append(selectPath + "/");
                    drwFileName[1] = null;
                    projectPath[1] = null;
                }
                else{ //two files are selected
                    // The first and last comma differ only when there are at least two commas,
                    // which means three or more items.
                    if(selectPath.indexOf(",") != selectPath.lastIndexOf(",")){//more then two files are selected
                        // Display too many files message
                        MessageBox errorMsg = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
                        errorMsg.setMessage("Too many files selected for comparison.\nYou can only select two *.drw files.");
                        errorMsg.setText("ERROR");
                        errorMsg.open();
                        return;
                    }
                    // The cut keeps the comma: with the example above, firstPath is
                    // "[L/p/f/a.drw," and firstFolder, which lies between the first and last "/",
                    // is "p/f".
                    String firstPath = selectPath.substring(0, selectPath.lastIndexOf(",")+1);
                    String firstFolder = firstPath.substring(firstPath.indexOf("/") + 1, firstPath.lastIndexOf("/"));

                    // secondPath is " L/p/f/b.drw]", with the leading space and the "]" kept, and
                    // secondFolder is again "p/f".
                    String secondPath = selectPath.substring(selectPath.lastIndexOf(",")+1, selectPath.lastIndexOf("]")+1);
                    String secondFolder = secondPath.substring(secondPath.indexOf("/") + 1, secondPath.lastIndexOf("/"));


                    // Cuts between the last "/" and the comma, which gives "a.drw"; the next line
                    // takes "b.drw" from the end of the whole text.
                    drwFileName[0] = firstPath.substring(firstPath.lastIndexOf("/")+1, firstPath.lastIndexOf(","));
                    drwFileName[1] = selectPath.substring(selectPath.lastIndexOf("/")+1, selectPath.lastIndexOf("]"));
                    
                    projectPath[0] = projectPath[0].append(firstFolder + "/");
                    projectPath[1] = projectPath[1].append(secondFolder + "/");

                    // IPath equality compares the path segments, so "p/f/" and "p/g/" fail here
                    // and the dialog is never reached.
                    if(projectPath[0].equals(projectPath[1]) == false){// If two selected file are not under same folder/sub folder
                        // Display different path message
                        MessageBox samePathMsg = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
                        samePathMsg.setMessage("The path for the two *.drw files must be the same!");
                        samePathMsg.setText("ERROR");
                        samePathMsg.open();
                        return;
                    }
                }

                // Setup internal folder path
                internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
                     
                                    
                // check if a file is invalid selected
                for(int x= 0; x<2; x++){
                    // The check ignores case: "A.DRW" is kept and "a.log" becomes null. The folder
                    // in projectPath stays set, so the next loop still checks it.
                    if(drwFileName[x] != null && drwFileName[x].toLowerCase().endsWith(".drw") == false){
                        drwFileName[x] = null;
                    }
                }       
                // check the folder path of the drawfile
                // we need to check that the drawlog file path is not null
                for(int x = 0; x<2; x++){
                    if(projectPath[x] != null){
                        try{
                            IFile drwFile = null;
                            ArrayList al = new ArrayList();
                            // getContainerForLocation gives null for a location outside the
                            // workspace, and calling members() on null throws into the catch
                            // below.
                            IResource[] projectFiles = root.getContainerForLocation(projectPath[x]).members();
                            for(int i=0; i<projectFiles.length; i++){
                                if(projectFiles[i] instanceof IFile && projectFiles[i].getName().toLowerCase().endsWith(".drw")){
                                    drwFile = (IFile)projectFiles[i];
                                    break;
                                }
                            }
                            
                            // Thrown so that the "no .drw file" case shares the error box and
                            // return of the catch below.
                            if(drwFile == null) throw new NullPointerException();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                            MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
                            noSimu.setMessage("Can not extract, Drawlog file not found");
                            noSimu.setText("Drawlog file Not Found");
                            noSimu.open();
                            return;
                        }
                    }
                }

                // create dialog
                cdos.clear();
                // Only slot 0's folder is passed on, because by this point both folders are equal
                // or slot 1 is null.
                CompareGUI dialog = new CompareGUI(parent, projectPath[0],
                                                   internalPath, drwFileName[0],
                                                   drwFileName[1]);
                dialog.create();
        
                if (dialog.open() != Window.OK) {
                }
                dialog.close(); 

            }
            catch(Exception np){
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

        
 
    /**
     * Workbench entry point; it delegates to run().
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
