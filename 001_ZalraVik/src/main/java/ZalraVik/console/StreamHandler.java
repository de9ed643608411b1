/*
 * Reads a process stream line by line on its own thread and echoes each line to standard output,
 * tagged with type. When print is set, each line is also appended to the shared console document
 * on the SWT display thread, so the console must already exist through getCDOS(tv). When inputTask
 * is set, old markers under the workspace root are cleared first. Each line is then parsed as
 * compiler output into warning or error problem markers, and getErrors reports whether an error
 * line was parsed.
 */
package ZalraVik.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;

/** A utility class used to bind with streams **/

public class StreamHandler extends Thread {
	InputStream is;
	String type;
	
	boolean print;
	boolean inputTask = false;
	boolean isError = false;
	ConsoleDocument cdos;
	String line;
	IWorkspaceRoot resource;

	public class conWrite implements Runnable {
		String l;

		public conWrite(String line) {
			l = line;
		}

		public void run() {
			ConsoleDocument.getCDOS().set(l + "\n");
		}

	}
	
    public StreamHandler(InputStream is, String type, boolean print) {
        this.is = is;
        this.type = type;
        this.print = print;
        resource = null;
    }

    public StreamHandler(InputStream is, String type, boolean print, IResource resource, boolean inputTask) {
        this(is, type, print);
        this.resource = (IWorkspaceRoot) resource;
        this.inputTask = inputTask;
        
    }

    public synchronized void run() {
    	try {
    		InputStreamReader isr = new InputStreamReader(is);
    		BufferedReader br = new BufferedReader(isr);
    		String line = null;
    		IMarker marker = null;
    		// With a null type and DEPTH_INFINITE, every old marker under the root is removed
    		// before new ones are added.
    		int CurrentLine = 0, depth = IResource.DEPTH_INFINITE;
    		if (inputTask)
					try {
						resource.deleteMarkers(null, true, depth);
					} catch (CoreException ce) {
					}
    		while ((line = br.readLine()) != null) {
    			System.out.println(type + ">" + line);
    			if (print) {
					// syncExec waits for each append, so lines reach the console in the order they
					// were read.
					Display.getDefault().syncExec(new conWrite(line));
				}
    			// turn compiler output lines into problem markers
    			if (inputTask) {
    				try { 
    					// For "/home/u/workspace/p/a.cpp:12: bad type", theIFile becomes
    					// "/p/a.cpp", errorWarningl becomes ":12" and errorMessage becomes "bad
    					// type", since the +2 skips the colon and the space. A line lacking these
    					// parts throws and is skipped by the catch below.
    					int indexOfText = line.indexOf("workspace");
    					int colon = line.indexOf(":");
    					int secondColon = line.indexOf(":", colon+1);
    					String errorMessage = line.substring(secondColon + 2);
    					String theIFile = line.substring(indexOfText, colon);
    					theIFile = theIFile.substring(theIFile.indexOf("/"));
    					String errorWarningl = line.substring(colon, secondColon);
    					// A warning, named before the second colon or in the message after a line
    					// number, goes on the root with no line number, and continue skips setting
    					// isError.
    					if(errorWarningl.startsWith("warning", 5) || errorMessage.startsWith("warning")){
    						marker = resource.createMarker(IMarker.PROBLEM);
    						marker.setAttribute(IMarker.SEVERITY,IMarker.SEVERITY_WARNING);
    						marker.setAttribute(IMarker.MESSAGE, errorMessage);
    						continue;
    						
    					}
    					errorWarningl = errorWarningl.trim();
						int numLine;
						if(errorWarningl.length() != 0){
							// Drops the leading colon; a non-numeric value throws, and that line
							// makes no marker.
							numLine = new Integer(errorWarningl.substring(1));

							// The line is compared only with the last marked error's line, so
							// repeated errors on one line produce a single marker.
							if(numLine == CurrentLine)
								continue;
							// This becomes the error
							IFile ifil = resource.getFile(new Path(theIFile));
							
							marker = ifil.createMarker(IMarker.PROBLEM);
							marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
							CurrentLine = numLine;
							marker.setAttribute(IMarker.LINE_NUMBER, numLine);
							marker.setAttribute(IMarker.MESSAGE, errorMessage);
						}
						// Not reached for warnings or for lines skipped as same-line duplicates.
						isError = true;
					} catch(Exception e){}		
    				
    			}
    		}
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	} catch (Exception e) {
    		System.out.println("The action has caused: " + e );
    	}
    }
    
    public boolean getErrors(){
    	return isError;
    }
}
