package ZalraVik;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator; its preference store keeps the dialogs' choices.
 */
public class ZalraVikPlugin extends AbstractUIPlugin {
	private static ZalraVikPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ZalraVikPlugin getDefault() {
		return plugin;
	}

	protected void initializeDefaultPreferences(IPreferenceStore store) {
		// 3: ask through OverwriteGui before an existing .bat is replaced
		store.setDefault("batchChoice", 3);
	}
}
