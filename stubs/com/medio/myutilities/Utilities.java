// Stands in for the outside com.medio.myutilities library: language choice, debug flag and screen
// orientation.
package com.medio.myutilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

import com.ixterio.memoryanimals.Languages;

import java.util.Locale;

public class Utilities {

	public static class LocaleHolder {
		public String lang;
		public String country;
	}

	/**
	 * Picks the stored language when listed, else the system's when listed, else English; marks
	 * it selected and applies it to the context's resources, so strings and layouts loaded after
	 * this call are in that language.
	 */
	@SuppressWarnings("deprecation")
	public static LocaleHolder checkAndPrepareLanguage(Context context, Languages languages, String lang,
			String country) {
		int pos = languages.checkLanguagePosition(lang, country);
		if (pos == -1) {
			Locale system = Resources.getSystem().getConfiguration().locale;
			pos = languages.checkLanguagePosition(system.getLanguage(), system.getCountry());
		}
		if (pos == -1)
			pos = languages.checkLanguagePosition("en", "");
		languages.selectedItem = pos;

		Locale locale = languages.langList.get(pos).langListLocale;
		Resources res = context.getResources();
		Configuration conf = new Configuration(res.getConfiguration());
		conf.setLocale(locale);
		res.updateConfiguration(conf, res.getDisplayMetrics());

		LocaleHolder holder = new LocaleHolder();
		holder.lang = locale.getLanguage();
		holder.country = locale.getCountry();
		return holder;
	}

	public static boolean isDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * The screen turns with the device as the user's rotation setting allows.
	 */
	public static void setScreenOrientation(WindowManager windowManager, Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
