/*
 * Spy page for one NDIO processor, at the address set by the constructor, read through the service
 * it holds. write checks the daemon first, then opens a property table with the address and reads
 * the I/O type and config state. When those mark the processor present, it adds ticks, firmware,
 * config code, calibration and bracketed per-point value lists. Any exception after the table is
 * opened closes the table, then prints a message and stack trace into the page.
 */
package com.tridium.platNdio;

import javax.baja.spy.Spy;
import javax.baja.spy.SpyWriter;

public class NdioProcessorStatusPage
  extends Spy
  implements NdioPlatformServiceConstants
{

////////////////////////////////////////////////////////////////
//  Spy
////////////////////////////////////////////////////////////////
  public void write(SpyWriter out)
    throws Exception
  {
    boolean propsStarted = false;
    try
    {
      // Throwing here happens before startProps, so the catch writes only the error text, with no
      // table to close.
      if (!service.isDaemonOk())
        throw new NdioPlatformServiceException("network is not running");

      // basic info
      out.startProps();
      // Set right after startProps so the catch knows whether endProps is still owed.
      propsStarted = true;
      out.trTitle("processor", 2);
      out.prop("address", addr);

      int ioType = 0;
      int state = 0;
      // Failures here leave both values at zero, which the next test reports as undefined.
      try
      {
        ioType = service.readIoType(addr);
        state = service.readIoConfigState(addr);
      }
      catch (Exception e)
      {
        // ignore
      }
      if (ioType == 0 || state == 0 || state == 1)
      {
        out.prop("state", "undefined");
      }
      else
      {
        out.prop("firstReadTicks", String.valueOf(service.getFirstReadTicks(addr)));
        out.prop("ioBoardType", ioType);
        // Shown as interface number, dot, build number; for example, 3 and 17 give "3.17".
        out.prop("ioFirmware", new StringBuffer()
          .append(service.getFirmwareIntfNum(addr)).append('.')
          .append(service.getFirmwareBuildNum(addr))
          .toString());
        out.prop("configCode", service.readConfigCode(addr) & 0xffffff);
        out.prop("ioConfigState", state);
        // This runs the 56 scale and offset reads of the service's calibration check.
        out.prop("calibrated", service.isProcessorCalibrated(addr));
        out.prop("successTicks", String.valueOf(service.getSuccessTicks(addr)));

        // uiType
        StringBuffer uiType = new StringBuffer();
        // Each list puts one value per point in brackets; for example, values 0, 1, 0 read as
        // "[0][1][0]".
        for (int i=0; i<8; ++i)
          uiType.append("[").append(service.readUIType(addr, i)).append("]");
        out.prop("definitionUIs", uiType.toString());

        // uiValue
        StringBuffer uiValue = new StringBuffer();
        for (int i=0; i<8; ++i)
          uiValue.append("[").append(service.readValue(addr, 0, i)).append("]");
        out.prop("uiInValues", uiValue.toString());

        // uiCount
        StringBuffer uiCount = new StringBuffer();
        for (int i=0; i<8; ++i)
          uiCount.append("[").append(service.readUICount(addr, i)).append("]");
        out.prop("uiInCounts", uiCount.toString());

        // ovr
        StringBuffer ovr = new StringBuffer();
        // Group 1 spans 16 indexes, while group 0 UI inputs above span 8.
        for (int i=0; i<16; ++i)
          ovr.append("[").append(service.readValue(addr, 1, i)).append("]");
        out.prop("ovrInValues", ovr.toString());

        // doIn
        StringBuffer doIn = new StringBuffer();
        for (int i=0; i<16; ++i)
          doIn.append("[").append(service.readValue(addr, 3, i)).append("]");
        out.prop("doInValues", doIn.toString());

        // doOut
        StringBuffer doOut = new StringBuffer();
        for (int i=0; i<16; ++i)
          doOut.append("[").append(service.readOutValue(addr, 3, i)).append("]");
        out.prop("doOutValues", doOut.toString());

        // aoIn
        StringBuffer aoIn = new StringBuffer();
        // Analog lists cover 4 points, while digital lists cover 16.
        for (int i=0; i<4; ++i)
          aoIn.append("[").append(service.readValue(addr, 2, i)).append("]");
        out.prop("aoInValues", aoIn.toString());

        // aoOut
        StringBuffer aoOut = new StringBuffer();
        for (int i=0; i<4; ++i)
          aoOut.append("[").append(service.readOutValue(addr, 2, i)).append("]");
        out.prop("aoOutValues", aoOut.toString());
      }

      // Every path that opened the property table ends it here or in the catch.
      out.endProps();
    }
    catch(Exception e)
    {
      // Without the flag, a failure before startProps would close a table that was never opened.
      if (propsStarted) out.endProps();
      out.println("error getting ndio processor status:<br>");
      e.printStackTrace(out);
    }
  }

////////////////////////////////////////////////////////////////
//  Constructor
////////////////////////////////////////////////////////////////
  public NdioProcessorStatusPage(BNdioPlatformService service, int addr)
  {
    this.service = service;
    // The address is fixed per page and is passed to every service call.
    this.addr = addr;
  }

////////////////////////////////////////////////////////////////
//  Attributes
////////////////////////////////////////////////////////////////
  private BNdioPlatformService service;
  private int addr;
}
