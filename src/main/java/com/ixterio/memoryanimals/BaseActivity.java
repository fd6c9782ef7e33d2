/*
 * Base Activity that both screens extend. onCreate reads the shared "MApreferences" store and
 * applies the saved language. It also copies the ad, layout and talk settings from the launching
 * Intent into fields that subclasses read later. initUI fills the display metrics and hides the
 * system bars, so it must run once the window exists. The talk dialog writes mTalkSet and the
 * "talkSet" preference together, and may start a background download of spoken names whose success
 * is stored as a version number under the language code. Interstitials are loaded by createAds and
 * shown only when a screen opens or finishes, never while mRemoveAds is set.
 */
package com.ixterio.memoryanimals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.medio.audioplayer.AudioPlayer;
import com.ixterio.memoryanimals.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * State both screens share: preferences, language, talk setting, ad flags, display metrics.
 */
public class BaseActivity extends Activity {
    // Google's public test unit; the ad stand-in never loads anything.
    static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Set to this activity in onCreate; toasts and dialog themes are built from it.
     */
    Context mContext;
    SharedPreferences preferences;
    Languages mLanguages;
    String mLang, mCountry;
    int mTalkSet;
    boolean mSignInClicked;
    GoogleApiClient mGoogleApiClient;
    boolean mResolvingConnectionFailure, mRemoveAds, mShowTransitionInterstitial, mShowQuitInterstitial,
            mShowBannerAds, mShowNavigationBar, mChangeSmartBannerToBanner,
            mChangeSmartBannerToNativeBanner, mShowAdaptiveBanner;
    long mBannerIdChoice;
    VolumeControl mVolumeControl;
    /**
     * Stays zeroed until initUI fills it from the default display.
     */
    DisplayMetrics metrics = new DisplayMetrics();
    /**
     * May be null; the talk dialog checks before telling it to say names.
     */
    MemoryView mMemView;
    /**
     * The "downloaded" flag is true once the version stored under the language code reaches the
     * entry's pronunVer; a finished download sets it again.
     */
    boolean mIsExternalPronunciation, mIsExternalPronunciationDownloaded;
    /**
     * Stays null until a load succeeds; both show methods skip the ad while it is null.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        preferences = getSharedPreferences("MApreferences", MODE_PRIVATE);
        mLanguages = new Languages();
        // Empty strings are passed when nothing is stored; the returned holder gives the locale
        // actually in use, which becomes mLang and mCountry.
        com.medio.myutilities.Utilities.LocaleHolder locale = com.medio.myutilities.Utilities.checkAndPrepareLanguage(
                this, mLanguages, preferences.getString("lang", ""), preferences.getString("country", ""));
        mLang = locale.lang;
        mCountry = locale.country;
        mVolumeControl = new VolumeControl(this);

        Bundle extras = getIntent().getExtras();
        // With an empty Bundle every flag below reads false and bannerIdChoice reads 0.
        if (extras == null)
            extras = new Bundle();
        mShowTransitionInterstitial = extras.getBoolean("showTransInterstitial");
        mShowQuitInterstitial = extras.getBoolean("showQuitInterstitial");
        mShowBannerAds = extras.getBoolean("showBannerAds");
        mShowNavigationBar = extras.getBoolean("showNavigationBar");
        mChangeSmartBannerToBanner = extras.getBoolean("changeSmartBannerToBanner");
        mChangeSmartBannerToNativeBanner = extras.getBoolean("changeSmartBannerToNativeBanner");
        mShowAdaptiveBanner = extras.getBoolean("showAdaptiveBanner");
        mBannerIdChoice = extras.getLong("bannerIdChoice");
        // The Intent extra wins over the stored value, which wins over 1. For example, no extra
        // and a stored 0 gives 0; neither present gives 1.
        mTalkSet = extras.getInt("talkSet", preferences.getInt("talkSet", 1));

        // Remove-ads is a purchase check: the remover app installed, or on the game screen
        // (not exported) the "paid" that MainActivity passes on.
        if (this instanceof MemoryActivity && extras.containsKey("paid"))
            mRemoveAds = extras.getBoolean("paid");
        else
            try {
                // Only looks the package up; NameNotFoundException means it is not installed.
                getPackageManager().getPackageInfo("com.ixterio.memoryanimalsremover", 0);
                mRemoveAds = true;
            } catch (PackageManager.NameNotFoundException e) {
                mRemoveAds = false;
            }

        Languages.Language selected = mLanguages.langList.get(mLanguages.selectedItem);
        mIsExternalPronunciation = selected.mustDownload;
        // A missing key reads -1, which is below any pronunVer from 0 up. For example, German has
        // pronunVer 1, so it needs a stored 1 or more.
        mIsExternalPronunciationDownloaded = preferences.getInt(mLang, -1) >= selected.pronunVer;
    }

    // A new configuration carries the system's locale: the chosen language is applied again.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        com.medio.myutilities.Utilities.checkAndPrepareLanguage(this, mLanguages, mLang, mCountry);
    }

    protected void initUI() {
        // Needs an attached window, which is why it lives in initUI rather than onCreate.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        hideSystemUI();
    }

    public void hideSystemUI() {
        // 0 leaves both bars shown. The flags hide navigation and status bars, and sticky
        // immersive lets a swipe show them briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(mShowNavigationBar ? 0
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Checked exactly when the music stream volume is 0.
     */
    public void setMuteButton() {
        ((ToggleButton) findViewById(R.id.mute)).setChecked(mVolumeControl.isMuted());
    }

