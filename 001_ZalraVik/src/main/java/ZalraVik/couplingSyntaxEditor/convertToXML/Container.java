package ZalraVik.couplingSyntaxEditor.convertToXML;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A named container of a maml file ("[name]") and its coupling objects, in the order read.
 */
public class Container {
	private String name;
	private LinkedList items = new LinkedList();

	public Container(String name) {
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	public void addItem(CouplingObject item) {
		items.add(item);
	}

	public String getName() {
		return name;
	}

	public ListIterator getListOfItems() {
		return items.listIterator();
	}
}
