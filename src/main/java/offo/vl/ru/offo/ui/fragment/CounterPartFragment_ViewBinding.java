/*
 * Binds a CounterPartFragment to its layout by writing ten views into the fragment's fields at
 * construction and nulling them on unbind. All ids are required, so a layout without one fails at
 * bind time with the field name in the message.
 */
package offo.vl.ru.offo.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class CounterPartFragment_ViewBinding implements Unbinder {
  private CounterPartFragment target;

  /**
   * Every lookup runs against the given source view, so all ten views must be inside that one
   * hierarchy.
   */
  public CounterPartFragment_ViewBinding(CounterPartFragment target, View source) {
    this.target = target;

    // Fields declared as plain View get no class check. The TextView fields fail if the view found
    // has another class.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.counterType = Utils.findRequiredViewAsType(source, R.id.counterType, "field 'counterType'", TextView.class);
    target.numberCounter = Utils.findRequiredViewAsType(source, R.id.numberCounter, "field 'numberCounter'", TextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
    target.lefttext = Utils.findRequiredViewAsType(source, R.id.lefttext, "field 'lefttext'", TextView.class);
    target.righttext = Utils.findRequiredViewAsType(source, R.id.righttext, "field 'righttext'", TextView.class);
    // The sent and error views are kept as plain Views, which means the fragment can only use View
    // methods on them.
    target.sentIcon = Utils.findRequiredView(source, R.id.sentIcon, "field 'sentIcon'");
    target.sentText = Utils.findRequiredViewAsType(source, R.id.sentText, "field 'sentText'", TextView.class);
    target.sentAreaInform = Utils.findRequiredView(source, R.id.sentAreaInform, "field 'sentAreaInform'");
    target.errorAttentionIcon = Utils.findRequiredView(source, R.id.errorAttentionIcon, "field 'errorAttentionIcon'");
  }

  @Override
  public void unbind() {
    // Reading the target and then clearing it makes a second unbind throw instead of quietly doing
    // nothing.
    CounterPartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.counterType = null;
    target.numberCounter = null;
    target.valueText = null;
    target.lefttext = null;
    target.righttext = null;
    target.sentIcon = null;
    target.sentText = null;
    target.sentAreaInform = null;
    target.errorAttentionIcon = null;
  }
}
