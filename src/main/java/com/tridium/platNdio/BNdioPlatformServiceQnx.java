/*
 * QNX form of the NDIO service: each public operation forwards to a private native method with the
 * same name plus a 0 suffix in the platndio library. isValidPlatform accepts the host only when it
 * runs QNX, the library loads, initialize returns without an exception and the daemon reports ok.
 * loadPlatformServiceProperties loads the library first if it is still unloaded, then lets the
 * base class initialize. The static nativesLoaded flag is shared by all instances, and most
 * wrappers synchronize on the instance, so their native calls run one at a time.
 */
package com.tridium.platNdio;

import com.tridium.platform.BOperatingSystemEnum;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

///////////////////////////////////////////////////////////////////////
/**
 * QNX implementation of the NDIO platform service.
 */
public class BNdioPlatformServiceQnx
  extends BNdioPlatformService
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNdioPlatformServiceQnx.class);

  public synchronized boolean isValidPlatform()
  {
    // Non-QNX hosts are rejected here, before any native library is touched.
    if (!BOperatingSystemEnum.isOS(BOperatingSystemEnum.qnx))
      return false;

    try
    {
      try
      {
        System.loadLibrary("platndio");
        nativesLoaded = true;
      }
      catch (Throwable t)
      {
        // Any Throwable from the load, including UnsatisfiedLinkError, marks the platform invalid,
        // and nothing is logged.
        return false;
      }

      // A successful check leaves the native side already initialized as a side effect.
      initialize();
      return isDaemonOk();
    }
    catch(Exception e)
    {
    }
    // Reached only when initialize or isDaemonOk threw an Exception, which the empty catch
    // discards. Errors are not caught here and propagate to the caller.
    return false;
  }

  protected synchronized void loadLibraries()
  {
    // Once any instance has set the static flag, the load is skipped.
    if (!nativesLoaded)
    {
      try
      {
        System.loadLibrary("platndio");
        nativesLoaded = true;
      }
      catch(Throwable t)
      {
        // A failure is only logged. The base class still calls initialize next, and calling a
        // native method whose library is not linked throws UnsatisfiedLinkError.
        log.error("Unable load platndio native", t);
      }
    }
  }

  public void loadPlatformServiceProperties()
  {
    loadLibraries();
    // The library has to be loaded before super runs, because super calls initialize and therefore
    // initialize0.
    super.loadPlatformServiceProperties();
  }

