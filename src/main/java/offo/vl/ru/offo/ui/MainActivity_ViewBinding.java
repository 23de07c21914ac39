/*
 * Looks up every view the main screen needs inside a given root and stores it in MainActivity's
 * fields, and wires the two arrow areas to the activity's onLeft and onRight handlers through
 * debouncing click listeners; unbind later reverses all of it. The one-argument constructor uses
 * the activity window's decor view as the root, so the layout must already be set. Each lookup is
 * required, so a missing id or a view of the wrong class makes construction fail rather than leave
 * a null field. The binding keeps the activity and the two clickable views so unbind can clear
 * them, and unbind may run only once.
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

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import offo.vl.ru.offo.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private MainActivity target;

  /**
   * The moveLeftArea view, kept here so unbind can remove the click listener set on it even after
   * the activity's field is cleared.
   */
  private View view7f0a0268;

  /**
   * The moveRightArea view, kept for the same reason as view7f0a0268.
   */
  private View view7f0a026a;

  /**
   * Convenience constructor that searches the whole window, covering both the content and the
   * toolbar.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous listeners below call into it long after the constructor
   * returns.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused temporary for the two views that need both a field and a listener.
    View view;
    // The description string passed with each lookup names the field in the error raised when the
    // id is absent or the view cannot be cast to the given class.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Views looked up without a class are stored as plain View.
    target.topAreaContainer = Utils.findRequiredView(source, R.id.topAreaContainer, "field 'topAreaContainer'");
    target.addressArea = Utils.findRequiredView(source, R.id.addressArea, "field 'addressArea'");
    target.toolbarAddressDescrArea = Utils.findRequiredView(source, R.id.toolbarAddressDescrArea, "field 'toolbarAddressDescrArea'");
    target.toolbar_address = Utils.findRequiredViewAsType(source, R.id.toolbar_address, "field 'toolbar_address'", TextView.class);
    target.toolbar_city = Utils.findRequiredViewAsType(source, R.id.toolbar_city, "field 'toolbar_city'", TextView.class);
    target.topArea = Utils.findRequiredView(source, R.id.topArea, "field 'topArea'");
    target.horizontalAddressViewPager = Utils.findRequiredViewAsType(source, R.id.horAddrViewPager, "field 'horizontalAddressViewPager'", ViewPager.class);
    target.moveLeft = Utils.findRequiredViewAsType(source, R.id.moveLeft, "field 'moveLeft'", ImageButton.class);
    target.moveRight = Utils.findRequiredViewAsType(source, R.id.moveRight, "field 'moveRight'", ImageView.class);
    // The description names both the field and the method because this one view serves both; it is
    // stored in the activity and in view7f0a0268.
    view = Utils.findRequiredView(source, R.id.moveLeftArea, "field 'moveLeftArea' and method 'onLeft'");
    target.moveLeftArea = view;
    view7f0a0268 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first,
    // so a quick double tap calls onLeft once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeft(p0);
      }
    });
    // The same pattern for the right arrow area, routed to onRight and kept in view7f0a026a.
    view = Utils.findRequiredView(source, R.id.moveRightArea, "field 'moveRightArea' and method 'onRight'");
    target.moveRightArea = view;
    view7f0a026a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRight(p0);
      }
    });
    // The remaining lookups only fill fields; no listeners are attached to these views here, so
    // their clicks are wired elsewhere or not at all.
    target.countersRecycleList = Utils.findRequiredViewAsType(source, R.id.countersList, "field 'countersRecycleList'", RecyclerView.class);
    target.mBottomSheet = Utils.findRequiredView(source, R.id.bottomSheet, "field 'mBottomSheet'");
    target.statusArea = Utils.findRequiredView(source, R.id.statusArea, "field 'statusArea'");
    target.statusAreaOff = Utils.findRequiredView(source, R.id.statusAreaOff, "field 'statusAreaOff'");
    target.firstButtonCalendar = Utils.findRequiredViewAsType(source, R.id.firstButtonCalendar, "field 'firstButtonCalendar'", ImageButton.class);
    target.secondButtonRing = Utils.findRequiredViewAsType(source, R.id.secondButtonRing, "field 'secondButtonRing'", ImageButton.class);
    target.thirdButtonWebLink = Utils.findRequiredViewAsType(source, R.id.thirdButtonWebLink, "field 'thirdButtonWebLink'", ImageButton.class);
    target.homeaction = Utils.findRequiredViewAsType(source, R.id.homeaction, "field 'homeaction'", ImageButton.class);
    target.addaction = Utils.findRequiredViewAsType(source, R.id.addaction, "field 'addaction'", ImageButton.class);
    target.settingsAction = Utils.findRequiredViewAsType(source, R.id.settingsAction, "field 'settingsAction'", ImageButton.class);
    target.settingsActionTroubleLayer = Utils.findRequiredViewAsType(source, R.id.settingsActionTroubleLayer, "field 'settingsActionTroubleLayer'", ImageView.class);
    target.moreAction = Utils.findRequiredViewAsType(source, R.id.moreAction, "field 'moreAction'", ImageButton.class);
    target.weblinkAction = Utils.findRequiredViewAsType(source, R.id.weblinkAction, "field 'weblinkAction'", ImageButton.class);
    target.notificationAction = Utils.findRequiredViewAsType(source, R.id.notificationAction, "field 'notificationAction'", ImageButton.class);
    target.notificationArea = Utils.findRequiredView(source, R.id.notificationArea, "field 'notificationArea'");
    target.textAction = Utils.findRequiredViewAsType(source, R.id.textAction, "field 'textAction'", TextView.class);
    target.textCount = Utils.findRequiredViewAsType(source, R.id.textCount, "field 'textCount'", TextView.class);
    target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.bottomSheetLayoutShare, "field 'bottomSheetLayout'", BottomSheetLayout.class);
  }

  @Override
  public void unbind() {
    // Read into a local so the fields can still be cleared after the binding drops its own
    // reference.
    MainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled so the activity holds no views after unbinding;
    // a field added to the constructor must be cleared here too.
    target.appbar = null;
    target.coordinator = null;
    target.collapsingToolbarLayout = null;
    target.toolbar = null;
    target.topAreaContainer = null;
    target.addressArea = null;
    target.toolbarAddressDescrArea = null;
    target.toolbar_address = null;
    target.toolbar_city = null;
    target.topArea = null;
    target.horizontalAddressViewPager = null;
    target.moveLeft = null;
    target.moveRight = null;
    target.moveLeftArea = null;
    target.moveRightArea = null;
    target.countersRecycleList = null;
    target.mBottomSheet = null;
    target.statusArea = null;
    target.statusAreaOff = null;
    target.firstButtonCalendar = null;
    target.secondButtonRing = null;
    target.thirdButtonWebLink = null;
    target.homeaction = null;
    target.addaction = null;
    target.settingsAction = null;
    target.settingsActionTroubleLayer = null;
    target.moreAction = null;
    target.weblinkAction = null;
    target.notificationAction = null;
    target.notificationArea = null;
    target.textAction = null;
    target.textCount = null;
    target.bottomSheetLayout = null;

    // Listeners are detached last, through the views kept in the binding, because the activity's
    // own fields are already null at this point.
    view7f0a0268.setOnClickListener(null);
    view7f0a0268 = null;
    view7f0a026a.setOnClickListener(null);
    view7f0a026a = null;
  }
}
