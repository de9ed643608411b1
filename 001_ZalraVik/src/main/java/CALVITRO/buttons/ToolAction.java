package CALVITRO.buttons;

import ZalraVik.ZalraVikPlugin;
import ZalraVik.console.ConsoleDocument;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a tool's dialog for the folder of the file selected in the Resource Navigator. The dialog
 * is shown only when that folder holds a file with the tool's extension.
 */
public abstract class ToolAction extends Action implements IWorkbenchWindowActionDelegate {
	private final String extension;
	private final String fileType;

	protected ToolAction(String text, String description, String extension, String fileType){
		setText(text);
		setDescription(description);
		this.extension = extension;
		this.fileType = fileType;
	}

	/** The tool's dialog; fileName is the selected file when it has the extension, else null. */
	protected abstract Dialog createDialog(Shell parent, IPath projectPath, IPath internalPath, String fileName);

	@Override
	public void run() {
		try{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("ConsoleView" );
			ConsoleDocument cdos = ConsoleDocument.getCDOS();
			//get path for current project/folder
			IWorkspaceRoot root= (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			IPath projectPath = root.getLocation();
			String selectPath=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection("org.eclipse.ui.views.ResourceNavigator").toString();
			// "[L/proj/sub/life.ma]" gives the file name "life.ma" and the folder "proj/sub"; a
			// selected folder or project, "[F/proj/sub]", is the folder itself.
			String fileName = selectPath.substring(selectPath.lastIndexOf("/")+1,selectPath.lastIndexOf("]"));
			selectPath = selectPath.substring(selectPath.indexOf("/")+1,selectPath.startsWith("[L/") ? selectPath.lastIndexOf("/") : selectPath.lastIndexOf("]"));
			projectPath = projectPath.append(selectPath+"/");
			// The internal folder of this plug-in's own install folder
			IPath internalPath = new Path(FileLocator.getBundleFile(ZalraVikPlugin.getDefault().getBundle()).getPath()).append("internal/");

			final IContainer container = root.getContainerForLocation(projectPath);
			// Only a selected file with the extension is passed on as the dialog's file.
			if ( !fileName.endsWith(extension) && !fileName.endsWith(extension.toUpperCase()) )
				fileName = null;
			final Shell parent =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

			try{ //look for a file with the extension, fail if there is none
				IFile found = null;
				IResource projectFiles[] = container.members();
				for(int i = 0; i< projectFiles.length; i++){
					if(projectFiles[i] instanceof IFile && (projectFiles[i].getName().endsWith(extension) || projectFiles[i].getName().endsWith(extension.toUpperCase()))){
						found = (IFile)projectFiles[i];
						break;
					}
				}
				if(found == null)
					throw new NullPointerException();
			}catch(Exception e1){
				MessageBox noFile = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				noFile.setMessage("File not found");
				noFile.setText(fileType + " file Not Found(" + extension + ")");
				noFile.open();
				return;
			}
			cdos.clear();
			Dialog dialog= createDialog(parent, projectPath, internalPath, fileName);
			dialog.create();
			dialog.open();
			dialog.close();
			// Files the tool writes into the folder appear in the navigator.
			container.refreshLocal( IResource.DEPTH_ONE, null);
		}catch(Exception np){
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
