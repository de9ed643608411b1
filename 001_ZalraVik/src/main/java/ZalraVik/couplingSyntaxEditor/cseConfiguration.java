/*
 * Tells a source viewer which two partition types the coupled-model scanner produces, and builds a
 * reconciler that paints each type in a fixed color. The scanner for each partition has no rules,
 * so the whole partition takes the color of its default token. The colors come from the shared
 * ColorManager, which owns them and disposes of them later.
 */
package ZalraVik.couplingSyntaxEditor;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

/**
 * Colors the partitions of a coupled-model file: comments in dark red, the rest in black.
 */
public class cseConfiguration extends SourceViewerConfiguration {
	private ColorManager colorManager;

	public cseConfiguration(ColorManager colorManager) {
		this.colorManager = colorManager;
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] { csePartitionScanner.CD_DEFAULT, csePartitionScanner.CD_COMMENT };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		color(reconciler, csePartitionScanner.CD_DEFAULT, new RGB(0, 0, 0));
		color(reconciler, csePartitionScanner.CD_COMMENT, new RGB(128, 0, 0));
		return reconciler;
	}

	/**
	 * One damager-repairer fills both roles for its content type, so an edit re-colors the damaged
	 * region of that partition as a single block.
	 */
	private void color(PresentationReconciler reconciler, String contentType, RGB rgb) {
		RuleBasedScanner scanner = new RuleBasedScanner();
		scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(rgb))));
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
		reconciler.setDamager(dr, contentType);
		reconciler.setRepairer(dr, contentType);
	}
}
