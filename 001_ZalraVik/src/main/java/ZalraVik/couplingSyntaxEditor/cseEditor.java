/*
 * Text editor for coupling syntax files that uses cseConfiguration and cseDocumentProvider, and
 * disposes its ColorManager before the editor itself.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.ui.editors.text.TextEditor;

public class cseEditor extends TextEditor {

	private ColorManager colorManager;
	
	public cseEditor() {
		super();
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new cseConfiguration(colorManager));
		setDocumentProvider(new cseDocumentProvider());
	}
	public void dispose() {
		colorManager.dispose();
		super.dispose();
	}

}
