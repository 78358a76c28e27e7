/*
 * Full-screen container that shows RecommendFragment2 under a title bar set to the game-centre
 * string, and closes from its back button.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.fragment.RecommendFragment2;

public class GameCenterActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecenter);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.game_center));
        // After recreation the fragment manager restores the fragment itself, so adding it only on
        // a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            RecommendFragment2 f = new RecommendFragment2();
            getSupportFragmentManager().beginTransaction().add(R.id.gamecenter_content, f).commit();
        }
    }
    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click here closes the screen.
        this.finish();
    }

}