    public void updateSayButton() {
        ((ToggleButton) findViewById(R.id.button_say)).setChecked(mTalkSet == 1);
    }

    /**
     * Row 0 plays the animal sounds (talkSet 0), row 1 says the names (talkSet 1). Saying names
     * in a language that must download them fetches them when the stored version is older.
     */
    public void showTalkOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utilities.getContextThemeWrapper(mContext));
        builder.setTitle(R.string.talk_title);
        // The adapter gets mTalkSet to mark the current row, while -1 leaves the dialog itself
        // with no preselected item.
        builder.setSingleChoiceItems(new TalkListAdapter(mContext, R.layout.talk_list_item,
                getResources().getStringArray(R.array.talk_options), mTalkSet), -1, (dialog, item) -> {
            mTalkSet = item;
            preferences.edit().putInt("talkSet", item).apply();
            updateSayButton();
            if (mMemView != null)
                mMemView.setSayNames(item == 1);
            Languages.Language l = mLanguages.langList.get(mLanguages.selectedItem);
            String code = l.langListLocale.getLanguage();
            // The key is the selected entry's language code, such as "de". A stored -1 or 0
            // against pronunVer 1 starts a download, and a stored 1 does not.
            if (item == 1 && l.mustDownload && preferences.getInt(code, -1) < l.pronunVer)
                downloadSpokenNames(code, l.pronunVer);
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        // The toggle flips itself on a click, so it is set back from mTalkSet on any close.
        alert.setOnDismissListener(dialog -> updateSayButton());
        alert.setOwnerActivity(this);
        alert.show();
    }

    /**
     * Strings and arrays are read on the UI thread before the worker starts. The thread uses only
     * the application context and these copies.
     */
    private void downloadSpokenNames(String code, int version) {
        String server = getString(R.string.spoken_names_server);
        String[] names = getResources().getStringArray(R.array.animals_files);
        int[] used = getResources().getIntArray(R.array.all_animals);
        Context app = getApplicationContext();
        new Thread(() -> {
            boolean ok = true;
            try {
                // names and used are index-aligned: only animals whose all_animals value is
                // nonzero are fetched. An example URL is server + "de/l_" + name + ".wav".
                for (int i = 0; i < names.length; i++)
                    if (used[i] != 0)
                        fetch(server + code + "/l_" + names[i] + ".wav",
                                AudioPlayer.externalFile(app, code, "l_" + names[i]));
            } catch (IOException e) {
                // The first failure ends the loop. Files already written stay, but no version is
                // stored, so the next choice of saying names fetches everything again.
                ok = false;
            }
            // The lambda below needs an effectively final copy of ok.
            boolean done = ok;
            // Preferences, the field and the toast are touched on the UI thread only.
            runOnUiThread(() -> {
                if (done) {
                    preferences.edit().putInt(code, version).apply();
                    mIsExternalPronunciationDownloaded = true;
                } else
                    toastBottom(R.string.download_failed, (byte) 1);
            });
        }).start();
    }

    /**
     * Connect and read each time out after 10 seconds. An HTTP error status makes getInputStream
     * throw, so nothing is copied and the caller sees an IOException. Parent folders are created
     * first, and the body is copied in 8 KB chunks until read stops returning data.
     */
    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        file.getParentFile().mkdirs();
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        } finally {
            // Runs even when the copy throws, so the connection is always released.
            c.disconnect();
        }
    }

    /** length 0 short, 1 long. */
    public void toastBottom(int resId, byte length) {
        toastBottom(getString(resId), length);
    }

    public void toastBottom(String text, byte length) {
        // Any length other than 1 gives the short duration.
        Toast toast = Toast.makeText(mContext, text, length == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // The default vertical offset is kept; only the anchor moves to bottom centre.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
        toast.show();
    }

    public void createAds(boolean showInterstitial) {
        // Nothing is loaded when ads are removed or the caller does not want an interstitial; a
        // failed load leaves the field null.
        if (mRemoveAds || !showInterstitial)
            return;
        InterstitialAd.load(this, INTERSTITIAL_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        mInterstitialAd = ad;
                    }
                });
    }

    public void showInterstitialAndStartActivity(Intent intent, int requestCode) {
        if (mInterstitialAd != null && !mRemoveAds)
            mInterstitialAd.show(this);
        // The activity starts whether or not an ad was shown.
        startActivityForResult(intent, requestCode);
    }

    public void showInterstitialBeforeActivityFinishes() {
        // Finishing stays with the caller; this only shows the ad if one is ready.
        if (mInterstitialAd != null && !mRemoveAds)
            mInterstitialAd.show(this);
    }

    // The ad stand-in serves nothing, so there is no personalization to switch.
    public void switchAdsPersonalization() {
    }
}
