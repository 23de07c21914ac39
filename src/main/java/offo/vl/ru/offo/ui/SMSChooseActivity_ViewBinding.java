/*
 * Wires SMSChooseActivity's view fields by id and sends clicks on the default row, user row and
 * add button to onDefault, onUser and onAddNumber. The one-argument constructor searches from the
 * window's decor view. unbind nulls every field and removes the listeners, and it can run only
 * once, because a second call throws IllegalStateException.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class SMSChooseActivity_ViewBinding implements Unbinder {
  private SMSChooseActivity target;

  /**
   * Held so that unbind can still remove the click listeners after the target's own fields are
   * nulled.
   */
  private View defaultSMSAreaView;
  private View user1AreaView;
  private View addNumberView;

  public SMSChooseActivity_ViewBinding(SMSChooseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SMSChooseActivity_ViewBinding(final SMSChooseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from the layout or the view has the
    // wrong type, and the description string names the field in the error.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.defaultSMSArea, "field 'defaultSMSArea' and method 'onDefault'");
    target.defaultSMSArea = view;
    defaultSMSAreaView = view;
    // Clicks pass through ButterKnife's debouncing listener, which suppresses rapid repeated
    // clicks before onDefault runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDefault();
      }
    });
    target.defaultSms = Utils.findRequiredViewAsType(source, R.id.defaultSms, "field 'defaultSms'", TextView.class);
    target.checkedDefault = Utils.findRequiredViewAsType(source, R.id.checkedDefault, "field 'checkedDefault'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.user1Area, "field 'user1Area' and method 'onUser'");
    target.user1Area = view;
    user1AreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUser();
      }
    });
    target.user1Sms = Utils.findRequiredViewAsType(source, R.id.user1Sms, "field 'user1Sms'", TextView.class);
    target.checkedUser = Utils.findRequiredViewAsType(source, R.id.checkedUser, "field 'checkedUser'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.addNumber, "field 'addNumber' and method 'onAddNumber'");
    target.addNumber = view;
    addNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddNumber();
      }
    });
    target.hint = Utils.findRequiredViewAsType(source, R.id.defaultCompanyString, "field 'hint'", TextView.class);
  }

  @Override
  public void unbind() {
    SMSChooseActivity target = this.target;
    // target is cleared first, so any later unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.defaultSMSArea = null;
    target.defaultSms = null;
    target.checkedDefault = null;
    target.user1Area = null;
    target.user1Sms = null;
    target.checkedUser = null;
    target.addNumber = null;
    target.hint = null;

    // The listeners are removed, so the views no longer hold the anonymous classes that refer to
    // the activity.
    defaultSMSAreaView.setOnClickListener(null);
    defaultSMSAreaView = null;
    user1AreaView.setOnClickListener(null);
    user1AreaView = null;
    addNumberView.setOnClickListener(null);
    addNumberView = null;
  }
}
