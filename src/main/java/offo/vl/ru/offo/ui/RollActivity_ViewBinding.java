/*
 * Binds RollActivity's three annotated view fields; this is the class ButterKnife.bind looks up
 * for the activity. The one-argument constructor searches the window decor view, and each lookup
 * throws if the id is missing or has the wrong type. unbind nulls the fields and may run only
 * once.
 */
package offo.vl.ru.offo.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class RollActivity_ViewBinding implements Unbinder {
  private RollActivity target;

  @UiThread
  public RollActivity_ViewBinding(RollActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RollActivity_ViewBinding(RollActivity target, View source) {
    this.target = target;

    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listValuesRecycleView = Utils.findRequiredViewAsType(source, R.id.listValues, "field 'listValuesRecycleView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RollActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.listValuesRecycleView = null;
  }
}
