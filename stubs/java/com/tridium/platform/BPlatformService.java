// Stand-in for the host framework (com.tridium.platform.BPlatformService): the abstract base of a
// platform service, with the calls the host makes on every platform service.
package com.tridium.platform;

import javax.baja.sys.BIcon;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public abstract class BPlatformService
{
  /**
   * True when this service can run on this host.
   */
  public abstract boolean isValidPlatform();

  /**
   * Called by the host once the service is found valid.
   */
  public abstract void loadPlatformServiceProperties();

  public abstract Type[] getServiceTypes();

  public abstract String getLicenseFeature();

  public abstract BIcon getIcon();

  public Lexicon getLexicon()
  {
    return new Lexicon(getClass());
  }

  public String getPlatformServiceDescription()
  {
    return description;
  }

  public void setPlatformServiceDescription(String description)
  {
    this.description = description;
  }

  private String description;
}
