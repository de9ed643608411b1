/*
 * Package-private listener classes that connect MainFrame's window, menu, button and table events
 * to its handler methods. Each class keeps only the frame given to its constructor and passes the
 * event object on unchanged, so the handler does all the work and these classes hold no other
 * state. Because these calls compile from this package, each handler must be visible at package
 * level or wider on MainFrame, and renaming a handler means renaming its call here.
 */
package ca.gc.nrc.iit.pds.appgui.simulation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* The listeners of MainFrame's controls: each hands its event to the MainFrame handler it names. */

class MainFrame_this_windowAdapter extends WindowAdapter
{
  /**
   * The frame is never checked for null; a null frame makes the first event fail with a
   * NullPointerException.
   */
  private MainFrame adaptee;
  MainFrame_this_windowAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  /**
   * Only closing is forwarded; the other WindowAdapter callbacks stay empty. This runs when the
   * user asks to close the frame, before it closes, and whether it then closes is up to the
   * handler and the frame's close operation.
   */
  public void windowClosing(WindowEvent e) { adaptee.this_windowClosing(e); }
}

/**
 * Swing calls actionPerformed on the event dispatch thread, as it does for every ActionListener
 * here, so a slow handler freezes the whole frame until it returns.
 */
class MainFrame_jMenuFileExit_ActionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jMenuFileExit_ActionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  /**
   * The ActionEvent is passed on as is, so the handler can still use getSource() or
   * getActionCommand() to tell which control fired it.
   */
  public void actionPerformed(ActionEvent e) { adaptee.jMenuFileExit_actionPerformed(e); }
}

class MainFrame_jMenuHelpAbout_ActionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jMenuHelpAbout_ActionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jMenuHelpAbout_actionPerformed(e); }
}

class MainFrame_jRBDistributed_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jRBDistributed_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jRBDistributed_actionPerformed(e); }
}

class MainFrame_jRBParallel_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jRBParallel_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jRBParallel_actionPerformed(e); }
}

/**
 * Set and Select adapters come in pairs for MA, GC, Partition, Event, Support and Inc, and each
 * adapter calls its own handler, so the two buttons of a pair never share one.
 */
class MainFrame_jButtonSetMA_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetMA_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetMA_actionPerformed(e); }
}

class MainFrame_jButtonSelectMA_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectMA_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectMA_actionPerformed(e); }
}

class MainFrame_jButtonSelectGC_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectGC_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectGC_actionPerformed(e); }
}

class MainFrame_jButtonSetGC_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetGC_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetGC_actionPerformed(e); }
}

class MainFrame_jButtonSetPartition_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetPartition_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetPartition_actionPerformed(e); }
}

class MainFrame_jButtonSelectPartition_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectPartition_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectPartition_actionPerformed(e); }
}

class MainFrame_jButtonSelectEvent_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectEvent_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectEvent_actionPerformed(e); }
}

class MainFrame_jButtonSetEvent_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetEvent_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetEvent_actionPerformed(e); }
}

class MainFrame_jButtonSelectSupport_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectSupport_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectSupport_actionPerformed(e); }
}

class MainFrame_jButtonSetSupport_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetSupport_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetSupport_actionPerformed(e); }
}

/**
 * SelectH has no matching Set adapter here; SetDEVS, which follows it, calls a handler of its own.
 */
class MainFrame_jButtonSelectH_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectH_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectH_actionPerformed(e); }
}

class MainFrame_jButtonSetDEVS_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetDEVS_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetDEVS_actionPerformed(e); }
}

class MainFrame_jButtonSelectCPP_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectCPP_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectCPP_actionPerformed(e); }
}

class MainFrame_jButtonRetrieveSessionLog_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonRetrieveSessionLog_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonRetrieveSessionLog_actionPerformed(e); }
}

class MainFrame_jButtonLogoff_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonLogoff_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonLogoff_actionPerformed(e); }
}

class MainFrame_jButtonRetrieveParsingInfo_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonRetrieveParsingInfo_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonRetrieveParsingInfo_actionPerformed(e); }
}

class MainFrame_jButtonExit_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonExit_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonExit_actionPerformed(e); }
}

class MainFrame_jButtonLogin_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonLogin_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonLogin_actionPerformed(e); }
}

class MainFrame_jButtonStop_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonStop_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonStop_actionPerformed(e); }
}

class MainFrame_jButtonStart_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonStart_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonStart_actionPerformed(e); }
}

class MainFrame_jCheckBoxSimTime_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jCheckBoxSimTime_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jCheckBoxSimTime_actionPerformed(e); }
}

class MainFrame_jButtonRetrieveLog_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonRetrieveLog_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonRetrieveLog_actionPerformed(e); }
}

/**
 * focusLost also fires when focus is lost only for a while, such as when another window becomes
 * active; e.isTemporary() tells those cases apart, and the event is passed on either way.
 */
class MainFrame_jTable1_focusAdapter extends FocusAdapter
{
  private MainFrame adaptee;
  MainFrame_jTable1_focusAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void focusLost(FocusEvent e) { adaptee.jTable1_focusLost(e); }
}

class MainFrame_jButtonUsers_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonUsers_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonUsers_actionPerformed(e); }
}

class MainFrame_jButtonOutput_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonOutput_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonOutput_actionPerformed(e); }
}

class MainFrame_jButtonSelectInc_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSelectInc_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSelectInc_actionPerformed(e); }
}

class MainFrame_jButtonSetInc_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonSetInc_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonSetInc_actionPerformed(e); }
}

class MainFrame_jButtonRetrieveTmp_actionAdapter implements ActionListener
{
  private MainFrame adaptee;
  MainFrame_jButtonRetrieveTmp_actionAdapter(MainFrame adaptee) { this.adaptee = adaptee; }
  public void actionPerformed(ActionEvent e) { adaptee.jButtonRetrieveTmp_actionPerformed(e); }
}
