/*
 * Checks that the "flutter_plugin_grow" channel answers "local" and "size" from the device
 * configuration set by Robolectric qualifiers, and that any other method is not implemented.
 */
package com.lk361.flutterplugingrow.flutter_plugin_grow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.HostActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlutterPluginGrowPluginTest {
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localAnswersLanguageAndCountryOfTheDeviceLocale() {
        // The fr-rFR qualifier gives language fr and country FR, which are joined with a hyphen.
        assertEquals("fr-FR", host.call("flutter_plugin_grow", "local", null).value);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sizeAnswersTheScreenInPixels() {
        // 360dp by 640dp at xhdpi (2 pixels per dp) gives 720 by 1280 pixels.
        assertEquals("720x1280", host.call("flutter_plugin_grow", "size", null).value);
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        assertEquals("notImplemented", host.call("flutter_plugin_grow", "nope", null).kind);
    }
}
