// Stand-in for the host framework (javax.baja.spy.SpyDir): a spy page holding named child pages.
package javax.baja.spy;

import java.util.ArrayList;

public class SpyDir
  extends Spy
{
  public void add(String name, Spy spy)
  {
    names.add(name);
    children.add(spy);
  }

  /**
   * The names of the children, in the order they were added.
   */
  public String[] list()
  {
    return (String[])names.toArray(new String[names.size()]);
  }

  /**
   * The first child added under name, or null.
   */
  public Spy find(String name)
  {
    int i = names.indexOf(name);
    return i < 0 ? null : (Spy)children.get(i);
  }

  public void write(SpyWriter out)
    throws Exception
  {
    out.w("<ul>\n");
    String[] list = list();
    for (int i=0; i<list.length; i++)
      out.w("<li>").a(list[i], list[i]).w("</li>\n");
    out.w("</ul>\n");
  }

  private ArrayList names = new ArrayList();
  private ArrayList children = new ArrayList();
}
