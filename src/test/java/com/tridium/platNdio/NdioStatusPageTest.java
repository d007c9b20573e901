/*
 * Renders the NDIO spy pages under Spy.ROOT into strings and checks their HTML. The device files
 * are written through BNdioPlatformServiceQnxTest.sim, so these tests share that test's service.
 */
package com.tridium.platNdio;

import static com.tridium.platNdio.BNdioPlatformServiceQnxTest.sim;
import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;

import javax.baja.spy.Spy;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The two spy pages, found from Spy.ROOT as the station finds them.
 */
public class NdioStatusPageTest
{
  @BeforeClass
  public static void load()
  {
    // Reuses that setup, so os.name is QNX and the ndioNetwork page is registered before any page
    // is looked up.
    BNdioPlatformServiceQnxTest.load();
  }

  static String page(String name)
    throws Exception
  {
    SpyDir network = (SpyDir)Spy.ROOT.find("ndioNetwork");
    // A null name selects the network page itself; any other name is a child page such as
    // processor3.
    Spy spy = name == null ? network : network.find(name);
    StringWriter html = new StringWriter();
    SpyWriter out = new SpyWriter(html);
    spy.write(out);
    out.flush();
    return html.toString();
  }

  @Test
  public void networkPageListsEachProcessor()
    throws Exception
  {
    // Processor 0 has no scale line and shows as not calibrated. Processor 1 has one and shows as
    // ok. Processor 2 (state 1) and the absent processor 7 show as not found, so all addresses
    // from 0 to 7 are listed.
    sim("0 type 1", "0 state 2", "1 type 1", "1 state 2", "1 scale 2 5 0 101", "2 type 1", "2 state 1");
    String html = page(null);
    assertTrue(html, html.contains("<td>running</td><td>true</td>"));
    assertTrue(html, html.contains("<a href=\"processor0\">processor0</a> - <i>not calibrated</i>"));
    assertTrue(html, html.contains("<a href=\"processor1\">processor1</a> - <b>ok</b>"));
    assertTrue(html, html.contains("<li>processor2 - <i>not found</i>"));
    assertTrue(html, html.contains("<li>processor7 - <i>not found</i>"));

    // When processor 1 fails, the page reports the error and lists no processor after it.
    sim("0 type 1", "0 state 2", "1 type 1", "1 state 2", "1 fail");
    html = page(null);
    assertTrue(html, html.contains("processor0</a> - <i>not calibrated</i>"));
    assertTrue(html, html.contains("error getting ndio network status"));
    assertFalse(html, html.contains("processor2"));

    new File(System.getenv("NDIO_SIM")).delete();
    BNdioPlatformServiceQnxTest.service.reset();
    html = page(null);
    assertTrue(html, html.contains("<td>running</td><td>false</td>"));
  }

  @Test
  public void processorPageShowsItsProperties()
    throws Exception
  {
    sim("3 type 2", "3 state 2", "3 firmware 1 9", "3 config -1", "3 out 3 15 1", "3 in 2 3 77");
    String html = page("processor3");
    assertTrue(html, html.contains("<td>address</td><td>3</td>"));
    assertTrue(html, html.contains("<td>ioFirmware</td><td>1.9</td>"));
    assertTrue(html, html.contains("<td>configCode</td><td>16777215</td>"));
    assertTrue(html, html.contains("<td>calibrated</td><td>false</td>"));
    // Sixteen digital-output slots and four analog-input slots are printed, each value in
    // brackets, with the file's values at index 15 and index 3.
    assertTrue(html, html.contains("<td>doOutValues</td><td>[0][0][0][0][0][0][0][0][0][0][0][0][0][0][0][1]</td>"));
    assertTrue(html, html.contains("<td>aoInValues</td><td>[0][0][0][77]</td>"));

    html = page("processor4");
    // An absent processor still gets a page, with state undefined and no board type.
    assertTrue(html, html.contains("<td>state</td><td>undefined</td>"));
    assertFalse(html, html.contains("ioBoardType"));

    new File(System.getenv("NDIO_SIM")).delete();
    BNdioPlatformServiceQnxTest.service.reset();
    // With no daemon, the processor page shows the error in place of a finished property table.
    html = page("processor3");
    assertTrue(html, html.contains("error getting ndio processor status"));
    assertTrue(html, html.contains("network is not running"));
    assertFalse(html, html.contains("</table>"));
  }
}
