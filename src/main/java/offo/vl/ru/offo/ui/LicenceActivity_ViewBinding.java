/*
 * Binds LicenceActivity's app bar, toolbar and WebView from a root view into its fields, and nulls
 * them in unbind. The one-argument constructor searches the activity's decor view, so the content
 * view must be set first. An absent id or a view of the wrong class makes the lookup throw.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class LicenceActivity_ViewBinding implements Unbinder {
  private LicenceActivity target;

  public LicenceActivity_ViewBinding(LicenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LicenceActivity_ViewBinding(LicenceActivity target, View source) {
    this.target = target;

    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    LicenceActivity target = this.target;
    // Unbinding twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.webview = null;
  }
}
