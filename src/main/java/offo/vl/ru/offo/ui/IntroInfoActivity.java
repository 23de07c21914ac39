/*
 * Runs the onboarding pager: IntroFragment pages of text and image, plus one page where the user
 * picks a notification time, saved through App.setAlarmPrefs. When the start intent carries the
 * intro_30 extra as true, the pager holds only that time page and the tabs are hidden. Each page's
 * button calls nextFragment. On the last page, or in single-page mode, it stores
 * SplashScreen.INTRO_SHOWED in the default preferences, opens NoAddressActivity and finishes;
 * otherwise it advances the pager.
 */
package offo.vl.ru.offo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.util.DialogsHelper;

public class IntroInfoActivity extends BaseActivity {

  private SectionsPagerAdapter mSectionsPagerAdapter;
  private ViewPager mViewPager;

  /**
   * Set from the intro_30 extra in onCreate; nextFragment reads it to decide on the extra
   * notification check.
   */
  boolean intro_30_exist = false;
  public static String intro_30 = "extra_intro_30";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intro_info);


    intro_30_exist = false;

    // The extra is read only when present, so a missing key keeps the full intro.
    if (getIntent() != null && getIntent().getExtras() != null) {
      if (getIntent().getExtras().containsKey(intro_30)) {
        intro_30_exist = getIntent().getBooleanExtra(intro_30, false);
      }
    }

    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), intro_30_exist);

    mViewPager = findViewById(R.id.container);
    mViewPager.setAdapter(mSectionsPagerAdapter);

    TabLayout tabLayout = findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(mViewPager);

    // In single-page mode the tab strip is hidden; the pager still holds its one page.
    if (intro_30_exist) {
          tabLayout.setVisibility(View.GONE);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_intro_info, menu);
    // Returning true lets the inflated menu be shown.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      // The settings item is consumed here with no action.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }


  /**
   * A fragment showing one intro page.
   */
  public static class IntroFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_30_INTRO = "section_number";
    public int position = 0;

    public IntroFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static IntroFragment newInstance(int sectionNumber) {
      // The overridden setArguments copies the section number into position, so it is set before
      // onCreateView indexes the Constants arrays.
      IntroFragment fragment = new IntroFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_SECTION_NUMBER, sectionNumber);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_intro_info, container, false);
      TextView textView = rootView.findViewById(R.id.textInfo);
      TextView headerView = rootView.findViewById(R.id.textHeader);
      ImageView imageView = rootView.findViewById(R.id.imageInfo);
      Button btn = rootView.findViewById(R.id.buttonIntro);

      // position indexes the four intro arrays in parallel, so each array needs an entry for every
      // IntroFragment position below Constants.intro_count.
      textView.setText(Constants.introTxts[position]);
      btn.setText(Constants.introButtonTxt[position]);
      headerView.setText(Constants.introHeaderTxt[position]);
      imageView.setImageResource(Constants.introImages[position]);
      imageView.setBackgroundResource(Constants.introImages[position]);
      // Every intro page advances with nextFragment(false), so the pager position alone decides
      // whether the intro ends. The cast requires the fragment to be hosted by IntroInfoActivity.
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((IntroInfoActivity) getActivity()).nextFragment(false);
        }
      });
      return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
      super.setArguments(args);
      if (args != null)
        position = args.getInt(ARG_SECTION_NUMBER);
    }
  }

  /**
   * On this page one of three buttons stores index 0, 1 or 2 through App.setAlarmPrefs and then
   * advances. is_30_single, read from the arguments, tells nextFragment whether this page is the
   * whole intro.
   */
  public static class IntroFragment30Notify extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_30_INTRO = "intro_30";
    public int position = 0;
    boolean is_30_single = false;
    /** Set once the default index is stored, so a view the pager recreates keeps the user's pick. */
    boolean defaultSaved = false;

    public IntroFragment30Notify() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static IntroFragment30Notify newInstance(int sectionNumber, boolean is_30_notify) {
      IntroFragment30Notify fragment = new IntroFragment30Notify();
      Bundle args = new Bundle();
      args.putInt(ARG_SECTION_NUMBER, sectionNumber);
      args.putBoolean(ARG_30_INTRO, is_30_notify);
      fragment.setArguments(args);
      return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_intro_info_notify, container, false);

      if (getArguments() != null)
        is_30_single = getArguments().getBoolean(ARG_30_INTRO);

      Button btn1 = rootView.findViewById(R.id.buttonIntro1morning);
      Button btn2 = rootView.findViewById(R.id.buttonIntro2day);
      Button btn3 = rootView.findViewById(R.id.buttonIntro3evening);

      btn1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          processClick(0, true);
        }
      });

      btn2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          processClick(1, true);
        }
      });

      btn3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          processClick(2, true);
        }
      });


      // Index 2 is saved when the page's view is first created, without advancing, so leaving the
      // page without a tap still leaves a stored choice.
      if (!defaultSaved && savedInstanceState == null) processClick(2, false);
      defaultSaved = true;


      return rootView;
    }

    /**
     * Each click saves first and only then moves on, so the preference is written before
     * nextFragment can finish the activity.
     */
    private void processClick(int index, boolean move) {
      saveNotify(index);
      if (move) {
        ((IntroInfoActivity) getActivity()).nextFragment(is_30_single);
      }
    }

    @Override
    public void setArguments(Bundle args) {
      super.setArguments(args);
      if (args != null)
        position = args.getInt(ARG_SECTION_NUMBER);
    }

    public void saveNotify(int index) {
      App.getInstance().setAlarmPrefs(index);
    }
  }

  /**
   * Returns whether notifications are enabled for the app. When they are not, it also asks via
   * DialogsHelper.ask. nextFragment does not use the returned flag.
   */
  private boolean checkAvailablePush() {
    NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
    boolean enabled = managerCompat.areNotificationsEnabled();
    if (!enabled) {
      DialogsHelper.ask(this, "Проблема", "Уведомления отключены для данного приложения в настройках. Перейти в настройки?");
    }
    return enabled;
  }

  /**
   * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
   * one of the sections/tabs/pages.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fixed at construction from the intent extra. It decides both the page count and which
     * fragment type each position gets.
     */
    boolean intro_30_show;
    public SectionsPagerAdapter(FragmentManager fm, boolean is_30_show) {
      super(fm);
      intro_30_show = is_30_show;
    }

    @Override
    public Fragment getItem(int position) {
      // Example with the flag off: position 0 gives an IntroFragment, 1 the notification-time
      // page, and 2 and later an IntroFragment again. With the flag on, the single position 0 is
      // the time page.
      if (intro_30_show || position == 1) {
        return IntroFragment30Notify.newInstance(position, intro_30_show);
      } else
        return IntroFragment.newInstance(position);
    }

    @Override
    public int getCount() {
      if (intro_30_show)
        return 1;
      return Constants.intro_count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles are empty, so the tabs linked in onCreate show no text.
      return "";
    }
  }

  public void nextFragment(boolean is_30_single) {
    // The intro ends when the caller is the single-page time page or the pager already sits on its
    // last index. For example, with intro_count 5 a click on position 4 ends it, while a click on
    // position 3 moves to 4.
    if (is_30_single || mViewPager.getCurrentItem() >= Constants.intro_count - 1) {
      if (is_30_single) {
        checkAvailablePush();
      }
      SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      sharedPreferencesEditor.putBoolean(SplashScreen.INTRO_SHOWED, true);
      // apply stores the flag asynchronously; the activity switch below does not wait for it.
      sharedPreferencesEditor.apply();

      startActivity(new Intent(getApplicationContext(), NoAddressActivity.class));
      finish();
    } else {
      mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
      // After advancing, the notification check runs only when the intro_30 flag is set and the
      // page now shown is index 3.
      if (intro_30_exist && mViewPager.getCurrentItem()+1 == 4) {
        checkAvailablePush();
      }
    }
  }


}
