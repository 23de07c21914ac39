/*
 * Binds NotificationsActivity's app bar, toolbar and list fields from a root view, using the
 * window's decor view by default. Each lookup is required and fails on a missing id or a wrong
 * class. unbind nulls the three fields and throws if it is called a second time. No click
 * listeners are attached.
 */
package offo.vl.ru.offo.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class NotificationsActivity_ViewBinding implements Unbinder {
  private NotificationsActivity target;

  public NotificationsActivity_ViewBinding(NotificationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * No listener is set here, so target is not captured and need not be final.
   */
  public NotificationsActivity_ViewBinding(NotificationsActivity target, View source) {
    this.target = target;

    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.notifyRecycleList = Utils.findRequiredViewAsType(source, R.id.notificationsList, "field 'notifyRecycleList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NotificationsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field set in the constructor, so the activity keeps no views after unbinding.
    target.appbar = null;
    target.toolbar = null;
    target.notifyRecycleList = null;
  }
}
