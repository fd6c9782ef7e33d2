// Plain stand-in for Play Games' Games (there is no Play Games service here): sign-out has nothing
// to do, a leaderboard intent only names its leaderboard and a submitted score goes nowhere.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    public static void signOut(GoogleApiClient client) {
    }

    public static final class Leaderboards {
        public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            // The client is ignored here, where the real call requires it to be connected.
            return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        }
    }
}
