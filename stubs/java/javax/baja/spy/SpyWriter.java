// Stand-in for the host framework (javax.baja.spy.SpyWriter): writes a spy page as plain HTML.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter
  extends PrintWriter
{
  public SpyWriter(Writer out)
  {
    super(out);
  }

  public void startProps()
  {
    print("<table border=\"1\">\n");
  }

  public void endProps()
  {
    print("</table>\n");
  }

  public void trTitle(String title, int span)
  {
    print("<tr><th colspan=\"" + span + "\">" + title + "</th></tr>\n");
  }

  public void prop(String name, Object value)
  {
    print("<tr><td>" + name + "</td><td>" + value + "</td></tr>\n");
  }

  public SpyWriter w(String text)
  {
    print(text);
    return this;
  }

  public SpyWriter a(String href, String text)
  {
    print("<a href=\"" + href + "\">" + text + "</a>");
    return this;
  }
}
