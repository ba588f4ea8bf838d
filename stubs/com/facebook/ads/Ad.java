// Stand-in for Facebook Audience Network's ad type (stubs/, see README).
package com.facebook.ads;

public interface Ad {
}
