/*
 * Assigns the activity's bound fields by looking up each view id under a root view and checking
 * its type. It also connects a click on the time row to onClickTimeRange through a debouncing
 * listener. The one-argument constructor uses the window's decor view as the root, so it only
 * finds views once setContentView has run. unbind nulls every field and removes the click
 * listener, and a second unbind throws IllegalStateException.
 */
package offo.vl.ru.offo.ui.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class SettingsNotifyActivity_ViewBinding implements Unbinder {
  private SettingsNotifyActivity target;

  /**
   * This reference is kept apart from the target's field so unbind can still remove the click
   * listener after that field has been nulled.
   */
  private View timeRangePickerView;

  public SettingsNotifyActivity_ViewBinding(SettingsNotifyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsNotifyActivity_ViewBinding(final SettingsNotifyActivity target, View source) {
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.reportNotifySettings = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'reportNotifySettings'", SwitchCompat.class);
    target.blackoutNotifyEnable = Utils.findRequiredViewAsType(source, R.id.switch3, "field 'blackoutNotifyEnable'", SwitchCompat.class);
    target.dateRangePickerArea = Utils.findRequiredView(source, R.id.dateRangePicker, "field 'dateRangePickerArea'");
    // A single lookup serves both the field and the click method. The description names both so
    // the error message for a missing view mentions each of them.
    view = Utils.findRequiredView(source, R.id.timeRangePicker, "field 'timeRangePicker' and method 'onClickTimeRange'");
    target.timeRangePicker = view;
    timeRangePickerView = view;
    // The debouncing listener forwards to doClick and drops repeat clicks that arrive before the
    // previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTimeRange(p0);
      }
    });
    target.rangeDetails = Utils.findRequiredViewAsType(source, R.id.rangeDetails, "field 'rangeDetails'", TextView.class);
    target.rangeDetailsTime = Utils.findRequiredViewAsType(source, R.id.rangeDetailsTime, "field 'rangeDetailsTime'", TextView.class);
    target.addressList = Utils.findRequiredViewAsType(source, R.id.addresList, "field 'addressList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SettingsNotifyActivity target = this.target;
    // Clearing target first marks the binding as spent, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.reportNotifySettings = null;
    target.blackoutNotifyEnable = null;
    target.dateRangePickerArea = null;
    target.timeRangePicker = null;
    target.rangeDetails = null;
    target.rangeDetailsTime = null;
    target.addressList = null;

    timeRangePickerView.setOnClickListener(null);
    timeRangePickerView = null;
  }
}
