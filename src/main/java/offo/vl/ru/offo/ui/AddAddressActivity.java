/*
 * Screen for adding or editing an address, hosting a ViewPager whose tabs are bound to an adapter
 * that gives an AddressEditorFragment at position 0 and a TSCZHFragment at position 1.
 * getStartIntent packs the address to edit and the flag for opening the second page as extras,
 * which onCreate reads. The search and city-choice callbacks and the toolbar Done item are
 * forwarded to the editor fragment, found by the tag FragmentPagerAdapter gives it
 * ("android:switcher:" plus the pager id and position). Fragments call back through
 * getAddressItem, getTSCZHFragment, setCompleteItemVisible and setTszhSelectable.
 */
package offo.vl.ru.offo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.ui.fragment.AddressEditorFragment;
import offo.vl.ru.offo.ui.fragment.CityChooseFragment;
import offo.vl.ru.offo.ui.fragment.SearchFragment;
import offo.vl.ru.offo.ui.fragment.TSCZHFragment;
import offo.vl.ru.offo.util.TabLayoutUtils;
import offo.vl.ru.offo.util.Util;

public class AddAddressActivity extends BaseActivity implements
        SearchFragment.OnSearchFragmentInteractionListener,
        CityChooseFragment.OnCityChooseFragmentInteractionListener {


    @BindView(R.id.root)
    RelativeLayout root;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.addressdefineViewPager)
    public ViewPager addressdefineViewPager;

    private AddAddressListAdapter mAddressPagerAdapter;
    /**
     * Null until onCreateOptionsMenu runs, which is why setCompleteItemVisible checks it.
     */
    MenuItem completeItem;

    AddressEditorFragment addressEditorFragment = null;

    /**
     * The address being edited. Null means add mode, which picks the "Добавить адрес" title and is
     * passed as null to the fragments.
     */
    AddressItem addressItem = null;

    boolean showTszh = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_address);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        Util.setUpAppBarShadow(appbar);

        // The address extra is read only when present; otherwise addressItem stays null.
        if (getIntent() != null) {
            if (getIntent().hasExtra(AddressEditorFragment.INTENT_ADDRESS_ITEM)) {
                addressItem = (AddressItem) getIntent().getSerializableExtra(AddressEditorFragment.INTENT_ADDRESS_ITEM);
            }
        }

        if (getIntent() != null) {
            showTszh = getIntent().getBooleanExtra(AddressEditorFragment.INTENT_SHOW_TSZH, false);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(addressItem == null ? "Добавить адрес" : "Редактирование адреса");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }

        mAddressPagerAdapter = new AddAddressListAdapter(getSupportFragmentManager());
        addressdefineViewPager.setAdapter(mAddressPagerAdapter);

        tabLayout.setupWithViewPager(addressdefineViewPager);
        // Opening with the flag set asks the pager for the second page before the page listener is
        // attached.
        if (showTszh) {
            addressdefineViewPager.setCurrentItem(1);
        }

        addressdefineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to page 1 hides the soft keyboard.
                if (position == 1) {
                    Util.closeKeyboard(AddAddressActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add_address, menu);
        completeItem = menu.findItem(R.id.action_done);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing reports RESULT_OK only when addressEditorFragment is set and its
                // changesSaved is true; otherwise the caller gets the default result.
                if (addressEditorFragment != null && addressEditorFragment.changesSaved) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.action_done:
                // The editor is looked up by its position-0 pager tag and is null if the pager has
                // not created it yet; addOrChangeAddresss(true) then does the save.
                AddressEditorFragment currentFragment = (AddressEditorFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.addressdefineViewPager + ":" + 0);
                if (currentFragment != null) {
                    currentFragment.addOrChangeAddresss(true);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onSaveCity(String city) {
        // Both callbacks go to the editor fragment only if the position-0 tag currently holds an
        // AddressEditorFragment; otherwise the value is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.addressdefineViewPager + ":" + 0);
        if (fragment != null && fragment instanceof AddressEditorFragment) {
            ((AddressEditorFragment) fragment).onSaveCity(city);
        }
    }

    @Override
    public void onSaveResult(String addressString, String addressSlug, String page_url) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.addressdefineViewPager + ":" + 0);
        if (fragment != null && fragment instanceof AddressEditorFragment) {
            ((AddressEditorFragment) fragment).onSaveResult(addressString, addressSlug, page_url);
        }
    }


    public class AddAddressListAdapter extends FragmentPagerAdapter {

        public AddAddressListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Position 0 receives the address being edited (null for a new one) and true.
                return addressEditorFragment = AddressEditorFragment.newInstance(addressItem, true);
            } else {
                return TSCZHFragment.newInstance(addressItem);
            }
        }

        @Override
        public int getCount() {
            // The editor at position 0 and the SMS recipients page at position 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 have no title.
            switch (position) {
                case 0:
                    return "АДРЕС";
                case 1:
                    return "Получатель";
            }
            return null;
        }
    }

    /**
     * Builds the intent whose extras onCreate reads back: the address (may be null) and whether to
     * open the second page.
     */
    public static Intent getStartIntent(Context context, AddressItem addressItem, boolean forCountersChange) {
        return new Intent(context, AddAddressActivity.class)
                .putExtra(AddressEditorFragment.INTENT_ADDRESS_ITEM, addressItem)
                .putExtra(AddressEditorFragment.INTENT_SHOW_TSZH, forCountersChange);
    }

    public TSCZHFragment getTSCZHFragment() {
        // Returns null when no fragment holds the position-1 pager tag.
        return (TSCZHFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.addressdefineViewPager + ":" + 1);
    }


    public MenuItem getCompleteItem() {
        return completeItem;
    }

    public void setCompleteItemVisible(boolean show) {
        if (completeItem != null) {
            completeItem.setVisible(show);
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops the fragment back stack first and finishes only when it is empty. Unlike the
        // home button, it never sets RESULT_OK.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Passes tab index 1 and the message flag to TabLayoutUtils.enableTabs.
     */
    public void setTszhSelectable(boolean showMessageIfDisableClick) {
        TabLayoutUtils.enableTabs(tabLayout, showMessageIfDisableClick, 1);
    }

    public AddressItem getAddressItem() {
        return addressItem;
    }

}
