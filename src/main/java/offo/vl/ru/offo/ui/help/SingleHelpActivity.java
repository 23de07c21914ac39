package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.util.Util;

/**
 * Экран для показа только одного раздела справки
 */
public class SingleHelpActivity extends AppCompatActivity {

    /**
     * Extra and argument key for the help item code that SingleHelpFragment reads.
     */
    public static String INTENT_HELP_ITEM = "help_item";
    /**
     * Flag that SingleHelpFragment uses to choose between two inserted strings in some of its help
     * texts.
     */
    public static String INTENT_IS_VLAD_CITY = "is_vlad_city";

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * -1 means no item was given and is passed on when the extra is missing.
     */
    int helpItem = -1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_help);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        Util.setUpAppBarShadow(appbar);

        if (getIntent() != null && getIntent().hasExtra(INTENT_HELP_ITEM))
            helpItem = getIntent().getIntExtra(INTENT_HELP_ITEM, 0);

        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();


            args.putInt(INTENT_HELP_ITEM,helpItem);
            // When the intent lacks the flag, it defaults to true.
            if (getIntent() != null)
                args.putBoolean(INTENT_IS_VLAD_CITY, getIntent().getBooleanExtra(INTENT_IS_VLAD_CITY, true));
            final SingleHelpFragment singleHelpFragment = new SingleHelpFragment();
            singleHelpFragment.setArguments(new Bundle(args));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, singleHelpFragment, "single_item")
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(menuItem);

    }

    void fillColorS() {
        fillStatusBarColorIfNeeded(R.color.colorPrimaryDarkGreen);
    }

    /**
     * isVlad is written only together with showItem. Without an item, onCreate reads the flag's
     * default of true.
     */
    public static Intent getIntent(Context context, Integer showItem, boolean isVlad) {
        Intent intent = new Intent(context, SingleHelpActivity.class);

        if (showItem != null) {
            intent.putExtra(INTENT_HELP_ITEM, showItem);
            intent.putExtra(INTENT_IS_VLAD_CITY, isVlad);
        }
        return intent;
    }

    void fillStatusBarColorIfNeeded(int colorID) {
        getWindow().setStatusBarColor(getResources().getColor(colorID));
    }
}
