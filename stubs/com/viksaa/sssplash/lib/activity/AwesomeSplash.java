// Stand-in for the AwesomeSplash library's activity (not served by any registry reached here):
// shows the configured background colour, logo and title, animates logo and title with the
// daimajia animations, then calls animationsFinished().
package com.viksaa.sssplash.lib.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daimajia.androidanimations.library.YoYo;
import com.viksaa.sssplash.lib.model.ConfigSplash;

public abstract class AwesomeSplash extends AppCompatActivity {

    public abstract void initSplash(ConfigSplash configSplash);

    public abstract void animationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigSplash config = new ConfigSplash();
        initSplash(config);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(ContextCompat.getColor(this, config.getBackgroundColor()));

        ImageView logo = new ImageView(this);
        logo.setImageResource(config.getLogoSplash());
        layout.addView(logo, new LinearLayout.LayoutParams(config.getOriginalWidth(), config.getOriginalHeight()));

        TextView title = new TextView(this);
        title.setText(config.getTitleSplash());
        title.setTextColor(ContextCompat.getColor(this, config.getTitleTextColor()));
        title.setTextSize(config.getTitleTextSize());
        layout.addView(title);
        setContentView(layout);

        // Unlike the library, which first plays a circular reveal of the background from the
        // reveal flags, this stub shows the background at once and only waits the reveal duration
        // before the logo and title animations start.
        YoYo.with(config.getAnimLogoSplashTechnique()).delay(config.getAnimCircularRevealDuration())
                .duration(config.getAnimLogoSplashDuration()).playOn(logo);
        YoYo.with(config.getAnimTitleTechnique()).delay(config.getAnimCircularRevealDuration())
                .duration(config.getAnimTitleDuration())
                .onEnd(animator -> animationsFinished()).playOn(title);
    }
}
