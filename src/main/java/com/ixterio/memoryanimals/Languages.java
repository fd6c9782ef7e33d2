/*
 * Fixed catalogue of the languages the app offers, in menu order. Each entry ties a locale to its
 * flag drawable, whether it has spoken sound, whether names must be downloaded, and the
 * pronunciation version a download must reach. checkLanguagePosition maps a language and country
 * to an index into langList, the same index selectedItem holds.
 */
package com.ixterio.memoryanimals;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The languages offered, in menu order. English speaks from res/raw, German speaks names that are
 * downloaded first, French has no spoken names.
 */
public class Languages {

	public ArrayList<Language> langList = new ArrayList<Language>();

	/**
	 * Index into langList; BaseActivity reads the entry at this index for download decisions.
	 */
	public int selectedItem = 0;

	public static class Language {
		public Locale langListLocale;
		public boolean langSound;
		public boolean mustDownload;
		/**
		 * The version stored under the language code must reach this value before names count as
		 * downloaded.
		 */
		public int pronunVer;
		public int flagResId;

		Language(Locale locale, boolean langSound, boolean mustDownload, int pronunVer, int flagResId) {
			this.langListLocale = locale;
			this.langSound = langSound;
			this.mustDownload = mustDownload;
			this.pronunVer = pronunVer;
			this.flagResId = flagResId;
		}
	}

	public Languages() {
		// None of the three locales has a country, so each matches every country of its language.
		langList.add(new Language(Locale.ENGLISH, true, false, 0, R.drawable.flag_en));
		langList.add(new Language(Locale.GERMAN, true, true, 1, R.drawable.flag_de));
		langList.add(new Language(Locale.FRENCH, false, false, 0, R.drawable.flag_fr));
	}

	/**
	 * An entry without a country matches any country of its language. Returns -1 when none matches.
	 */
	public int checkLanguagePosition(String lang, String country) {
		for (int i = 0; i < langList.size(); i++) {
			Locale l = langList.get(i).langListLocale;
			// For example, ("de", "AT") gives 1 and ("es", "ES") gives -1.
			if (l.getLanguage().equals(lang)
					&& (l.getCountry().isEmpty() || l.getCountry().equals(country)))
				return i;
		}
		return -1;
	}

	/**
	 * 0 (no picture) for a language that is not listed.
	 */
	public int getLanguagePictureResId(String lang, String country) {
		int pos = checkLanguagePosition(lang, country);
		return pos == -1 ? 0 : langList.get(pos).flagResId;
	}
}
