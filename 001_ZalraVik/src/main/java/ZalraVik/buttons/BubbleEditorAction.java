/*
 * Launches the CD++ Modeler as a separate Java process when the workbench action runs. The modeler
 * folder is worked out from the workspace location, and the JVM is started with three jars on its
 * classpath. If any step fails, the user sees an error dialog.
 */
package ZalraVik.buttons;

import java.io.File;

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

public class BubbleEditorAction extends Action implements IWorkbenchWindowActionDelegate {

	@Override
	public void run(IAction action) {
		try {
			// The cast expects the active page's input to be the workspace root. Any other input
			// throws here, and the catch below handles it.
			IWorkspaceRoot root = (IWorkspaceRoot) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput();
			System.out.println("root.getLocaition: " +  root.getLocation());
			// Dropping the last segment moves from the workspace to its parent, e.g.
			// /opt/eclipse/workspace becomes /opt/eclipse, and the plugins folder is then found
			// beside it.
			IPath bubblePath = root.getLocation().removeLastSegments(1);
			System.out.println("bubblepath " + bubblePath);
			// The jar names are joined straight onto this path's text, so they rely on the path
			// ending in a separator.
			bubblePath = bubblePath.append("/plugins/CD++Builder_1.1.0/cdmodelerFull/");
			System.out.println(bubblePath);
			
	        System.out.println("java -classpath \"" + bubblePath + "jhall.jar" + "\";\"" + bubblePath + "CDModeler.jar" +
					"\";\"" + bubblePath + "CDModelerResources.jar" + 
					"\" gui.MainDEVS");
			
			// The classpath entries are joined with File.pathSeparator, so the launch works on
			// each platform. The working directory is the modeler folder. exec does not wait for
			// the process to finish, and a launch failure throws into the catch.
			Runtime.getRuntime().
				exec(new String[] {"java", "-classpath", bubblePath + "jhall.jar" + File.pathSeparator + bubblePath + "CDModeler.jar" +
						File.pathSeparator + bubblePath + "CDModelerResources.jar", 
						"gui.MainDEVS"}, null, new File(bubblePath.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			// A throwaway Shell parents the modal error box and is disposed once the box is
			// closed.
			Shell shell = new Shell();
			MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);
			mb.setText("CD++ Modeler Program Not Found");
			mb.setMessage("CD++ Modeler  must be placed in CD++Builder_1.1.0 plugin folder");
			mb.open();
			shell.dispose();
		}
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
