/*
 * Binds SingleHelpActivity's appbar and toolbar fields to views by id and clears them on unbind.
 * The one-argument constructor searches the window's decor view.
 */
package offo.vl.ru.offo.ui.help;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class SingleHelpActivity_ViewBinding implements Unbinder {
  private SingleHelpActivity target;

  public SingleHelpActivity_ViewBinding(SingleHelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SingleHelpActivity_ViewBinding(SingleHelpActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the string
    // names the field in that error.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SingleHelpActivity target = this.target;
    // A second unbind throws. target is nulled first, so the binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
  }
}
