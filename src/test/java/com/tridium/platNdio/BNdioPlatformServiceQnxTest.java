/*
 * Tests BNdioPlatformServiceQnx against a device file named by the NDIO_SIM environment variable.
 * Each test uses sim to rewrite that file, which resets the one shared service so it reads the new
 * contents. The test then checks reads, writes, tick counters and failures. os.name is set to QNX
 * once, before any test runs, and is put back by any test that changes it. assertFails checks for
 * an NdioPlatformServiceException whose message contains a given fragment.
 */
package com.tridium.platNdio;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;

import javax.baja.spy.Spy;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service's jobs through the native stand-in, each on a device file of its own (NDIO_SIM).
 */
public class BNdioPlatformServiceQnxTest
{
  /**
   * Shared by every test here and also by NdioStatusPageTest, so each test rewrites or deletes the
   * device file before it asserts anything.
   */
  static BNdioPlatformServiceQnx service = new BNdioPlatformServiceQnx();

  @BeforeClass
  public static void load()
  {
    // Set before loading, because the service rejects the platform under any other name, as
    // isValidPlatformOnQnxWithRunningDaemon shows with Linux.
    System.setProperty("os.name", "QNX");
    service.loadPlatformServiceProperties();
  }

  /**
   * Writes the device file, one setting a line, and resets the service onto it.
   */
  static void sim(String... lines)
    throws Exception
  {
    // NDIO_SIM must be set, or getenv gives null and FileWriter throws a NullPointerException.
    PrintWriter out = new PrintWriter(new FileWriter(System.getenv("NDIO_SIM")));
    for (int i=0; i<lines.length; i++)
      out.println(lines[i]);
    out.close();
    // Called after close so the service reads the complete new file;
    // resetReadsTheChangedDeviceFile shows that reset also drops values written earlier.
    service.reset();
  }

