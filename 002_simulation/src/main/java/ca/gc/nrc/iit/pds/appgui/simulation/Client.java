package ca.gc.nrc.iit.pds.appgui.simulation;

/**
 *  Starts the Simulation Service client: the main frame, packed and shown.
 */
public class Client 
{
  /**Main method*/
  public static void main(String[] args) 
  {
    MainFrame frame = new MainFrame();
    frame.pack();
    frame.setVisible(true);
  }
}
