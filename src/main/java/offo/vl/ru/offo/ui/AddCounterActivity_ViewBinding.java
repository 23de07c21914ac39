/*
 * Wires an AddCounterActivity's views and click handlers to a root view, then undoes that wiring
 * on request. The constructor looks up each required view by id and assigns it to the activity's
 * fields. It attaches debouncing listeners that forward clicks on the top and bottom areas to
 * onClickTop and onClickBottom. Both clicked views are also kept in private fields so unbind can
 * detach their listeners. unbind runs once per instance and throws if called again.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class AddCounterActivity_ViewBinding implements Unbinder {
  private AddCounterActivity target;

  private View view7f090088;

  private View view7f090068;

  /**
   * Uses the window's decor view as the lookup root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  public AddCounterActivity_ViewBinding(AddCounterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddCounterActivity_ViewBinding(final AddCounterActivity target, View source) {
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description text names both the field and the handler, so a missing view reports which
    // binding failed.
    view = Utils.findRequiredView(source, R.id.topPart, "field 'topPart' and method 'onClickTop'");
    target.topPart = Utils.castView(view, R.id.topPart, "field 'topPart'", RelativeLayout.class);
    // Kept separately from target.topPart because unbind nulls the activity's field before it
    // detaches this listener.
    view7f090088 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through, so the handler can tell the source without reading
        // fields.
        target.onClickTop(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottomPart, "field 'bottomPart' and method 'onClickBottom'");
    target.bottomPart = Utils.castView(view, R.id.bottomPart, "field 'bottomPart'", RelativeLayout.class);
    view7f090068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottom(v);
      }
    });
    // These views are only read by the activity, so they get no listener and no private reference.
    target.topImage = Utils.findRequiredViewAsType(source, R.id.topImage, "field 'topImage'", ImageView.class);
    target.bottomImage = Utils.findRequiredViewAsType(source, R.id.bottomImage, "field 'bottomImage'", ImageView.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    target.bottomText = Utils.findRequiredViewAsType(source, R.id.bottomText, "field 'bottomText'", TextView.class);
  }

  @Override
  public void unbind() {
    AddCounterActivity target = this.target;
    // The null target doubles as the "already unbound" flag, so a second call throws instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.topPart = null;
    target.bottomPart = null;
    target.topImage = null;
    target.bottomImage = null;
    target.topText = null;
    target.bottomText = null;

    // Each anonymous listener captures the activity, so clearing them stops the views from keeping
    // it reachable.
    view7f090088.setOnClickListener(null);
    view7f090088 = null;
    view7f090068.setOnClickListener(null);
    view7f090068 = null;
  }
}
