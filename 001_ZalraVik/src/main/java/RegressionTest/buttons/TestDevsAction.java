/*
 * Workbench action that rebuilds the DEVS regression test folder in the workspace and opens a
 * TestDevsGUI dialog on it. Each run deletes the workspace's DevsRegression folder and copies it
 * again, through ResetFolders, from the plugin directory beside the workspace. It then passes each
 * project under Models to ResetFolders.doCheck, refreshes the workspace and opens the dialog. A
 * failed setup stops with an error box, and any exception ends in a general abort message.
 */
package RegressionTest.buttons;

import ZalraVik.console.ConsoleDocument;

import java.io.File;

import org.eclipse.core.resources.IContainer;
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
 * Sets up the DEVS regression test projects and opens the test dialog
 */
public class TestDevsAction extends Action implements IWorkbenchWindowActionDelegate {
	IPath internalPath;
	/*
	 * Constructor
	 */
	public TestDevsAction(){
		setText("Simulate");
		setDescription("This is a Simulator");
	}
	/**
	 * runs the tester
	 */
	@Override
	public void run() {
		// Taken outside the try so that the catch below can parent its message box on it.
		final Shell parent =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		try{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage().showView("ConsoleView" );
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
		
			IWorkspaceRoot root= (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			internalPath = root.getLocation().removeLastSegments(1).append("/plugins/CD++Builder_1.1.0/internal/");
			//directory of the regression tests
			IPath DevsRegression = root.getLocation().removeLastSegments(1).append("/plugins/CD++Builder_1.1.0/DevsRegression");
	
			IPath projectPath = root.getLocation().append("DevsRegression/Models/");
		
			
			
			//delete the old Regression test folder
			ResetFolders.deleteProject(root,"DevsRegression");
			
			// False when the plugin copy is missing, the copy process fails, a copied project's
			// file count differs, or building Results fails.
			if(ResetFolders.setupTestfolders(root,DevsRegression.toString()) == false){
				MessageBox box = new MessageBox(parent,SWT.ICON_ERROR | SWT.OK);
				box.setMessage("Error occured during setup. Make sure projects are copied to: \n"+projectPath);
				box.setText("ERROR"); 
				box.open();
				return; // unsuccessful
			}
			File DevsProjects = new File(projectPath.toString());
			File [] projects = DevsProjects.listFiles();
			if(projects != null){
				// doCheck deletes each project's simu.exe and compares its model types with
				// register.cpp; its result does not stop the loop.
				for(int i = 0; i < projects.length; i++)
					ResetFolders.doCheck(root,projects[i].toString());
			}
			
			final IContainer container = root.getContainerForLocation(root.getLocation());
			// Depth one on the workspace root makes the newly copied DevsRegression folder
			// visible.
			container.refreshLocal(IResource.DEPTH_ONE,null);
			final String masFilePath = projectPath.toString().charAt(0)+projectPath.toString().substring(2);
			final String task = internalPath.toString().charAt(0)+projectPath.toString().substring(2);
			cdos.clear();
			
			// The dialog receives the Models folder, not the regression root.
			final TestDevsGUI dialog = new TestDevsGUI(parent, projectPath);
			dialog.create();
			dialog.open();
			dialog.close();
		}catch(Exception np){
			np.printStackTrace();
			MessageBox npGui = new MessageBox(parent,SWT.ICON_ERROR | SWT.OK);
			npGui.setMessage("Error occured during simulation. Aborting");
			npGui.setText("ERROR");
			npGui.open();	
			
		}
		
	}
	/**
	 * It is called when the user click on the button
	 */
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
