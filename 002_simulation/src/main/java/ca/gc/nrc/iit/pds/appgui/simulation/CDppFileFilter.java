package ca.gc.nrc.iit.pds.appgui.simulation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 *  File filter of the file chooser: folders and the files ending with one of
 *  its extensions (such as ".ma"); with no extension, every file.
 */
public class CDppFileFilter extends FileFilter 
{
  /** The extensions shown, with their dot */
  private List<String> extensions = new ArrayList<String>();
  
  /** Stores the description of the shown files */
  private String description = null;

  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void addExtension(String extension)
  {
    extensions.add(extension.toLowerCase());
  }
  
  /**
   * Drops the extensions, so that every file is shown again */
  public void clear()
  {
    extensions.clear();
    description = null;
  }
  
  public boolean accept(File f)
  {
    if (f.isDirectory() || extensions.isEmpty())
      return true;
    for (String extension : extensions)
      if (f.getName().toLowerCase().endsWith(extension))
        return true;
    return false;
  }
  
  public String getDescription()
  {
    return description == null ? "All Files" : description + " " + extensions;
  }
}
