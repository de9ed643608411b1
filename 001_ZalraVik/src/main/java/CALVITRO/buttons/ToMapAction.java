/*
 * Workbench action that reads the Resource Navigator selection as text, turns it into a workspace
 * folder path and a model file name, and shows a ToMapGUI dialog for that folder. The console view
 * is opened and cleared first. If the folder has no member ending in .ma or .MA, an error box
 * appears and run returns without opening the dialog. Any other exception ends in a prompt asking
 * for a project or folder selection.
 */
package CALVITRO.buttons;

import ZalraVik.console.ConsoleDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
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

public class ToMapAction extends Action implements IWorkbenchWindowActionDelegate {
	IContainer container;
	/**
	 * Recomputed on each run from the selection. It holds the last path segment when that ends in
	 * ma or MA, and null otherwise.
	 */
	String maFileName;
	
	public ToMapAction(){
		setText("BmpTranslator");
		setDescription("convert image data to value");
	}

	@Override
	public void run() {
		//start console view
		try{
			
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("ConsoleView" );// ConsoleView is the local name of the view
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
			//get path for current project/folder
			IWorkspaceRoot root= (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath projectPath = root.getLocation();
			String selectPath=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// For "[L/proj/sub/model.ma]" this gives "model.ma"; for "[F/proj/sub]" it gives
			// "sub".
			maFileName = selectPath.substring(selectPath.lastIndexOf("/")+1,selectPath.lastIndexOf("]"));
			// For a file the text between the first and last "/" is the workspace-relative folder,
			// here "proj/sub"; a selected folder or project, "[F/proj/sub]", is that folder itself.
			selectPath = selectPath.substring(selectPath.indexOf("/")+1,selectPath.startsWith("[L/") ? selectPath.lastIndexOf("/") : selectPath.lastIndexOf("]"));
			projectPath = projectPath.append(selectPath+"/");
			IPath internalPath = root.getLocation().removeLastSegments(1);
			// The internal directory is found relative to the workspace: its parent location plus
			// plugins/CD++Builder_1.1.0/internal.
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			System.out.println("Internal Path"+internalPath);

			final IContainer container = root.getContainerForLocation(projectPath);
			String masFilePath = projectPath.toString().charAt(0)+projectPath.toString().substring(2);
			String task = internalPath.toString().charAt(0)+internalPath.toString().substring(2);
			
			if ( !maFileName.endsWith("ma") && !maFileName.endsWith("MA") ) 
				maFileName = null;
			final Shell parent =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			
			try{ //look for the .ma file, fail if it doesn't exist
				IFile maFile = null;
				//find the require project to open
				List <IFolder> projects = new ArrayList <IFolder>();
				// A null container or a members() failure lands in the catch below and shows the
				// same "File not found" box as a folder without a model file.
				IResource projectFiles[] = root.getContainerForLocation(projectPath).members();
				for(int i = 0; i< projectFiles.length; i++){
					if(projectFiles[i] instanceof IFile && (projectFiles[i].getName().endsWith(".ma") || projectFiles[i].getName().endsWith(".MA"))){
						maFile = (IFile)projectFiles[i];
						break;
					}
				}
				if(maFile == null)
					throw new NullPointerException();
			}catch(Exception e1){
				MessageBox noSimu = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				noSimu.setMessage("File not found");
				noSimu.setText("Model file Not Found(.ma)");
				noSimu.open();
				return;
			}
			cdos.clear();
			// Receives null as the model name when the selection was a folder rather than a file.
			ToMapGUI dialog= new ToMapGUI( 
						parent, projectPath, internalPath, maFileName);
				dialog.create();
				dialog.open();
				dialog.close();
			// Only the folder and its immediate children are refreshed, which lets the workspace
			// see files changed on disk there.
			container.refreshLocal( IResource.DEPTH_ONE, null);
		}catch(Exception np){
			// A standalone Shell parents the box and is disposed once the box is closed.
			Shell shell = new Shell();
			MessageBox npGui = new MessageBox(shell,SWT.ICON_ERROR | SWT.OK);
			npGui.setMessage("You must select a file or project folder to start simulations! ");
			npGui.setText("Project Not Selected");
			npGui.open();
			shell.dispose();
			ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
		}
	}
	@Override
	public void run(IAction action) {
		run();
	}
	@Override
	public void dispose() {
	}
	@Override
	public void init(IWorkbenchWindow window) {
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
