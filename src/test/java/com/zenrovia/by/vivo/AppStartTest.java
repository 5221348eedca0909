/*
 * Starts the app the way Android does, from the manifest's launch intent. The test then checks
 * that the Application is ACRAApplication, that the launcher activity shows Cordova's start page
 * in the system WebView engine, and that the vivo union plugin is loaded. The start and appView
 * helpers are shared with the plugin tests, which need a running activity and its web view.
 */
package com.zenrovia.by.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.evrivio.sdanalytics.ACRAApplication;

import lantanix.plugins.vivo.VivoUnionSDKCordova;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Starts the launcher activity from the manifest, as Android does. */
    public static MainActivity start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names whichever activity the manifest marks as launcher, so the test
        // follows the manifest instead of naming MainActivity directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume. The cast throws
        // ClassCastException if the manifest's launcher is some other CordovaActivity.
        return (MainActivity) Robolectric.buildActivity(activity.asSubclass(CordovaActivity.class), launch).setup().get();
    }

    public static CordovaWebView appView(CordovaActivity activity) {
        // appView is a protected field of CordovaActivity, so it is read by reflection.
        return ReflectionHelpers.getField(activity, "appView");
    }

    @Test
    public void launcherStartsCordovaWithTheVivoPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = start();
        CordovaWebView webView = appView(activity);
        CordovaPlugin plugin = webView.getPluginManager().getPlugin("VivoUnionSDKCordova");

        assertTrue(app instanceof ACRAApplication);
        assertTrue(webView.getView() instanceof SystemWebView);
        assertTrue(plugin instanceof VivoUnionSDKCordova);
        assertEquals("https://localhost/index.html", webView.getUrl());
        // Prints a summary of the started components for anyone watching the test run.
        System.out.println("started " + app.getClass().getName() + ", " + activity.getClass().getName()
                + " showing " + webView.getUrl() + " in " + webView.getView().getClass().getName()
                + ", plugin " + plugin.getClass().getName());
    }
}
