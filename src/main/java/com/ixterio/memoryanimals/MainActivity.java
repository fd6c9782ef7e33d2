/*
 * Runs the main menu screen of the memory game. It wires every control to one shared click
 * listener, which opens the game-type, menu, quit, language and pronunciation dialogs and finally
 * launches MemoryActivity with ad and UI flags copied from Firebase Remote Config. Google Play
 * Games sign-in runs through a GoogleApiClient. The persisted "gAutoSignIn" flag (mSignInClicked)
 * decides whether onStart connects and how the Google button looks. Bitmaps are decoded in onStart
 * and freed in onStop. A configuration change frees them, re-inflates the layout, rewires it
 * through initUI and decodes them again.
 */
package com.ixterio.memoryanimals;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.medio.catchexception.CatchException;
import com.medio.locale.LocaleManager;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.ixterio.memoryanimals.util.Utilities;

/**
 * Registers itself as both the connection callback and the failure listener of the client built in
 * onCreate, so all connection events for sign-in arrive in this class.
 */
public class MainActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Passed as the game type when the local highscore dialog is shown instead of an online
     * leaderboard.
     */
    public static final int GAME_TYPE_MEMORY = 0;
    /**
     * Request code for the game launch; onActivityResult uses it to copy the talk setting, sign-in
     * flag and volume back from the finished game.
     */
    public static final int MEMORY_ACTIVITY = 4;

    /**
     * The only category this screen ever passes to the game or to the game-type dialog.
     */
    public static final int CATEGORY_ANIMALS = 0;

    /**
     * Loaded from the "rated" preference in onCreate and set by markAppRated. Together with the
     * run count, it decides whether the quit dialog shows the rating prompt.
     */
    private boolean hasRated = false;
    /**
     * Copied from mRemoveAds in onCreate and used only to hide the remove-ads entry in the menu
     * dialog.
     */
    boolean adsRemoved = false;
    /**
     * Filled once in onCreate and inserted into the subject of the feedback email.
     */
    private String systemCountry = "";
    /**
     * Set to true by the highscore button and to false by the play button. It makes a mode 1
     * dialog result show scores instead of starting a game.
     */
    private boolean highscoreMode = false;
    /**
     * Non-null only while the pulse animation exists. The null check in startGoogleButtonAnimation
     * relies on this to avoid starting a second pulse, and stopGoogleButtonAnimation resets it so
     * the pulse can start again.
     */
    AnimatorSet googlePulseAnimator = null;

    /**
     * Assigned in fetchRemoteConfig and read again inside its completion listener.
     */
    FirebaseRemoteConfig remoteConfig = null;

    /**
     * Opens the game-type dialog in the given mode. All decisions happen on dismissal, where the
     * dialog's final mode and difficulty pick the next step. That step may be this same method in
     * mode 1, so dialogs can chain before a game starts.
     */
    private void showGameTypeDialog(int mode) {
        final GameTypeDialog gameTypeDialog = new GameTypeDialog(Utilities.getContextThemeWrapper(mContext), R.style.myDialogTheme, mode, CATEGORY_ANIMALS);

        gameTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                // Runs before the early return, so the mute toggle is refreshed on every
                // dismissal, including one without a choice.
                setMuteButton();

                // A difficulty of 99 ends the handler without opening anything or starting a game.
                if (gameTypeDialog.difficulty == 99)
                    return;

                // Branches on the mode the dialog holds when it closes, which can differ from the
                // mode it was opened with.
                switch (gameTypeDialog.mode) {
                    case 0:
                        showGameTypeDialog(1);
                        break;

                    // Mode 2 is the continue-or-new choice. Difficulty 0 starts the game directly.
                    // Any other value deletes the saved game and reopens the dialog in mode 1 so a
                    // new game can be set up.
                    case 2:
                        if (gameTypeDialog.difficulty == 0)
                            startMemoryGame(CATEGORY_ANIMALS, gameTypeDialog.difficulty);
                        else {
                            GameState.removeSavedGameState(mContext);
                            showGameTypeDialog(1);
                        }
                        break;

                    case 1:
                        // In highscore mode no game starts. When signed out, the local highscore
                        // dialog opens. When connected, difficulties 0, 1 and 2 open the matching
                        // online leaderboard with request code 9002, and any other difficulty
                        // opens nothing.
                        if (highscoreMode) {
                            if (!mGoogleApiClient.isConnected())
                                GameHelper.showGameHighscoreDialog((BaseActivity) mContext,
                                        GAME_TYPE_MEMORY, gameTypeDialog.difficulty);
                            else
                                switch (gameTypeDialog.difficulty) {
                                    case 0:
                                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                                                getString(R.string.EASY_LEADERBOARD_ID)), 9002);
                                        break;
                                    case 1:
                                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                                                getString(R.string.MEDIUM_LEADERBOARD_ID)), 9002);
                                        break;
                                    case 2:
                                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
                                                getString(R.string.HARD_LEADERBOARD_ID)), 9002);
                                        break;
                                }

                            // Leaves the case here, so highscore mode never goes on to the
                            // startMemoryGame call below.
                            break;
                        }

                        // Reached only when highscoreMode is false.
                        startMemoryGame(CATEGORY_ANIMALS, gameTypeDialog.difficulty);
                        break;
                }
            }
        });

        // Touching outside also dismisses the dialog, which runs the same dismiss handler with
        // whatever mode and difficulty the dialog holds.
        gameTypeDialog.setCanceledOnTouchOutside(true);
        gameTypeDialog.setOwnerActivity(this);
        gameTypeDialog.show();
    }

    /**
     * Builds the overflow menu as a single-choice list. Entries that do not apply are removed
     * first. A tap is then dispatched by the entry's image resource id, so removing entries does
     * not shift which action runs.
     */
    private void showMenuDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                Utilities.getContextThemeWrapper(mContext));

        final ListMenu menu = new ListMenu(mContext);
        MenuListAdapter adapter = new MenuListAdapter(mContext,
                R.layout.menu_list_item, menu);

        if (adsRemoved)
            menu.removeItem(R.drawable.menu_buttons_removeads);

        if (!mLanguages.langList.get(mLanguages.selectedItem).langSound)
            menu.removeItem(R.drawable.menu_buttons_pronunciation);

        // -1 leaves no entry preselected.
        builder.setSingleChoiceItems(adapter, -1,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        // The tapped position indexes the list after the removals above, and its
                        // image id selects the action.
                        switch (menu.menuListArray.get(item).listItemImage) {
                            case R.drawable.menu_buttons_flag:
                                Utilities.showLanguageDialog(mContext, mLanguages);
                                break;

                            case R.drawable.menu_buttons_pronunciation:
                                showTalkOptionDialog();
                                break;

                            case R.drawable.menu_buttons_share:
                                shareApp();
                                break;

                            case R.drawable.menu_buttons_more:
                                showOtherAppDialog();
                                break;

                            // Builds a feedback email. Version name and code come from the package
                            // manager, falling back to "" and 0 if the lookup fails. The subject
                            // formats sendErrorTitle with app name, version, version code,
                            // country, OS release, manufacturer and model.
                            case R.drawable.menu_buttons_message:
                                String appVersion = "";
                                int appVersionCode = 0;
                                try {
                                    PackageInfo pInfo =
                                            getPackageManager().getPackageInfo(getPackageName(), 0);
                                    appVersion = pInfo.versionName;
                                    appVersionCode = pInfo.versionCode;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse("mailto:?subject="
                                        + String.format(getString(R.string.sendErrorTitle),
                                        getString(R.string.app_name), appVersion, appVersionCode, systemCountry,
                                        Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL) + "&body="
                                        + "&to=" + getString(R.string.sendErrorEmail)));

                                // Without an app that can handle the mailto URI, a toast is shown
                                // instead of letting the exception end the activity.
                                try {
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    toastBottom(R.string.emailClientNotInstalledTxt,
                                            (byte) 1);
                                }
                                break;

                            case R.drawable.menu_buttons_hand:
                                // Marks the app rated before opening the store, so the quit dialog
                                // stops asking even if the store page cannot be opened.
                                markAppRated();
                                openStore(getPackageName());
                                break;

                            case R.drawable.menu_buttons_removeads:
                                // Opens the store page for the separate remover package, then
                                // closes this screen.
                                openStore("com.ixterio.memoryanimalsremover");
                                finish();
                                break;

                            case R.drawable.menu_buttons_termofuse:
                                Utilities.showTermsOfUseDialog((Activity) mContext);
                                break;
                        }

                        // Dismisses after every tap, including ids that match no case.
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMuteButton();
            }
        });
        alert.setOwnerActivity((Activity) mContext);
        alert.show();
    }

    /**
     * Starts the pulse on the Google button. It does nothing when the button is absent, when a
     * pulse already exists, or below Honeycomb, where the animator API is unavailable.
     */
    private void startGoogleButtonAnimation() {
        ImageButton googleButton = (ImageButton) findViewById(R.id.button_google);

        if (googleButton == null)
            return;

        if (googlePulseAnimator == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            googlePulseAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_wave);

            googlePulseAnimator.setTarget(googleButton);
            googlePulseAnimator.start();
        }
    }

    /**
     * Tries the playAppStore prefix first and falls back to the playAppUri prefix when no activity
     * resolves. If neither resolves, it shows a toast. For "com.ixterio.memoryanimalsremover",
     * each candidate is that prefix with the package name appended. Exceptions from starting the
     * activity are logged and also shown as a toast.
     */
    private void openStore(String appName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playAppStore) + appName));
        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playAppUri) + appName));
                if (intent.resolveActivity(getPackageManager()) == null)
                    toastBottom(getString(R.string.otherIntentException), (byte) 1);
                else
                    startActivity(intent);
            } else
                startActivity(intent);
        } catch (Exception e) {
            CatchException.logException(e);
            toastBottom(getString(R.string.otherIntentException), (byte) 1);
        }
    }

    /**
     * Packs the category, the difficulty and the current ad and UI flags into the launch intent.
     * Most of those flags are set by fetchRemoteConfig. The transition interstitial is always
     * disabled here. The launch goes through showInterstitialAndStartActivity with
     * MEMORY_ACTIVITY, so onActivityResult receives the game's result.
     */
    private void startMemoryGame(int category, int gameDifficulty) {
        Intent intent = new Intent(getApplicationContext(), MemoryActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("gameDifficulty", gameDifficulty);
        intent.putExtra("paid", mRemoveAds);
        intent.putExtra("showTransInterstitial", false);
        intent.putExtra("showQuitInterstitial", mShowQuitInterstitial);
        intent.putExtra("showBannerAds", mShowBannerAds);
        intent.putExtra("showNavigationBar", mShowNavigationBar);
        intent.putExtra("changeSmartBannerToBanner", mChangeSmartBannerToBanner);
        intent.putExtra("changeSmartBannerToNativeBanner", mChangeSmartBannerToNativeBanner);
        intent.putExtra("showAdaptiveBanner", mShowAdaptiveBanner);
        intent.putExtra("bannerIdChoice", mBannerIdChoice);
        intent.putExtra("talkSet", mTalkSet);
        // Hands the current sign-in flag to the game, which returns it under the same key on
        // RESULT_OK.
        intent.putExtra("gAutoSignIn", mSignInClicked);

        showInterstitialAndStartActivity(intent, MEMORY_ACTIVITY);
    }

    /**
     * Cancels and ends the pulse, then drops the reference so a later start builds a fresh
     * animator.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void stopGoogleButtonAnimation() {
        if (googlePulseAnimator != null) {
            googlePulseAnimator.cancel();
            googlePulseAnimator.end();
            googlePulseAnimator = null;
        }
    }

    /**
     * Styles the Google button from mSignInClicked rather than from the live connection: green
     * with no pulse when the flag is set, otherwise the default background with the pulse running.
     */
    private void updateGoogleButton() {
        ImageButton googleButton = (ImageButton) findViewById(R.id.button_google);

        if (googleButton != null)
            if (mSignInClicked) {
                googleButton.setBackgroundResource(R.drawable.round_window_green);
                stopGoogleButtonAnimation();
            } else {
                googleButton.setBackgroundResource(R.drawable.round_button);
                startGoogleButtonAnimation();
            }
    }

    /**
     * Persists the flag that onCreate reads back, which decides whether onStart connects
     * automatically.
     */
    private void saveAutoSignIn(boolean gAutoSignIn) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("gAutoSignIn", gAutoSignIn);
        ed.apply();
    }

    /**
     * Updates both the in-memory flag and the "rated" preference, so the change holds for the
     * current quit dialog and for later launches.
     */
    private void markAppRated() {
        hasRated = true;

        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("rated", true);
        ed.apply();
    }

    /**
     * Configures Remote Config: a zero fetch interval when the app is debuggable, and defaults
     * from XML. It reads the ad flags immediately, then fetches in the background. On success, the
     * flags are re-read and the ads created. On failure, the ads are created with the current
     * flags. A setup exception is logged and the ads are created anyway.
     */
    void fetchRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();

            long cacheExpiration = com.medio.myutilities.Utilities.isDebugable(mContext) ? 0 : 10800; // 3 hours

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpiration)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // Reads the values active right now, so every flag is set before the network fetch
            // finishes or even if it never does.
            mShowTransitionInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
            mShowQuitInterstitial = remoteConfig.getBoolean("quit_interstitial_enable");
            mShowBannerAds = remoteConfig.getBoolean("lower_banner_enable");
            mShowNavigationBar = remoteConfig.getBoolean("show_navigation_bar");
            mChangeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
            mChangeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
            mShowAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
            mBannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");

            // The listeners are scoped to this activity, so the Task API does not call them after
            // the activity stops.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                boolean updated = task.getResult();

                                // Re-reads every flag after a successful fetch, whether or not any
                                // value changed.
                                mShowTransitionInterstitial = remoteConfig.getBoolean("transition_interstitial_enable");
                                mShowQuitInterstitial = remoteConfig.getBoolean("quit_interstitial_enable");
                                mShowBannerAds = remoteConfig.getBoolean("lower_banner_enable");
                                mShowNavigationBar = remoteConfig.getBoolean("show_navigation_bar");
                                mChangeSmartBannerToBanner = remoteConfig.getBoolean("change_smart_banner_to_banner");
                                mChangeSmartBannerToNativeBanner = remoteConfig.getBoolean("change_smart_banner_to_native_banner");
                                mShowAdaptiveBanner = remoteConfig.getBoolean("show_adaptive_banner");
                                mBannerIdChoice = remoteConfig.getLong("lower_banner_id_choice");

                                // A failed task also reaches the failure listener, which creates
                                // the ads there, so this branch handles only the success case.
                                createAds(mShowTransitionInterstitial);
                            }

                            hideSystemUI();
                        }
                    })
                    .addOnFailureListener(this,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    createAds(mShowTransitionInterstitial);

                                    hideSystemUI();
                                }
                            });
        } catch (Exception e) {
            CatchException.logException(e);
            createAds(mShowTransitionInterstitial);
        }
    }

    /**
     * Called from onCreate and again after a configuration change re-inflates the layout, so every
     * listener must be attached to the new views each time. The closing calls sync the mute, say
     * and Google buttons with the current state.
     */
    @Override
    protected void initUI() {
        super.initUI();

        // Fills the display metrics that loadImages later uses as decode bounds.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // show the flag of the selected language
        final ImageButton flagButton = (ImageButton) findViewById(R.id.button_flag);
        // Chooses the flag image from the language and country of the currently selected locale.
        flagButton.setImageResource(mLanguages.getLanguagePictureResId(
                mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getLanguage(),
                mLanguages.langList.get(mLanguages.selectedItem).langListLocale.getCountry()));

        LinearLayout langbar = (LinearLayout) findViewById(R.id.language_bar);
        langbar.setOnClickListener(clickListener);

        ToggleButton muteButton = (ToggleButton) findViewById(R.id.mute);
        muteButton.setOnClickListener(clickListener);

        flagButton.setOnClickListener(clickListener);

        TextView languageText = (TextView) findViewById(R.id.text_language);
        languageText.setOnClickListener(clickListener);

        ImageButton menuButton = (ImageButton) findViewById(R.id.button_menu);
        menuButton.setOnClickListener(clickListener);

        ImageButton shareButton = (ImageButton) findViewById(R.id.button_share);
        shareButton.setOnClickListener(clickListener);

        RecyclingImageView playButton = (RecyclingImageView) findViewById(R.id.button_play);
        playButton.setOnClickListener(clickListener);

        ImageButton statsButton = (ImageButton) findViewById(R.id.button_highscore);
        statsButton.setOnClickListener(clickListener);

        ToggleButton sayButton = (ToggleButton) findViewById(R.id.button_say);
        sayButton.setOnClickListener(clickListener);

        ImageButton googleButton = (ImageButton) findViewById(R.id.button_google);
        googleButton.setOnClickListener(clickListener);

        setMuteButton();
        updateSayButton();
        updateGoogleButton();
    }

    /**
     * Decodes the play button, the background and the title by resource name, each downsampled
     * against the screen size and wrapped in a RecyclingBitmapDrawable. releaseImages undoes this,
     * and onStart and onConfigurationChanged call it again.
     */
    protected void loadImages() {
        int imageId = getResources().getIdentifier("button_play",
                "drawable", getPackageName());
        // The play button is bounded by half the screen; on a 1080x1920 display, for example, it
        // is requested at 540x960. The other two images use the full screen size.
        RecyclingBitmapDrawable bd = new RecyclingBitmapDrawable(getResources(),
                BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext,
                        getResources(), imageId, metrics.widthPixels / 2, metrics.heightPixels / 2,
                        Bitmap.Config.ARGB_8888));
        ((RecyclingImageView) findViewById(R.id.button_play)).setImageDrawable(bd);

        imageId = getResources().getIdentifier("animal_sounds",
                "drawable", getPackageName());
        bd = new RecyclingBitmapDrawable(getResources(),
                BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext,
                        getResources(), imageId,
                        metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        ((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(bd);

        imageId = getResources().getIdentifier("title",
                "drawable", getPackageName());
        bd = new RecyclingBitmapDrawable(getResources(),
                BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext,
                        getResources(), imageId,
                        metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        ((RecyclingImageView) findViewById(R.id.title)).setImageDrawable(bd);
    }

    /**
     * Dispatches on the request code. Only the leaderboard and game cases go on to refresh the
     * Google button at the end. The others return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 9001:
                // Handles the sign-in resolution started in onConnectionFailed. Both flags are
                // cleared first. A successful connect then makes onConnected set the sign-in flag
                // again and refresh the button.
                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                if (resultCode == Activity.RESULT_OK && mGoogleApiClient != null)
                    mGoogleApiClient.connect();
                else
                    BaseGameUtils.showActivityResultError(this, requestCode, resultCode,
                            R.string.signin_other_error);
                return;

            case 9002:
                // Leaderboard results other than 10001 are ignored. For 10001 the client
                // disconnects, and the signed-out state is saved and shown.
                if (resultCode != 10001)
                    return;

                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                mGoogleApiClient.disconnect();
                saveAutoSignIn(mSignInClicked);
                break;

            case 11223344:
                // Applies the ad personalization choice and refetches Remote Config unless ads are
                // removed.
                switchAdsPersonalization();
                if (!mRemoveAds)
                    fetchRemoteConfig();
                return;

            case MEMORY_ACTIVITY:
                if (resultCode != RESULT_OK)
                    return;

                // Missing extras fall back to talkSet 0, signed out and volume 100.
                Bundle b = intent.getExtras();
                mTalkSet = b.getInt("talkSet", 0);
                mSignInClicked = b.getBoolean("gAutoSignIn", false);
                mVolumeControl.setPlayerVolume(b.getInt("playerVolume", 100));
                updateSayButton();
                break;

            default:
                return;
        }
        updateGoogleButton();
    }

    /**
     * Rebuilds the screen for the new configuration. Images and the pulse are released before
     * setContentView replaces their views. The pulse must be nulled so that updateGoogleButton,
     * run by initUI, can attach a new one to the new button.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        releaseImages();
        stopGoogleButtonAnimation();
        setContentView(R.layout.activity_main);
        initUI();
        loadImages();
    }

    /**
     * Records and persists the sign-in, so the next onStart reconnects without a tap.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mSignInClicked = true;
        saveAutoSignIn(true);

        updateGoogleButton();
    }

    /**
     * Ignored while a resolution is already running. A failure after a sign-in request clears and
     * persists the flag and asks BaseGameUtils to resolve the failure with request code 9001. If
     * that cannot start, the resolving flag is cleared so later failures are handled again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingConnectionFailure) {
            return;
        }

        if (mSignInClicked) {
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            saveAutoSignIn(false);

            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, result,
                    9001, getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }
        updateGoogleButton();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        mGoogleApiClient.connect();
    }

    /**
     * Window features come first because requestWindowFeature must run before setContentView.
     * Saved flags and locale are restored before the layout is built. The client is created before
     * onStart uses it, and Remote Config is fetched only when ads are on and the terms have been
     * accepted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hasRated = preferences.getBoolean("rated", false);
        // Defaults to 1 here, while a game result missing the extra falls back to 0.
        mTalkSet = preferences.getInt("talkSet", 1);
        mSignInClicked = preferences.getBoolean("gAutoSignIn", false);

        com.medio.myutilities.Utilities.LocaleHolder locale = com.medio.myutilities.Utilities.checkAndPrepareLanguage(mContext, mLanguages, mLang, mCountry);
        mLang = locale.lang;
        mCountry = locale.country;

        setContentView(R.layout.activity_main);

        MobileAds.initialize(getApplicationContext());

        // keep screen from turning off
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SetPreScores.checkAndSetPreScores(mContext);
        systemCountry = LocaleManager.getSystemCountry(mContext);

        if (mRemoveAds)
            adsRemoved = true;

        // Create a GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        initUI();

        if (!mRemoveAds && TermsAndPolicyAcceptance.CheckTermsAccepted(this))
            fetchRemoteConfig();

        // if screen language is of language with sound, then auto show pronunciation dialog
        int sl = mLanguages.checkLanguagePosition(mLang, mCountry);
        if (sl != -1)
            if (mTalkSet != 0)
                if (mLanguages.langList.get(sl).mustDownload) { // if screen language is of language with sound
                    int ver = preferences.getInt(mLang, -1);
                    if ((ver == -1) // if must download then check version
                            || (ver < mLanguages.langList.get(sl).pronunVer)) {
                        showTalkOptionDialog();
                    }
                }
    }

    /**
     * Shows the custom menu dialog instead. Returning false keeps the system options menu from
     * appearing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showMenuDialog();

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the quit dialog and consumes the key. Every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showQuitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Decodes the images on each start, makes the volume keys control the music stream, and either
     * reconnects, when the sign-in flag is set, or starts the pulse that invites sign-in.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // load images
        loadImages();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // ...connect to Google Play Services
        if (mSignInClicked)
            mGoogleApiClient.connect();
        else
            startGoogleButtonAnimation();
    }

    @Override
    protected void onStop() {
        // Frees the bitmaps, disconnects whether the client is connected or still connecting, and
        // stops the pulse, mirroring onStart.
        super.onStop();

        releaseImages();
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
            mGoogleApiClient.disconnect();

        stopGoogleButtonAnimation();
    }

    /**
     * Clears the three views that loadImages fills. onStop and onConfigurationChanged call it
     * before the views or the activity go away.
     */
    protected void releaseImages() {
        ((RecyclingImageView) findViewById(R.id.button_play)).setImageDrawable(null);
        ((CustomImageView) findViewById(R.id.bkg)).setImageDrawable(null);
        ((RecyclingImageView) findViewById(R.id.title)).setImageDrawable(null);
    }

    /**
     * Shares the app name and a store link as plain text through a chooser.
     */
    public void shareApp() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n\n"
                + getString(R.string.playAppUri) + getPackageName());
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, getString(R.string.shareUsing)));
    }

    /**
     * Uses the same two-step resolve-then-fallback as openStore, with fixed URIs for the
     * developer's other apps.
     */
    public void showOtherAppDialog() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.otherAppStore)));
        try {
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppUri)));
                if (intent.resolveActivity(getPackageManager()) == null)
                    toastBottom(getString(R.string.otherIntentException), (byte) 1);
                else
                    startActivity(intent);
            } else
                startActivity(intent);
        } catch (Exception e) {
            CatchException.logException(e);
            toastBottom(getString(R.string.otherIntentException), (byte) 1);
        }
    }

    /**
     * Builds the quit dialog. The rating prompt and its image are hidden when the app was already
     * rated or the stored run count is below 2. In that case the rate button becomes an other-apps
     * button. A first run reads the default 1 and hides the prompt. After one confirmed quit, the
     * stored 2 shows it.
     */
    public void showQuitDialog() {
        final Dialog dialog = new Dialog(Utilities.getContextThemeWrapper(mContext), R.style.myDialogTheme);

        dialog.setContentView(((Activity) mContext).getLayoutInflater().inflate(R.layout.quit_dlg, null));

        int runCount = preferences.getInt("runCnt", 1);

        if (hasRated || runCount < 2) {
            dialog.findViewById(R.id.quit_dlg_text1).setVisibility(View.GONE);
            dialog.findViewById(R.id.quit_dlg_image).setVisibility(View.GONE);
            dialog.findViewById(R.id.quit_dlg_text2).setPadding(20, 20, 20, 20);
        }

        Button yesButton = (Button) dialog.findViewById(R.id.quitDlgButtonYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor ed = preferences.edit();
                // The run count grows only when the user confirms quitting.
                ed.putInt("runCnt", runCount + 1);
                ed.apply();

                dialog.dismiss();
                finish();
            }
        });

        Button noButton = (Button) dialog.findViewById(R.id.quitDlgButtonNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also dismisses the dialog, so the dismiss listener below still refreshes
                // the mute toggle.
                dialog.cancel();
            }
        });

        Button rateButton = (Button) dialog.findViewById(R.id.quitDlgButtonRate);
        // The exact inverse of the hiding condition above, so the rate actions are wired only when
        // the prompt is visible.
        if ((!hasRated) && (runCount >= 2)) {
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markAppRated();
                    openStore(getPackageName());
                }
            });
            dialog.findViewById(R.id.quit_dlg_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    markAppRated();
                    openStore(getPackageName());
                }
            });
        } else {
            rateButton.setText(R.string.otherAppsTitle);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOtherAppDialog();
                }
            });
        }

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOtherAppDialog();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setMuteButton();
            }
        });

        // Touching outside does not close it; only the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOwnerActivity((Activity) mContext);
        try {
            // Showing the dialog is skipped while the activity is finishing, and any exception
            // from showing it is logged rather than thrown.
            if (!((Activity) mContext).isFinishing())
                dialog.show();
        } catch (Exception e) {
            CatchException.logException(e);
        }
    }

    /**
     * One listener for all controls, dispatching on the view id, so initUI can attach the same
     * instance to each control.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.language_bar:
                case R.id.text_language:
                case R.id.button_flag:
                    Utilities.showLanguageDialog(mContext, mLanguages);
                    break;

                case R.id.mute:
                    mVolumeControl.controlSysVolume(0, false, true);
                    break;

                case R.id.button_say:
                    showTalkOptionDialog();
                    break;

                case R.id.button_share:
                    shareApp();
                    break;

                case R.id.button_menu:
                    showMenuDialog();
                    break;

                case R.id.button_play:
                    // Leaving highscore mode makes a mode 1 result in the dismiss handler start a
                    // game.
                    highscoreMode = false;

                    GameState gameState = GameState.readFromFile(mContext);
                    // 2 offers continuing the saved game, 1 starts a new one
                    int mode = (gameState == null) || gameState.isGameOver ? 1 : 2;
                    // Mode 1 deletes a missing or finished saved game, so the new game begins from
                    // scratch.
                    if (mode == 1)
                        GameState.removeSavedGameState(mContext);

                    // On Honeycomb and above, the dialog opens only when the click animation ends,
                    // and a cancelled animation opens nothing. Older versions open it immediately.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        final AnimatorSet zoomClickSet = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_click);
                        zoomClickSet.setTarget(v);
                        zoomClickSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showGameTypeDialog(mode);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        zoomClickSet.start();
                    } else
                        showGameTypeDialog(mode);
                    break;

                case R.id.button_highscore:
                    // Mode 1 with highscoreMode set makes the dismiss handler show scores instead
                    // of starting a game.
                    highscoreMode = true;
                    showGameTypeDialog(1);
                    break;

                case R.id.button_google:
                    // Toggles sign-in. When connected, the flag becomes false and the client signs
                    // out and disconnects. Otherwise the flag becomes true before connecting, so a
                    // failure is treated as user-initiated and onConnectionFailed tries to resolve
                    // it.
                    mSignInClicked = !mGoogleApiClient.isConnected();
                    if (mSignInClicked)
                        mGoogleApiClient.connect();
                    else {
                        Games.signOut(mGoogleApiClient);
                        mGoogleApiClient.disconnect();
                    }
                    // Saves the flag and restyles the button immediately, before any connection
                    // result arrives.
                    saveAutoSignIn(mSignInClicked);
                    updateGoogleButton();
                    break;
            }
        }
    };
}
