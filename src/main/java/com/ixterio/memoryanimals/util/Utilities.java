/*
 * Builds the app's light-themed dialogs: a single-choice language picker and a terms-of-use
 * notice. In the picker each row shows its language in that language, with its flag. Picking a
 * different row writes the locale's language and country codes to the "MApreferences" preferences
 * and updates languages.selectedItem. When the context is an activity it is then recreated, so the
 * new screen reads the stored choice.
 */
package com.ixterio.memoryanimals.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixterio.memoryanimals.Languages;
import com.ixterio.memoryanimals.R;

import java.util.Locale;

public class Utilities {

	/**
	 * A light dialog theme over the activity's own, for the app's dialogs.
	 */
	public static ContextThemeWrapper getContextThemeWrapper(Context context) {
		return new ContextThemeWrapper(context, android.R.style.Theme_Material_Light_Dialog);
	}

	/**
	 * Each language is shown by its own name with its flag. A new choice is stored and the
	 * activity is recreated, so its strings and flag follow.
	 */
	public static void showLanguageDialog(final Context context, final Languages languages) {
		Context wrapper = getContextThemeWrapper(context);
		ArrayAdapter<Languages.Language> adapter = new ArrayAdapter<Languages.Language>(wrapper,
				android.R.layout.simple_list_item_single_choice, languages.langList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				Locale locale = getItem(position).langListLocale;
				// Naming the locale in itself gives each row its native name, for example German
				// as "Deutsch" rather than "German".
				String name = locale.getDisplayLanguage(locale);
				// Only the first character is upper-cased, using the row's own locale, because
				// some languages name themselves in lower case, for example "français" becomes
				// "Français".
				view.setText(name.substring(0, 1).toUpperCase(locale) + name.substring(1));
				view.setCompoundDrawablesRelativeWithIntrinsicBounds(getItem(position).flagResId, 0, 0, 0);
				// The drawable padding is given in pixels, not dp.
				view.setCompoundDrawablePadding(16);
				return view;
			}
		};

		new AlertDialog.Builder(wrapper)
				.setTitle(R.string.choose_language)
				.setSingleChoiceItems(adapter, languages.selectedItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The dialog closes before the check below, so tapping the row
								// that is already selected only closes it.
								dialog.dismiss();
								// Picking the current language writes nothing and recreates
								// nothing.
								if (which == languages.selectedItem)
									return;

								Locale locale = languages.langList.get(which).langListLocale;
								context.getSharedPreferences("MApreferences", Context.MODE_PRIVATE).edit()
										.putString("lang", locale.getLanguage())
										.putString("country", locale.getCountry())
										.apply();
								// The index is updated before recreating, so selectedItem already
								// matches the stored locale when the dialog is opened again.
								languages.selectedItem = which;
								// With a context that is not an Activity the choice is still
								// stored, but nothing on screen is rebuilt.
								if (context instanceof Activity)
									((Activity) context).recreate();
							}
						})
				.show();
	}

	public static void showTermsOfUseDialog(Activity activity) {
		// An activity that is finishing gets no dialog.
		if (activity.isFinishing())
			return;

		// The OK button has no listener, so pressing it only dismisses the notice.
		new AlertDialog.Builder(getContextThemeWrapper(activity))
				.setTitle(R.string.terms_title)
				.setMessage(R.string.terms_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