  static void assertFails(String message, Call call)
  {
    try
    {
      call.run();
      // fail throws an AssertionError, which the catch below does not take, so a call that
      // succeeds fails the test.
      fail("no exception: " + message);
    }
    catch (NdioPlatformServiceException e)
    {
      // Matches a substring only and shows the full message when the match fails.
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  interface Call { void run() throws NdioPlatformServiceException; }

////////////////////////////////////////////////////////////////
//  Tests
////////////////////////////////////////////////////////////////
  @Test
  public void isValidPlatformOnQnxWithRunningDaemon()
    throws Exception
  {
    // A single processor line is enough for the daemon to count as running.
    sim("0 type 1");
    assertTrue(service.isValidPlatform());

    System.setProperty("os.name", "Linux");
    // The finally block restores QNX, so a failed assertion cannot leave later tests on an invalid
    // platform.
    try { assertFalse(service.isValidPlatform()); }
    finally { System.setProperty("os.name", "QNX"); }

    // With no device file, the daemon counts as not running.
    new File(System.getenv("NDIO_SIM")).delete();
    assertFalse(service.isValidPlatform());
  }

  @Test
  public void loadRegistersTheNetworkPageOnce()
  {
    BNdioPlatformServiceQnx other = new BNdioPlatformServiceQnx();
    // The count is taken first because the shared service, and possibly the other test class, has
    // already registered ndioNetwork.
    int before = Collections.frequency(Arrays.asList(Spy.ROOT.list()), "ndioNetwork");
    other.loadPlatformServiceProperties();
    other.loadPlatformServiceProperties();
    assertEquals(before + 1, Collections.frequency(Arrays.asList(Spy.ROOT.list()), "ndioNetwork"));
    assertEquals("Reads and writes the I/O processors of the NDIO network through the NDIO daemon",
      other.getPlatformServiceDescription());
  }

  @Test
  public void resetReadsTheChangedDeviceFile()
    throws Exception
  {
    sim("3 type 1");
    assertEquals(1, service.readIoType(3));
    // A comment, an empty line, an unknown keyword and a type line with no value are all expected
    // to leave type 4 readable.
    sim("3 type 4", "# a comment", "", "3 junk 9", "3 type");
    assertEquals(4, service.readIoType(3));
    // The written code is lost on reset, and the file has no config line, so the read gives 0.
    service.writeConfigCode(3, 7);
    service.reset();
    assertEquals(0, service.readConfigCode(3));
  }

  @Test
  public void daemonTicksAndWatchdog()
    throws Exception
  {
    sim("0 type 1");
    long init = service.getInitTicks();
    // Right after a reset the heartbeat equals the init ticks; the 30 ms sleep that follows shows
    // the ticks count milliseconds.
    assertEquals(init, service.getHeartbeatTicks());
    Thread.sleep(30);
    service.keepAlive();
    assertTrue(service.getHeartbeatTicks() >= init + 30);

    // With a 20 ms interval, 40 ms without keepAlive fails the watchdog; an interval of 0 switches
    // the check off.
    service.setKeepAliveInterval(20);
    assertTrue(service.isDaemonOk());
    Thread.sleep(40);
    assertFalse(service.isDaemonOk());
    service.keepAlive();
    assertTrue(service.isDaemonOk());
    service.setKeepAliveInterval(0);
    Thread.sleep(40);
    assertTrue(service.isDaemonOk());
  }

  @Test
  public void daemonNotRunningFailsEveryCall()
    throws Exception
  {
    new File(System.getenv("NDIO_SIM")).delete();
    service.reset();
    // With no daemon, the status checks return false, while the calls below throw "not running".
    assertFalse(service.isDaemonOk());
    assertFalse(service.isProcessorOk(0));
    assertFails("not running", new Call() { public void run() throws NdioPlatformServiceException { service.getInitTicks(); } });
    assertFails("not running", new Call() { public void run() throws NdioPlatformServiceException { service.keepAlive(); } });
    assertFails("not running", new Call() { public void run() throws NdioPlatformServiceException { service.readIoType(0); } });
  }

  @Test
  public void processorReads()
    throws Exception
  {
    // firmware takes the interface number and then the build number; config -1 reads back as
    // 16777215, which is 0xFFFFFF.
    sim("1 type 2", "1 state 3", "1 firmware 4 17", "1 errors 5", "1 config -1");
    assertTrue(service.isProcessorOk(1));
    assertFalse(service.isProcessorOk(0));
    // Stays 0 until the first read, is set by that read, and keeps that value through later reads.
    assertEquals(0, service.getFirstReadTicks(1));
    long init = service.getInitTicks();
    assertEquals(2, service.readIoType(1));
    long first = service.getFirstReadTicks(1);
    assertTrue(first >= init);
    Thread.sleep(30);
    assertEquals(3, service.readIoConfigState(1));
    assertEquals(4, service.getFirmwareIntfNum(1));
    assertEquals(17, service.getFirmwareBuildNum(1));
    assertEquals(5, service.getErrorFlags(1));
    assertEquals(first, service.getFirstReadTicks(1));
    assertTrue(service.getSuccessTicks(1) >= first + 30);

    assertEquals(16777215, service.readConfigCode(1));
    service.writeConfigCode(1, 0x123456);
    assertEquals(0x123456, service.readConfigCode(1));
  }

  @Test
  public void absentOutOfRangeAndFailingProcessorsFail()
    throws Exception
  {
    // Processor 6 is marked failing, yet its type is still readable; value reads on it throw.
    sim("1 type 2", "1 state 3", "6 fail", "6 type 5");
    assertFails("no processor at address 0", new Call() { public void run() throws NdioPlatformServiceException { service.readIoType(0); } });
    // Addresses run from 0 to 7, the first table index of a value runs from 0 to 3, and uitype
    // points run from 0 to 7.
    assertFails("address 8 is outside", new Call() { public void run() throws NdioPlatformServiceException { service.readIoType(8); } });
    assertFails("outside the table", new Call() { public void run() throws NdioPlatformServiceException { service.readValue(1, 4, 0); } });
    assertFails("outside the table", new Call() { public void run() throws NdioPlatformServiceException { service.readUIType(1, 8); } });

    assertFalse(service.isProcessorOk(6));
    assertEquals(5, service.readIoType(6));
    assertFails("processor 6 is failing", new Call() { public void run() throws NdioPlatformServiceException { service.readValue(6, 0, 0); } });
  }

  @Test
  public void pointsReadAndWriteBack()
    throws Exception
  {
    // Line forms are "uitype point type", "in kind point value", "out kind point value" and "count
    // point value".
    sim("2 uitype 7 3", "2 in 3 15 1", "2 out 2 3 900", "2 count 4 10");
    assertEquals(3, service.readUIType(2, 7));
    service.writeUIType(2, 7, 5);
    assertEquals(5, service.readUIType(2, 7));
    assertEquals(1, service.readValue(2, 3, 15));
    // A point that has no line in the file reads 0.
    assertEquals(0, service.readValue(2, 0, 0));
    assertEquals(900, service.readOutValue(2, 2, 3));
    // writeValue lands in the output table, so readOutValue sees the 1.
    service.writeValue(2, 3, 0, 1);
    assertEquals(1, service.readOutValue(2, 3, 0));
    assertEquals(10, service.readUICount(2, 4));
    // The delta is the change since the last delta read: 10 from the starting 0, then 0.
    assertEquals(10, service.readUICountDelta(2, 4));
    assertEquals(0, service.readUICountDelta(2, 4));
  }

  @Test
  public void calibratedWhenAnyScaleOrOffsetDiffersFromFactory()
    throws Exception
  {
    // The test expects this scale line to match the factory values and the later scale and offset
    // lines to differ from them.
    sim("4 type 1", "4 scale 0 0 0 99");
    assertFalse(service.isProcessorCalibrated(4));
    sim("4 scale 0 5 7 51");
    assertTrue(service.isProcessorCalibrated(4));
    sim("4 offset 2 5 3 441");
    assertTrue(service.isProcessorCalibrated(4));
    // A failing processor throws instead of reporting itself uncalibrated.
    sim("4 fail");
    assertFails("failing", new Call() { public void run() throws NdioPlatformServiceException { service.isProcessorCalibrated(4); } });
  }
}
