// Stand-in for the host framework (com.tridium.platform.BOperatingSystemEnum): the host's
// operating systems, told apart by the JVM's os.name system property.
package com.tridium.platform;

public class BOperatingSystemEnum
{
  public static final BOperatingSystemEnum qnx = new BOperatingSystemEnum("QNX");

  private BOperatingSystemEnum(String osName)
  {
    this.osName = osName;
  }

  /**
   * True when the os.name system property names the given OS.
   */
  public static boolean isOS(BOperatingSystemEnum os)
  {
    String name = System.getProperty("os.name");
    return name != null && name.toLowerCase().startsWith(os.osName.toLowerCase());
  }

  private String osName;
}
