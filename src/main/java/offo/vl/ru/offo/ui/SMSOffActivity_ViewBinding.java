/*
 * Wires SMSOffActivity's appbar, toolbar, both option rows and both check marks by id, and sends
 * taps on the rows to onActionSend and onActionNever. The one-argument constructor searches from
 * the window's decor view. unbind nulls the fields, removes both listeners and throws if called a
 * second time.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class SMSOffActivity_ViewBinding implements Unbinder {
  private SMSOffActivity target;

  /**
   * Held so that unbind can remove the listeners after the target's fields are nulled.
   */
  private View actionSendView;
  private View actionNeverView;

  public SMSOffActivity_ViewBinding(SMSOffActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SMSOffActivity_ViewBinding(final SMSOffActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing from the layout or has the wrong view type.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.actionSend, "field 'actionSend' and method 'onActionSend'");
    target.actionSend = view;
    actionSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.actionNever, "field 'actionNever' and method 'onActionNever'");
    target.actionNever = view;
    actionNeverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionNever();
      }
    });
    target.checkedSend = Utils.findRequiredViewAsType(source, R.id.checkedSend, "field 'checkedSend'", ImageView.class);
    target.checkedNever = Utils.findRequiredViewAsType(source, R.id.checkedNever, "field 'checkedNever'", ImageView.class);
  }

  @Override
  public void unbind() {
    SMSOffActivity target = this.target;
    // Clearing target before the rest makes any repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.actionSend = null;
    target.actionNever = null;
    target.checkedSend = null;
    target.checkedNever = null;

    actionSendView.setOnClickListener(null);
    actionSendView = null;
    actionNeverView.setOnClickListener(null);
    actionNeverView = null;
  }
}
