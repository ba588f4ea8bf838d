// Stand-in for Facebook Audience Network's error (stubs/, see README): the only error is "no fill".
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
