/*
 * Minimum width and height thresholds for HD and UHD video resolutions.
 */
package com.amazon.avod.content.smoothstream.manifest;

public class ManifestConstants {
    
    public static final int HD_MIN_WIDTH = 1280;
    public static final int HD_MIN_HEIGHT = 720;


    public static final int UHD_MIN_WIDTH = 3840;
    public static final int UHD_MIN_HEIGHT = 2160;

}
