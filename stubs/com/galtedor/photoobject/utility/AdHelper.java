// Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad.
package com.galtedor.photoobject.utility;

import android.app.Activity;

public class AdHelper {

	public static void showInterstitial(Activity activity) {
	}
}
