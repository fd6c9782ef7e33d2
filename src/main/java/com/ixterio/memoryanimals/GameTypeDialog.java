/*
 * One dialog with up to three buttons, reused for two questions depending on mode. The caller
 * reads difficulty after it closes to learn which button was pressed.
 */
package com.ixterio.memoryanimals;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Mode 1 asks for the difficulty (0 easy, 1 medium, 2 hard), mode 2 whether to continue the saved
 * game (0) or to start a new one (1). Left without a choice, difficulty stays 99.
 */
public class GameTypeDialog extends Dialog implements View.OnClickListener {
    public int mode;
    /**
     * Stays 99 when the dialog is closed by back or an outside touch.
     */
    public int difficulty = 99;

    // there is one category (animals), so it changes nothing here
    public GameTypeDialog(Context context, int theme, int mode, int category) {
        super(context, theme);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_type_dialog);

        // Any mode other than 2 asks for the difficulty.
        boolean saved = mode == 2;
        ((TextView) findViewById(R.id.game_type_title)).setText(saved ? R.string.saved_game_title : R.string.difficulty_title);
        setChoice(R.id.game_type_0, saved ? R.string.saved_game_continue : R.string.difficulty_easy);
        setChoice(R.id.game_type_1, saved ? R.string.saved_game_new : R.string.difficulty_medium);
        // Text 0 hides the third button when asking about the saved game.
        setChoice(R.id.game_type_2, saved ? 0 : R.string.difficulty_hard);
    }

    private void setChoice(int id, int text) {
        Button button = (Button) findViewById(id);
        if (text == 0) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three choice buttons get this listener, so the last branch means game_type_2.
        // For example, game_type_1 in mode 2 gives 1, a new game.
        difficulty = id == R.id.game_type_0 ? 0 : id == R.id.game_type_1 ? 1 : 2;
        dismiss();
    }
}
