// Stand-in for the host framework (javax.baja.util.Lexicon): the texts of a module, read from the
// properties file module.lexicon on the class path of the module's classes.
package javax.baja.util;

import java.io.InputStream;
import java.util.Properties;

public class Lexicon
{
  public Lexicon(Class moduleClass)
  {
    try
    {
      InputStream in = moduleClass.getResourceAsStream("/module.lexicon");
      if (in != null)
      {
        try { props.load(in); }
        finally { in.close(); }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("cannot read module.lexicon", e);
    }
  }

  /**
   * The text under key; the key itself when the lexicon has none.
   */
  public String getText(String key)
  {
    return props.getProperty(key, key);
  }

  private Properties props = new Properties();
}
