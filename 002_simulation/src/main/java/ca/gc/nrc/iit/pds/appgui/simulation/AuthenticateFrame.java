package ca.gc.nrc.iit.pds.appgui.simulation;

import SimulationService.SimulationPortType;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *  Logs the client on to the web service at the selected address, with the 
 *  user's name and password: a new session, or the existing session whose ID 
 *  is given. The main frame then gets the session ID.
 */
public class AuthenticateFrame extends JFrame 
{
  private MainFrame mainFrame = null;
  
  JTextField jTextUser = new JTextField(15);
  JPasswordField jPassword = new JPasswordField(15);
  JTextField jTextSessionID = new JTextField(15);
  JButton jButtonLogOn = new JButton("Log On");
  JButton jButtonCancel = new JButton("Cancel");

  public AuthenticateFrame(MainFrame mainFrame, String address) 
  {
    this.mainFrame = mainFrame;
    setTitle("Log On " + address);
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    fields.add(new JLabel("User Name"));
    fields.add(jTextUser);
    fields.add(new JLabel("Password"));
    fields.add(jPassword);
    fields.add(new JLabel("Existing Session ID"));
    fields.add(jTextSessionID);
    JPanel buttons = new JPanel();
    buttons.add(jButtonLogOn);
    buttons.add(jButtonCancel);
    jButtonLogOn.addActionListener(e -> jButtonLogOn_actionPerformed());
    jButtonCancel.addActionListener(e -> dispose());
    getContentPane().add(fields, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(mainFrame);
    setVisible(true);
  }
  
  /**
   * The stub of the main frame's mode (1 distributed, 2 parallel) */
  static SimulationPortType portType(MainFrame mainFrame)
  {
    if (mainFrame.getMode() == 2)
      return mainFrame.getPCDppPortType();
    return mainFrame.getCDppPortType();
  }

  /**
   * Logs on; with a session ID, to that existing session */
  void jButtonLogOn_actionPerformed()
  {
    String user = jTextUser.getText();
    String password = new String(jPassword.getPassword());
    boolean existing = jTextSessionID.getText().trim().length() > 0;
    try
    {
      int id = existing
          ? portType(mainFrame).logOn(user, password, Integer.parseInt(jTextSessionID.getText().trim()))
          : portType(mainFrame).logOn(user, password);
      if (id == -1)
      {
        JOptionPane.showMessageDialog(this, "Wrong user name or password.", "Log On Refused", JOptionPane.ERROR_MESSAGE);
        return;
      }
      mainFrame.setSessionID(id);
      mainFrame.isExsistingSession(existing);
      dispose();
    }
    catch (Exception excep)
    {
      JOptionPane.showMessageDialog(this, excep.toString(), "Log On Failed", JOptionPane.ERROR_MESSAGE);
    }
  }
}
