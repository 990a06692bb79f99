/*
 * Holds the Flurry API key constant, and the private constructor blocks instances.
 */
package com.blogspot.prineria.lenses.ads;

public class Analytics {

    private Analytics() {
    }

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
}
