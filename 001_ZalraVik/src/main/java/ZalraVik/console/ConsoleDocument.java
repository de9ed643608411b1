/*
 * Holds console output in one shared JFace document. The first getCDOS(tv) call builds it on a
 * ConsoleOutputTextStore. Each set appends text, trims the front when there are more than 50
 * lines, and scrolls the bound viewer to the end.
 */
package ZalraVik.console;

import org.eclipse.jface.text.AbstractDocument;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextStore;
import org.eclipse.jface.text.TextViewer;

/**
 * The console is a singleton.
 * 
 */
public class ConsoleDocument extends AbstractDocument {
	private static ConsoleDocument cdos;

	private TextViewer tv;

	private ConsoleDocument(TextViewer tv) {
		this.tv = tv;
		setTextStore(newTextStore());
		setLineTracker(new DefaultLineTracker());
		completeInitialization();
	}

	/**
	 * Only the first call's viewer is kept; later calls return the existing instance unchanged.
	 */
	public static ConsoleDocument getCDOS(TextViewer tv) {
		if (cdos == null) {

			Document d = new Document();
			cdos = new ConsoleDocument(tv);
		}

		return cdos;
	}

	public static ConsoleDocument getCDOS() {
		return cdos;
	}

	@Override
	public void set(String txt) {
		final int buffSize = 50;
		if (getNumberOfLines() > buffSize)
			sizeTrunacate();
		super.set(get() + txt);
		tv.setTopIndex(tv.getDocument().getNumberOfLines());
	}

	public void clear() {
		super.set("");
	}

	protected ITextStore newTextStore() {
		final int size = 2500;
		return new ConsoleOutputTextStore(size);
	}

	private void sizeTrunacate() {
		String d;

		try {
			// Drops the first two characters of the text; any failure leaves the text as it was.
			d = get(2, getLength() - 2);

			super.set(d);
		} catch (Exception e) {
		}
	}
}
