/*
 * Hosts the full help list. It reads an optional help item from the launching intent and, on first
 * creation only, adds two fragments with copies of the same arguments: a provider fragment with no
 * UI and the list fragment. The list fragment reaches the data through getDataProvider, which
 * finds the provider by its tag. The screen is registered on the event bus while resumed, and the
 * Up arrow closes it.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.util.Util;

public class HelpActivityGreen extends AppCompatActivity{

    /**
     * Fragment tags; the provider tag is how getDataProvider finds the provider fragment again,
     * including after recreation.
     */
    private static final String FRAGMENT_LIST_VIEW = "list view";
    private static final String FRAGMENT_TAG_DATA_PROVIDER = "data provider";

    /**
     * Extra key shared by the intent, the fragment arguments and ExpandableExampleFragment.
     */
    public static String INTENT_HELP_ITEM = "help_item";

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * -1 means no item was requested and is passed on as is when the extra is missing.
     */
    int helpItem = -1;
    float x =-1;
    float y = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ButterKnife.bind(this);


        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        Util.setUpAppBarShadow(appbar);

        // The default 0 is never used because hasExtra is checked first.
        if (getIntent() != null && getIntent().hasExtra(INTENT_HELP_ITEM))
            helpItem = getIntent().getIntExtra(INTENT_HELP_ITEM, 0);

        // After recreation the fragment manager restores both fragments with their old arguments,
        // so adding them again would duplicate them.
        if (savedInstanceState == null) {
            final Bundle args = new Bundle();


            args.putInt(INTENT_HELP_ITEM,helpItem);
            // Added under its tag with no container, so it has no view. Its transaction is
            // committed before the list's, and transactions run in commit order, so the provider
            // is in place when the list builds its adapter.
            final Fragment dataProviderFragment = new ExampleExpandableDataProviderFragment();
            dataProviderFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(dataProviderFragment, FRAGMENT_TAG_DATA_PROVIDER)
                    .commit();

            final Fragment myListFragment = new ExpandableExampleFragment();
            // The list fragment gets its own copy of the bundle.
            myListFragment.setArguments(new Bundle(args));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, myListFragment, FRAGMENT_LIST_VIEW)
                    .commit();
        }
    }
    public AbstractExpandableDataProvider getDataProvider() {
        final ExampleExpandableDataProviderFragment dataProviderFragment = (ExampleExpandableDataProviderFragment)
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DATA_PROVIDER);
        return dataProviderFragment.getDataProvider();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume and unregistration in onPause keep the bus registration
        // balanced across pause and resume cycles.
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
            // After finish() there is no break, so control still reaches the super call below.
            finish();
        }

                return super.onOptionsItemSelected(menuItem);

    }

    void fillColorS() {
        fillStatusBarColorIfNeeded(R.color.colorPrimaryDarkGreen);
    }

    /**
     * With a null showItem no extra is written, helpItem stays -1 and the list opens with no group
     * expanded.
     */
    public static Intent getIntent(Context context, Integer showItem) {
        Intent intent = new Intent(context, HelpActivityGreen.class);

        if (showItem != null)
            intent.putExtra(INTENT_HELP_ITEM, showItem);
        return intent;
    }

    void fillStatusBarColorIfNeeded(int colorID) {
        getWindow().setStatusBarColor(getResources().getColor(colorID));
    }
}
