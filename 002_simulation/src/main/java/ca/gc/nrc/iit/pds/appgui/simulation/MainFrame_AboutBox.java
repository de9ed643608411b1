/*
 * A small, non-resizable About dialog owned by the main frame. It shows three stacked text labels
 * above an OK button, and clicking OK disposes of the dialog.
 */
package ca.gc.nrc.iit.pds.appgui.simulation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  The About box of the Simulation Service client.
 */
public class MainFrame_AboutBox extends JDialog implements ActionListener 
{
  JButton jButtonOK = new JButton("OK");

  public MainFrame_AboutBox(MainFrame parent) 
  {
    // Nothing in this constructor packs or shows the dialog, so sizing and display are left to
    // whoever creates it.
    super(parent, "About");
    // A GridLayout with zero rows and one column stacks any number of labels, one per row.
    JPanel text = new JPanel(new GridLayout(0, 1));
    text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    text.add(new JLabel("Simulation Service Client"));
    text.add(new JLabel("Runs simulation sessions on a remote computing resource,"));
    text.add(new JLabel("distributed (SOAP) or parallel (MPI)."));
    JPanel buttons = new JPanel();
    buttons.add(jButtonOK);
    // This listener is registered only on the OK button, so any action event that reaches
    // actionPerformed ends the dialog.
    jButtonOK.addActionListener(this);
    getContentPane().add(text, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setResizable(false);
  }

  /**Closes the dialog on OK*/
  public void actionPerformed(ActionEvent e) 
  {
    dispose();
  }
}
