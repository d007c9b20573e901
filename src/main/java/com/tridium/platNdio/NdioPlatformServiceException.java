/*
 * Checked exception declared by the NDIO service's reads, writes and tick methods, with an
 * optional message.
 */
package com.tridium.platNdio;

public class NdioPlatformServiceException
  extends Exception
{
  public NdioPlatformServiceException()
  {   
    super();
  }
  
  public NdioPlatformServiceException(String msg)
  {
    super(msg);
  }
}
