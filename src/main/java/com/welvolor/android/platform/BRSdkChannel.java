package com.welvolor.android.platform;

/**
 * Names the channel; SdkCore derives the channel plugin's class name (BRSdkPlugin) from it.
 */
public class BRSdkChannel {
}
