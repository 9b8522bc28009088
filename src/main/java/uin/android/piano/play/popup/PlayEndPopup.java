/*
 * Shows the play result: STAR_COUNT picks a message drawable by name and lights that many stars,
 * and the replay and list buttons close the screen with a result code.
 */
package uin.android.piano.play.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import uin.android.piano.R;
import uin.android.piano.util.GlobalUtil;

/**
 * Result screen for 0 to 3 stars from the STAR_COUNT extra; returns RESULT_REPLAY, RESULT_LIST or
 * RESULT_BACK.
 */
public class PlayEndPopup extends Activity implements View.OnClickListener {
    ImageView msgImageView;
    ImageView star1ImageView;
    ImageView star2ImageView;
    ImageView star3ImageView;
    Button replayBtn;
    Button listBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_end_pop);

        Intent intent = getIntent();
        // A missing extra counts as 0 stars.
        int starCount = intent.getIntExtra("STAR_COUNT", 0);

        msgImageView = (ImageView) findViewById(R.id.msgImageView);
        star1ImageView = (ImageView) findViewById(R.id.star1ImageView);
        star2ImageView = (ImageView) findViewById(R.id.star2ImageView);
        star3ImageView = (ImageView) findViewById(R.id.star3ImageView);

        replayBtn = (Button) findViewById(R.id.replayBtn);
        replayBtn.setOnClickListener(this);

        listBtn = (Button) findViewById(R.id.listBtn);
        listBtn.setOnClickListener(this);

        viewEndMsg(starCount);

    }

    private void viewEndMsg(int starCount) {
        // The drawable is found by name from starCount + 1, so 2 stars resolves
        // "popup_message_03"; a count outside 0 to 3 names a drawable that may not exist.
        msgImageView.setBackgroundResource(getResources().getIdentifier("popup_message_0" + String.valueOf(starCount + 1), "drawable", getPackageName()));
        // Stars light cumulatively: 2 lights star1 and star2.
        if (starCount > 0) {
            star1ImageView.setBackgroundResource(R.drawable.ic_star_success_on);
        }
        if (starCount > 1) {
            star2ImageView.setBackgroundResource(R.drawable.ic_star_success_on);
        }
        if (starCount > 2) {
            star3ImageView.setBackgroundResource(R.drawable.ic_star_success_on);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.replayBtn:
                setResult(GlobalUtil.RESULT_REPLAY);
                break;
            case R.id.listBtn:
                setResult(GlobalUtil.RESULT_LIST);
                break;
        }
        // Any other view id closes the screen without setting a result.
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(GlobalUtil.RESULT_BACK);
        finish();
    }
}
