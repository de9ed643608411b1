package ZalraVik.couplingSyntaxEditor.convertToXML;

import org.eclipse.core.internal.resources.WorkspaceRoot;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IInputSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The class that converts a maml (XML) file into the ma format upon clicking the option 
 * 
 * 
 *
 */

public class convertToXMLActionDelegate extends ActionDelegate implements IObjectActionDelegate {


	private IWorkbenchPart targetPart;

	/**
	 * Converts the .maml file selected in the part and refreshes its project.
	 */
	public void run(IAction action) {
			
			// Retrieves the selection provider of the active part
			IWorkbenchPartSite site = targetPart.getSite();
			ISelectionProvider selectProv = site.getSelectionProvider();
			// The part's selection provider must be an IInputSelectionProvider whose input is the
			// workspace root, or these casts throw.
			IInputSelectionProvider inProv = (IInputSelectionProvider) selectProv;
			// Work space root retrieval
			WorkspaceRoot newRoot = (WorkspaceRoot) inProv.getInput();
			
			IPath newPath = newRoot.getLocation();
			
			// Selection retrieving
			ISelection preSelect = inProv.getSelection();
			// The file path comes from the selection's text, dropping the first two characters and
			// the last one; "[L/p/a.maml]" gives "/p/a.maml".
			String str = preSelect.toString();
			int stringLength = str.length();
			int lastSlash = str.lastIndexOf("/");
			
			XMLReader reader = new XMLReader(newPath + str.substring(2, stringLength-1));
			
			// The folder is the text up to the last '/'; its project is refreshed so the new .ma
			// file shows.
			IContainer newContain = newRoot.getContainerForLocation(newPath.append(str.substring(2, lastSlash+1)));
			IProject newProject = newContain.getProject();
			
			try{
				newProject.refreshLocal(IResource.DEPTH_ONE, null);
			} catch(Exception e){System.out.println(e);}
			
	}


	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

}
