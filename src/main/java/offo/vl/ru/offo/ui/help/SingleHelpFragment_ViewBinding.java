/*
 * Binds a SingleHelpFragment's header and body fields to the TextViews with those ids inside the
 * given view, and unbind sets both fields back to null. The target reference is dropped on the
 * first unbind, so a second call throws IllegalStateException.
 */
package offo.vl.ru.offo.ui.help;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class SingleHelpFragment_ViewBinding implements Unbinder {
  private SingleHelpFragment target;

  public SingleHelpFragment_ViewBinding(SingleHelpFragment target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.body = Utils.findRequiredViewAsType(source, R.id.body, "field 'body'", TextView.class);
  }

  @Override
  public void unbind() {
    SingleHelpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.body = null;
  }
}
