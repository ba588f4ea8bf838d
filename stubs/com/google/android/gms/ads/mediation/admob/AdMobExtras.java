// Stand-in for Google Mobile Ads' AdMob extras (stubs/, see README): nothing reads them, as no ad is loaded.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    public AdMobExtras(Bundle extras) {
    }
}
