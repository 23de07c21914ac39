/*
 * Shows a screen with two options, send and never, each with a check-mark image. onCreate binds
 * the views and sets up the toolbar with a fixed title and a back arrow. initViews makes exactly
 * one check mark visible. done returns RESULT_OK when changed is set and RESULT_CANCELED
 * otherwise.
 */
package offo.vl.ru.offo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.util.Util;

public class SMSOffActivity extends BaseActivity {

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @BindView(R.id.actionSend)
    View actionSend;
    @BindView(R.id.actionNever)
    View actionNever;

    @BindView(R.id.checkedSend)
    ImageView checkedSend;
    @BindView(R.id.checkedNever)
    ImageView checkedNever;

    /**
     * Decides the result code in done; RESULT_CANCELED is returned while it stays false.
     */
    boolean changed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_off);
        ButterKnife.bind(this);


        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The fixed title reads "Sending via SMS".
            getSupportActionBar().setTitle("Отправка через смс");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_back);
        }
        Util.setUpAppBarShadow(appbar);
    }


    /**
     * Passing true shows checkedSend and hides checkedNever; false does the reverse.
     */
    public void initViews(boolean send) {
        checkedSend.setVisibility(send ? View.VISIBLE : View.GONE);
        checkedNever.setVisibility(send ? View.GONE : View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the toolbar has no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow takes the same path as back, so the result is set before the screen closes.
        if (id == android.R.id.home) {
            done();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super closes the activity.
        done();
        super.onBackPressed();
    }

    private void done() {
        if (changed) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Resolves the colour resource and sets it as the window's status bar colour.
     */
    void fillStatusBarColorIfNeeded(int colorRes) {
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    @OnClick(R.id.actionSend)
    public void onActionSend() {

    }

    @OnClick(R.id.actionNever)
    public void onActionNever() {

    }
}
