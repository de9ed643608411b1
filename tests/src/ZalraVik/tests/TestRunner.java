package ZalraVik.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this bundle once the workbench is up (or only those named by the
 * system property tests.only, comma separated), prints "N passed, N failed" and ends the process,
 * non-zero when a test failed.
 */
public class TestRunner implements IStartup {

	public void earlyStartup() {
		int failed = 1, passed = 0;
		try {
			Bundle bundle = Platform.getBundle("ZalraVik.tests");
			String only = System.getProperty("tests.only", "");
			List<Class<?>> classes = new ArrayList<>();
			Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				String name = path.substring(path.indexOf("ZalraVik/tests/"), path.length() - 6).replace('/', '.');
				if (only.isEmpty() || ("," + only + ",").contains("," + name.substring(name.lastIndexOf('.') + 1) + ","))
					classes.add(bundle.loadClass(name));
			}
			Result result = new JUnitCore().run(classes.toArray(new Class<?>[0]));
			for (Failure f : result.getFailures()) {
				System.out.println("FAILED " + f.getTestHeader());
				System.out.println(f.getTrace());
			}
			failed = result.getFailureCount();
			passed = result.getRunCount() - failed;
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		Runtime.getRuntime().halt(failed == 0 ? 0 : 1);
	}
}
