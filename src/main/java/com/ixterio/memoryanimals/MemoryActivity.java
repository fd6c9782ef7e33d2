/*
 * Runs one screen of the memory-card game. onCreate takes the game from the saved instance bundle,
 * from a save file, or builds a new one from intent extras, then sizes the board by difficulty and
 * screen orientation and wires up the view, sounds and the Games client. Button clicks advance
 * levels, save high scores, mute or exit, and finishWithResult returns the talk setting and
 * sign-in flag to the caller. Every method shares gameState, which is written to file on each
 * pause so a later launch can resume it unless isGameOver was set. The client connects only when
 * signInClicked is true, and the connection callbacks keep that flag up to date.
 */
package com.ixterio.memoryanimals;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.medio.audioplayer.AudioPlayer;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

public class MemoryActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {




    /**
     * Holds the board, scores, level, difficulty and sign-in flag; it is serialized to the
     * instance bundle under "game" and also to a file.
     */
    private GameState gameState;


    SoundManager soundManager=null;
    private AudioPlayer audioPlayer=null;

    private GameHelper gameHelper;


    /**
     * Stays true until the level-number animation has played once; a restore from a bundle clears
     * it so a rotation does not replay the intro.
     */
    private boolean levelIntroPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // True when an in-progress game continues, from the bundle or the file, so its score is
        // restored instead of reset to zero.
        boolean fromSavedInstance=false;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utilities.setScreenOrientation(getWindowManager(), this);

        mLanguages.selectedItem= mLanguages.checkLanguagePosition(mLang, mCountry);


        if (savedInstanceState == null) {
            //first time creation

            //take a game from the intent
            final Bundle extras = getIntent().getExtras();

            //get saved game from file
            gameState = GameState.readFromFile(mContext);

            // A missing save file or a finished game starts a fresh GameState; extras, when
            // present, make it gameType 0 with the requested category and difficulty, otherwise
            // GameState's defaults stay.
            if(gameState ==null || gameState.isGameOver) {
                gameState = new GameState();
                //it is a game from the Intent (new game)
                if (extras != null) {
                    gameState.gameType=0;
                    gameState.category = extras.getInt("category");
                    gameState.gameDifficulty = extras.getInt("gameDifficulty");
                    gameState.signInClicked = extras.getBoolean("gAutoSignIn", false);
                }
                fromSavedInstance = false;

            } else {
                //game fromSavedInstance
                if (extras != null) {
                    // A resumed game takes only the sign-in flag from the intent; its category and
                    // difficulty stay as saved.
                    gameState.signInClicked = extras.getBoolean("gAutoSignIn", false);
                }

                fromSavedInstance = true;
            }

        } else {
            //restore game from saved Instance
            gameState = (GameState) savedInstanceState.getSerializable("game");
            fromSavedInstance = true;
            levelIntroPending = false;
        }

