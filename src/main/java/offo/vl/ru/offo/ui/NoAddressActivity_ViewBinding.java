/*
 * Binds NoAddressActivity's view fields from a root view and routes clicks on buttonNo and
 * buttonCheck to onNo and onCheckStart through debouncing listeners, holding those two views so
 * unbind can detach them. Every lookup is required, so a missing id or a wrong class fails
 * construction. unbind clears the fields and may run only once.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class NoAddressActivity_ViewBinding implements Unbinder {
  private NoAddressActivity target;

  /**
   * The buttonNo view, kept only to detach its listener later; it fills no field in the activity.
   */
  private View view7f0a00c6;

  private View view7f0a00bf;

  public NoAddressActivity_ViewBinding(NoAddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the click listeners can call the activity after construction.
   */
  public NoAddressActivity_ViewBinding(final NoAddressActivity target, View source) {
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.coordinator = Utils.findRequiredViewAsType(source, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.homeaction = Utils.findRequiredViewAsType(source, R.id.homeaction, "field 'homeaction'", ImageButton.class);
    target.settingsAction = Utils.findRequiredViewAsType(source, R.id.settingsAction, "field 'settingsAction'", ImageButton.class);
    target.backupArea = Utils.findRequiredView(source, R.id.backupArea, "field 'backupArea'");
    target.initProgressArea = Utils.findRequiredView(source, R.id.initProgressArea, "field 'initProgressArea'");
    // The description names only the method, since this view fills no field.
    view = Utils.findRequiredView(source, R.id.buttonNo, "method 'onNo'");
    view7f0a00c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonCheck, "method 'onCheckStart'");
    view7f0a00bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckStart(p0);
      }
    });
  }

  @Override
  public void unbind() {
    NoAddressActivity target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.coordinator = null;
    target.toolbar = null;
    target.homeaction = null;
    target.settingsAction = null;
    target.backupArea = null;
    target.initProgressArea = null;

    // Listeners are removed through the views held here, since the activity has no fields for
    // them.
    view7f0a00c6.setOnClickListener(null);
    view7f0a00c6 = null;
    view7f0a00bf.setOnClickListener(null);
    view7f0a00bf = null;
  }
}
