/*
 * Swing window that runs a remote simulation session through two sets of SOAP stubs, one for
 * distributed runs and one for parallel runs. The int field mode decides which stub each call goes
 * to, and jbInit wires every button to a handler method here. The order is: log on (which builds
 * the stub and opens an authentication window), upload model files with Select then Set, start,
 * poll status with a timer, and then download results. Every remote handler checks isLoggedOn
 * first and is keyed by sessionID. The retrieve handlers also check simulationStatus unless the
 * existing-session flag is set.
 */
package ca.gc.nrc.iit.pds.appgui.simulation;

import SimulationService.pstubs.PCDppPortType;
import SimulationService.pstubs.PCDppPortTypeService;
import SimulationService.pstubs.PCDppPortTypeServiceLocator;
import SimulationService.stubs.CDppPortType;
import SimulationService.stubs.CDppPortTypeService;
import SimulationService.stubs.CDppPortTypeServiceLocator;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;

/**
 *  This is the main class to start running a session on a remote computing 
 *  resource using SOAP Web Service based client.
 *  <p>
 *  First step is to log on by selecting the computing resource to work with 
 *  (Distributed - SOAP , Parallel - MPI) and add the user's name and password. 
 *  Once the client is logged on, most of the simulation session be set.
 *  GC configuration file will only be set in case of the distributed computing 
 *  resources and Partition file will only be set in case of the parallel 
 *  computing resources.
 *  <p>
 *  Once the client logged on, files to run a simulation session can be set
 *  by the client. These files are MA file, Event file, Support file, DEVS model 
 *  header, DEVS model cpp, include files set and grid configuration file in 
 *  case of distributed resources and partition file in case of parallel 
 *  resources.
 *  <p>
 *  After setting all files, the client should press start button to start 
 *  the execution on the selected remote computer resource.
 *  <p>
 *  Once the simulation is over, the client can log off and log on later to 
 *  retrieve the outputs of the simulation, the client should remember the session ID.
 */
public class MainFrame extends JFrame 
{
  
 
 //-------------------- Private Constants ------------------//
  
  private final int MODE_DISTRIBUTED = 1;
  
  /**
   * These mode codes are the case labels of every switch in this class. They are final int fields
   * with constant initializers, which makes them compile-time constants and is why they are
   * allowed as case labels.
   */
  private final int MODE_PARALLEL = 2;
  
 //-------------------- Private Variables ------------------//

  /** Stores the current session mode, distributed or parallel */
  private int mode = MODE_DISTRIBUTED;
  
  /** stores the row index of the DEVS model files table*/
  int tableIndex = 0;
  
  /**this array stores the column names of the DEVS files table*/
  Object[] tableHeader = { "Model Name", "Header File", "CPP File" };
  
  /**this array stores all DEVS model information in GUI table*/
  Object[][] tableData = new Object[3][10];
    
  /** File separator for current OS */
  String fileSeparator = null;
    
  /** Stores no. of remote computing node(s) ready to run the simulation */
  private int numberOfNodes = -1;
  
  /** Stores the value of checking the existed of a session */
  private boolean isExsistingSession = false;
  
  /** Stores the current status of the running simulation */
  private String simulationStatus = "IDLE";
  
  /** Stores the simulation start status to check for the followed steps */
  private boolean simulationStarted = false;
 
  /** Stores the simulation  status to check for the followed steps */
  private boolean simulationRunning = false;

  /** Stores the file name of the Log archive */
  private String savedLogFileName = null;
  
  /** Stores the file name of session  Log file */
  private String savedSessionLogFileName = null;
  
  /** Stores the file name of the parsing info. file */
   private String savedParsingInfoFileName = null;
  
  /** Stores the file name of the output file */
  private String savedOutputFileName = null;
  
  /** Timer objects use to check the status of the running simulation */
  private Timer statusTimer = null;
  
  /** Stub and Port type of the Distributed Computing web service */
  private CDppPortType cdppPortType = null;
  
  /** Stub factory and Port type of the Distributed Computing web service client */
  private CDppPortTypeService cdppService = null;

  /** Stub and Port type of the Parallel Computing web service */
  private PCDppPortType pcdppPortType = null;
  
  /** Stub factory and Port type of the Parallel Computing web service client */
  private PCDppPortTypeService pcdppService = null;
  
  /** strings to store the selected files' names */
  private String maFileName = null;
  /**
   * These hold the full local paths picked in the Select dialogs. Each stays null until a dialog
   * is approved, and the matching Set handler refuses to upload while its path is still null.
   */
  private String gcFileName = null;
  private String partitionFileName = null;
  private String supportFileName = null;
  private String eventFileName = null;
  private String devsHFileName = null;
  private String devsCPPFileName = null;
  //**booleans used to insure that all files are set**//
  private boolean isMAFileSet = false;
  /**
   * Each flag becomes true only after its remote Set call returns without throwing. The start
   * handler reads just three of them: MA with GC in distributed mode, and MA with partition in
   * parallel mode.
   */
  private boolean isEventFileSet = false;
  private boolean isGCFileSet = false;
  private boolean isSupportFileSet = false;
  private boolean isPartitionFileSet = false;
  private boolean isDEVSModelSet = false;
    
  
  /** The selected address of the web service */
  private String serviceAddress = null;
  
  /** Stores session ID of the current client */
  private int sessionID = -1;
  
  /** This boolean to store if the client is logged on yet or not */
  private boolean isLoggedOn = false;
  
  /** Frame use to log on the client to the web service */
  private JFrame authenticateFrame = null;
  
  /**  Frame that manages users */
  private JFrame userFrame = null;
  
