/*
 * A window for listing, adding and removing the user accounts of a simulation service. It acts
 * through the port that AuthenticateFrame.portType returns for the main frame and passes the
 * stored session ID with each call. The constructor builds the list and the form, loads the list
 * once, and shows the frame next to the main frame. Each add or remove then reloads the list, and
 * any failure is shown as exception text in the status bar rather than thrown.
 */
package ca.gc.nrc.iit.pds.appgui.simulation;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 *  Manages the user accounts of the web service that logging on uses: lists 
 *  them, adds a user with a password and removes the selected user, in the 
 *  name of the given session.
 */
public class UserFrame extends JFrame 
{
  private MainFrame mainFrame = null;
  
  /**
   * Holds -1 only until the constructor stores the caller's session, and every service call here
   * sends this value.
   */
  private int sessionID = -1;
  
  JList<String> jListUsers = new JList<String>();
  JTextField jTextUser = new JTextField(12);
  JTextField jTextPassword = new JTextField(12);
  JButton jButtonAdd = new JButton("Add");
  JButton jButtonRemove = new JButton("Remove");
  JButton jButtonClose = new JButton("Close");
  JLabel statusBar = new JLabel(" ");

  public UserFrame(MainFrame mainFrame, String address, int sessionID) 
  {
    this.mainFrame = mainFrame;
    this.sessionID = sessionID;
    setTitle("Users of " + address);
    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    fields.add(new JLabel("User Name"));
    fields.add(jTextUser);
    fields.add(new JLabel("Password"));
    fields.add(jTextPassword);
    fields.add(jButtonAdd);
    fields.add(jButtonRemove);
    fields.add(jButtonClose);
    jButtonAdd.addActionListener(e -> update(true));
    jButtonRemove.addActionListener(e -> update(false));
    // Close only hides the frame, so the instance and its fields remain and the frame can be shown
    // again.
    jButtonClose.addActionListener(e -> setVisible(false));
    getContentPane().add(new JScrollPane(jListUsers), BorderLayout.CENTER);
    getContentPane().add(fields, BorderLayout.EAST);
    getContentPane().add(statusBar, BorderLayout.SOUTH);
    // The list is filled before pack so the window is sized with the names already in place.
    refresh();
    pack();
    setLocationRelativeTo(mainFrame);
    setVisible(true);
  }
  
  /**
   * Lists the users of the service */
  void refresh()
  {
    try
    {
      // The returned names replace the whole list. On failure the old contents stay and only the
      // status bar changes.
      jListUsers.setListData(AuthenticateFrame.portType(mainFrame).getUsers(sessionID));
    }
    catch (Exception excep)
    {
      statusBar.setText(excep.toString());
    }
  }
  
  /**
   * Adds the user of the fields, or removes the selected user */
  void update(boolean add)
  {
    try
    {
      // The fields are sent as typed, even when empty. When no user is selected, remove sends
      // nothing and the list is simply reloaded.
      if (add)
        statusBar.setText(AuthenticateFrame.portType(mainFrame).addUser(sessionID, jTextUser.getText(), jTextPassword.getText()));
      else if (jListUsers.getSelectedValue() != null)
        statusBar.setText(AuthenticateFrame.portType(mainFrame).removeUser(sessionID, jListUsers.getSelectedValue()));
      // Reloading after either change shows the service's current accounts, but a failed reload
      // overwrites the add or remove reply in the status bar.
      refresh();
    }
    catch (Exception excep)
    {
      statusBar.setText(excep.toString());
    }
  }
}
