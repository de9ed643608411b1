package ZalraVik.couplingSyntaxEditor;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits a coupled-model file into comments ('%' to the end of the line) and the rest.
 */
public class csePartitionScanner extends RuleBasedPartitionScanner {
	public final static String CD_DEFAULT = "__cd_default";
	public final static String CD_COMMENT = "__cd_comment";

	public csePartitionScanner() {
		setPredicateRules(new IPredicateRule[] { new EndOfLineRule("%", new Token(CD_COMMENT)) });
		setDefaultReturnToken(new Token(CD_DEFAULT));
	}
}
