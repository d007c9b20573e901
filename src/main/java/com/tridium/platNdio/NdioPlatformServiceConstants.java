package com.tridium.platNdio;

/**
 * Constants shared by the NDIO platform service and its spy pages.
 */
public interface NdioPlatformServiceConstants
{
}
