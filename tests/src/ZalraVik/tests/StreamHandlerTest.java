/*
 * Feeds compiler-style output to StreamHandler from a byte stream and checks the problem markers
 * this leaves, each test in a fresh project from UI.project. In the first test, an error line that
 * names a file and line number becomes an error marker on that file. A warning line with blanks
 * instead of a number becomes a warning marker on the workspace root, without its prefix. In the
 * second test, a numbered warning also lands on the root, keeps its prefix, and leaves getErrors
 * false.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

import ZalraVik.console.StreamHandler;

public class StreamHandlerTest {

	@Test
	public void compilerErrorAndWarningLinesBecomeProblemMarkers() throws Exception {
		IProject p = UI.project("markers", "a.cpp", "int main() {}\n");
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String file = p.getFile("a.cpp").getLocation().toString();
		// The second line has blanks where the line number would be.
		String output = file + ":12: error: 'x' was not declared\n" + file + ":    warning: unused variable 'y'\n";
		new StreamHandler(new ByteArrayInputStream(output.getBytes()), "ERROR", false, root, true).run();

		IMarker[] errors = p.getFile("a.cpp").findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(1, errors.length);
		assertEquals(IMarker.SEVERITY_ERROR, errors[0].getAttribute(IMarker.SEVERITY, -1));
		assertEquals(12, errors[0].getAttribute(IMarker.LINE_NUMBER, -1));
		assertEquals("error: 'x' was not declared", errors[0].getAttribute(IMarker.MESSAGE, ""));
		// DEPTH_ZERO on the root finds only markers on the root itself, not on the file.
		IMarker[] warnings = root.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(1, warnings.length);
		assertEquals(IMarker.SEVERITY_WARNING, warnings[0].getAttribute(IMarker.SEVERITY, -1));
		assertEquals("unused variable 'y'", warnings[0].getAttribute(IMarker.MESSAGE, ""));
	}

	@Test
	public void aWarningAfterTheLineNumberIsAWarningNotAnError() throws Exception {
		IProject p = UI.project("warnings", "a.cpp", "int main() {}\n");
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String output = p.getFile("a.cpp").getLocation() + ":14: warning: unused variable 'z'\n";
		StreamHandler handler = new StreamHandler(new ByteArrayInputStream(output.getBytes()), "ERROR", false, root, true);
		handler.run();

		assertFalse("no error", handler.getErrors());
		// No marker on the file shows that a numbered warning is not attached to its file.
		assertEquals(0, p.getFile("a.cpp").findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO).length);
		IMarker[] warnings = root.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(1, warnings.length);
		assertEquals(IMarker.SEVERITY_WARNING, warnings[0].getAttribute(IMarker.SEVERITY, -1));
		assertEquals("warning: unused variable 'z'", warnings[0].getAttribute(IMarker.MESSAGE, ""));
	}
}
