/*
 * Drives the simulation client's main frame from the test thread, calling its button handlers
 * directly instead of clicking the buttons. Handlers that return are run through swing, which
 * waits for them. Handlers that open a modal file chooser or error pane are only queued; window
 * then finds that dialog by its title, and the test operates it. The end-to-end test logs on, sets
 * the three input files, starts, waits for the progress bar, saves the output and stops; close
 * disposes every window after each test, so start only finds the frame it just created.
 */
package ZalraVik.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import ca.gc.nrc.iit.pds.appgui.simulation.Client;
import ca.gc.nrc.iit.pds.appgui.simulation.MainFrame;

/** The Simulation Service client, driven through the main frame's handlers as Client starts it. */
public class SimulationClientTest {

	/** Runs on the Swing thread and waits for it; fails when it does not return (a dialog left open). */
	static void swing(Runnable r) throws Exception {
		// The latch is counted down in finally, so an exception in r still ends the wait; a modal
		// dialog keeps r from returning, and the 20 second wait then fails the assertion.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		assertTrue("returned without a dialog", done.await(20, TimeUnit.SECONDS));
	}

	/**
	 * Depth first: each child is added before the matches inside it, so indexes follow the
	 * component tree order.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				out.add(type.cast(child));
			if (child instanceof Container)
				out.addAll(find((Container) child, type));
		}
		return out;
	}

	/** The shown window whose title starts with the text. */
	static Window window(String title) throws Exception {
		// Polls every 100 ms for up to 20 seconds; windows that are neither Frame nor Dialog get
		// an empty title, so they match only an empty prefix.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && (w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "").startsWith(title))
					return w;
		throw new AssertionError("no window " + title);
	}

	/** Starts a handler that opens a file chooser, and chooses the file in it. */
	static void choose(Runnable handler, String title, File file) throws Exception {
		// The handler is only queued, since a modal chooser keeps it from returning until a file
		// is approved.
		SwingUtilities.invokeLater(handler);
		JFileChooser chooser = find(window(title), JFileChooser.class).get(0);
		swing(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waiting on an empty task gives the Swing thread a turn to process what it had queued
		// after the approval before the test goes on.
		swing(() -> {});
	}

	static MainFrame start() throws Exception {
		swing(() -> Client.main(new String[0]));
		for (Frame f : Frame.getFrames())
			if (f instanceof MainFrame && f.isShowing())
				return (MainFrame) f;
		throw new AssertionError("no main frame");
	}

	@After
	public void close() throws Exception {
		swing(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	public void simulationFromLogOnToRetrievedOutput() throws Exception {
		MainFrame frame = start();
		File dir = Files.createTempDirectory("client").toFile();
		File ma = new File(dir, "life.ma"), gc = new File(dir, "grid.xml"), ev = new File(dir, "life.ev"), out = new File(dir, "saved.out");
		Files.writeString(ma.toPath(), "[top]\ncomponents : life\n");
		Files.writeString(gc.toPath(), "<grid><machine host=\"localhost\"/></grid>\n");
		Files.writeString(ev.toPath(), "00:00:01:00 in 1\n00:00:02:00 in 0\n");

		// This handler is awaited, so the Log On window it opens must not block it.
		swing(() -> frame.jButtonLogin_actionPerformed(null));
		Window logOn = window("Log On");
		// The first two text fields in component-tree order get the user name and password text.
		List<JTextField> fields = find(logOn, JTextField.class);
		swing(() -> {
			fields.get(0).setText("guest");
			fields.get(1).setText("guest");
		});
		// get fails the test when no button is labelled Log On.
		swing(() -> find(logOn, AbstractButton.class).stream().filter(b -> b.getText().equals("Log On")).findFirst().get().doClick());
		choose(() -> frame.jButtonSelectMA_actionPerformed(null), "MA File", ma);
		swing(() -> frame.jButtonSetMA_actionPerformed(null));
		choose(() -> frame.jButtonSelectGC_actionPerformed(null), "Grid Configuration File", gc);
		swing(() -> frame.jButtonSetGC_actionPerformed(null));
		choose(() -> frame.jButtonSelectEvent_actionPerformed(null), "Event File", ev);
		swing(() -> frame.jButtonSetEvent_actionPerformed(null));
		swing(() -> frame.jButtonStart_actionPerformed(null));
		JProgressBar bar = find(frame, JProgressBar.class).get(0);
		// UI.waitFor polls every 100 ms for up to 20 seconds until the bar shows the
		// end-of-simulation text.
		assertTrue("polled to DONE", UI.waitFor(() -> "The simulation is over".equals(bar.getString()), 20000));

		choose(() -> frame.jButtonOutput_actionPerformed(null), "Output File", out);
		// The saved output is expected to equal the event file's text.
		assertEquals("00:00:01:00 in 1\n00:00:02:00 in 0\n", Files.readString(out.toPath()));
		swing(() -> frame.jButtonStop_actionPerformed(null));
		assertTrue("Stop kills a started simulation",
				find(frame, JLabel.class).stream().anyMatch(l -> "The simulation has been killed!".equals(l.getText())));
	}

	@Test
	public void startBeforeLoggingOnIsRefused() throws Exception {
		MainFrame frame = start();
		// Queued, not awaited, because the error pane is modal; close disposes it after the test.
		SwingUtilities.invokeLater(() -> frame.jButtonStart_actionPerformed(null));
		JOptionPane pane = find(window("Error"), JOptionPane.class).get(0);
		assertEquals("Please log in before performing this step.", pane.getMessage());
	}
}
