/*
 * Finds GFeedbackActivity's two buttons, prompt text and image in a root view, assigns them to its
 * fields, and clears them again in unbind. Without an explicit root the activity's decor view is
 * searched, so setContentView must come first. A missing id or a view of another class makes
 * construction throw.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class GFeedbackActivity_ViewBinding implements Unbinder {
  private GFeedbackActivity target;

  public GFeedbackActivity_ViewBinding(GFeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GFeedbackActivity_ViewBinding(GFeedbackActivity target, View source) {
    this.target = target;

    target.buttonLeft = Utils.findRequiredViewAsType(source, R.id.buttonLeft, "field 'buttonLeft'", Button.class);
    target.buttonRight = Utils.findRequiredViewAsType(source, R.id.buttonRight, "field 'buttonRight'", Button.class);
    target.askPrompt = Utils.findRequiredViewAsType(source, R.id.askPrompt, "field 'askPrompt'", TextView.class);
    target.imageInfo = Utils.findRequiredViewAsType(source, R.id.imageInfo, "field 'imageInfo'", ImageView.class);
  }

  @Override
  public void unbind() {
    GFeedbackActivity target = this.target;
    // A second unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonLeft = null;
    target.buttonRight = null;
    target.askPrompt = null;
    target.imageInfo = null;
  }
}
