/*
 * Reports which app market this build targets. The market is a fixed constant, so getMarket and
 * isGoogleMarket give the same answer every time for a given build.
 */
package com.blogspot.prineria.lenses;

import android.content.ContextWrapper;

public class AppConfig {
	private static final String MARKET_GOOGLE = "google";
    private static final String MARKET_SAMSUNG = "samsung";
    
    /**
     * Picks the market for the whole build. MainActivity uses it to show or hide the mirror and
     * donate menu items.
     */
    private static final String MARKET = MARKET_GOOGLE;
    
    public AppConfig() {
        
    }
    
    public void init(ContextWrapper contextWrapper) {
        
    }
    
    public String getMarket() {
        return MARKET;
    }
    
    public boolean isGoogleMarket() {
        return MARKET_GOOGLE.equals(MARKET);
    }
    
    
}
