package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import ZalraVik.buttons.BubbleEditorAction;
import ZalraVik.buttons.SimServiceAction;
import ZalraVik.console.ConsoleDocument;

/** The actions that start another program from the plug-in folder: its window appears. */
public class LaunchTest {

	/** Whether an X window with the title appears within 30 s (the programs run in processes of their own). */
	static boolean window(String title) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			Process p = new ProcessBuilder("xwininfo", "-root", "-tree").start();
			if (new String(p.getInputStream().readAllBytes()).contains("\"" + title + "\""))
				return true;
		}
		return false;
	}

	/** Ends the started program whose command line names the class. */
	static void end(String mainClass) {
		ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains(mainClass))
				.forEach(ProcessHandle::destroy);
	}

	@Test
	public void simulationServiceStartsTheClientWithAQuietConsole() throws Exception {
		String before = UI.call(() -> {
			UI.page().showView("ConsoleView");
			return ConsoleDocument.getCDOS().get();
		});
		UI.start(() -> new SimServiceAction().run(null));
		try {
			assertTrue("the client's window appears", window("Simulation Service Client"));
			CountDownLatch answered = new CountDownLatch(1);
			Display.getDefault().asyncExec(answered::countDown);
			assertTrue("the workbench answers while the client is open", answered.await(10, TimeUnit.SECONDS));
		} finally {
			end("ca.gc.nrc.iit.pds.appgui.simulation.Client");
		}
		assertEquals("the client wrote nothing to its error output", before, UI.call(() -> ConsoleDocument.getCDOS().get()));
	}

	@Test
	public void modelerStarts() throws Exception {
		UI.run(() -> new BubbleEditorAction().run(null));
		try {
			assertTrue("the modeler's window appears", window("DEVS Modeler"));
		} finally {
			end("gui.MainDEVS");
		}
	}
}
