package ZalraVik.couplingSyntaxEditor.convertToXML;

import java.io.CharArrayReader;
import java.io.PushbackReader;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * This is a class which collects information via the Scanner and parses it into
 * a container class or coupling object.
 * 
 * 
 */

public class containerCollect {
	private LinkedList parsedItems;
	/**
	 * Tokens and lines are held here; it starts at 100 characters and doubles when full.
	 */
	private char[] buffer = new char[100];
	private String top = "[top]";
	private String link = "Link";
	private String components = "components";
	private String in = "in";
	private String out = "out";
	public static boolean runOnce;

	/**
	 * Default constructor
	 * 
	 * 
	 * 
	 */
	public containerCollect() {
		runOnce = false;
	}

	/**
	 * collect is a function which takes in a scanner and returns a linkedlist
	 * @param scanner
	 * @return LinkedList
	 * 
	 */
	@SuppressWarnings("unchecked")
	public LinkedList collect(CharArrayReader scanner) {
		boolean done = false;
		boolean finishedScan = false;
		boolean finishContainerfill = false;
		boolean detailScan = false;
		boolean possible = false;
		String typeOfCont = null;
		String typeOfItem = null;
		int counter = 0;
		parsedItems = new LinkedList();
		String containerName = null;
		PushbackReader scanner2 = new PushbackReader(scanner);

		try {
			while (!finishedScan) {
				char test;
				test = (char) scanner2.read();
				// end of stream reads as (char) -1
				if (test == '\uffff')
					finishedScan = true; 
				if (test == '%') {
					detailScan = true;
					counter = 0;
					typeOfCont = "comment";
				}
				if (test == ']') {
					makeRoom(counter);
					buffer[counter] = test;
					// Whitespace is never stored, so "[ top ]" also matches. For "[top]" counter
					// is 4 and the name is the three characters "top".
					if ((buffer[0] == '[') && (buffer[counter] == ']')) {
						containerName = new String(buffer, 1, counter - 1);

						typeOfCont = "container";
						counter = 0;
						detailScan = true;
						finishContainerfill = false;
						// The rest of the header line is discarded.
						while (test != '\n' && test != '\uffff') {
							test = (char) scanner2.read();
						}
					}
				}
				if (!(Character.isWhitespace(test)) && !detailScan) {
					makeRoom(counter);
					buffer[counter] = test;
					counter++;
				}
				if (detailScan) {

					detailScan = false;
					// Comparing with == works because typeOfCont is only ever assigned string
					// literals.
					if(typeOfCont == "container"){
						Container cont = new Container(containerName);

						// A container's body runs up to the next '[' or end of stream. That '[' is
						// stored in buffer below, so the outer loop sees it as the next header
						// start.
						while (!finishContainerfill) {
							test = (char) scanner2.read();
							if (test == '[') {
								finishContainerfill = true;
							}
							if (test == '\uffff') {
								finishContainerfill = true;
							}

							// A key ends at ':', a newline or '%'. Known keys keep their name, an
							// unknown key before ':' becomes its own type, and anything else is
							// discarded.
							if (test == ':' || test == '\n' || test == '%') {

								String checker = new String(buffer, 0, counter);
								if (checker.compareTo(link) == 0) {
									possible = true;
									counter = 0;
									typeOfItem = "Link";
								} else if (checker.compareTo(components) == 0) {
									possible = true;
									counter = 0;
									typeOfItem = "components";
								} else if (checker.compareTo(in) == 0) {
									possible = true;
									counter = 0;
									typeOfItem = "in";
								} else if (checker.compareTo(out) == 0) {
									possible = true;
									counter = 0;
									typeOfItem = "out";
								} else if (test == '%') {
									possible = true;
									counter = 0;
									typeOfItem = "comment";
								} else if (test == ':') {
									possible = true;
									counter = 0;
									typeOfItem = checker;

								} else {
									counter = 0;
									buffer = new char[100];
									possible = false;

								}
							}
							if (possible) {
								boolean collectingInfo = true;
								buffer = new char[100];
								// The value runs to the end of the line or of the text and keeps
								// the leading space, so "in : x" gives key "in" and value " x".
								while (collectingInfo) {

									test = (char) scanner2.read();

									if (test != '\n' && test != '\uffff') {
										makeRoom(counter);
										buffer[counter] = test;
										counter++;
									} else {
										collectingInfo = false;
										String newData = new String(buffer, 0,
												counter);
										CouplingObject newObj = new CouplingObject(
												newData, typeOfItem);
										cont.addItem(newObj);

										buffer = new char[100];
										counter = 0;

									}
								}
								possible = false;

							} else if (!(Character.isWhitespace(test))) {
								makeRoom(counter);
								buffer[counter] = test;
								counter++;
							}
						}
						if (finishContainerfill) {

							parsedItems.add(cont);

						}
					}
					// A '%' outside a container becomes a top-level object with syntax "comment",
					// holding the rest of that line.
					if (typeOfCont == "comment") {
						boolean commentCollect = true;
						buffer = new char[100];
						while (commentCollect) {

							test = (char) scanner2.read();

							if (test != '\n' && test != '\uffff') {
								makeRoom(counter);
								buffer[counter] = test;
								counter++;
							} else {
								commentCollect = false;
								String commentInfo = new String(buffer, 0,
										counter);
								CouplingObject commentObj = new CouplingObject(
										commentInfo, "comment");
								parsedItems.add(commentObj);
								buffer = new char[100];
								counter = 0;

							}
						}

					}
				}

			}
		} catch (Throwable e) {
		}

		System.out.println(parsedItems);

		return parsedItems;

	}

	/**
	 * Doubles buffer when the character to be stored at counter would not fit.
	 */
	private void makeRoom(int counter) {
		if (counter == buffer.length)
			buffer = Arrays.copyOf(buffer, 2 * counter);
	}

}
