/*
 * Full-screen tutorial of four image steps that moves forward on a tap of the foreground image and
 * back on the Back key. Step N shows the drawables named tutorial_step_bg_N and tutorial_step_N,
 * looked up by name, so those resources must exist for N from 1 to 4. A tap past the last step
 * starts BootstrapActivity, finishes this activity and stores the tutorialPassed preference.
 */
package com.ixsadex.tvyo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.analytics.easytracking.TrackedFragmentActivity;
import com.ixsadex.tvyo.android.utilities.TvyoUtilities;

public class TutorialActivity extends TrackedFragmentActivity {

    /**
     * Current step, kept between 1 and tutorialLastStep while images are shown.
     */
    private int tutorialStep = 1;
    private int tutorialLastStep = 4;


    public static boolean lastOne = false;

    /**
     * Needs setContentView to have run, since it looks up the tutorial views. It restarts at step
     * 1 and loads the first pair of images directly rather than by name.
     */
    private void showTutorial(){
        tutorialStep = 1;

        TvyoUtilities.log("Start turotial");
        final View tutorialView = findViewById(R.id.tutorial);
        tutorialView.bringToFront();

        final ImageView tutorialFGView = (ImageView) findViewById(R.id.tutorial_fg);

        tutorialView.setBackgroundResource(R.drawable.tutorial_step_bg_1);

        tutorialFGView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_step_1));

        tutorialFGView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // A tap that comes after the last step, before the screen is gone, opens nothing more.
                    if (isFinishing()) {
                        return;
                    }

                    // Example: on step 4 this gives 5, which is greater than 4, so the finishing
                    // branch runs. On step 2 it gives 3, and the step 3 images load.
                    tutorialStep++;

                    // A tap on the last step opens BootstrapActivity and records tutorialPassed.
                    // This activity is finished so that it is not left in the back stack.
                    if (tutorialStep > tutorialLastStep) {
                        Intent intent = new Intent(TutorialActivity.this, (BootstrapActivity.class));
                        startActivity(intent);
                        finish();


                        TvyoApplication.tvyoPrefs.setPreference("tutorialPassed", true);
                    } else {

                        // getIdentifier returns 0 when no drawable has that name. Any exception
                        // thrown while loading is caught and printed below.
                        int tutorialImgBGId = getResources().getIdentifier("tutorial_step_bg_" + tutorialStep, "drawable", getPackageName());
                        int tutorialImgId = getResources().getIdentifier("tutorial_step_" + tutorialStep, "drawable", getPackageName());

                        tutorialView.setBackgroundResource(tutorialImgBGId);
                        tutorialFGView.setImageDrawable(getResources().getDrawable(tutorialImgId));
                    }
                    Log.d("sohbet", "facebook completed4");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tutorial);

        showTutorial();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes this screen. On step 1 it does
        // nothing; otherwise it moves one step back (for example 3 to 2) and reloads that step's
        // images.
        if ( tutorialStep  != 1) {
            tutorialStep--;
            View tutorialView = findViewById(R.id.tutorial);
            final ImageView tutorialFGView = (ImageView) findViewById(R.id.tutorial_fg);
            int tutorialImgBGId = getResources().getIdentifier("tutorial_step_bg_" + tutorialStep, "drawable", getPackageName());
            int tutorialImgId = getResources().getIdentifier("tutorial_step_" + tutorialStep, "drawable", getPackageName());
            tutorialView.setBackgroundResource(tutorialImgBGId);
            tutorialFGView.setImageDrawable(getResources().getDrawable(tutorialImgId));
        }
    }
}
