/*
 * Shows a small window that copies a session's log archive, taken from the given service port,
 * into a local file. The copy runs on a background thread while a progress bar advances. When the
 * copy ends or fails, the status label reports the outcome on the event thread and the Close
 * button is enabled. The constructor starts the copy itself, but it neither packs nor shows the
 * frame.
 */
package ca.gc.nrc.iit.pds.appgui.simulation;

import SimulationService.SimulationPortType;

import java.awt.BorderLayout;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 *  Fetches the log archive of a session from the web service of either mode 
 *  into the chosen file, showing its progress.
 */
public class SaveMonitor extends JFrame 
{
  JLabel jLabelStatus = new JLabel("Retrieving the log archive...");
  JProgressBar jProgressBar = new JProgressBar();
  JButton jButtonClose = new JButton("Close");

  public SaveMonitor(int sessionID, String path, SimulationPortType portType) 
  {
    setTitle("Log Archive");
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(jLabelStatus, BorderLayout.NORTH);
    panel.add(jProgressBar, BorderLayout.CENTER);
    panel.add(jButtonClose, BorderLayout.SOUTH);
    jProgressBar.setStringPainted(true);
    // Close stays disabled until save reports back, so the button cannot dispose of the window
    // while the copy is running.
    jButtonClose.setEnabled(false);
    jButtonClose.addActionListener(e -> dispose());
    getContentPane().add(panel);
    // The service call and the file copy run off the event dispatch thread so the window stays
    // responsive.
    new Thread(() -> save(sessionID, path, portType)).start();
  }

  /**
   * Copies the archive to the path block by block, advancing the bar */
  void save(int sessionID, String path, SimulationPortType portType)
  {
    String status;
    try (InputStream in = portType.retrieveLogArchive(sessionID).getInputStream();
         OutputStream out = new FileOutputStream(path))
    {
      // available() only estimates the bytes that can be read without blocking, so the maximum may
      // be below the real size, and the bar's model clamps larger values. The max with 1 keeps an
      // estimate of 0 from leaving an empty range.
      jProgressBar.setMaximum(Math.max(in.available(), 1));
      byte[] block = new byte[4096];
      int done = 0;
      // done counts the bytes written before the current block, because the update adds n after
      // the body. Inside the body, done + n is the running total: blocks of 4096 and 1000 give bar
      // values 4096, then 5096.
      for (int n; (n = in.read(block)) != -1; done += n)
      {
        out.write(block, 0, n);
        jProgressBar.setValue(done + n);
      }
      status = "The log archive was saved to " + path;
    }
    catch (Exception excep)
    {
      excep.printStackTrace();
      status = "The log archive was not saved: " + excep;
    }
    // The lambda needs an effectively final variable, and status is assigned in two branches, so
    // it is copied first.
    String text = status;
    // pack runs last so the window grows to fit the possibly longer status text.
    SwingUtilities.invokeLater(() -> { jLabelStatus.setText(text); jButtonClose.setEnabled(true); pack(); });
  }
}
