/*
 * Connects CounterFillActivity's fields and click handlers to the views in its layout, then undoes
 * both on request. The constructor looks up each view by id under a root view and stores it in a
 * field of the activity. For six views it also installs click listeners that call back into the
 * activity, and it keeps those views in its own fields. unbind() uses those fields to detach the
 * listeners and nulls every field it filled on the activity. The constructor must run after the
 * activity's layout is in place, and unbind() may be called only once per instance.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import offo.vl.ru.offo.R;

public class CounterFillActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind() sets it to null, and a second unbind() call uses that null
   * to detect a repeat and throw.
   */
  private CounterFillActivity target;

  /**
   * Each ...ListenerView field keeps a view that has a click listener, so unbind() can remove it.
   * This covers createValueArea and noResultFABAdd, which have no field on the activity to reach
   * them through.
   */
  private View sendValueListenerView;

  private View moveLeftAreaListenerView;

  private View moveRightAreaListenerView;

  private View textActionListenerView;

  private View createValueAreaListenerView;

  private View noResultFABAddListenerView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set, or every required lookup below fails.
   */
  public CounterFillActivity_ViewBinding(CounterFillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id makes Utils throw IllegalStateException, and its
   * message includes the quoted description string. A view of the wrong class fails the same way,
   * so an instance never exists with any of its fields half-filled.
   */
  public CounterFillActivity_ViewBinding(final CounterFillActivity target, View source) {
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.mBottomSheet = Utils.findRequiredView(source, R.id.bottomSheet, "field 'mBottomSheet'");
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.main_content = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'main_content'", CoordinatorLayout.class);
    target.viewPagerContainer = Utils.findRequiredView(source, R.id.viewPagerContainer, "field 'viewPagerContainer'");
    target.countersViewPager = Utils.findRequiredViewAsType(source, R.id.countersViewPager, "field 'countersViewPager'", ViewPager.class);
    target.sendValueProgressCircle = Utils.findRequiredViewAsType(source, R.id.sendValueProgressCircle, "field 'sendValueProgressCircle'", FABProgressCircle.class);
    // The send button is looked up once as a plain View and then cast. That single instance serves
    // as both the typed field and the listener holder.
    view = Utils.findRequiredView(source, R.id.sendValue, "field 'sendValueButton' and method 'onClick'");
    target.sendValueButton = Utils.castView(view, R.id.sendValue, "field 'sendValueButton'", FloatingActionButton.class);
    sendValueListenerView = view;
    // DebouncingOnClickListener drops a second click that arrives before the main thread
    // re-enables clicks. Two very fast taps on send therefore reach target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.listValuesRecycleView = Utils.findRequiredViewAsType(source, R.id.listValues, "field 'listValuesRecycleView'", RecyclerView.class);
    target.detailsArea = Utils.findRequiredView(source, R.id.detailsArea, "field 'detailsArea'");
    target.areaOperations = Utils.findRequiredView(source, R.id.areaOperations, "field 'areaOperations'");
    target.areaReport = Utils.findRequiredView(source, R.id.areaReport, "field 'areaReport'");
    target.areaNoReportYet = Utils.findRequiredView(source, R.id.areaNoReportYet, "field 'areaNoReportYet'");
    // moveLeft is typed as ImageButton while moveRight is an ImageView. The left and right click
    // handlers are attached to moveLeftArea and moveRightArea, not to these two views.
    target.moveLeft = Utils.findRequiredViewAsType(source, R.id.moveLeft, "field 'moveLeft'", ImageButton.class);
    target.moveRight = Utils.findRequiredViewAsType(source, R.id.moveRight, "field 'moveRight'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.moveLeftArea, "field 'moveLeftArea' and method 'onLeft'");
    target.moveLeftArea = view;
    moveLeftAreaListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeft(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.moveRightArea, "field 'moveRightArea' and method 'onRight'");
    target.moveRightArea = view;
    moveRightAreaListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRight(p0);
      }
    });
    target.hintTop = Utils.findRequiredView(source, R.id.hintTop, "field 'hintTop'");
    target.hintBottom = Utils.findRequiredView(source, R.id.hintBottom, "field 'hintBottom'");
    view = Utils.findRequiredView(source, R.id.textAction, "field 'textAction' and method 'onClickDone'");
    target.textAction = view;
    textActionListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone(p0);
      }
    });
    // createValueArea gets only a listener and no activity field, and it calls onCreateCLick. The
    // noResultFABAdd binding below calls onCreateClick, which is a separate method because the
    // names differ in case.
    view = Utils.findRequiredView(source, R.id.createValueArea, "method 'onCreateCLick'");
    createValueAreaListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.noResultFABAdd, "method 'onCreateClick'");
    noResultFABAddListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local, rejects a repeated call, and clears the field before doing any
    // other work, so a second unbind() always throws instead of running the cleanup twice.
    CounterFillActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views. Any activity code that
    // touches these fields after unbind() will get a NullPointerException.
    target.appbar = null;
    target.mBottomSheet = null;
    target.collapsingToolbarLayout = null;
    target.tabLayout = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.main_content = null;
    target.viewPagerContainer = null;
    target.countersViewPager = null;
    target.sendValueProgressCircle = null;
    target.sendValueButton = null;
    target.listValuesRecycleView = null;
    target.detailsArea = null;
    target.areaOperations = null;
    target.areaReport = null;
    target.areaNoReportYet = null;
    target.moveLeft = null;
    target.moveRight = null;
    target.moveLeftArea = null;
    target.moveRightArea = null;
    target.hintTop = null;
    target.hintBottom = null;
    target.textAction = null;

    // The listener views are not null-checked. This is sound only because the constructor either
    // assigns all six or throws, so any instance that exists has all six set.
    sendValueListenerView.setOnClickListener(null);
    sendValueListenerView = null;
    moveLeftAreaListenerView.setOnClickListener(null);
    moveLeftAreaListenerView = null;
    moveRightAreaListenerView.setOnClickListener(null);
    moveRightAreaListenerView = null;
    textActionListenerView.setOnClickListener(null);
    textActionListenerView = null;
    createValueAreaListenerView.setOnClickListener(null);
    createValueAreaListenerView = null;
    noResultFABAddListenerView.setOnClickListener(null);
    noResultFABAddListenerView = null;
  }
}
