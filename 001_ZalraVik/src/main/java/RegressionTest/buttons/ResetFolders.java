package RegressionTest.buttons;

import ZalraVik.console.StreamHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/*
 * This class resets folders required by the regression tester
 */
public abstract class ResetFolders {
	/**
	 * delete the directory
	 * @param root the workspace root
	 * @return true if successful
	 */
	public static boolean deleteProject(IWorkspaceRoot root, String path){
		try{
			String deletePath = root.getLocation().append(path).toString();
			File deleteFolder = new File(deletePath);
			if(deleteFolder.exists()){
			
				// Deletion runs as an external "rm -r" process. The method waits for it to end and
				// returns false when it fails. It also returns true when the folder was never there.
				Process movTestFileProc = Runtime.getRuntime().exec(new String[] {"rm", "-r", deletePath});
				// Both process streams are handed to handlers so the child's output is consumed
				// while it runs.
				StreamHandler rmDerrorHandler = new StreamHandler(movTestFileProc.getErrorStream(),"ERROR",true);
				StreamHandler rmDoutputHandler = new StreamHandler(movTestFileProc.getInputStream(),"OUTPUT", true); 
				rmDerrorHandler.start();
				rmDoutputHandler.start();
				
				if(movTestFileProc.waitFor() != 0) return false;
				System.out.println("File has been deleted");
			}
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * generate the required folders for the regression tester
	 * @param root the workspace where the tester is running
	 * @return true if the folders were generated
	 */
	public static boolean setupTestfolders(IWorkspaceRoot root, String path){
		try{
			//copy the directory with the regression test projects to the workspace
			File RegressionFiles = new File (path);
			if(!RegressionFiles.exists()){
				MessageBox npGui = new MessageBox(new Shell(),SWT.ICON_ERROR | SWT.OK);
				npGui.setMessage("CD++ plugin does NOT contain require projects to start test ");
				npGui.setText("ERROR");
				npGui.open();	
				return false;
			}
			
			// The copy runs as an external process; setup fails when it does.
			Process movTestFileProc = Runtime.getRuntime().exec(new String[] {"cp", "-R", path, root.getLocation().toString()});
			StreamHandler rmDerrorHandler = new StreamHandler(movTestFileProc.getErrorStream(),"ERROR",true);
			StreamHandler rmDoutputHandler = new StreamHandler(movTestFileProc.getInputStream(),"OUTPUT", true); 
			rmDerrorHandler.start();
			rmDoutputHandler.start();
			if(movTestFileProc.waitFor() != 0) return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		// The result folder is the workspace location plus the last segment of the source path.
		// For example, ".../plugins/X/DevsRegression" gives "<workspace>/DevsRegression".
		String resultsFolder = root.getLocation().append(path.substring(path.lastIndexOf("/"), path.length())).toString();
		File ModelsFolder = new File(resultsFolder.concat("/Models"));
		System.out.println(ModelsFolder.toString());
		File [] newRegression = ModelsFolder.listFiles();
		boolean check = false;
		//wait untill all the files have been generated
		while(!new File(resultsFolder).exists() || !ModelsFolder.exists());
		// The copy has ended; the loop checks that each project of the source has as many files
		// in the copied Models folder, and setup fails when they differ.
		while(!check){
			newRegression = ModelsFolder.listFiles();
			if(newRegression == null){
				check = false;
				System.out.println("\nnull");
				continue;
			}
			File [] OrigRegression = new File(path.concat("/Models")).listFiles();
			if(OrigRegression.length == newRegression.length){
				for(int i =0; i < OrigRegression.length; i++){
					File[] origFiles = OrigRegression[i].listFiles();
					File[] newFiles = new File(ModelsFolder, OrigRegression[i].getName()).listFiles();
					if(origFiles == null || newFiles == null){
						// a plain file beside the projects has no files to count
						check = origFiles == null && newFiles == null;
					}else if(origFiles.length == newFiles.length) {
						check = true;
						System.out.println("done checking project: "+ OrigRegression[i].getName());
					}else{check = false;}
					if(!check) break;
				}
			}else {
				check = false;
				System.out.println("ORIG files"+OrigRegression.length+ " NEW files"+newRegression.length);
			}
			if(!check) return false;
		}
		
		return resultsFileStructure(root,resultsFolder);
	}
	/**
	 * setup the file structure for a result folder
	 * @param root the workspace root
	 * @param path other the project directory
	 * @return true if was successful
	 */
	private static boolean resultsFileStructure(IWorkspaceRoot root, String path){
		// Each model folder gets its own Results/<name> directory. Its .out and .log files are
		// moved there as orig.out and orig.log.
		File RegressionProjects = new File(path.concat("/Models/"));
		File results = new File(path.concat("/Results"));
		File [] projects = RegressionProjects.listFiles();
		if(projects != null){
			for(int i = 0; i < projects.length; i++){
				try{
					//get the directory of the model
					File [] projectFiles = projects[i].listFiles();
					if(projectFiles == null) continue; // a plain file is no project
					
					String directory = results.toString().concat("/"+projects[i].getName());
					System.out.println(directory);
					//make the directory in the results folder
					Process mkdir = Runtime.getRuntime().exec(new String[] {"mkdir", "-p", directory});
					StreamHandler rmDerrorHandler = new StreamHandler(mkdir.getErrorStream(),"ERROR",true);
					StreamHandler rmDoutputHandler = new StreamHandler(mkdir.getInputStream(),"OUTPUT", true); 
					rmDerrorHandler.start();
					rmDoutputHandler.start();
					
					// This waits for the external mkdir to create the directory before files are
					// copied into it.
					while(!new File(directory).exists())
						System.out.println(directory);

					for(int j = 0; j < projectFiles.length; j++){ // move the output files 
						//get the extention of the file
						String extention = getExtention(projectFiles[j].toString()).toUpperCase();
						if(extention.equals("OUT")){ //copy from old to new and delete old file
							String destination = results.toString().concat("/"+projects[i].getName()+"/orig.out");
							Runtime.getRuntime().exec(new String[] {"cp", projectFiles[j].toString(), destination});
							while(!new File(destination).exists())System.out.println("waiting...");
							// The source file is deleted only after the copy appears, so the
							// result is a move.
							new File(projectFiles[j].toString()).delete();
						}
						if(extention.equals("LOG")){ //copy from old to new and delete old file
							String destination = results.toString().concat("/"+projects[i].getName()+"/orig.log");
							Runtime.getRuntime().exec(new String[] {"cp", projectFiles[j].toString(), destination});
							while(!new File(destination).exists())System.out.println("1waiting...");
							new File(projectFiles[j].toString()).delete();
						}
					}
				}catch(Exception e){e.printStackTrace();return false;}
			}
			return true;
		}else{
			System.out.println("The project directory was not created");
			return false;
		}
	}
	/**
	 * Returns the text after the last "." so "a/b.out" gives "out". A path without a dot is
	 * returned whole.
	 */
	private static String getExtention(String thisPath){
		//get the extension
		int start = thisPath.lastIndexOf(".");
		return thisPath.substring(start+1, thisPath.length());
	}
	public static boolean doCheck( IWorkspaceRoot root, String projectPath){

		boolean needCompile = true;
		IPath internalPath = root.getLocation().removeLastSegments(1).append("/plugins/CD++Builder_1.1.0/internal/");
		File simuFile = new File(projectPath + "/simu.exe");
		
		File projectFolder = new File(projectPath);
		File[] projectFiles = projectFolder.listFiles();
		
		if( simuFile.exists() )
			simuFile.delete();
		
		try{
			FileReader register = new FileReader( internalPath.append("register.cpp").toFile() );
			IFile regFile = root.getFileForLocation( internalPath.append("register.cpp") );
			//get the ma file of the project
			File maFile = null;
			ArrayList<String> typeFiles = new ArrayList<String>();
			
			for (int i=0; i<projectFiles.length; i++){
				if(projectFiles[i].isFile() && (projectFiles[i].getName().endsWith(".MA") || projectFiles[i].getName().endsWith(".ma"))){
					maFile = projectFiles[i];
					break; 
				}
			}
			if (maFile == null) return false;
			
			//find the different atomic types in the register
			BufferedReader br = new BufferedReader(register);
			String line;
			while( (line = br.readLine()) != null )
				if ( line.indexOf("NewAtomicFunction") != -1)
					typeFiles.add( line.substring(line.indexOf('"')+1, line.lastIndexOf('"') ) );
			// "ggad" is always accepted, even when the register does not list it.
			typeFiles.add( "ggad" );
			//open the masFile and find the different kind of models
			InputStream is=new FileInputStream(maFile);
			br = new BufferedReader( new InputStreamReader( is ));
			while((line=br.readLine())!=null){
				if (line.trim().startsWith("components")){
					// Types are read after each "@" up to the next space. The appended space ends
					// the last type, so "a@Queue b@Cpu" yields "Queue" and "Cpu".
					int currentIndex = 0, lastIndex = line.lastIndexOf("@");
					if (lastIndex == -1) continue;
					line = line.concat(" ");
					while (currentIndex != lastIndex){
						needCompile = true;
						currentIndex = line.indexOf("@", currentIndex+1 );
						String type = line.substring(currentIndex+1, line.indexOf(" ",currentIndex) );
						for (int i=0; i<typeFiles.size(); i++){
							if ( type.equalsIgnoreCase( typeFiles.get(i)) ){
								System.out.println(type);
								System.out.println(typeFiles.get(i));
								needCompile = false;
								break;
							}
						}
						if (needCompile){
							// The first unmatched type returns false at once, leaving the
							// remaining lines unread.
							return false;
						}
					}
				}
			}
			is.close();
			br.close();
		}catch(Exception e) { 
			e.printStackTrace(); 
			System.out.println("\nError in ResetFolder::docheck()");
			return false; 
		}
		return true;
	}
}