        // The board is built only when the state has none, so a game restored after rotation keeps
        // its first dimensions. Portrait uses 3x4, 4x5 and 6x8 for difficulty 0, 1 and 2, and
        // landscape swaps the pair, e.g. difficulty 1 gives 5x4.
        if(gameState.game==null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


                if (gameState.gameDifficulty == 0) {
                    gameState.game = new MemoryHelper(3, 4);
                } else if (gameState.gameDifficulty == 1) {
                    gameState.game = new MemoryHelper(4, 5);

                } else if (gameState.gameDifficulty == 2) {
                    gameState.game = new MemoryHelper(6, 8);
                }
            } else {


                if (gameState.gameDifficulty == 0) {
                    gameState.game = new MemoryHelper(4, 3);
                } else if (gameState.gameDifficulty == 1) {
                    gameState.game = new MemoryHelper(5, 4);

                } else if (gameState.gameDifficulty == 2) {
                    gameState.game = new MemoryHelper(8, 6);
                }
            }
        }



        setContentView(R.layout.activity_memory);


        //find views
        mMemView = (MemoryView) findViewById(R.id.memoryview);

        soundManager=new SoundManager(mContext);
        soundManager.initMemorySounds();
        //pause all sounds onPause(), but free them only in onDestroy
        // (just in case we still need them after onRestore())
        audioPlayer=new AudioPlayer(mContext);

        // All five buttons share buttonClickListener, which dispatches on the view id.
        findViewById(R.id.next).setOnClickListener(buttonClickListener);
        findViewById(R.id.button_say).setOnClickListener(buttonClickListener);
        findViewById(R.id.home).setOnClickListener(buttonClickListener);
        findViewById(R.id.saveHighscore).setOnClickListener(buttonClickListener);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Lato-Black.ttf");

        ((TextView)findViewById(R.id.score)).setTypeface(typeface);
        ((TextView)findViewById(R.id.level)).setTypeface(typeface);
        ((TextView)findViewById(R.id.winscore)).setTypeface(typeface);

        findViewById(R.id.mute).setOnClickListener(buttonClickListener);
        setMuteButton();

        ((TextView)findViewById(R.id.level)).setText("Level: " + gameState.levelCounter + "/10");

        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        //init game helper with active player
        gameHelper=new GameHelper();
        gameHelper.init(this, gameState.gameType, gameState.gameDifficulty, mGoogleApiClient);

        //register game listener with game
        MemoryHelper.GameListener listener = new MemoryHelper.GameListener()
        {
            @Override public void gameStarted(MemoryHelper game) {
               }
            @Override public void gameOver(MemoryHelper game) {
            }
            @Override public void gamePaused(MemoryHelper game) {
            }
            @Override public void gameResumed(MemoryHelper game) {
            }
        };


        gameState.game.setListener(listener);

        // The talk mode is passed to the view as a boolean that is true only when mTalkSet is 1.
        mMemView.init(gameState,soundManager,mTalkSet==1);

        // A resumed game shows the active player's saved score; a finished board brings up the win
        // window at once, and a board waiting on a timeout restarts its countdown.
        if (fromSavedInstance) {//old game... update surface view
            setScore(gameState.playersScore[gameState.activePlayer]);
            if (gameState.game.isDone()) {
                showSavedWinWindow();
            } else {
                if(gameState.game.isWaitingForTimeout()){
                    mMemView.startTimeoutCountdown();
                }

           }
        } else {
            // A new game starts at score 0 but can still need the timeout countdown if the board
            // reports it.
            setScore(0);
            if(gameState.game.isWaitingForTimeout()){
                mMemView.startTimeoutCountdown();
            }


        }

        initUI();

        createAds(mShowQuitInterstitial);
    }

    private void showSavedWinWindow() {
        // The score shown is always player 0's, not the active player's.
        gameHelper.showWinWindowAtOnce(gameState.playersScore[0], gameState.levelCounter);
    }

    /**
     * Pauses sounds, returns talkSet and gAutoSignIn with RESULT_OK, and shows the interstitial
     * before finish() closes the screen.
     */
    private void finishWithResult() {

        soundManager.pauseAllSounds();

        Bundle conData = new Bundle();
        conData.putInt("talkSet",mTalkSet);
        conData.putBoolean("gAutoSignIn", gameState.signInClicked);

        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        showInterstitialBeforeActivityFinishes();
        finish();
    }

    private View.OnClickListener buttonClickListener = new
            View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.home:
                            // Marking the game over before finishing means the onPause that
                            // follows writes a finished state, so the next launch starts a new
                            // game instead of resuming.
                            gameState.isGameOver = true;
                            finishWithResult();
                            break;
                        case R.id.next:
                            // Advances only after the board is done: the level goes up by one, the
                            // shuffle position is copied out of the view, and the bitmaps are
                            // recycled and reloaded before restart; invalidate comes last so the
                            // redraw sees the new board.
                            if(gameState.game.isDone()){
                                gameState.levelCounter+=1;
                                ((TextView)findViewById(R.id.level)).setText("Level: " + gameState.levelCounter + "/10");
                                gameState.shufflePosition=mMemView.getShufflePosition();
                                mMemView.recycleBitmapNextLevel();
                                mMemView.loadNextUnknownBitmap();
                                mMemView.addPhotos();
                                mMemView.loadPhotos();
                                gameState.game.restart();
                                mMemView.invalidate();

                                //stop Talking - on nextlevel all should be stopped
                                soundManager.pauseAllSounds();

                                findViewById(R.id.win_layout).setVisibility(View.INVISIBLE);
                                showAndHidePictureWithLevelNumber(gameState.levelCounter);

                            }
                            break;
                        case R.id.saveHighscore:
                            // Stores the active player's score and marks the game over so a later
                            // launch begins fresh.
                            gameHelper.storeScore(gameState.playersScore[gameState.activePlayer]);
                            gameState.isGameOver = true;
                            break;
                        case R.id.mute:
                            mVolumeControl.controlSysVolume(0, false, true);
                            break;
                        case R.id.button_say:
                            showTalkOptionDialog();
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * Adds one to the active player's score and refreshes the label, e.g. 4 becomes 5.
     */
    public void incScore()
    {
        gameState.playersScore[gameState.activePlayer]++;
        ((TextView)findViewById(R.id.score)).setText(""+gameState.playersScore[gameState.activePlayer]);
    }

    /**
     * Overwrites the active player's score; onCreate uses this to show a restored score or reset
     * it to 0.
     */
    public void setScore(int score)
    {
        gameState.playersScore[gameState.activePlayer]=score;
        ((TextView)findViewById(R.id.score)).setText(""+gameState.playersScore[gameState.activePlayer]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseSound sets audioPlayer to null, so later stopSound calls do nothing.
        if(mMemView!=null)mMemView.recycleAllBitmaps();
        releaseSound();
        soundManager.releaseAllSounds();


    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back returns the result and consumes the key; home, call, end-call and camera only pause
        // sounds and then fall through to the default handling.
        switch( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA:
                soundManager.pauseAllSounds();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /** Called as part of the activity lifecycle when an activity is going
     * into the background, but has not (yet) been killed.  The counterpart
     * to onResume().
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The game is paused and all audio stopped before the state is saved, so the file holds a
        // paused game that onCreate can resume after the process is killed.
        gameState.game.pause();

        soundManager.pauseAllSounds();
        stopSound();

        gameState.writeToFile(mContext);
    }

    // Whenever the application is re-started it's resumed
    @Override
    protected void onResume() {
        super.onResume();

        // Resumes only a board that has started, so an untouched board is not started by returning
        // to the screen.
        if (gameState.game.isStarted()) {
            gameState.game.resume();

        }

        // Plays the intro once, and not on a finished board; a game resumed from file still sees
        // it because the flag stays true on that path.
        if(levelIntroPending&&!gameState.game.isDone()){
            levelIntroPending=false;
            showAndHidePictureWithLevelNumber(gameState.levelCounter);
        }

        //set sound of the talk button
        updateSayButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "game" key that onCreate reads back.
        outState.putSerializable("game", gameState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The background is decoded at screen size on each onStart and cleared in onStop, so the
        // bitmap is held only while the screen is visible.
        CustomImageViewAnimals imv=(CustomImageViewAnimals)findViewById(R.id.bkg);
        int resID=getResources().getIdentifier("blackboard", "drawable", getPackageName());
        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RecyclingBitmapDrawable imageBitmap=new RecyclingBitmapDrawable(getResources(),
                BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(
                        mContext, getResources(), resID, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888));
        imv.setImageDrawable(imageBitmap);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Connects only when the player signed in earlier or the intent asked for it.
        if (gameState.signInClicked){
            // Connect the client.
            mGoogleApiClient.connect();
        }

    }

    public void stopSound()
    {
        if(audioPlayer!=null)audioPlayer.stop();
    }

    public void releaseSound()
    {
        if(audioPlayer!=null){
            audioPlayer.release();
            audioPlayer=null;
        }
    }

    /**
     * With animalSound set, soundId is played as given. Otherwise it gets an "l_" prefix, e.g. "cat"
     * becomes "l_cat", optionally from external pronunciation in mLang. Any exception is swallowed
     * and no sound plays.
     */
    public void playSound(String soundId, boolean animalSound) {
        // Stopping the previous clip first keeps two clips from overlapping.
        stopSound();
        try {
            if (animalSound) {
                audioPlayer.playByName(soundId, null);
            } else {
                String spokenName = "l_" + soundId;
                if (mIsExternalPronunciation) {
                    audioPlayer.playByName(spokenName, null, mIsExternalPronunciation, mIsExternalPronunciationDownloaded, mLang);
                } else {
                    audioPlayer.playByName(spokenName, null);
                }
            }
        }catch(Exception e){}


    }

    @Override
    public void onStop() {
        super.onStop();

        ((CustomImageViewAnimals) findViewById(R.id.bkg)).setImageDrawable(null);

        // Disconnects whether connected or still connecting, to pair with the connect in onStart.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void showAndHidePictureWithLevelNumber(int levelCounter) {

        // Only single-player games on API 16 or newer show the animation; the drawable is looked
        // up by name, e.g. level 3 loads "level3".
        if (gameState.numberOfPlayers == 1) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int resID=getResources().getIdentifier("level" + levelCounter, "drawable", getPackageName());

                final RecyclingImageView levelNrView=((RecyclingImageView) findViewById(R.id.level_nr));
                levelNrView.setBackgroundResource(resID);
                levelNrView.setVisibility(View.VISIBLE);

                AnimatorSet animation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.zoom_level);
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Clearing the background and hiding the view after the zoom frees the
                        // drawable and lets the board receive taps again.
                        levelNrView.setBackgroundResource(0);
                        levelNrView.setVisibility(View.GONE);
                    }
                });
                animation.setTarget(levelNrView);
                animation.start();
            }

        }
    }



    public void showWin() {

        // Stops any spoken clip so the win sound plays alone.
        stopSound();
        soundManager.playWinSound();

        // Like showSavedWinWindow, this passes player 0's score.
        gameHelper.showWinWindow(gameState.playersScore[0],gameState.levelCounter);
    }


    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // A successful connection records the flag so it is returned to the caller and used for
        // reconnecting in the next onStart.
        gameState.signInClicked = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Ignores further failures while a resolution is already in progress.
        if (mResolvingConnectionFailure) {
            // Already resolving
            return;
        }

        // If sign-in was requested, launch the sign-in flow
        if (gameState.signInClicked) {
            // The flag is cleared before resolving so a second failure does not start another
            // sign-in; 9001 is the request code, and if no resolution could be started the guard
            // is reset.
            gameState.signInClicked = false;

            // Attempt to resolve the connection failure using BaseGameUtils.
            mResolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, result,
                    9001, getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away after a suspension.
        mGoogleApiClient.connect();
    }

}
