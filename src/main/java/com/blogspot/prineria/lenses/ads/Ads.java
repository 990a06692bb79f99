/*
 * Builds a smart-banner ad view and places it inside the layout inflated from a view stub, then
 * starts loading an ad with a default request.
 */
package com.blogspot.prineria.lenses.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Ads {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    
    /**
     * Returns the view so the caller can pause, resume and destroy it along with its activity.
     */
    public AdView createAdView(Activity activity, int stub) {
        final AdView adView = new AdView(activity);

        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdSize(AdSize.SMART_BANNER);
        
        ViewStub viewStub = (ViewStub) activity.findViewById(stub);
        // The stub id passed in must name a ViewStub whose inflated root is a ViewGroup, because
        // the ad is added to it as a child.
        ViewGroup adStub = (ViewGroup) viewStub.inflate();
        
        adStub.addView(adView);
        
        AdRequest adRequest = createAdRequest();
        
        // Loading starts only after the view is attached to the hierarchy.
        adView.loadAd(adRequest);
        
        return adView;
    }

    private AdRequest createAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        return adRequest;
    }
}
