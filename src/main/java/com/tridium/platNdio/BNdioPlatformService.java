/*
 * Abstract platform service for NDIO I/O processors. It fixes the service type, icon and license
 * feature name, and declares what a concrete platform must supply: daemon control, keep-alive,
 * tick counters, and per-address reads and writes of types, values, counts, config codes and
 * firmware numbers. loadPlatformServiceProperties calls initialize on every call but adds the
 * network status spy page under the spy root only on the first call for an instance. reset runs
 * shutdown, then initialize, while holding the object lock. The status pages read the processors
 * only through these abstract methods.
 */
package com.tridium.platNdio;

import com.tridium.platform.BPlatformService;

import javax.baja.log.Log;
import javax.baja.spy.Spy;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * PlatNdio Communications
 */
public abstract class BNdioPlatformService
  extends BPlatformService
  implements NdioPlatformServiceConstants
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNdioPlatformService.class);

////////////////////////////////////////////////////////////////
//  BPlatformService overrides
////////////////////////////////////////////////////////////////
  public void loadPlatformServiceProperties()
  {
    // initialize runs on every call, ahead of the one-time spy registration, so a reload
    // initializes again while the page is added only once.
    initialize();

    if (firstPass)
    {
      Spy.ROOT.add("ndioNetwork", new NdioNetworkStatusPage(this));
      // Clearing the flag stops a later call from adding a second ndioNetwork entry to the spy
      // root.
      firstPass = false;
    }
  }

  public BIcon getIcon()
  {
    return icon;
  }

  public Type[] getServiceTypes()
  {
    // Returns this base TYPE rather than getType(), so any subclass that does not override this
    // method is listed under the one base service type.
    return new Type[] { TYPE };
  }

  public String getLicenseFeature()
  {
    return "ndio";
  }

  public synchronized void reset()
  {
    // Shutdown must finish before initialize starts again. Because the method is synchronized,
    // other synchronized calls on this instance cannot run between the two steps.
    shutdown();
    initialize();
  }

  protected abstract void initialize();
  protected abstract void shutdown();

  public abstract boolean isDaemonOk();

  public abstract long getInitTicks()
    throws NdioPlatformServiceException;

  public abstract long getHeartbeatTicks()
    throws NdioPlatformServiceException;

  public abstract void setKeepAliveInterval(long interval)
    throws NdioPlatformServiceException;

  public abstract void keepAlive()
    throws NdioPlatformServiceException;

  public abstract boolean isProcessorOk(int address);

  public abstract int readIoType(int address)
    throws NdioPlatformServiceException;

  public abstract int readIoConfigState(int address)
    throws NdioPlatformServiceException;

  public abstract int readUIType(int address, int index)
    throws NdioPlatformServiceException;

  public abstract void writeUIType(int address, int index, int type)
    throws NdioPlatformServiceException;

  // group: type of UI read: 0:In 1:Ovr 2:AOIn 3:DOIn
  // index: read index
  public abstract int readValue(int address, int group, int index)
    throws NdioPlatformServiceException;

  // group: type of output read: 2:AO 3:DO
  // index: read index
  public abstract int readOutValue(int address, int group, int index)
    throws NdioPlatformServiceException;

  public abstract void writeValue(int address, int group, int index, int value)
    throws NdioPlatformServiceException;

  public abstract long readUICount(int address, int index)
    throws NdioPlatformServiceException;

  public abstract long readUICountDelta(int address, int index)
    throws NdioPlatformServiceException;

  public abstract long getFirstReadTicks(int address)
    throws NdioPlatformServiceException;

  public abstract int getErrorFlags(int address)
    throws NdioPlatformServiceException;

  public abstract int readConfigCode(int address)
    throws NdioPlatformServiceException;

  public abstract void writeConfigCode(int address, int code)
    throws NdioPlatformServiceException;

  public abstract int getFirmwareIntfNum(int address)
    throws NdioPlatformServiceException;

  public abstract int getFirmwareBuildNum(int address)
    throws NdioPlatformServiceException;

  public abstract long getSuccessTicks(int address)
    throws NdioPlatformServiceException;

  public abstract boolean isProcessorCalibrated(int address)
    throws NdioPlatformServiceException;

////////////////////////////////////////////////////////////////
//  Initialization
////////////////////////////////////////////////////////////////
  private final void initState()
  {
    // Starting true lets the first loadPlatformServiceProperties call add the spy page.
    firstPass = true;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  private boolean firstPass;
  private static final BIcon icon = BIcon.std("connections.png");
  /**
   * Shared by subclasses; the QNX class writes native library load failures here.
   */
  public static Log log = Log.getLog("ndiosvc");

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////
  public BNdioPlatformService()
  {
    initState();
    // The description comes from the lexicon key and is set once, at construction.
    setPlatformServiceDescription(getLexicon().getText("NdioPlatformService.description"));
  }
}
