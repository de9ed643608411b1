package ZalraVik.buttons;

import ZalraVik.console.ConsoleDocument;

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

public class DrawlogAction extends Action implements IWorkbenchWindowActionDelegate {


	@Override
	public void dispose() {
		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		
	}

	@Override
	public void run(IAction action) {
		try {
			// show the console view
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ConsoleView");
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
			// set the current project and the path for CD++ to the path that has been initialized
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath projectPath = root.getLocation();
			IPath internalPath = root.getLocation().removeLastSegments(1);
			internalPath = internalPath.append("/plugins/CD++Builder_1.1.0/internal/");
			
			String selectPath = "";
			// get the first row of the text in the selection path to automatically get 
			// the selected project and files. 
			selectPath = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// The selection text looks like "[L/proj/folder]"; this keeps everything after the
			// first '/' and drops the closing bracket, giving "proj/folder".
			selectPath = selectPath.substring(selectPath.indexOf("/") + 1, selectPath.length() - 1);
			// resolve the selected container; for a file use its parent folder
			projectPath = projectPath.append(selectPath + "/");
			IContainer container = root.getContainerForLocation(projectPath);
			// For a folder or project this handle does not exist, so the container lookup above
			// stands; only an existing file switches to its parent.
			IFile selectedFile = root.getFileForLocation(projectPath); 
			 
			if (selectedFile != null) {
				if (selectedFile.exists()) {
					projectPath = projectPath.removeLastSegments(1);
					// Re-adds the trailing separator so a file's folder is passed in the same form
					// as a selected folder.
					projectPath = projectPath.append("/");
				}
				container = root.getContainerForLocation(projectPath);
			}
			// A null container or an empty selection throws here or earlier, and the catch reports
			// it as no project being selected.
			container.refreshLocal(IResource.DEPTH_ONE, null);
			// Only one level is refreshed, so changes in deeper subfolders are not picked up.
			cdos.clear();
			// open the drawlog gui by creating again just on the fly. 
			Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			DrawlogGui dlgDialog = new DrawlogGui(parent, internalPath, projectPath);
			dlgDialog.create(); 
			dlgDialog.open();
			dlgDialog.close();
		} catch (Exception e) {
			// this means that you've not selected a folder
			Shell shell = new Shell();
			MessageBox npGui = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			npGui.setMessage("You must select a file or project folder to start simulations! ");
			npGui.setText("Project Not Selected");
			npGui.open();
			shell.dispose();
			ConsoleDocument.getCDOS().set("Please select a project or folder from the navigator.");
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

}
