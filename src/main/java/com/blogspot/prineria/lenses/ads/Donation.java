/*
 * Treats the presence of a separate donation package on the device as a sign that the user has
 * paid. It also opens the market page for that package and logs to Flurry whether any market app
 * could handle the link.
 */
package com.blogspot.prineria.lenses.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.blogspot.prineria.lenses.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Donation {
    
    private static final String DONATION_PACKAGE = "com.blogspot.prineria.lensespay";
   
    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, so result starts
     * true and becomes false only on that exception.
     */
    public boolean isDonated(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        boolean result = true;

        try {
            packageManager.getApplicationInfo(DONATION_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        
        return result;
    }

    
    public void goMarket(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // One params map is shared by both outcomes, and each branch adds go_market_result before
        // logging the same go_market event.
        params.put("go_app", "key");
        
        // The market scheme is handled only by an installed store app. When none exists,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=" + DONATION_PACKAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
        try {
            context.startActivity(intent);
            
            params.put("go_market_result", "ok");
            FlurryAgent.logEvent("go_market", params);
            
        } catch (ActivityNotFoundException e) {
            // Failure path: a short toast tells the user, and the event is logged with result
            // not_found.
            CharSequence text = context.getResources().getText(R.string.market_error);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
            
            params.put("go_market_result", "not_found");
            FlurryAgent.logEvent("go_market", params);
        }
    }

}
