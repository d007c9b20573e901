/*
 * Spy directory page for the NDIO network. The constructor adds eight children named processor0 to
 * processor7, each a processor status page for addresses 0 to 7. write shows whether the daemon is
 * running and, if so, its init and heartbeat ticks, followed by one list entry per child. Each
 * entry is classed as not found, ok or not calibrated by reading the I/O type, config state and
 * calibration at the address given by the entry's position in the child list.
 */
package com.tridium.platNdio;

import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;

public class NdioNetworkStatusPage
  extends SpyDir
  implements NdioPlatformServiceConstants
{
////////////////////////////////////////////////////////////////
//  Spy Implementation
////////////////////////////////////////////////////////////////
  public void write(SpyWriter out)
    throws Exception
  {
    try
    {
      if (service.isDaemonOk())
      {
        out.startProps();
        out.trTitle("network", 2);
        out.prop("running", "true");
        out.prop("initTicks", String.valueOf(service.getInitTicks()));
        out.prop("heartbeatTicks", String.valueOf(service.getHeartbeatTicks()));
        out.endProps();

        out.w("<ul>");
        // addrs[i] supplies the link target and title, while the loop index i is passed to the
        // service as the address.
        String addrs[] = list();
        for (int i=0; i<addrs.length; i++)
        {
          int ioType = 0;
          int state = 0;
          // Read failures leave both values at zero, which the next test treats as not found.
          try
          {
            ioType = service.readIoType(i);
            state = service.readIoConfigState(i);
          }
          catch (Exception e)
          {
            // ignore
          }
          // ioType 0, or state 0 or 1, means no usable processor, so the entry is plain text with
          // no link.
          if (ioType == 0 || state == 0 || state == 1)
          {
            String address = addrs[i];
            String title = find(address).getTitle();
            // Falls back to the child name when the page has no title.
            if (title == null) title = address;
            out.w("<li>").w(title).w(" - <i>not found</i></li>\n");
            continue;
          }

          // Exceptions here are not caught locally, so one failing processor ends the list through
          // the outer catch.
          if (service.isProcessorCalibrated(i))
          {
            String address = addrs[i];
            String title = find(address).getTitle();
            if (title == null) title = address;
            out.w("<li>").a(addrs[i], title).w(" - <b>ok</b></li>\n");
          }
          else
          {
            String address = addrs[i];
            String title = find(address).getTitle();
            if (title == null) title = address;
            out.w("<li>").a(addrs[i], title).w(" - <i>not calibrated</i></li>\n");
          }
        }
        out.w("</ul>");
      }
      else
      {
        out.startProps();
        out.trTitle("network", 2);
        out.prop("running", "false");
        out.endProps();
      }
    }
    catch(Exception e)
    {
      // The error text and stack trace are written straight into the page output.
      out.endProps();
      out.println("error getting ndio network status:<br>");
      e.printStackTrace(out);
    }
  }

////////////////////////////////////////////////////////////////
//  Constructor
////////////////////////////////////////////////////////////////
  public NdioNetworkStatusPage(BNdioPlatformService service)
  {
    this.service = service;

    // Child names are processor0 to processor7, and each child's address equals its number.
    for (int i=0; i<8; ++i)
      add(new StringBuffer("processor").append(i).toString(),
          new NdioProcessorStatusPage(service, i));
  }

////////////////////////////////////////////////////////////////
//  Attributes
////////////////////////////////////////////////////////////////
  private BNdioPlatformService service;
}
