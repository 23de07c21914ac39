/*
 * Looks up the feedback screen's views in a root view and stores them in FeedBackActivity's
 * fields, then clears those fields again in unbind. The one-argument constructor passes the
 * activity window's decor view as the search root, so the layout must be set first. Each lookup
 * throws with the field named if the id is absent or, for typed fields, the view has another
 * class. progressArea and emailArea are kept as plain View.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

import offo.vl.ru.offo.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.feedbackedit = Utils.findRequiredViewAsType(source, R.id.feedbackedit, "field 'feedbackedit'", TextInputEditText.class);
    target.feedbackemail = Utils.findRequiredViewAsType(source, R.id.feedbackemail, "field 'feedbackemail'", TextInputEditText.class);
    target.emailHint = Utils.findRequiredViewAsType(source, R.id.emailHint, "field 'emailHint'", TextView.class);
    target.progressArea = Utils.findRequiredView(source, R.id.progressArea, "field 'progressArea'");
    target.emailArea = Utils.findRequiredView(source, R.id.emailArea, "field 'emailArea'");
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // unbind may run only once per binding: the first call nulls target, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.feedbackedit = null;
    target.feedbackemail = null;
    target.emailHint = null;
    target.progressArea = null;
    target.emailArea = null;
  }
}