////////////////////////////////////////////////////////////////
//  Native Methods
////////////////////////////////////////////////////////////////
  protected synchronized void initialize()
  {
    initialize0();
  }

  protected synchronized void shutdown()
  {
    shutdown0();
  }

  public synchronized boolean isDaemonOk()
  {
    return isDaemonOk0();
  }

  public synchronized long getInitTicks()
    throws NdioPlatformServiceException
  {
    return getInitTicks0();
  }

  public synchronized long getHeartbeatTicks()
    throws NdioPlatformServiceException
  {
    return getHeartbeatTicks0();
  }

  public void setKeepAliveInterval(long interval)
    throws NdioPlatformServiceException
  {
    // Not synchronized, unlike most wrappers, so it can run while another thread holds the
    // instance lock inside a native call; keepAlive below is the same.
    setKeepAliveInterval0(interval);
  }

  public void keepAlive()
    throws NdioPlatformServiceException
  {
    keepAlive0();
  }

  public synchronized int readIoType(int address)
    throws NdioPlatformServiceException
  {
    return readIoType0(address);
  }

  public synchronized int readIoConfigState(int address)
    throws NdioPlatformServiceException
  {
    return readIoConfigState0(address);
  }

  public synchronized boolean isProcessorOk(int address)
  {
    return isProcessorOk0(address);
  }


  public synchronized int readUIType(int address, int index)
    throws NdioPlatformServiceException
  {
    return readUIType0(address, index);
  }

  public synchronized void writeUIType(int address, int index, int type)
    throws NdioPlatformServiceException
  {
    writeUIType0(address, index, type);
  }

  // group: type of UI read: 0:In 1:Ovr 2:AOIn 3:DOIn
  // index: read index
  public synchronized int readValue(int address, int group, int index)
    throws NdioPlatformServiceException
  {
    return readValue0(address, group, index);
  }

  // group: type of output read: 2:AO 3:DO
  // index: read index
  public synchronized int readOutValue(int address, int group, int index)
    throws NdioPlatformServiceException
  {
    return readOutValue0(address, group, index);
  }

  // reads the calibration scale of one point
  public synchronized int readScale(int address, int group, int range, int index)
    throws NdioPlatformServiceException
  {
    // readScale and readOffset are not declared on the base class, so callers need this QNX type.
    // isProcessorCalibrated uses both.
    return readScale0(address, group, range, index);
  }

  // reads the calibration offset of one point
  public synchronized int readOffset(int address, int group, int range, int index)
    throws NdioPlatformServiceException
  {
    return readOffset0(address, group, range, index);
  }


  public synchronized void writeValue(int address, int group, int index, int value)
    throws NdioPlatformServiceException
  {
    writeValue0(address, group, index, value);
  }

  public synchronized long readUICount(int address, int index)
    throws NdioPlatformServiceException
  {
    return readUICount0(address, index);
  }

  public synchronized long readUICountDelta(int address, int index)
    throws NdioPlatformServiceException
  {
    return readUICountDelta0(address, index);
  }

  public synchronized long getFirstReadTicks(int address)
    throws NdioPlatformServiceException
  {
    return getFirstReadTicks0(address);
  }

  public synchronized int getErrorFlags(int address)
    throws NdioPlatformServiceException
  {
    return getErrorFlags0(address);
  }

  public synchronized int readConfigCode(int address)
    throws NdioPlatformServiceException
  {
    // Keeps only the low 24 bits. For example, a raw 0x12345678 comes back as 0x345678, and any
    // negative raw value becomes non-negative.
    return readConfigCode0(address) & 0xffffff;
  }

  public synchronized void writeConfigCode(int address, int code)
    throws NdioPlatformServiceException
  {
    writeConfigCode0(address, code);
  }

  public synchronized int getFirmwareIntfNum(int address)
    throws NdioPlatformServiceException
  {
    return getFirmwareIntfNum0(address);
  }

  public synchronized int getFirmwareBuildNum(int address)
    throws NdioPlatformServiceException
  {
    return getFirmwareBuildNum0(address);
  }

  public synchronized long getSuccessTicks(int address)
    throws NdioPlatformServiceException
  {
    return getSuccessTicks0(address);
  }

  // calibrated when any scale or offset differs from the factory default
  public synchronized boolean isProcessorCalibrated(int address)
    throws NdioPlatformServiceException
  {
    boolean calibrated = false;
    
    // Group 0, ranges 3, 4 and 5, points 0 to 7: each point's scale and offset are compared with
    // fixed values, giving 8 × 6 = 48 reads.
    for (int i=0; i<8; i++)
    {
      if (readScale(address, 0, 3, i) != 50)
        calibrated = true;
      if (readOffset(address, 0, 3, i) != 440)
        calibrated = true;
      if (readScale(address, 0, 4, i) != 50)
        calibrated = true;
      if (readOffset(address, 0, 4, i) != 440)
        calibrated = true;
      if (readScale(address, 0, 5, i) != 50)
        calibrated = true;
      if (readOffset(address, 0, 5, i) != 440)
        calibrated = true;
    }

    // Group 2, range 5, points 0 to 3 adds 8 reads, for 56 per call. There is no early exit, so
    // all reads run even after a mismatch, and an exception from any read propagates out.
    for (int i=0; i<4; i++)
    {
      if (readScale(address, 2, 5, i) != 100)
        calibrated = true;
      if (readOffset(address, 2, 5, i) != 440)
        calibrated = true;
    }

    // For example, if only the offset of group 2 point 3 differs, the second loop sets the flag
    // and the result is true. The result stays false only when all 56 values match.
    return calibrated;
  }

////////////////////////////////////////////////////////////////
//  Native
////////////////////////////////////////////////////////////////
  private final native void initialize0();
  private final native void shutdown0();
  private final native boolean isDaemonOk0();
  private final native long getInitTicks0();
  private final native long getHeartbeatTicks0();
  private final native void setKeepAliveInterval0(long interval);
  private final native void keepAlive0();
  private final native boolean isProcessorOk0(int address);
  private final native int readIoType0(int address);
  private final native int readIoConfigState0(int address);
  private final native int readUIType0(int address, int index);
  private final native void writeUIType0(int address, int index, int type);

  // group: type of UI read: 0:In 1:Ovr 2:AOIn 3:DOIn
  // index: read index
  private final native int readValue0(int address, int group, int index);

  // group: type of output read: 2:AO 3:DO
  // index: read index
  private final native int readOutValue0(int address, int group, int index);

  /**
   * group and range select the point set, as in isProcessorCalibrated, and index the point in it.
   */
  private final native int readScale0(int address, int group, int range,
                                       int index);

  private final native int readOffset0(int address, int group, int range, int index);


  private final native void writeValue0(int address, int group, int index, int value);
  private final native long readUICount0(int address, int index);
  private final native long readUICountDelta0(int address, int index);
  private final native long getFirstReadTicks0(int address);
  private final native int getErrorFlags0(int address);
  private final native int readConfigCode0(int address);
  private final native void writeConfigCode0(int address, int code);
  private final native int getFirmwareIntfNum0(int address);
  private final native int getFirmwareBuildNum0(int address);
  private final native long getSuccessTicks0(int address);

////////////////////////////////////////////////////////////////
//  Attributes
////////////////////////////////////////////////////////////////
  private static boolean nativesLoaded = false;
}
