package ZalraVik.couplingSyntaxEditor.convertToXML;

/**
 * The coupling object class is a atomic coupling object and thus should contain all the data contained in one
 * line of the maml file, comments are a bit of an exception i.e they may run over several lines
 * 
 */
public class CouplingObject{
	/**
	 * data is the text after the key, and syntax is the key; the XML export uses syntax as the
	 * element name.
	 */
	private String data;
	private String syntax;
	
	/**
	 * Default constructor just sets values to null out
	 * 
	 * 
	 * 
	 */
	public CouplingObject() { data = null;
							  syntax = null;
	}
	/**
	 * Creates a coupling object from the given strings. It is up to the caller to
	 * insure the correct semantics have been followed.
	 * @param d. The data of the object
	 * @param synt. The syntax of the object
	 * 
	 */
	public CouplingObject(String d, String synt){ data = d;
												  syntax = synt;
	}
	/**
	 * Returns data
	 * 
	 * @return data
	 * 
	 */
	public String getData(){ return data;}
	/**
	 * Returns syntax
	 * 
	 * @return syntax
	 * 
	 */
	public String getsyntax(){ return syntax;}
	/**
	 * Set's data, Doesnt do any checking that the string is in valid format
	 * 
	 * @param newData. The new data
	 * 
	 */
	public void setData(String newData){ data = newData;}
	/**
	 * Set's syntax, Doesnt do any checking that the string is in valid format
	 * 
	 * @param newSyntax. The new syntax
	 * 
	 */
	public void setSyntax(String newSyntax){ syntax = newSyntax;}
	
	/**
	 * The leading "" keeps a null syntax from throwing; unset fields print as "null", e.g.
	 * "null---null".
	 */
	public String toString() { return "" + syntax + "---" + data;}
}
