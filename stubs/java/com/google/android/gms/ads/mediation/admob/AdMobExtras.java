// Stand-in for the Google Mobile Ads SDK: the targeting extras of an ad request, which no ad service reads.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

	public AdMobExtras(Bundle extras) {
	}
}
