package ZalraVik.couplingSyntaxEditor;

import ZalraVik.couplingSyntaxEditor.convertToXML.Container;
import ZalraVik.couplingSyntaxEditor.convertToXML.CouplingObject;
import ZalraVik.couplingSyntaxEditor.convertToXML.containerCollect;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.CharArrayReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Document provider for the CouplingSyntaxEditor
 * 
 */

public class cseDocumentProvider extends FileDocumentProvider {

	@Override
	protected IDocument createDocument(Object element)
			throws CoreException {

		IDocument document = super.createDocument(element);
		if (document != null) {
			// Only documents the superclass actually created get the partitioner. Null is returned
			// unchanged.
			IDocumentPartitioner partitioner = new DefaultPartitioner(new csePartitionScanner(), new String[] { "__cd_default", "__cd_comment"});
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}
	
	@Override
	protected ISchedulingRule getSaveRule(Object element) {
		// The save ends by refreshing the project for the new .maml file, which needs the root's rule.
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	@Override
	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) throws CoreException {
		
	String Content = "";

		FileEditorInput newelement = (FileEditorInput) element;
		IFile newFile = newelement.getFile();
		IProject project = newFile.getProject();
		IPath newPath = newFile.getLocation();
		IPath anotherPath = newPath.removeLastSegments(1);
	
		try {
			
			// The items are parsed from the editor's text in memory, not from the file on disk.
			CharArrayReader xmlScanner = new CharArrayReader(document.get().toCharArray());

			containerCollect collector = new containerCollect();
			LinkedList list = collector.collect(xmlScanner);


			
			// A CoreException, from this save or the refresh below, reaches the editor, which reports
			// it. Any other failure after the save only loses the XML export; it is just printed.
			super.doSaveDocument(monitor, element, document, overwrite);
			
			

			
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();

			builderFactory.setNamespaceAware(true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			DOMImplementation impl = builder.getDOMImplementation();

			// Create an XML document
			org.w3c.dom.Document doc = impl.createDocument(null,
					"CDPlusPlus_Builder_Version_1.0.0", null);

			ListIterator couplingInfo = list.listIterator();
			// get the root of the tree 
			Element root = doc.getDocumentElement();

			// Create each container from all the read in information
			
			while(couplingInfo.hasNext()){
				// declaring a couplingObjectType and a containerType for the use of the iterator
				// The iterator can sometimes return a CouplingObject or a container
				// they attach to their respective nodes.
				Object item = couplingInfo.next();
				if(item instanceof CouplingObject) {
					CouplingObject couplingObject = (CouplingObject) item;
					// Each syntax string becomes an element name, so a syntax that is not a legal
					// XML name makes createElement throw and ends the export.
					Element MainNode = doc.createElement(couplingObject.getsyntax());
					MainNode.appendChild(doc.createTextNode(couplingObject.getData()));
					root.appendChild(MainNode);
					
				}
				
				if(item instanceof Container){
					Container container = (Container) item;
					Element MainNode = doc.createElement(container.getName());
					
					// The list that contains all the container sub-nodes in order
					ListIterator ContList = container.getListOfItems();
					
					while(ContList.hasNext()){
						// Items inside a Container must all be CouplingObjects or this cast
						// throws.
						CouplingObject childObject = (CouplingObject)ContList.next();
						
						Element childNode = doc.createElement(childObject.getsyntax());
						childNode.appendChild(doc.createTextNode(childObject.getData()));
						MainNode.appendChild(childNode);
						
					}
					// Append the main node of the Container
					root.appendChild(MainNode);
				}	
				
			}
	
			OutputFormat format = new OutputFormat(doc);
			format.setLineWidth(65);
			format.setIndenting(true);
			format.setIndent(2);
			
			int stringLength = newelement.getName().length();
	        // Drops the last three characters of the name and adds ".maml" in the same folder, so
	        // "model.ma" becomes "model.maml".
	        Writer out = new FileWriter(anotherPath + "/" + newelement.getName().substring(0, stringLength - 3)+ ".maml");
	        
	        XMLSerializer serializer = new XMLSerializer(out, format);
	        serializer.serialize(doc);
	        out.close();
			
			// Refreshes the project so the workspace sees the new file.
			project.refreshLocal(IResource.DEPTH_ONE, null);

		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			
			System.out.println(e);
		}



	}
	
}
