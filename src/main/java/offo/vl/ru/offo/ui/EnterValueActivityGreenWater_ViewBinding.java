/*
 * Binds an EnterValueActivityGreenWater to its layout. The constructor looks up each required view
 * by id and stores it in the activity's fields. It also attaches listeners that pass clicks,
 * editor actions, focus changes, long clicks and touches to the activity's handler methods. Views
 * that get a listener are also kept in this object's own fields so that unbind can detach them.
 * unbind clears the activity's view fields and every listener set here, and it can succeed only
 * once per binding.
 */
package offo.vl.ru.offo.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import offo.vl.ru.offo.R;

public class EnterValueActivityGreenWater_ViewBinding implements Unbinder {
  /**
   * This is the bound activity. unbind sets it to null, and that null also marks the bindings as
   * already cleared.
   */
  private EnterValueActivityGreenWater target;

  /**
   * These hold every view that received a listener. chooseDateId and iconHelp have no field on the
   * activity, so for them these fields are the only reference unbind can use.
   */
  private View editValueDayView;
  private View hintTopView;
  private View hintTransparentView;
  private View hintBottomView;
  private View textActionView;
  private View chooseDateView;
  private View iconHelpView;

  public EnterValueActivityGreenWater_ViewBinding(EnterValueActivityGreenWater target) {
    // The window's decor view is the search root, so ids are found anywhere in the window content.
    // The activity's content view must already be set, or the required lookups will not find their
    // views.
    this(target, target.getWindow().getDecorView());
  }

  public EnterValueActivityGreenWater_ViewBinding(final EnterValueActivityGreenWater target,
      View source) {
    this.target = target;

    View view;
    // Each findRequired call fails with the quoted description when the id is missing from source.
    // The AsType variants also check the view's class, and the description string only feeds that
    // error message.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.area = Utils.findRequiredView(source, R.id.area, "field 'area'");
    target.valueArea = Utils.findRequiredView(source, R.id.valueArea, "field 'valueArea'");
    // The description lists one field and five methods because this single view gets a field
    // assignment plus the five listeners attached below.
    view = Utils.findRequiredView(source, R.id.editValueDay, "field 'editValueDay', method 'onClickDay', method 'onEditorAction', method 'onFocusChangeDay', method 'onLongClickDay', and method 'onTouchDay'");
    target.editValueDay = Utils.castView(view, R.id.editValueDay, "field 'editValueDay'", MaskedEditText.class);
    editValueDayView = view;
    // Clicks go through DebouncingOnClickListener, which ignores clicks arriving in quick
    // succession after one has been accepted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDay(v);
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      // The editor-action, long-click and touch handlers return the activity's own result, so the
      // activity decides whether each event is consumed.
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onEditorAction(v, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChangeDay(v, hasFocus);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickDay(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchDay(v, event);
      }
    });
    target.key_delete_day = Utils.findRequiredViewAsType(source, R.id.key_delete_day, "field 'key_delete_day'", ImageButton.class);
    target.valueDate = Utils.findRequiredViewAsType(source, R.id.valueDate, "field 'valueDate'", TextView.class);
    // The hint views are stored on the activity as plain View, with no type check, because only a
    // click handler is needed from them.
    view = Utils.findRequiredView(source, R.id.hintTop, "field 'hintTop' and method 'onClickTop'");
    target.hintTop = view;
    hintTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTop(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hintTransparent, "field 'hintTransparent' and method 'onClickTran'");
    target.hintTransparent = view;
    hintTransparentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTran(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hintBottom, "field 'hintBottom' and method 'onClickBottom'");
    target.hintBottom = view;
    hintBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBottom(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textAction, "field 'textAction' and method 'onClickDone'");
    target.textAction = view;
    textActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDone(v);
      }
    });
    target.textInfo = Utils.findRequiredViewAsType(source, R.id.textInfo, "field 'textInfo'", TextView.class);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.textInputLayout, "field 'textInputLayout'", TextInputLayout.class);
    target.lastValueArea = Utils.findRequiredView(source, R.id.lastValueArea, "field 'lastValueArea'");
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    target.bottomTextLeft = Utils.findRequiredViewAsType(source, R.id.bottomTextLeft, "field 'bottomTextLeft'", TextView.class);
    target.bottomTextRight = Utils.findRequiredViewAsType(source, R.id.bottomTextRight, "field 'bottomTextRight'", TextView.class);
    target.bottomTextRightUpper = Utils.findRequiredViewAsType(source, R.id.bottomTextRightUpper, "field 'bottomTextRightUpper'", TextView.class);
    // This view gets only a click handler and no field on the activity. Its lookup description
    // therefore names just the method.
    view = Utils.findRequiredView(source, R.id.chooseDateId, "method 'onDateChooseClick'");
    chooseDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDateChooseClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iconHelp, "method 'onHelpClick'");
    iconHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    EnterValueActivityGreenWater target = this.target;
    // A second call throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This drops the activity's references to the views in its layout.
    target.appbar = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.area = null;
    target.valueArea = null;
    target.editValueDay = null;
    target.key_delete_day = null;
    target.valueDate = null;
    target.hintTop = null;
    target.hintTransparent = null;
    target.hintBottom = null;
    target.textAction = null;
    target.textInfo = null;
    target.textInputLayout = null;
    target.lastValueArea = null;
    target.topText = null;
    target.bottomTextLeft = null;
    target.bottomTextRight = null;
    target.bottomTextRightUpper = null;

    // Listeners are removed before the references are dropped. The anonymous listeners hold the
    // activity, so a view that stays alive after unbind can no longer call into it. The
    // editor-action listener needs the TextView cast because that setter belongs to TextView.
    editValueDayView.setOnClickListener(null);
    ((TextView) editValueDayView).setOnEditorActionListener(null);
    editValueDayView.setOnFocusChangeListener(null);
    editValueDayView.setOnLongClickListener(null);
    editValueDayView.setOnTouchListener(null);
    editValueDayView = null;
    hintTopView.setOnClickListener(null);
    hintTopView = null;
    hintTransparentView.setOnClickListener(null);
    hintTransparentView = null;
    hintBottomView.setOnClickListener(null);
    hintBottomView = null;
    textActionView.setOnClickListener(null);
    textActionView = null;
    chooseDateView.setOnClickListener(null);
    chooseDateView = null;
    // After this line every listener set by the constructor has been cleared and this object holds
    // no views.
    iconHelpView.setOnClickListener(null);
    iconHelpView = null;
  }
}
