// Stand-in for the station: the part of the host that starts a platform service, lists it and
// serves the spy pages it registered. It starts the NDIO service and writes one page to stdout.
package com.tridium.platform;

import java.io.OutputStreamWriter;
import java.util.Arrays;

import javax.baja.spy.Spy;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;

import com.tridium.platNdio.BNdioPlatformServiceQnx;

public class Station
{
  /**
   * args[0]: the spy path of the page to write, names separated by '/'; default ndioNetwork.
   */
  public static void main(String[] args)
    throws Exception
  {
    BPlatformService service = new BNdioPlatformServiceQnx();
    if (!service.isValidPlatform())
    {
      System.err.println("not a valid platform for the NDIO service (QNX with a running NDIO daemon)");
      System.exit(1);
    }
    service.loadPlatformServiceProperties();
    System.out.println("description: " + service.getPlatformServiceDescription());
    System.out.println("serviceTypes: " + Arrays.asList(service.getServiceTypes()));
    System.out.println("licenseFeature: " + service.getLicenseFeature());
    System.out.println("icon: " + service.getIcon());

    String path = args.length > 0 ? args[0] : "ndioNetwork";
    String[] names = path.split("/");
    Spy spy = Spy.ROOT;
    for (int i=0; i<names.length && spy != null; i++)
      spy = spy instanceof SpyDir ? ((SpyDir)spy).find(names[i]) : null;
    if (spy == null)
    {
      System.err.println("no spy page at " + path);
      System.exit(1);
    }
    SpyWriter out = new SpyWriter(new OutputStreamWriter(System.out));
    spy.write(out);
    out.flush();
  }
}
