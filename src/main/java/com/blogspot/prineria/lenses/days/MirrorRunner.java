/*
 * Checks whether a separate mirror app can be offered: it needs API level 9 or higher, all three
 * camera features, and the installed mirror package. It also launches that app and logs a Flurry
 * event when a launch intent exists.
 */
package com.blogspot.prineria.lenses.days;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.flurry.android.FlurryAgent;

public class MirrorRunner {
    
    /**
     * Every feature in this list must be present. The list is checked in order, and the first
     * missing one stops the check.
     */
    private static final String[] REQUIRED_FOR_MIRROR = { "android.hardware.camera", "android.hardware.camera.front", "android.hardware.camera.autofocus" };
    private static final int MIRROR_SDK_VERSION = 9;
    public  static final String MIRROR_PACKAGE = "com.blogspot.mysimpleapps.mirror";
    
    
    /** Mirror is not runnable on devices without cameras. */
    public boolean canRunMirror(Context context) {
        boolean result = false;
        
        // Below this API level the result stays false and the package manager is never queried.
        if (Build.VERSION.SDK_INT >= MIRROR_SDK_VERSION) {
        
            PackageManager packageManager = context.getPackageManager();
            
            for (String feature : REQUIRED_FOR_MIRROR) {
                if (!packageManager.hasSystemFeature(feature)) {
                    // Any missing feature returns false at once, before the package lookup.
                    return result;
                }
            }
            
            // Mirror is installed?
            try {
                // getApplicationInfo throws when the package is absent, which leaves result false.
                packageManager.getApplicationInfo(MIRROR_PACKAGE, 0);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                result = false;
            }
        }
        
        return result;
    }
    
    
    public void run(Context context) {
        
        PackageManager packageManager = context.getPackageManager();
        
        // The result is null when the package is missing or has no launcher activity. In that case
        // nothing starts and nothing is logged.
        Intent intentToLaunch = packageManager.getLaunchIntentForPackage(MIRROR_PACKAGE);
        
        if (intentToLaunch != null) {
            context.startActivity(intentToLaunch);

            FlurryAgent.logEvent("mirror");
        }
    }
}
