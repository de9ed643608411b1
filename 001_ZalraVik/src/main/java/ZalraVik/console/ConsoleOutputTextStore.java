/*
 * Keeps the console text in one growable buffer and gives JFace's document the reads, replacements
 * and resets it asks for; a null text counts as empty.
 */
package ZalraVik.console;

import org.eclipse.jface.text.ITextStore;

/**
 * The text store behind the console document.
 */
public class ConsoleOutputTextStore implements ITextStore {
	private StringBuffer text;

	public ConsoleOutputTextStore(int size) {
		text = new StringBuffer(size);
	}

	public char get(int offset) {
		return text.charAt(offset);
	}

	public String get(int offset, int length) {
		// Offsets past the end throw from StringBuffer.
		return text.substring(offset, offset + length);
	}

	public int getLength() {
		return text.length();
	}

	public void replace(int offset, int length, String txt) {
		text.replace(offset, offset + length, txt == null ? "" : txt);
	}

	public void set(String txt) {
		text.setLength(0);
		if (txt != null)
			text.append(txt);
	}
}
