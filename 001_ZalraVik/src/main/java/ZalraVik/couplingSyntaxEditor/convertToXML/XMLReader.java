package ZalraVik.couplingSyntaxEditor.convertToXML;

import org.apache.xerces.parsers.DOMParser;

import java.io.FileWriter;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader {

	int counter = 0; // set to 1 once the top element has been reached
	FileWriter write = null;

	public XMLReader(String name) {

		DOMParser parser = new DOMParser();

		try {
			// An unsupported feature throws and is ignored, and parsing then goes ahead with the
			// parser's defaults.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// the parser does not support these features
		}

		try {
			parser.parse(name); // Parsing in the xml file

			int stringLength = name.length();
			Document newDocument = parser.getDocument();

			// Drops the last four characters and adds "ma", so "model.maml" becomes "model.ma".
			write = new FileWriter(name.substring(0, stringLength - 4) + "ma");
			NodeDetails(newDocument, write);
			write.close();
		} catch (Exception e) {
			System.err.println(e);

		}

	}

	// Print process for children
	private void PrintChild(Node node, Writer write) {
		String Content = "";

		int type = node.getNodeType();

		switch (type) {
		case Node.ELEMENT_NODE: {
			
			if (node.getNodeName().equals("")) {
				try {

					write.write(node.getNodeName());
				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}
			}

			break;
		}
		case Node.TEXT_NODE: {
			Content = node.getNodeValue();

			// Whitespace-only text, such as indentation, is skipped, and each remaining text is
			// written on its own line.
			if (!(Content.trim().equals(""))) {
				try {
					write.write(Content + "\n");

				} catch (Exception e) {
					// Probably the file isnt open
					System.out.println(e);
				}

			}
			break;
		}
		case Node.COMMENT_NODE: {
			Content = node.getNodeValue();

			if (!(Content.trim().equals(""))) {
				try {
					// Only the "%" marker is written here; NodeDetails writes the comment's text
					// after it.
					write.write("%");
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			break;
		}

		}

	}

	// Continue recursive parsing for nodes
	private void NodeDetails(Node node, Writer write) {
		String Content = "";

		int type = node.getNodeType();
		String name = node.getNodeName();

		switch (type) {
		// print the document element
		case Node.ELEMENT_NODE: {

			// if the current node is the top
			if (name.equals("top")) {
				// counter stays 1 for the rest of the document, so every later element is treated
				// as inside a container.
				counter = 1; // Indicate we are now inside the top element
								// and need to print accordingly
				try {
					write.write("\n[" + node.getNodeName() + "]" + "\n");
				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}

			} else if (counter == 1 && node.hasChildNodes() && node.getParentNode().getParentNode().getNodeName().equals("CDPlusPlus_Builder_Version_1.0.0")) {
				
				try {
					write.write(node.getNodeName()  + " :");

				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}

			}

			else if (counter == 1) {
				try {

					// Any other element after top is written as a container header, e.g. "[name]".
					write.write("\n[" + node.getNodeName() + "] " + "\n");
				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}

			} else if (counter == 0 && !(name.equals("comment"))) {

				try {
					// Elements before top, including the root element itself, are written as "%"
					// comment lines.
					write.write("%"+node.getNodeName() + "\n");
				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}

			} else if (name.equals("comment")) {
				try {
					write.write("%");
				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}

			}
			break;
		}
		case Node.COMMENT_NODE: {
			Content = node.getNodeValue();

			if (!(Content.trim().equals(""))) {
				try {
					write.write(" " + Content.trim() + "\n");
				} catch (Exception e) {
					// print an error that the file is probably open
					System.out.println(e);
				}
			}
			break;
		}

		}
		// As long as the root has children it must have some tag within
		// otherwise we are at the tag
		NodeList children = node.getChildNodes();
		if (children != null) {

			for (int i = 0; i < children.getLength(); i++) {
				// Call PrintChild on the children so it can be handled
				// accurately
				PrintChild(children.item(i), write);
				// Text children are written by PrintChild; the recursion then handles nested
				// elements and writes nothing more for text nodes.
				NodeDetails(children.item(i), write);
			}
		}
	}

}
