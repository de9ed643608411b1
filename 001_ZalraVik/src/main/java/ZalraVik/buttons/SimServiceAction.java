package ZalraVik.buttons;

import ZalraVik.console.StreamHandler;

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

/**
 * Command launch the Simulation Service GUI client.
 * The client jars are expected in the plugin's
 * 'plugins\CD++Builder_1.1.0\SimServiceGUI' directory next to the workspace.
 * Any error output of the client is shown in the console view.
 */

public class SimServiceAction extends Action implements IWorkbenchWindowActionDelegate{
    public void dispose() {
        
    }
    
    public void init(IWorkbenchWindow window) {

	}

    public void run(IAction action) {
        
        try{
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
            "ConsoleView");
            // The active page input must be the workspace root. Any other input fails the cast and
            // lands in the catch below.
            IWorkspaceRoot root = ((IWorkspaceRoot)(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput()));
            IPath guiPath = root.getLocation();
			// The Eclipse directory is taken to be the workspace's parent, e.g.
			// C:/eclipse/workspace gives C:/eclipse.
			guiPath = root.getLocation().removeLastSegments(1);
			// Keep the trailing slash, because the jar names below are joined straight onto this
			// path's text.
			guiPath = guiPath.append("/plugins/CD++Builder_1.1.0/SimServiceGUI/");			 
		   // The class path is one argument, its entries joined by the platform's separator. The
		   // client starts with guiPath as its working directory.
		   Process simServiceProcess = Runtime.getRuntime().exec(new String[] {
					"java", "-classpath",
					guiPath + "SimServiceGUI.jar" + File.pathSeparator +
					guiPath + "SimulationService.jar" + File.pathSeparator +
					guiPath + "activation.jar" + File.pathSeparator +
					guiPath + "com.jar" + File.pathSeparator +
					guiPath + "org.jar" + File.pathSeparator +
					guiPath + "javax.jar" + File.pathSeparator +
					guiPath + "images.jar" + File.pathSeparator +
					guiPath + "axis-ant.jar" + File.pathSeparator +
					guiPath + "axis-schema.jar" + File.pathSeparator +
					guiPath + "axis.jar" + File.pathSeparator +
					guiPath + "commons-discovery-0.2.jar" + File.pathSeparator +
					guiPath + "commons-logging-1.0.4.jar" + File.pathSeparator +
					guiPath + "jaxrpc.jar" + File.pathSeparator +
					guiPath + "log4j-1.2.8.jar" + File.pathSeparator +
					guiPath + "mail.jar" + File.pathSeparator +
					guiPath + "saaj.jar" + File.pathSeparator +
					guiPath + "wsdl4j-1.5.1.jar",
					"ca.gc.nrc.iit.pds.appgui.simulation.Client"}, null, new File(guiPath.toString()));
		    
					// The client's error output is read off the UI thread, so the workbench stays
					// usable while the client is open.
					new StreamHandler(simServiceProcess.getErrorStream(), "ERROR", true).start();
        }
        
        catch (Exception e) {
        	e.printStackTrace();             
        	Shell shell = new Shell();
        	MessageBox mb = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.RETRY | SWT.ICON_ERROR);            			      	
            mb.setText("Simulation Service GUI Program Not Found");
            mb.setMessage("Workspace directory must be place in eclipse directory (like C:\\eclipse\\workspace)!!!");
            mb.open();
            shell.dispose();
               
        }
    	
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        
    }
}
