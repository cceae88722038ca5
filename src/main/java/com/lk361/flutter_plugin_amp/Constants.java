/*
 * Holds two broadcast action strings for navigation ready and stop.
 */
package com.lk361.flutter_plugin_amp;

public class Constants {

    public final static String sNaviInitSuccessAction = "com.navi.ready";

    public final static String sNaviStopAction = "com.navi.stop";
}
