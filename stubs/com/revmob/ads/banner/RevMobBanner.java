// Sustituto del banner de RevMob: una vista vacia, sin anuncio.
package com.revmob.ads.banner;

import android.content.Context;
import android.view.View;

public class RevMobBanner extends View {

	public RevMobBanner(Context context) {
		super(context);
	}
}