  //**------------------ Swing Variables ---------------------**//

  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JToolBar jToolBar = new JToolBar();
  JButton jButtonLogin = new JButton();
  JButton jButtonLogoff = new JButton();
  JButton jButtonRetrieveLog = new JButton();
  JLabel statusBar = new JLabel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel6 = new JPanel();
  TitledBorder titledBorder1 = new TitledBorder("");
  /**
   * The etched and titled border pairs share one colour. jbInit replaces border6 with an untitled
   * etched border before jPanel5 uses it.
   */
  Border border1 = BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151));
  Border border2 = new TitledBorder(border1,"Status");
  Border border3 = BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151));
  Border border4 = new TitledBorder(border3,"Status");
  Border border5 = BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151));
  Border border6 = new TitledBorder(border5,"Status");
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JRadioButton jRBDistributed = new JRadioButton();
  JRadioButton jRBParallel = new JRadioButton();
  TitledBorder titledBorder2 = new TitledBorder("");  
  Border border7 = BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151));
  Border border8 = new TitledBorder(border7,"Session Options");
  JProgressBar jProgressBar1 = new JProgressBar();
  XYLayout xYLayout1 = new XYLayout();
  JLabel jLabel1 = new JLabel();
  XYLayout xYLayout2 = new XYLayout();
  XYLayout xYLayout3 = new XYLayout();
  JLabel jLabel2 = new JLabel();
  XYLayout xYLayout4 = new XYLayout();
  JComboBox jComboServiceAddress = new JComboBox();
  Border border9 = BorderFactory.createEtchedBorder(Color.white,new Color(165, 163, 151));
  Border border10 = new TitledBorder(border9,"Session Type");
  JLabel jLabelMA = new JLabel();
  XYLayout xYLayout5 = new XYLayout();
  JLabel jLabelGC = new JLabel();
  JLabel jLabelPartition = new JLabel();
  JFormattedTextField jFTextMA = new JFormattedTextField();
  JFormattedTextField jFormattedTextField3 = new JFormattedTextField();
  JFormattedTextField jFTextGC = new JFormattedTextField();
  JFormattedTextField jFTextPartition = new JFormattedTextField();
  JButton jButtonSetMA = new JButton();
  JButton jButtonSelectMA = new JButton();
  JButton jButtonSelectGC = new JButton();
  JButton jButtonSetGC = new JButton();
  JButton jButtonSelectPartition = new JButton();
  JButton jButtonSetPartition = new JButton();
  JButton jButtonSelectInc = new JButton();
  JButton jButtonSetInc = new JButton();
  /**this string hold include file name*/
  private String incFileName = null;
  private boolean isIncFileSet = false;
  JFormattedTextField jFTextInc = new JFormattedTextField();
  /**this integer is to hold the row number of the include files' table*/ 
  int tableIndexInc = 0;
 /**this object is to hold the header names of include file table*/
  Object[] tableHeaderInc = { "Include File Name"};
  /**this object holds the table's data */
  Object[][] tableDataInc = new Object[3][20];
  JLabel jLabelInc = new JLabel();
  JScrollPane jScrollPaneInc = new JScrollPane();
  /**
   * This JTable constructor reads straight from tableDataInc, so names written into the array
   * appear on the next repaint. The table shows tableDataInc.length = 3 rows and one column,
   * because the header array has a single entry.
   */
  JTable jTableInc = new JTable(tableDataInc,tableHeaderInc);
  TitledBorder titledBorderInc = new TitledBorder("");
  /**Thos object is a file filter to filter out the files that will be set*/
  CDppFileFilter fileFilter = new CDppFileFilter();
  /** Stores the saved file name of temporary MA file */
  private String savedTmpFileName = null;
  JButton jButtonRetrieveTmp = new JButton();
 
  /**
   * One chooser and one filter are shared by every Select and retrieve handler. That is why each
   * handler resets the dialog title and selection mode before opening it.
   */
  JFileChooser jFileChooser1 = new JFileChooser();
  JLabel jLabel3 = new JLabel();
  XYLayout xYLayout6 = new XYLayout();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JFormattedTextField jFTextEvent = new JFormattedTextField();
  JFormattedTextField jFTextSupport = new JFormattedTextField();
  JFormattedTextField jFormattedTextField5 = new JFormattedTextField();
  JFormattedTextField jFormattedTextField6 = new JFormattedTextField();
  JFormattedTextField jFTextH = new JFormattedTextField();
  JFormattedTextField jFTextCPP = new JFormattedTextField();
  JLabel jLabel6 = new JLabel();
  JButton jButtonSelectEvent = new JButton();
  JButton jButtonSetEvent = new JButton();
  JButton jButtonSelectSupport = new JButton();
  JButton jButtonSetSupport = new JButton();
  JButton jButtonSelectH = new JButton();
  JButton jButtonSetDEVS = new JButton();
  JButton jButtonSelectCPP = new JButton();
  JLabel jLabelSessionID = new JLabel();
  TitledBorder titledBorder3 = new TitledBorder("");
  JButton jButtonRetrieveSessionLog = new JButton();
  JButton jButtonRetrieveParsingInfo = new JButton();
  JButton jButtonExit = new JButton();
  JButton jButtonStart = new JButton();
  JButton jButtonStop = new JButton();
  /**
   * This is the poll period in milliseconds that the start handler passes to the Swing Timer. The
   * default of 500 makes StatusMonitor ask the server for status twice a second.
   */
  JTextField jTextInterval = new JTextField();
  TitledBorder titledBorder4 = new TitledBorder("");
  JCheckBox jCheckBoxSimTime = new JCheckBox();
  JCheckBox jCheckBoxParsing = new JCheckBox();
  JTextField jTextSimTime = new JTextField();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Built like jTableInc on a live array: tableData has 3 rows, so at most three DEVS models are
   * listed. Only the first three of the 10 slots in each row are shown, matching the three header
   * names.
   */
  JTable jTable1 = new JTable(tableData,tableHeader);
  TitledBorder titledBorder5 = new TitledBorder("");
  JButton jButtonUsers = new JButton();
  JButton jButtonOutput = new JButton();
  boolean packFrame = false;

  /**Constructor*/
  public MainFrame() 
  {
    
    try 
    {
      //**Store the separator for the current OS
      fileSeparator = System.getProperty("file.separator");
      
      // The look-and-feel and close settings are applied before jbInit builds and wires the
      // components. Any exception from jbInit is caught below.
      setDefaultLookAndFeelDecorated(true);
      // The frame does not close by itself when the window's close box is used. What happens then
      // is left to the window adapter that jbInit registers.
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      //**Init UI components**//
      jbInit();
    }
    catch(Exception exception) 
    {
      // A failure while building the UI is only printed, so the constructor still returns and the
      // frame may be partly built.
      exception.printStackTrace();
    }
  }

  /**
   * Inner class to check for the execution status of the running simulation  */
  class StatusMonitor implements ActionListener 
  {

    /**
     * Runs on the Swing event thread each time statusTimer fires. The remote getStatus call
     * therefore runs on that thread, and the GUI does not respond until the call returns.
     */
    public void actionPerformed(ActionEvent evt) 
    {
      try 
      {
        // The same session ID is queried on whichever stub belongs to the current mode. An
        // exception from the call is printed, and the timer keeps firing.
        switch (mode) 
        {
          case MODE_DISTRIBUTED:
          {
            simulationStatus = cdppPortType.getStatus(sessionID);      
            break;
          }
          case MODE_PARALLEL:
          {
            simulationStatus = pcdppPortType.getStatus(sessionID);
            break;
          }
        }
        // Clears the message that the start or Set calls left in the status bar, on every tick.
        statusBar.setText("");
        // COMPILING and RUNNING only change the bar text. DONE is the only status that stops the
        // timer. Any other value leaves the bar and the timer unchanged, so polling goes on.
        if(simulationStatus.equals("COMPILING"))
        {
          jProgressBar1.setString("The code is being compiled");
        }
        else if(simulationStatus.equals("RUNNING"))
        {
          jProgressBar1.setString("The simulation is running");
        }
        else if(simulationStatus.equals("DONE"))
        {
          jProgressBar1.setString("The simulation is over");      
          // Stopping the timer here ends polling. simulationStatus stays "DONE", which is the
          // value the retrieve handlers wait for before allowing downloads.
          statusTimer.stop();
          jProgressBar1.setEnabled(false);
          jProgressBar1.setIndeterminate(false);
          
        }
      }catch(Exception excep){excep.printStackTrace();}
    }
  }
  
  //**---------------- Getters & Setters --------------------**//
  
  /**
   * Set this client's session ID */
  public void setSessionID(int id)
  {
    // -1 is the "no session" value: it is the field's initial value and what log-off restores, so
    // passing -1 is ignored. Any other id is stored, shown in the label and marks the frame as
    // logged on. This is the only place in this class that sets isLoggedOn to true.
    if(id != -1)
    {
      sessionID = id;
      jLabelSessionID.setText(Integer.toString(id));
      isLoggedOn = true;
    }
  }
  
  /**
   * Checks if this is a new session or just retrieving an existing session */
  public boolean isExsistingSession()
  {    
    // Read by the retrieve handlers to decide whether to skip their simulation-status checks.
    return isExsistingSession;
  }
  
  /**
   * Set the value of isExsistingSession boolean, true if it is an existing session */
  public void isExsistingSession(boolean isExsisting)
  {
    // When true, every retrieve handler downloads without looking at simulationStatus. This lets a
    // session started earlier be fetched without starting a run in this frame.
    isExsistingSession = isExsisting;
  }
  
  /**
   * Return the port type of distributed computing */
  public CDppPortType getCDppPortType()
  {
    // Null until the log-on handler builds it in distributed mode.
    return cdppPortType;
  }  

  /**
   * Return the port type of parallel computing */
  public PCDppPortType getPCDppPortType()
  {
    // Null until the log-on handler builds it in parallel mode.
    return pcdppPortType;
  }
  
  /**
   * Return the current mode of the program */
  public int getMode()
  {
    // Returns MODE_DISTRIBUTED (1) or MODE_PARALLEL (2).
    return mode;
  }
  
  /**
   * Initinalize UI components */ 
  private void jbInit() throws Exception 
  {
    // The filter is registered with the chooser once. After that, each Select handler only changes
    // its description and extensions.
    jFileChooser1.addChoosableFileFilter(fileFilter);

    titledBorder5 = new TitledBorder(BorderFactory.createLineBorder(Color.white,2),"DEVS Model Files (The file name should match the model name)");
    
    // Toolbar icons are loaded through the class loader from an images folder on the class path.
    // If a resource is missing, getResource returns null and new ImageIcon then throws; the
    // constructor's catch prints that and stops jbInit at that point.
    ClassLoader cl = getClass().getClassLoader();
    
    border6 =
        new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(165,
        163, 151)),
        "");
    titledBorder4 = new TitledBorder("Session ID");
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setResizable(false);
    // The fixed 558 by 700 size and the setResizable(false) call go with the absolute
    // XYConstraints used below. For example, jPanel2 is placed at x 0 with a width of 550.
    this.setSize(new Dimension(558, 700));
    this.setTitle("Simulation Service Client");
    this.addWindowListener(
        new MainFrame_this_windowAdapter(this));
    statusBar.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    statusBar.setForeground(UIManager.getColor("windowText"));
    statusBar.setBorder(BorderFactory.createEtchedBorder());
    statusBar.setText(" ");
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(
        new MainFrame_jMenuFileExit_ActionAdapter(this));
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About");
    jMenuHelpAbout.addActionListener(new
        MainFrame_jMenuHelpAbout_ActionAdapter(this));
    jPanel1.setLayout(xYLayout3);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setLayout(xYLayout4);  
    jPanel3.setBorder(BorderFactory.createEtchedBorder());
    jPanel3.setLayout(xYLayout5);  
    jPanel4.setBorder(BorderFactory.createEtchedBorder());
    jPanel4.setLayout(xYLayout6);  
    jPanel6.setBorder(border10);
    jPanel6.setLayout(xYLayout2);
    jPanel5.setBorder(border6);
    jPanel5.setLayout(xYLayout1);
    jRBDistributed.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jRBDistributed.setToolTipText("");
    // Distributed is selected at start to match the initial value of mode. For the same reason,
    // the partition Select and Set buttons start disabled.
    jRBDistributed.setSelected(true);
    jRBDistributed.setText("Distributed-SOAP");
    jRBDistributed.addActionListener(new
        MainFrame_jRBDistributed_actionAdapter(this));
    jRBParallel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jRBParallel.setText("Parallel-MPI");
    jRBParallel.addActionListener(new MainFrame_jRBParallel_actionAdapter(this));
    jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jLabel1.setToolTipText("");
    jLabel1.setText("Interval (m. seconds)");
    jLabel2.setText("Server Address");
    jComboServiceAddress.setBackground(Color.white);
    jComboServiceAddress.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jComboServiceAddress.setForeground(Color.blue);
    jComboServiceAddress.setBorder(BorderFactory.createEtchedBorder());
    // The combo box is editable, so the user can type an address other than the two added at the
    // end of jbInit. The log-on handler reads whatever item is selected or typed.
    jComboServiceAddress.setEditable(true);
    jLabelMA.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabelMA.setText("MA File");
    jLabelGC.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabelGC.setText("Grid Config. File");
    jLabelPartition.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabelPartition.setText("Partition File");
    jFTextMA.setForeground(Color.blue);
    jFTextMA.setEditable(false);
    jFormattedTextField3.setText("jFormattedTextField3");
    jFTextGC.setForeground(Color.blue);
    jFTextGC.setEditable(false);
    jFTextPartition.setForeground(Color.blue);
    jFTextPartition.setEditable(false);
    jButtonSetMA.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSetMA.setText("Set");
    jButtonSetMA.addActionListener(new
        MainFrame_jButtonSetMA_actionAdapter(this));
    jButtonSelectMA.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectMA.setText("Select");
    jButtonSelectMA.addActionListener(new
        MainFrame_jButtonSelectMA_actionAdapter(this));
    jButtonSelectGC.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectGC.setText("Select");
    jButtonSelectGC.addActionListener(new
        MainFrame_jButtonSelectGC_actionAdapter(this));
    jButtonSetGC.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSetGC.setText("Set");
    jButtonSetGC.addActionListener(new
        MainFrame_jButtonSetGC_actionAdapter(this));
    jButtonSetPartition.setEnabled(false);
    jButtonSetPartition.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSetPartition.setText("Set");
    jButtonSetPartition.addActionListener(new
        MainFrame_jButtonSetPartition_actionAdapter(this));
    jButtonSelectPartition.setEnabled(false);
    jButtonSelectPartition.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectPartition.setText("Select");
    jLabel3.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabel3.setText("Event File");
    jLabel4.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabel4.setText("Support File");
    jLabel5.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabel5.setText("DEVS Model (.h)");
    jFTextEvent.setForeground(Color.blue);
    jFTextEvent.setEditable(false);
    jFTextEvent.setText("");
    jFTextSupport.setForeground(Color.blue);
    jFTextSupport.setEditable(false);
    jFormattedTextField5.setEditable(false);
    jButtonSelectPartition.addActionListener(new
        MainFrame_jButtonSelectPartition_actionAdapter(this));
    jFormattedTextField6.setEnabled(false);
    jFTextH.setForeground(Color.blue);
    jFTextH.setEditable(false);
    jFTextCPP.setForeground(Color.blue);
    jFTextCPP.setEditable(false);
    jLabel6.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabel6.setToolTipText("");
    jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel6.setText("                  (.cpp)");
    jButtonSelectEvent.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectEvent.setText("Select");
    jButtonSelectEvent.addActionListener(new
        MainFrame_jButtonSelectEvent_actionAdapter(this));
    jButtonSetEvent.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jButtonSetEvent.setText("Set");
    jButtonSetEvent.addActionListener(new
        MainFrame_jButtonSetEvent_actionAdapter(this));
    jButtonSelectSupport.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectSupport.setText("Select");
    jButtonSelectSupport.addActionListener(new
        MainFrame_jButtonSelectSupport_actionAdapter(this));
    jButtonSetSupport.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSetSupport.setText("Set");
    jButtonSetSupport.addActionListener(new
        MainFrame_jButtonSetSupport_actionAdapter(this));
    jButtonSelectH.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectH.setText("Select");
    jButtonSelectH.addActionListener(new
        MainFrame_jButtonSelectH_actionAdapter(this));
    jButtonSetDEVS.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSetDEVS.setText("Set");
    jButtonSetDEVS.addActionListener(new
        MainFrame_jButtonSetDEVS_actionAdapter(this));
    jButtonSelectCPP.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectCPP.setText("Select");
    jButtonSelectCPP.addActionListener(new
        MainFrame_jButtonSelectCPP_actionAdapter(this));
    jLabelSessionID.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabelSessionID.setForeground(Color.blue);
    jLabelSessionID.setBorder(titledBorder4);
    jLabelSessionID.setToolTipText("");
    jLabelSessionID.setHorizontalAlignment(SwingConstants.CENTER);
    jLabelSessionID.setText("           ");
    jButtonRetrieveSessionLog.setBorder(BorderFactory.createEtchedBorder());
    jButtonRetrieveSessionLog.setToolTipText("Retrieve Session Log");
    jButtonRetrieveSessionLog.setIcon(new ImageIcon(cl.getResource("images/sessionLog.gif")));
    jButtonRetrieveSessionLog.addActionListener(new
        MainFrame_jButtonRetrieveSessionLog_actionAdapter(this));
    jButtonLogoff.addActionListener(new
        MainFrame_jButtonLogoff_actionAdapter(this));
    jButtonRetrieveParsingInfo.setBorder(BorderFactory.createEtchedBorder());
    jButtonRetrieveParsingInfo.setToolTipText("Retrieve Parsing Info. File");
    jButtonRetrieveParsingInfo.setIcon(new ImageIcon(cl.getResource("images/parsing.gif")));
    jButtonRetrieveParsingInfo.addActionListener(new
        MainFrame_jButtonRetrieveParsingInfo_actionAdapter(this));
    jButtonExit.setBorder(BorderFactory.createEtchedBorder());
    jButtonExit.setToolTipText("Exit");
    jButtonExit.setIcon(new ImageIcon(cl.getResource("images/exit.gif")));
    jButtonExit.addActionListener(new
        MainFrame_jButtonExit_actionAdapter(this));
    jButtonLogin.addActionListener(new
        MainFrame_jButtonLogin_actionAdapter(this));
    jButtonStop.setBorder(BorderFactory.createEtchedBorder());
    jButtonStop.setToolTipText("Stop Simulation");
    jButtonStop.setIcon(new ImageIcon(cl.getResource("images/stop.gif")));
    jButtonStop.addActionListener(new
        MainFrame_jButtonStop_actionAdapter(this));
    jButtonStart.setBorder(BorderFactory.createEtchedBorder());
    jButtonStart.setToolTipText("Start Simulation");
    jButtonStart.setIcon(new ImageIcon(cl.getResource("images/start.gif")));
    jButtonStart.addActionListener(new
        MainFrame_jButtonStart_actionAdapter(this));
    jProgressBar1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jProgressBar1.setForeground(Color.blue);
    jTextInterval.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jTextInterval.setForeground(Color.blue);
    // The start handler parses this text with Integer.parseInt. Non-numeric text throws inside the
    // start handler's try block, after the run has been requested, so no status timer is created.
    jTextInterval.setText("500");
    jCheckBoxSimTime.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jCheckBoxSimTime.setText("Set Execution Time");
    jCheckBoxSimTime.addActionListener(new
        MainFrame_jCheckBoxSimTime_actionAdapter(this));
    jCheckBoxParsing.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jCheckBoxParsing.setText("Generate Parsing Info.");
    // Stays disabled until the Set Execution Time check box is ticked;
    // jCheckBoxSimTime_actionPerformed toggles it.
    jTextSimTime.setEnabled(false);
    jTextSimTime.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jTextSimTime.setForeground(Color.blue);
    jButtonLogin.setBorder(BorderFactory.createEtchedBorder());
    jButtonRetrieveLog.setBorder(BorderFactory.createEtchedBorder());
    jButtonRetrieveLog.addActionListener(new
        MainFrame_jButtonRetrieveLog_actionAdapter(this));
    jButtonLogoff.setBorder(BorderFactory.createEtchedBorder());
    jTable1.setPreferredScrollableViewportSize(new java.awt.Dimension(200, 40));
    // A focus adapter is attached so the table is repainted after edits, because its cells are
    // backed directly by tableData.
    jTable1.addFocusListener(
        new MainFrame_jTable1_focusAdapter(this));
    jTable1.setForeground(Color.blue);
    jTable1.setBorder(BorderFactory.createEtchedBorder());
    // The two path columns get a preferred width of 200 each, and column 0 (the model name) keeps
    // the default width. None of the three columns can be resized.
    TableColumn column = jTable1.getColumnModel().getColumn(1);
    column.setPreferredWidth(200);
    column.setResizable(false);
    column = jTable1.getColumnModel().getColumn(2);
    column.setPreferredWidth(200);
    column.setResizable(false);
    column = jTable1.getColumnModel().getColumn(0);
    column.setResizable(false);
    jScrollPane1.setBorder(titledBorder5);
    jButtonUsers.addActionListener(new
        MainFrame_jButtonUsers_actionAdapter(this));
    jButtonUsers.setBorder(BorderFactory.createEtchedBorder());
    jButtonUsers.setIcon(new ImageIcon(cl.getResource("images/users.gif")));
    jButtonOutput.setBorder(BorderFactory.createEtchedBorder());
    jButtonOutput.setToolTipText("Retrieve Output File");
    jButtonOutput.setIcon(new ImageIcon(cl.getResource("images/output.gif")));
    jButtonOutput.addActionListener(
        new MainFrame_jButtonOutput_actionAdapter(this));
    jMenuBar1.add(jMenuFile);
    jMenuFile.add(jMenuFileExit);
    jMenuBar1.add(jMenuHelp);
    jMenuHelp.add(jMenuHelpAbout);
    this.setJMenuBar(jMenuBar1);    
    jButtonLogin.setIcon(new ImageIcon(cl.getResource("images/login.gif")));
    jButtonLogin.setToolTipText("Log On");
    jButtonLogoff.setIcon(new ImageIcon(cl.getResource("images/logoff.gif")));
    jButtonLogoff.setToolTipText("Log Off");
    jButtonRetrieveLog.setIcon(new ImageIcon(cl.getResource("images/log.gif")));
    jButtonRetrieveLog.setToolTipText("Retrieve Log Archive");
    // Buttons are added in toolbar order: session controls first, then run controls, then the
    // retrieval buttons, then log off and exit.
    jToolBar.add(jButtonLogin);
    jToolBar.add(jButtonUsers);    
    jToolBar.add(jButtonStart);
    jToolBar.add(jButtonStop);
    jToolBar.add(jButtonRetrieveLog);
    jToolBar.add(jButtonOutput);
    jToolBar.add(jButtonRetrieveSessionLog);
    jToolBar.add(jButtonRetrieveParsingInfo);
    jToolBar.add(jButtonRetrieveTmp);
    jToolBar.add(jButtonLogoff);
    jToolBar.add(jButtonExit);
    contentPane.add(jPanel1, java.awt.BorderLayout.CENTER);
    jPanel2.add(jLabel2, new XYConstraints(13, 109, -1, -1));
    buttonGroup1.add(jRBDistributed);
    buttonGroup1.add(jRBParallel);
    jPanel3.add(jLabelMA, new XYConstraints(9, 11, -1, -1));
    jPanel3.add(jLabelGC, new XYConstraints(8, 38, -1, -1));
    jPanel3.add(jLabelPartition, new XYConstraints(7, 63, -1, -1));
    jPanel2.add(jComboServiceAddress, new XYConstraints(105, 105, 422, 23));
    jFTextMA.add(jFormattedTextField3);
    contentPane.add(jToolBar, java.awt.BorderLayout.NORTH);
    // XYConstraints take x, y, width and height. A value of -1 means the component's preferred
    // size is used for that dimension.
    jPanel1.add(jPanel3, new XYConstraints(4, 145, 546, 102));
    jPanel4.add(jLabel5, new XYConstraints(6, 74, -1, -1));
    jPanel4.add(jLabel3, new XYConstraints(7, 15, 67, -1));
    jPanel4.add(jLabel4, new XYConstraints(5, 46, -1, -1));
    jFTextSupport.add(jFormattedTextField5);
    jFTextSupport.add(jFormattedTextField6);
    contentPane.add(statusBar, java.awt.BorderLayout.SOUTH);
    
    jPanel3.add(jButtonSetMA, new XYConstraints(472, 10, 64, -1));
    jPanel3.add(jFTextGC, new XYConstraints(100, 39, 296, 22));
    jPanel3.add(jFTextMA, new XYConstraints(100, 11, 296, 22));
    jPanel3.add(jButtonSetGC, new XYConstraints(472, 38, 64, -1));
    jPanel3.add(jButtonSelectPartition, new XYConstraints(400, 65, -1, 24));
    jPanel3.add(jButtonSetPartition, new XYConstraints(472, 65, 64, 24));

    jPanel4.add(jLabel6, new XYConstraints(6, 101, 89, -1));
    jPanel4.add(jButtonSelectSupport, new XYConstraints(400, 42, -1, 26));
    jPanel4.add(jButtonSetEvent, new XYConstraints(471, 14, 64, 25));
    jPanel4.add(jButtonSelectH, new XYConstraints(400, 70, -1, 26));
    jPanel4.add(jButtonSelectCPP, new XYConstraints(400, 97, -1, 26));
    jPanel4.add(jButtonSelectEvent, new XYConstraints(400, 14, -1, -1));
    jPanel4.add(jFTextSupport, new XYConstraints(101, 44, 295, 21));
    jPanel4.add(jFTextH, new XYConstraints(101, 72, 295, 21));
    jPanel4.add(jFTextCPP, new XYConstraints(101, 100, 295, 21));
    jPanel4.add(jButtonSetDEVS, new XYConstraints(471, 70, 64, 53));
    jPanel3.add(jButtonSelectGC, new XYConstraints(400, 38, -1, -1));
    jPanel3.add(jButtonSelectMA, new XYConstraints(400, 10, -1, -1));
    jPanel3.add(jFTextPartition, new XYConstraints(100, 67, 295, -1));
    jPanel4.add(jButtonSetSupport, new XYConstraints(471, 42, 64, 26));
    // The model table goes into the scroll pane's viewport so it gets a header and scrolling,
    // instead of being added to the panel directly.
    jScrollPane1.getViewport().add(jTable1);
    jPanel1.add(jPanel2, new XYConstraints(0, 2, 550, 142));
    jPanel1.add(jPanel4, new XYConstraints(4, 249, 546, 335));
    jPanel4.add(jScrollPane1, new XYConstraints(5, 125, 531, 86));
    jPanel4.add(jFTextEvent, new XYConstraints(101, 14, 296, 22));
    jPanel5.add(jCheckBoxParsing, new XYConstraints(0, 0, 204, -1));
    jPanel5.add(jCheckBoxSimTime, new XYConstraints(0, 27, -1, -1));
    jPanel5.add(jLabel1, new XYConstraints(6, 52, 136, 22));
    jPanel5.add(jTextInterval, new XYConstraints(144, 52, 51, 22));
    jPanel5.add(jProgressBar1, new XYConstraints(197, 51, 175, 23));
    jPanel6.add(jRBDistributed, new XYConstraints(3, 5, 130, 22));
    jPanel6.add(jRBParallel, new XYConstraints(3, 31, 101, 27));
    jPanel2.add(jPanel5, new XYConstraints(153, 9, 387, 91));
    jPanel2.add(jPanel6, new XYConstraints(2, 2, 144, 100));
    jPanel5.add(jTextSimTime, new XYConstraints(145, 28, 138, -1));
    jPanel5.add(jLabelSessionID, new XYConstraints(289, 2, 83, 47));
    jFTextInc.setForeground(Color.blue);
    jFTextInc.setEditable(false);
    jLabelInc.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
    jLabelInc.setText("Inlude Files (.inc)");
    // The include-file row goes at y 220 in jPanel4, below the DEVS model table that ends at y 211
    // (125 + 86).
    jPanel4.add(jLabelInc, new XYConstraints(7, 220, 67, -1));
    jFTextInc.setForeground(Color.blue);
    jFTextInc.setEditable(false);
    jFTextInc.setText("");
    jPanel4.add(jFTextInc, new XYConstraints(101, 220, 296, 22));
    jButtonSelectInc.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 11));
    jButtonSelectInc.setText("Select");
    jButtonSelectInc.addActionListener(new
        MainFrame_jButtonSelectInc_actionAdapter(this));
    jPanel4.add(jButtonSelectInc, new XYConstraints(400, 220, -1, -1));
    jButtonSetInc.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
    jButtonSetInc.setText("Set");
    jButtonSetInc.addActionListener(new
        MainFrame_jButtonSetInc_actionAdapter(this));
    jPanel4.add(jButtonSetInc, new XYConstraints(471, 220, 64, 25));
    jTableInc.setPreferredScrollableViewportSize(new java.awt.Dimension(200, 40));
    jTableInc.addFocusListener(
        new MainFrame_jTable1_focusAdapter(this));
    jTableInc.setForeground(Color.blue);
    jTableInc.setBorder(BorderFactory.createEtchedBorder());
    TableColumn columnInc = jTableInc.getColumnModel().getColumn(0);
    columnInc.setResizable(false);
    titledBorderInc = new TitledBorder(BorderFactory.createLineBorder(Color.white,2),"Include Files");
    jScrollPaneInc.setBorder(titledBorderInc);
    jScrollPaneInc.getViewport().add(jTableInc);
    // The include table's scroll pane is placed at y 245 with a height of 86, which fits inside
    // jPanel4's height of 335 (245 + 86 = 331).
    jPanel4.add(jScrollPaneInc, new XYConstraints(5, 245, 531, 86));
    jButtonRetrieveTmp.setToolTipText("Retrieve Temporary MA file");
    jButtonRetrieveTmp.setIcon(new ImageIcon(cl.getResource("images/tmp.gif")));
    jButtonRetrieveTmp.setBorder(BorderFactory.createEtchedBorder());
    jButtonRetrieveTmp.addActionListener(new
        MainFrame_jButtonRetrieveTmp_actionAdapter(this));
    
    // The order of the two defaults matters. Index 0 is the distributed service and index 1 the
    // parallel service, which is what the radio handlers rely on when they call
    // setSelectedIndex(0) or (1).
    String[] serverAddresses = { 
        "http://simulation-server.example:8080/axis/services/CDppPortType",
        "http://simulation-server.example:8080/axis/services/PCDppPortType"};    
    
    for (int i = 0; i < serverAddresses.length; i ++)
      jComboServiceAddress.addItem(serverAddresses[i]);
    
  }

  /**
   * Exits the JVM at once, without the log-off that the window-closing handler performs.
   */
  void jMenuFileExit_actionPerformed(ActionEvent actionEvent) 
  {
    System.exit(0);
  }

  /**
   * The About box is centred on this frame. Example: a 558 by 700 frame at (100, 50) and a 300 by
   * 200 dialog give x = (558 - 300) / 2 + 100 = 229 and y = (700 - 200) / 2 + 50 = 300.
   */
  void jMenuHelpAbout_actionPerformed(ActionEvent actionEvent) 
  {
    MainFrame_AboutBox dlg = new MainFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation(
        (frmSize.width - dlgSize.width) / 2 + loc.x,
        (frmSize.height - dlgSize.height) / 2 + loc.y);
    // The dialog is modal, so this handler does not return until the About box is closed.
    dlg.setModal(true);
    dlg.pack();
    dlg.show();
  }

  /**
   * Set the radio button to distributed mode*/
  public void jRBDistributed_actionPerformed(ActionEvent e)
  {
    // In distributed mode the GC and DEVS model controls are enabled and the partition controls
    // are disabled. The parallel handler below applies the exact opposite set.
    jButtonSelectGC.setEnabled(true);
    jButtonSetGC.setEnabled(true);
    jButtonSelectPartition.setEnabled(false);
    jButtonSetPartition.setEnabled(false);
    jButtonSelectH.setEnabled(true);
    jButtonSelectCPP.setEnabled(true);
    jButtonSetDEVS.setEnabled(true);
    // Moves the address combo to the distributed default, so the address matches the mode that the
    // log-on handler will use.
    jComboServiceAddress.setSelectedIndex(0);
    mode = MODE_DISTRIBUTED;
  }
  
  /**
   *  Set the radio button to parallel mode*/
  public void jRBParallel_actionPerformed(ActionEvent e)
  {
    jButtonSelectGC.setEnabled(false);
    jButtonSetGC.setEnabled(false);
    jButtonSelectPartition.setEnabled(true);
    jButtonSetPartition.setEnabled(true);
    jButtonSelectH.setEnabled(false);
    jButtonSelectCPP.setEnabled(false);
    jButtonSetDEVS.setEnabled(false);
    // Moves the address combo to the parallel default, index 1 of the list filled in jbInit.
    jComboServiceAddress.setSelectedIndex(1);
    mode = MODE_PARALLEL;
  }
  /**
   select the MA file */ 
  public void jButtonSelectMA_actionPerformed(ActionEvent e)
  {
    // The extension is added to the shared filter only for this dialog. It is cleared after the
    // dialog closes, whatever the result, so later dialogs do not inherit it.
    fileFilter.setDescription("MA files");
    fileFilter.addExtension(".ma");
    jFileChooser1.setDialogTitle("MA File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // showOpenDialog blocks until the dialog closes. Cancelling leaves both maFileName and the
    // text field unchanged.
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION)
    {
      jFTextMA.setText(jFileChooser1.getSelectedFile().getPath());
      // The stored path is what jButtonSetMA_actionPerformed uploads; the read-only text field
      // only displays it.
      maFileName = jFileChooser1.getSelectedFile().getPath();
    }
    fileFilter.clear();
  }
  
  /**
   select include files*/ 
  public void jButtonSelectInc_actionPerformed(ActionEvent e)
  {
    // Same pattern as the MA dialog, with ".inc" as the filter. Only one include path is held at a
    // time; each Set call uploads the path currently stored.
    fileFilter.setDescription("includes files");
    fileFilter.addExtension(".inc");
    jFileChooser1.setDialogTitle("Include File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION)
    {
      jFTextInc.setText(jFileChooser1.getSelectedFile().getPath());
      incFileName = jFileChooser1.getSelectedFile().getPath();
    }
    fileFilter.clear();
  }
  
  /**
   select Grid Configuration file*/ 
  public void jButtonSelectGC_actionPerformed(ActionEvent e)
  {
    // Grid configuration files are filtered by ".xml". The chosen path is stored for
    // jButtonSetGC_actionPerformed.
    fileFilter.setDescription("Grid confg file");
    fileFilter.addExtension(".xml");
    jFileChooser1.setDialogTitle("Grid Configuration File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION) 
    {
      jFTextGC.setText(jFileChooser1.getSelectedFile().getPath());
      gcFileName = jFileChooser1.getSelectedFile().getPath();
    }
    fileFilter.clear();
  }
  
  /**
   select partition file*/ 
  public void jButtonSelectPartition_actionPerformed(ActionEvent e)
  {
    // No extension is added to the filter here. The dialog runs with whatever the shared filter
    // holds, and the other Select handlers leave it cleared after they close.
    jFileChooser1.setDialogTitle("Partiton File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION) 
    {
      jFTextPartition.setText(jFileChooser1.getSelectedFile().getPath());
      partitionFileName = jFileChooser1.getSelectedFile().getPath();
    }
  }
  
  /**
   select event file*/ 
  public void jButtonSelectEvent_actionPerformed(ActionEvent e)
  {
    fileFilter.setDescription("Event file");
    // Event files are filtered by ".ev". The chosen path is also printed to standard output.
    fileFilter.addExtension(".ev");
    jFileChooser1.setDialogTitle("Event File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION) 
    {
      jFTextEvent.setText(jFileChooser1.getSelectedFile().getPath());
      eventFileName = jFileChooser1.getSelectedFile().getPath();
      System.out.println("The selected event file is : "+eventFileName);
    }
    fileFilter.clear();
  }
  
  /**
   select support file*/
  public void jButtonSelectSupport_actionPerformed(ActionEvent e)
  {
    // Like the partition dialog, this one sets no extensions, so the shared filter stays in its
    // cleared state.
    jFileChooser1.setDialogTitle("Support File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION) 
    {
      jFTextSupport.setText(jFileChooser1.getSelectedFile().getPath());
      supportFileName = jFileChooser1.getSelectedFile().getPath();
    }
  }
  
  /**
   select DEVS header file*/ 
  public void jButtonSelectH_actionPerformed(ActionEvent e)
  {
    // Three header extensions are accepted together. All three are removed by clear() once the
    // dialog closes.
    fileFilter.setDescription("Header files");
    fileFilter.addExtension(".hpp");
    fileFilter.addExtension(".h");
    fileFilter.addExtension(".h++");
    jFileChooser1.setDialogTitle("DEVS Header File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION) 
    {
      jFTextH.setText(jFileChooser1.getSelectedFile().getPath());
      devsHFileName = jFileChooser1.getSelectedFile().getPath();
    }
    fileFilter.clear();
  }
  
  /**
   select DEVS cpp file*/ 
  public void jButtonSelectCPP_actionPerformed(ActionEvent e)
  {
    // Three C++ source extensions are accepted together, and only this Select handler reports the
    // choice in the status bar.
    fileFilter.setDescription("C++ files");
    fileFilter.addExtension(".cpp");
    fileFilter.addExtension(".c");
    fileFilter.addExtension(".c++");
    jFileChooser1.setDialogTitle("DESV CPP File");
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
    int returnValue = jFileChooser1.showOpenDialog(this);
    if (returnValue == JFileChooser.APPROVE_OPTION) 
    {
      jFTextCPP.setText(jFileChooser1.getSelectedFile().getPath());
      devsCPPFileName = jFileChooser1.getSelectedFile().getPath();
      statusBar.setText("DEVS CPP file was selected...");
    }
    fileFilter.clear();
  }
  
  /**
   send the DEVS model files to the web service and list them
   in the model files table */ 
  public void jButtonSetDEVS_actionPerformed(ActionEvent e)
  {
    // The checks run in order: log-on first, then both paths present. If either path is still
    // null, no upload is attempted.
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(devsHFileName != null && devsCPPFileName != null)
    {
      //**To extract the short file name
      String hShortName = null;
      String cppShortName = null;
      // System.getProperty normally supplies a separator; the backslash branch covers the case
      // where it returns null. lastIndexOf gives -1 when the separator is absent, and -1 + 1 = 0
      // keeps the whole string. For example, /home/u/Cell.h with separator "/" becomes Cell.h.
      if(fileSeparator != null)
      {
        hShortName = devsHFileName.substring(devsHFileName.lastIndexOf(fileSeparator)+1);
        cppShortName = devsCPPFileName.substring(devsCPPFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        hShortName = devsHFileName.substring(devsHFileName.lastIndexOf("\\")+1);
        cppShortName = devsCPPFileName.substring(devsCPPFileName.lastIndexOf("\\")+1);
      }
      //**Creating data objects** //
      File hFile = new File(devsHFileName);
      File cppFile = new File(devsCPPFileName);
      //**Creating Data Handler Objects** //
      DataHandler dhHFile = new DataHandler(new FileDataSource(hFile));
      DataHandler dhCPPFile = new DataHandler(new FileDataSource(cppFile));
      try
      {
          // Header and source are sent in one call, keyed by their short names, and the server's
          // reply text is shown in the status bar. Only the distributed stub is used; the DEVS
          // buttons are disabled in parallel mode.
          statusBar.setText(cdppPortType.setDEVSModel(sessionID, cppShortName, dhCPPFile, hShortName, dhHFile));
          isDEVSModelSet = true;
          // With tableData.length = 3, the fourth and later models are still uploaded to the
          // server but no longer get a row in the table.
          if (tableIndex<tableData.length)
          {
              // The model name is the header's short name without its last extension, so Cell.h
              // becomes Cell. A name with no dot makes lastIndexOf return -1 and substring throw,
              // which the catch prints after the upload has already succeeded.
              tableData[tableIndex][0] = hShortName.substring(0,hShortName.lastIndexOf("."));
              tableData[tableIndex][1] = devsHFileName;
              tableData[tableIndex][2] = devsCPPFileName;
              tableIndex++;
              jTable1.repaint();
          }
      }catch(Exception excep){excep.printStackTrace();}
  }
  else if(devsHFileName==null && devsCPPFileName==null)
  {
      // Exactly one of these three error branches matches whenever the upload branch did not run.
      // Each message names the file that is still missing.
      JOptionPane.showMessageDialog(this,"Please select the H & CPP files first", "H & CPP Files Not Selected", JOptionPane.ERROR_MESSAGE);
  }
  else if(devsHFileName!=null && devsCPPFileName==null)
  {
      JOptionPane.showMessageDialog(this,"Please select the CPP file first", "CPP File Not Selected", JOptionPane.ERROR_MESSAGE);
  }
  else if(devsHFileName==null && devsCPPFileName!=null)
  {
      JOptionPane.showMessageDialog(this,"Please select the H file first", "H File Not Selected", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**Handler for window closing event*/
  public void this_windowClosing(WindowEvent e) 
  {
    //**User decided to close the window, so let's close everything**//
    if(authenticateFrame != null)
    {
      //**Logging off the client**//    
      authenticateFrame.setVisible(false);
      authenticateFrame.dispose();
      // Log-off is tried only when the authentication window exists, which means log-on was
      // pressed at least once, and the session is active. The JVM exits in every case, even if
      // logOff throws.
      if(isLoggedOn)
      {
        try
        {      
          switch(mode)
          {
            case MODE_DISTRIBUTED:
              cdppPortType.logOff(sessionID);
              break;        
            case MODE_PARALLEL:
              pcdppPortType.logOff(sessionID);
              break;
          }
        }catch(Exception excep) {excep.printStackTrace();}
      }
    }
    System.exit(0);
  }
  
  /**
   set the MA file name and location to the remote webservice
   or computing resource */ 
  public void jButtonSetMA_actionPerformed(ActionEvent e)
  {
    // Log-on is checked before the path, so a user who is not logged on gets the log-in message
    // even if no file was chosen.
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(maFileName == null)
    {
      JOptionPane.showMessageDialog(this, "Please select the MA file first.", "MA File Not Selected", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      //**To extract the short file name
      String maShortName = null;
      if(fileSeparator != null)
      {
        maShortName = maFileName.substring(maFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        maShortName = maFileName.substring(maFileName.lastIndexOf("\\")+1);
      }
      //**Create a new file object & a data source & data handler object**//
      File maFile = new File(maFileName);
      DataHandler maDataHandler = new DataHandler(new FileDataSource(maFile));
      try
      {
          // The upload goes to the stub that matches the current mode. The server's returned
          // string replaces the status bar text.
          switch(mode)
          {
            //**For the distributed mode**//
            case MODE_DISTRIBUTED:
              statusBar.setText(cdppPortType.setMAFile(sessionID, maShortName, maDataHandler));
              break;
            //**For the parallel mode**//
            case MODE_PARALLEL:
              statusBar.setText(pcdppPortType.setMAFile(sessionID, maShortName, maDataHandler));
              break;
          }
          // Reached only if the remote call did not throw. The start handler requires this flag in
          // both modes.
          isMAFileSet = true;
      }catch(Exception excep){excep.printStackTrace();}      
    }
  }
  /**
   set the Include files name and location to the remote webservice
   or computing resource */ 
  public void jButtonSetInc_actionPerformed(ActionEvent e)
  {
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(incFileName == null)
    {
      JOptionPane.showMessageDialog(this, "Please select the include file first", "Include file Not Selected", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      //**To extract the short file name
      String incShortName = null;
      if(fileSeparator != null)
      {
        incShortName = incFileName.substring(incFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        incShortName = incFileName.substring(incFileName.lastIndexOf("\\")+1);
      }
      //**Create a new file object & a data source & data handler object**//
      File incFile = new File(incFileName);
      DataHandler incDataHandler = new DataHandler(new FileDataSource(incFile));
      try
      {
          switch(mode)
          {
            //**For the distributed mode**//
            case MODE_DISTRIBUTED:
              statusBar.setText(cdppPortType.setIncludeFile(sessionID, incShortName, incDataHandler));
              break;
            //**For the parallel mode**//
            case MODE_PARALLEL:
              statusBar.setText(pcdppPortType.setIncludeFile(sessionID, incShortName, incDataHandler));
              break;
          }
          // Set true once any include file has uploaded. Include files are listed but do not block
          // the start handler.
          isIncFileSet = true;
          // Only tableDataInc.length = 3 include names fit in the table; later uploads still reach
          // the server but are not listed.
          if(tableIndexInc<tableDataInc.length)
          {
             // Lists the short name without its last extension, so defs.inc becomes defs. A name
             // with no dot throws here after the upload already succeeded.
             tableDataInc[tableIndexInc][0] = incShortName.substring(0,incShortName.lastIndexOf("."));
             tableIndexInc++;
             jTableInc.repaint();
             
          }
      }catch(Exception excep){excep.printStackTrace();}      
    }
  }
  
  /**
   set the Grid Configuration file name and location to the remote webservice
   or computing resource */ 
  public void jButtonSetGC_actionPerformed(ActionEvent e)
  {
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(gcFileName == null)
    {
      JOptionPane.showMessageDialog(this, "Please select the G.C. file first.", "GC File Not Selected", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      //**To extract the short file name
      String gcShortName = null;
      if(fileSeparator != null)
      {
        gcShortName = gcFileName.substring(gcFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        gcShortName = gcFileName.substring(gcFileName.lastIndexOf("\\")+1);
      }
      //**Create a new file object & a data source & data handler object**//
      File gcFile = new File(gcFileName);
      DataHandler dhGCFile = new DataHandler(new FileDataSource(gcFile));
      try
      {
          switch(mode)
          {
            //**For the distributed mode**//
            case MODE_DISTRIBUTED:
              // The GC file is checked by the start handler only in distributed mode, where the GC
              // buttons are enabled.
              statusBar.setText(cdppPortType.setGridConfigFile(sessionID, gcShortName, dhGCFile));
              break;
            //**For the parallel mode**//
            case MODE_PARALLEL:
              statusBar.setText(pcdppPortType.setGridConfigFile(sessionID, gcShortName, dhGCFile));
              break;
          }
          isGCFileSet = true;
      }catch(Exception excep){excep.printStackTrace();}      
    }
  } 
  
  /**
   set partition file name and location to the remote webservice*/ 
  public void jButtonSetPartition_actionPerformed(ActionEvent e)
  {
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(partitionFileName == null)
    {
      JOptionPane.showMessageDialog(this, "Please select the Partition file first.", "Partition File Not Selected", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      //**To extract the short file name
      String partitionShortName = null;
      if(fileSeparator != null)
      {
        partitionShortName = partitionFileName.substring(partitionFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        partitionShortName = partitionFileName.substring(partitionFileName.lastIndexOf("\\")+1);
      }
      //**Create a new file object & a data source & data handler object**//
      File partitionFile = new File(partitionFileName);
      DataHandler dhPartitionFile = new DataHandler(new FileDataSource(partitionFile));
      try
      {
          // Partition files go only to the parallel stub. Their Select and Set buttons are enabled
          // only in parallel mode.
          statusBar.setText(pcdppPortType.setPartitionFile(sessionID, partitionShortName, dhPartitionFile));
          isPartitionFileSet = true;
      }catch(Exception excep){excep.printStackTrace();}      
    }
  } 
  /**
   set Event file name and location to the remote webservice*/
  public void jButtonSetEvent_actionPerformed(ActionEvent e)
  {
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(eventFileName == null)
    {
      JOptionPane.showMessageDialog(this, "Please select the Event file first", "Event File Not Selected", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      //**To extract the short file name
      String eventShortName = null;
      if(fileSeparator != null)
      {
        eventShortName = eventFileName.substring(eventFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        eventShortName = eventFileName.substring(eventFileName.lastIndexOf("\\")+1);
      }
      //**Create a new file object & a data source & data handler object**//
      File eventFile = new File(eventFileName);
      DataHandler dhEventFile = new DataHandler(new FileDataSource(eventFile));
      try
      {
          switch(mode)
          {
            //**For the distributed mode**//
            case MODE_DISTRIBUTED:
              // Event files are uploaded in both modes. Their flag is set here but is not required
              // by the start handler.
              statusBar.setText(cdppPortType.setEventFile(sessionID, eventShortName, dhEventFile));
              break;
            //**For the parallel mode**//
            case MODE_PARALLEL:
              statusBar.setText(pcdppPortType.setEventFile(sessionID, eventShortName, dhEventFile));
              break;
          }        
          isEventFileSet = true;
      }catch(Exception excep){excep.printStackTrace();}      
    }
  } 

  /**
   set support file name and location to the webservice*/
  public void jButtonSetSupport_actionPerformed(ActionEvent e)
  {
    if(!isLoggedOn)
    {
      JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
    }
    else if(supportFileName == null)
    {
      JOptionPane.showMessageDialog(this, "Please select the Support file first", "Support File Not Selected", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      //**To extract the short file name
      String supportShortName = null;
      if(fileSeparator != null)
      {
        supportShortName = supportFileName.substring(supportFileName.lastIndexOf(fileSeparator)+1);
      }
      else
      {
        supportShortName = supportFileName.substring(supportFileName.lastIndexOf("\\")+1);
      }
      //**Create a new file object & a data source & data handler object**//
      File supportFile = new File(supportFileName);
      DataHandler dhSupportFile = new DataHandler(new FileDataSource(supportFile));
      try
      {
          switch(mode)
          {
            //**For the distributed mode**//
            case MODE_DISTRIBUTED:
              // Support files follow the same two-stub routing as event files, and they also do
              // not block the start handler.
              statusBar.setText(cdppPortType.setSupportFile(sessionID, supportShortName, dhSupportFile));
              break;
            //**For the parallel mode**//
            case MODE_PARALLEL:
              statusBar.setText(pcdppPortType.setSupportFile(sessionID, supportShortName, dhSupportFile));
              break;
          }  
          isSupportFileSet = true;
      }catch(Exception excep){excep.printStackTrace();}       
    }
  }
  
  /**
   Logoff button , closing the current session*/
  public void jButtonLogoff_actionPerformed(ActionEvent e)
  {
    if(isLoggedOn)
    { 
      try
      {    
        switch(mode)
        {
          //**For the distributed mode**//
          case MODE_DISTRIBUTED:
            // The null check covers the case where log-on was never completed for this mode's
            // stub; the local state is then reset without a remote call.
            if(cdppPortType != null)
            {
        cdppPortType.logOff(sessionID);
            }
            break;        
          //**For the parallel mode**//
          case MODE_PARALLEL:
            if(pcdppPortType != null)
            {
              pcdppPortType.logOff(sessionID);
            }
            break;
        }      
        // These lines restore the "no session" value that setSessionID ignores. If logOff throws,
        // they are skipped and the frame stays logged on. The file flags, simulation status and
        // tables are left as they were.
        sessionID = -1;
        jLabelSessionID.setText("        ");
        isLoggedOn = false;
      }catch(Exception excep){excep.printStackTrace();}
     }
    else 
    {
      JOptionPane.showMessageDialog(this, "You are NOT logged on !", "Error", JOptionPane.ERROR_MESSAGE);
    }    
  }
     
  /**
   Exit button click, will exit the program*/
  public void jButtonExit_actionPerformed(ActionEvent e)
  {    
    System.exit(0);
  } 

  /**
   Run the login frame and try to log on the selected webservice when pressing login button*/
 public void jButtonLogin_actionPerformed(ActionEvent e)
 {
   if(!isLoggedOn)
   { 
     // Because the combo box is editable, getSelectedItem also returns an address the user typed.
     serviceAddress = jComboServiceAddress.getSelectedItem().toString();
     // Each press while not logged on creates a new authentication window for this frame and
     // address. The stub for the current mode is built right after it, in this same call.
     authenticateFrame = new AuthenticateFrame(this, serviceAddress);      
     
     switch(mode)
     {
       case MODE_DISTRIBUTED:
         // The locator returns a stub bound to the chosen URL. A malformed address makes new URL
         // throw; that is printed and the previous stub value is kept.
         cdppService = new CDppPortTypeServiceLocator();
         try
         {
           cdppPortType = cdppService.getCDppPortType(new URL(serviceAddress));
         }catch(Exception excep) {excep.printStackTrace(); }
         break;
       case MODE_PARALLEL:
         pcdppService = new PCDppPortTypeServiceLocator();
         try
         {
           pcdppPortType = pcdppService.getPCDppPortType(new URL(serviceAddress));   
         }catch(Exception excep) {excep.printStackTrace(); }
         break;
     }
   }
    
   else 
   {
      JOptionPane.showMessageDialog(this, "You already logged on, you need to log off first.", "Error", JOptionPane.ERROR_MESSAGE);
   }   
 }
 
 /**
   start button, start the simulation*/
 public void jButtonStart_actionPerformed(ActionEvent e)
 {
   // The checks run in order: logged on, then the files the current mode needs. Only MA and GC
   // (distributed) or MA and partition (parallel) are checked; the other uploads are optional
   // here.
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if(mode == MODE_DISTRIBUTED &&
           (!isMAFileSet || !isGCFileSet))
   {
    JOptionPane.showMessageDialog(this, "You need to set the MA and Grid Configuration files before starting the simulation!", "Error", JOptionPane.ERROR_MESSAGE);    
   }
    else if(mode == MODE_PARALLEL && 
            (!isMAFileSet || !isPartitionFileSet))
   {
      JOptionPane.showMessageDialog(this, "You need to set the MA and Partition files before starting the simulation!", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else
   {
     try
     {
        //**Enabling parsing info. generation**//
        if (jCheckBoxParsing.isSelected())
        {
          System.out.println("Parsing info. is going to be set");
          // Options are sent before startSimulationService so they apply to this run. Parsing info
          // only needs the session ID.
          switch(mode)
          {
            case MODE_DISTRIBUTED:
              cdppPortType.enableParsingInfo(sessionID);
              break;
            case MODE_PARALLEL:
              pcdppPortType.enableParsingInfo(sessionID);
              break;
          }
        }
        //**Setting the simulation execution time if it checked**//
        if (jCheckBoxSimTime.isSelected())
        {
          System.out.println("The execution time is going to be set");
          switch(mode)
          {
            case MODE_DISTRIBUTED:
              // The execution-time text is sent exactly as typed; this client does not check its
              // format.
              cdppPortType.setExecutionTime(sessionID, jTextSimTime.getText());
              break;
            case MODE_PARALLEL:
              pcdppPortType.setExecutionTime(sessionID, jTextSimTime.getText());
              break;
          }          
        }
        //**start the simulation and get status**//
        switch(mode)
        {
          //**For the distributed mode**//
          case MODE_DISTRIBUTED:
            // The reply to the start call is shown, then one status is fetched right away so the
            // bar can be labelled before the first timer tick.
            statusBar.setText(cdppPortType.startSimulationService(sessionID)); 
            //**get the simualtion status**//
            simulationStatus = cdppPortType.getStatus(sessionID); 
            break;
          //**For the parallel mode**//
          case MODE_PARALLEL:
            //**Enter no. of nodes**//
            numberOfNodes = Integer.parseInt(JOptionPane.showInputDialog(this,"Enter the number of nodes to be used, plese.", "Number of Nodes", JOptionPane.INFORMATION_MESSAGE));
            // The node count comes from an input dialog. Cancel returns null and non-numeric text
            // throws in parseInt; either way the catch is reached before the run is started.
            statusBar.setText(pcdppPortType.setNumberOfNodes(sessionID, numberOfNodes));

            //**start the simulation**//
            statusBar.setText(pcdppPortType.startSimulationService(sessionID));
            //**get the simualtion status**//
            simulationStatus = pcdppPortType.getStatus(sessionID);
            break;
        }
 
        // The bar shows ongoing activity without a percentage, because the server reports only
        // named states.
        jProgressBar1.setIndeterminate(true);
        // Any status other than COMPILING or RUNNING leaves the bar text unset here. The first
        // timer tick then updates it.
        if(simulationStatus.equals("COMPILING"))
        {
          jProgressBar1.setString("The code is being compiled");
        }
        else if(simulationStatus.equals("RUNNING"))
        {
          jProgressBar1.setString("The Simulation is running");
        }
        jProgressBar1.setStringPainted(true);

        //**Add a timer to monitor the execution status**//
       statusTimer = new Timer(Integer.parseInt(jTextInterval.getText()), new StatusMonitor());
       statusTimer.start();
       // This is set only if everything above succeeded. It is what allows the stop handler to
       // send a kill.
       simulationStarted = true;
     }catch(Exception excep){excep.printStackTrace();}    
   }
 } 
 
 /**stop button, kill the simulation*/
 public void jButtonStop_actionPerformed(ActionEvent e)
 {
   // Kill is sent only after a successful start and while simulationRunning is false. The other
   // branches just explain why nothing was sent.
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if(!simulationStarted)
   {
    JOptionPane.showMessageDialog(this, "The simulation did NOT start yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStarted && simulationRunning)
   {
    JOptionPane.showMessageDialog(this, "The simulation is still running.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStarted && !simulationRunning)
   {
    try
    {
      switch(mode)
      {
        case MODE_DISTRIBUTED:
          cdppPortType.killSimulation(sessionID);
          break;
        case MODE_PARALLEL:
          pcdppPortType.killSimulation(sessionID);
          break;
        }
      
      //**Stop the status monitoring timer**//
      statusTimer.stop();

      // The timer is stopped after the kill call, so polling ends; the progress bar is then frozen
      // with the killed message.
      statusBar.setText("The simulation has been killed!");
      jProgressBar1.setEnabled(false);
      jProgressBar1.setIndeterminate(false);
      jProgressBar1.setString("The simulation has been killed");      
    }catch(Exception excep){excep.printStackTrace();}        
   }  
 } 
 
 /**Saving the session log*/
 public void jButtonRetrieveSessionLog_actionPerformed(ActionEvent e)
 {
   // An existing session skips the status checks. Otherwise a download needs status DONE, which
   // the timer sets.
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if (isExsistingSession())
   {    
     retrieveSessionLog();
   }
   else if(simulationStatus.equals("IDLE"))
   {
     // IDLE is the initial status and RUNNING comes from polling. COMPILING matches none of these
     // branches, so the button does nothing while compiling.
     JOptionPane.showMessageDialog(this, "The simulation did NOT start yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("RUNNING"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT finish yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("DONE"))
   { 
     retrieveSessionLog();
   } 
 }    
 
 /**Retrieving the parsing information log*/
  public void jButtonRetrieveParsingInfo_actionPerformed(ActionEvent e)
  {
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if (isExsistingSession)
   {
     // Parsing info can be requested in any started session, but the file exists on the server
     // only if the Generate Parsing Info box was ticked at start.
     retrieveParsingInfoLog();
   }
   else if(simulationStatus.equals("IDLE"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT start yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("RUNNING"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT finish yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("DONE"))
   {
     retrieveParsingInfoLog();
   } 
 } 

 /**Check box handler, sets the Execution timing*/
 public void jCheckBoxSimTime_actionPerformed(ActionEvent e)
 {
  // The time field is usable only while the box is ticked. The start handler sends the time only
  // in that same case.
  if (jCheckBoxSimTime.isSelected())
    jTextSimTime.setEnabled(true);
  else 
    jTextSimTime.setEnabled(false);
 }
 
 /**Refresh model files table*/
 public void jTable1_focusLost(FocusEvent e)
 {   
     // Repaints so the cells reflect the current contents of the tableData array.
     jTable1.repaint();    
 }  
 
 /**Refresh include files table*/
 public void jTableInc_focusLost(FocusEvent e)
 {   
     jTableInc.repaint();    
 }  
   
 public void jButtonUsers_actionPerformed(ActionEvent e)
 { 
   // The user window is created once, with the address and session ID current at that moment.
   // Later presses only show it again, so it keeps those first values. Before any log-on they are
   // null and -1.
   if (userFrame == null)
     userFrame = new UserFrame(this, serviceAddress, sessionID);
   else 
     userFrame.setVisible(true);
 } 
 
 public void jButtonOutput_actionPerformed(ActionEvent e)
 {
   // Uses the same gating as the other retrieve buttons: log-on first, then the existing-session
   // flag, then simulationStatus.
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if (isExsistingSession())
   {    
     retrieveOutputFile();
   }
   else if(simulationStatus.equals("IDLE"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT start yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("RUNNING"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT finish yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("DONE"))
   { 
     retrieveOutputFile();
   } 
 } 
 
 /**Saving Log archive*/
public void jButtonRetrieveLog_actionPerformed(ActionEvent e)
 {    
   // Uses the same gating as the other retrieve buttons; only DONE or an existing session leads to
   // retrieveLogArchive.
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if (isExsistingSession()) 
   {    
     retrieveLogArchive();
   }
   else if(simulationStatus.equals("IDLE"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT start yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("RUNNING"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT finish yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("DONE"))
   {    
     retrieveLogArchive();
   }
 }  
 
 /**retrieving temporary MA file*/
 public void jButtonRetrieveTmp_actionPerformed(ActionEvent e)
 {  
   // Uses the same gating as the other retrieve buttons and leads to retrieveTmpFile.
   if(!isLoggedOn)
   {
     JOptionPane.showMessageDialog(this, "Please log in before performing this step.", "Error", JOptionPane.ERROR_MESSAGE);
   }
   else if (isExsistingSession())
   {    
     retrieveTmpFile();
   }
   else if(simulationStatus.equals("IDLE"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT start yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("RUNNING"))
   {
     JOptionPane.showMessageDialog(this, "The simulation did NOT finish yet.", "Error", JOptionPane.ERROR_MESSAGE);    
   }
   else if(simulationStatus.equals("DONE"))
   { 
     retrieveTmpFile();
   } 
 }  
 /**
 retrieving log archive from the server using the retrieve button*/
 private void retrieveLogArchive()
 {    
   jFileChooser1.setDialogTitle("Log Archive");
   jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);      
   
   // Unlike the other retrieve helpers, this one does not download anything itself. It hands the
   // session ID, the target path and the stub for the current mode to a SaveMonitor window.
   if(jFileChooser1.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
   {    
     savedLogFileName = jFileChooser1.getSelectedFile().getPath();
     System.out.println("the chosen file name is : " + savedLogFileName);
     
     //**File saving process is handled by the save monitor window**//
     SaveMonitor saveMonitor = null;
     switch (mode)
     {
       case MODE_DISTRIBUTED:
         saveMonitor = new SaveMonitor(sessionID, savedLogFileName, cdppPortType);
         break;
       case MODE_PARALLEL:
         saveMonitor = new SaveMonitor(sessionID, savedLogFileName, pcdppPortType);
         break;
     }
     // pack sizes the monitor window to its contents before it is shown.
     saveMonitor.pack();
     saveMonitor.setVisible(true);
   }
 } 
 /**
 retrieve the temporary MA file*/
 private void retrieveTmpFile()
 {    
   jFileChooser1.setDialogTitle("Temporary MA file");
   jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
   
   if(jFileChooser1.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
   {    
     savedTmpFileName = jFileChooser1.getSelectedFile().getPath();
     DataHandler dhReceivedTmpFile = null;
     try
     {
         // Only the distributed stub is called for the temporary MA file.
         switch (mode)
         {
         case MODE_DISTRIBUTED:
             dhReceivedTmpFile = cdppPortType.retrieveTmpFile(sessionID);
             break;
         }
         // The name of the returned DataHandler is used as a path to a local file that holds the
         // received content. It is copied only if that path exists.
         File receivedTmpFile = new File(dhReceivedTmpFile.getName());
         
         // If the path does not exist, nothing is written and no message is shown.
         if (receivedTmpFile.exists())
         {       
             File savedTmpFile = new File(savedTmpFileName);
             BufferedReader in = new BufferedReader(new FileReader(receivedTmpFile));
             BufferedWriter out = new BufferedWriter(new FileWriter(savedTmpFile));
             int c = -1;
             // read returns -1 at end of stream, which ends the loop. The buffered reader and
             // writer keep the loop from going to the disk on every character.
             while ((c = in.read()) != -1)
                 out.write((char)c);
             in.close();
             out.close();
             // The success message is shown only after both streams are closed.
             statusBar.setText("The temporary MA file was retrieved successfully!");
         }  
     }catch(Exception excep){excep.printStackTrace();}         
   }
 } 
 
 /**retrieving the output file from the remote server*/
 private void retrieveOutputFile()
 {    
   jFileChooser1.setDialogTitle("Output File");
   jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
   
   if(jFileChooser1.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
   {    
     savedOutputFileName = jFileChooser1.getSelectedFile().getPath();
     
     DataHandler dhReceivedOutputFile = null;
     
     try
     {
       // The download goes to the stub for the current mode. The result comes back as a
       // DataHandler rather than as text.
       switch (mode)
       {
         case MODE_DISTRIBUTED:
           dhReceivedOutputFile = cdppPortType.retrieveOutputFile(sessionID);
           break;
         case MODE_PARALLEL:
           dhReceivedOutputFile = pcdppPortType.retrieveOutputFile(sessionID);
           break;
       }

       // As with the temporary file, the handler's name is treated as a local path to the received
       // output.
       File receivedOutputFile = new File(dhReceivedOutputFile.getName());
       
       if (receivedOutputFile.exists())
       {       
         File savedOutputFile = new File(savedOutputFileName);
         BufferedReader in = new BufferedReader(new FileReader(receivedOutputFile));
         BufferedWriter out = new BufferedWriter(new FileWriter(savedOutputFile));
         int c = -1;
         // Copies character by character into the path chosen in the save dialog; FileWriter
         // overwrites any file already at that path.
         while ((c = in.read()) != -1)
           out.write((char)c);
         in.close();
         out.close();
         statusBar.setText("The output file was retrieved successfully!");
       }
     }catch(Exception excep){excep.printStackTrace();}
   }   
 }
 
 /**Retreiving the parsing information from the web service*/
 private void retrieveParsingInfoLog()
 {
   jFileChooser1.setDialogTitle("Parsing Info. File");
   jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
   
   if(jFileChooser1.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
   {    
     savedParsingInfoFileName = jFileChooser1.getSelectedFile().getPath();
     
     DataHandler dhReceivedParsingInfoFile = null;
     
     try
     {
       // Asks the stub for the current mode for the parsing info file. Whether the server has one
       // depends on the check box at start.
       switch (mode)
       {
         case MODE_DISTRIBUTED:
           dhReceivedParsingInfoFile = cdppPortType.retrieveParsingInfoFile(sessionID);
           break;
         case MODE_PARALLEL:
           dhReceivedParsingInfoFile = pcdppPortType.retrieveParsingInfoFile(sessionID);
           break;
       }

       // The received parsing info file is read from the path named by the handler. If that path
       // does not exist, no file is saved.
       File receivedParsingInfoFile = new File(dhReceivedParsingInfoFile.getName());
       
       if (receivedParsingInfoFile.exists())
       {       
         File savedParsingInfoFile = new File(savedParsingInfoFileName);
         BufferedReader in = new BufferedReader(new FileReader(receivedParsingInfoFile));
         BufferedWriter out = new BufferedWriter(new FileWriter(savedParsingInfoFile));
         int c = -1;
         // Copied with the same per-character loop, then both streams are closed before success is
         // reported.
         while ((c = in.read()) != -1)
           out.write((char)c);
         in.close();
         out.close();
         statusBar.setText("The parsing info. file was retrieved successfully!");
       }
     }catch(Exception excep){excep.printStackTrace();}
   }      
 }
 
 /**Retrieving the session log from the web service*/
 private void retrieveSessionLog()
 {
   jFileChooser1.setDialogTitle("Session Log File");
   jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
   
   if(jFileChooser1.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
   {    
     savedSessionLogFileName = jFileChooser1.getSelectedFile().getPath();
     
     DataHandler dhReceivedSessionLogFile = null;
     
     try
     {
       // The session log is fetched from the stub for the current mode, keyed by the current
       // session ID.
       switch (mode)
       {
         case MODE_DISTRIBUTED:
           dhReceivedSessionLogFile = cdppPortType.retrieveSessionLogFile(sessionID);
           break;
         case MODE_PARALLEL:
           dhReceivedSessionLogFile = pcdppPortType.retrieveSessionLogFile(sessionID);
           break;
       }

       // The returned handler's name is again treated as the local path of the received log.
       File receivedSessionLogFile = new File(dhReceivedSessionLogFile.getName());
       
       if (receivedSessionLogFile.exists())
       {       
         File savedSessionLogFile = new File(savedSessionLogFileName);
         BufferedReader in = new BufferedReader(new FileReader(receivedSessionLogFile));
         BufferedWriter out = new BufferedWriter(new FileWriter(savedSessionLogFile));
         int c = -1;
         // Copies the received log into the chosen file with the same loop used by the other
         // retrieve helpers.
         while ((c = in.read()) != -1)
           out.write((char)c);
         in.close();
         out.close();
         statusBar.setText("The session log file was retrieved successfully!");
       }       
     }catch(Exception excep){excep.printStackTrace();}
   }  
 }
}
