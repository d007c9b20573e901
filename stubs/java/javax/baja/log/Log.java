// Stand-in for the host framework (javax.baja.log.Log): a named log, handed on to java.util.logging.
package javax.baja.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log
{
  public static Log getLog(String name)
  {
    return new Log(Logger.getLogger(name));
  }

  private Log(Logger logger)
  {
    this.logger = logger;
  }

  public void error(String msg, Throwable t)
  {
    logger.log(Level.SEVERE, msg, t);
  }

  private Logger logger;
}
