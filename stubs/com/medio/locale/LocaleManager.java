// Stands in for the outside com.medio.locale library: the country of the system's locale.
package com.medio.locale;

import android.content.Context;
import android.content.res.Resources;

public class LocaleManager {
	@SuppressWarnings("deprecation")
	public static String getSystemCountry(Context context) {
		return Resources.getSystem().getConfiguration().locale.getCountry();
	}
}
