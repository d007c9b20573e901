// Stand-in for the host framework (javax.baja.spy.Spy): a diagnostic page that writes itself as
// HTML; ROOT is the directory the host serves its pages from.
package javax.baja.spy;

public abstract class Spy
{
  public static final SpyDir ROOT = new SpyDir();

  public abstract void write(SpyWriter out)
    throws Exception;

  /**
   * The title shown for this page; null when the page sets none.
   */
  public String getTitle()
  {
    return null;
  }
}
