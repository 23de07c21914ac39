/*
 * Shows a three-stage rating prompt whose stage lives in App.getInstance().dialogId. Stage 0 is
 * the opening question; stages 1 and 2 are follow-ups reached from its right and left buttons.
 * showDialog stores the stage, and updateNotifyArea reports the display, redraws text and image
 * through fillArea, and rebinds both buttons to performAction for that stage. performAction logs
 * the choice, then either moves to another stage, opens the store page, opens FeedBackActivity, or
 * schedules the next prompt through AskerControler and closes.
 */
package offo.vl.ru.offo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.asker.AskerControler;
import offo.vl.ru.offo.service.AskerService;

public class GFeedbackActivity extends BaseActivity {

    @BindView(R.id.buttonLeft)
    Button buttonLeft;
    @BindView(R.id.buttonRight)
    Button buttonRight;
    @BindView(R.id.askPrompt)
    TextView askPrompt;
    @BindView(R.id.imageInfo)
    ImageView imageInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gfeedback);
        ButterKnife.bind(this);
        // Reset before fillArea so that a stage left on the shared App instance by an earlier
        // screen does not pick the first texts.
        App.getInstance().dialogId = 0;

        fillArea();
        showDialog(this, 0);

        AskerControler.clearNewVersion(this, PreferenceManager.getDefaultSharedPreferences(this));
        App.getInstance().needDisplayPlayReply = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any dialogId other than 1 or 2 falls back to stage 0. The returned stage indexes all four
     * Constants arrays, so each of them needs at least three entries.
     */
    public int fillArea() {
        int type = 0;
        if (App.getInstance().dialogId == 1) {
            type = 1;
        } else if (App.getInstance().dialogId == 2) {
            type = 2;
        }
        askPrompt.setText(Constants.askPromts[type]);
        buttonLeft.setText(Constants.askBtnLeft[type]);
        buttonRight.setText(Constants.askBtnRight[type]);
        imageInfo.setImageResource(Constants.feedbackImages[type]);
        return type;
    }


    public void performAction(Context context, int currentReply, boolean withTarget) {
        if (withTarget) {
            // Right-button branch: stage 0 advances to stage 1. Stage 1 sets a target with the
            // fixed values 1000 and 90 and opens the store. Stage 2 sets the new-version target
            // and opens FeedBackActivity. Both of the last two finish this activity.
            FA.getInstance(getApplicationContext()).logEvent(getString(Constants.askPromtsRight[currentReply]));
            if (currentReply == 1) {
                AskerControler.setTarget(App.getInstance().getCurrenDate().getTime(), 1000, 90, context, PreferenceManager.getDefaultSharedPreferences(this));
                startGPLAY(context);
                finish();
                return;
            } else
            if (currentReply == 2) {
                AskerControler.setTargetNewVersion(this, PreferenceManager.getDefaultSharedPreferences(this));
                startActivity(new Intent(this, FeedBackActivity.class));
                finish();
                return;
            }
            if (currentReply == 0) {
                showDialog(context, 1);
            }
        } else {
            // Left-button branch: stage 0 advances to stage 2, while stages 1 and 2 reschedule
            // with the FB_DELAY constants and close.
            FA.getInstance(getApplicationContext()).logEvent(getString(Constants.askPromtsLefts[currentReply]));
            if (currentReply == 0) {
                showDialog(context, 2);
            } else if (currentReply == 1 || currentReply == 2) {
                SharedPreferences preff = PreferenceManager.getDefaultSharedPreferences(this);
                AskerControler.setTarget(App.getInstance().getCurrenDate().getTime(), Constants.FB_DELAY_COUNTER_DAYS, Constants.FB_DELAY_COUNTER_ENTERS, context, preff);
                finish();
            }
        }
    }

    public void startGPLAY(Context context) {
        Intent goToMarket = null;
        // When App.APP_DEBUG is set, the store link uses the fixed package id rather than
        // context.getPackageName().
        goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + (App.APP_DEBUG ? "offo.vl.ru.offo" : context.getPackageName())));
        // Checks that some installed activity handles the market: URI before starting it. A device
        // without one gets a long toast instead of an ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(goToMarket, 0).size() != 0) {
            context.startActivity(goToMarket);
        } else {
            Toast.makeText(context, "приложение google play отсутствует на вашем устройстве", Toast.LENGTH_LONG).show();
        }
    }

    public int showDialog(Context context, int position) {
        App.getInstance().dialogId = position;
        updateNotifyArea();
        return App.getInstance().dialogId;
    }

    public void updateNotifyArea() {
        AskerService.startActionReplyShowed(this, "", "");

        int currentReply = fillArea();

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentReply is captured when the listener is created, so each showDialog call
                // replaces both listeners with ones tied to the new stage.
                performAction(GFeedbackActivity.this, currentReply, true);
            }
        });

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction(GFeedbackActivity.this, currentReply, false);
            }
        });
        FA.getInstance(getApplicationContext()).logEvent(getString(Constants.askPromts[currentReply]));
    }

}
