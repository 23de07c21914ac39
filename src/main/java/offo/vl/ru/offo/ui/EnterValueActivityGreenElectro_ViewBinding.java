/*
 * Binds EnterValueActivityGreenElectro's fields to the views in its layout and routes the views'
 * input events to the activity's handler methods. The constructor looks up each id under a root
 * view and stores the result in a field of the activity. For nine views it installs listeners:
 * editor-action, focus, long-click and touch listeners on the day input, an editor-action listener
 * on the night input, and debounced click listeners on the rest. Those nine views are also kept
 * here so unbind() can detach every listener it installed. unbind() then nulls the activity's
 * fields and may be called only once.
 */
package offo.vl.ru.offo.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import offo.vl.ru.offo.R;

public class EnterValueActivityGreenElectro_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind(), so a second unbind() call can detect the repeat and throw.
   */
  private EnterValueActivityGreenElectro target;

  /**
   * The day input carries four listeners, and unbind() must clear all four through this reference.
   */
  private View editValueDayListenerView;

  private View editValueNightListenerView;

  private View iconHelpDayListenerView;

  private View iconHelpNightListenerView;

  private View hintTopListenerView;

  private View hintBottomListenerView;

  private View textActionListenerView;

  private View hintTransparentListenerView;

  /**
   * chooseDateId has no activity field, so this is the only reference through which its listener
   * can be removed.
   */
  private View chooseDateListenerView;

  /**
   * Searches from the window decor view, so the activity's content view must already be set.
   */
  public EnterValueActivityGreenElectro_ViewBinding(EnterValueActivityGreenElectro target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a mismatched view type makes Utils throw
   * IllegalStateException, with a message that includes the description string.
   */
  public EnterValueActivityGreenElectro_ViewBinding(final EnterValueActivityGreenElectro target,
      View source) {
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", RelativeLayout.class);
    target.valueArea = Utils.findRequiredView(source, R.id.valueArea, "field 'valueArea'");
    target.areaNight = Utils.findRequiredView(source, R.id.areaNight, "field 'areaNight'");
    // One view serves five bindings: the editValueDay field and four handler methods, as the
    // description string lists.
    view = Utils.findRequiredView(source, R.id.editValueDay, "field 'editValueDay', method 'onEditorAction', method 'onFocusChangeDay', method 'onLongClickDay', and method 'onTouchDay'");
    target.editValueDay = Utils.castView(view, R.id.editValueDay, "field 'editValueDay'", EditText.class);
    editValueDayListenerView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The activity's return value goes straight back to the TextView. Returning true marks the
        // editor action as consumed, so the default behaviour for that action is skipped.
        return target.onEditorAction(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChangeDay(p0, p1);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickDay(p0);
      }
    });
    // If onTouchDay returns true, the view never runs its own onTouchEvent for that touch. Taps
    // then do not focus the field or bring up its long-click and cursor handling through the
    // normal path, so the activity's handler decides what each touch does.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchDay(p0, p1);
      }
    });
    // Unlike the day input, the night input gets only an editor-action handler and no focus,
    // long-click or touch listener.
    view = Utils.findRequiredView(source, R.id.editValueNight, "field 'editValueNight' and method 'onEditorActionNight'");
    target.editValueNight = Utils.castView(view, R.id.editValueNight, "field 'editValueNight'", EditText.class);
    editValueNightListenerView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionNight(p0, p1, p2);
      }
    });
    // The delete key buttons are stored as fields only. No listener is attached here, so whatever
    // they do on a click must be set up by the activity itself.
    target.key_delete_day = Utils.findRequiredViewAsType(source, R.id.key_delete_day, "field 'key_delete_day'", ImageButton.class);
    target.key_delete_night = Utils.findRequiredViewAsType(source, R.id.key_delete_night, "field 'key_delete_night'", ImageButton.class);
    target.valueDate = Utils.findRequiredViewAsType(source, R.id.valueDate, "field 'valueDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iconHelpDay, "field 'iconHelpDay' and method 'onHelpClick'");
    target.iconHelpDay = view;
    iconHelpDayListenerView = view;
    // The help, hint and done clicks all use DebouncingOnClickListener. A second tap that arrives
    // before the main thread re-enables clicks is dropped, so each handler runs once per burst of
    // taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iconHelpNight, "field 'iconHelpNight' and method 'onHelpClickNight'");
    target.iconHelpNight = view;
    iconHelpNightListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClickNight(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hintTop, "field 'hintTop' and method 'onClickTop'");
    target.hintTop = view;
    hintTopListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTop(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hintBottom, "field 'hintBottom' and method 'onClickBottom'");
    target.hintBottom = view;
    hintBottomListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBottom(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textAction, "field 'textAction' and method 'onClickDone'");
    target.textAction = view;
    textActionListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDone(p0);
      }
    });
    target.textInfo = Utils.findRequiredViewAsType(source, R.id.textInfo, "field 'textInfo'", TextView.class);
    target.dayName = Utils.findRequiredViewAsType(source, R.id.dayName, "field 'dayName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hintTransparent, "field 'hintTransparent' and method 'onClickTran'");
    target.hintTransparent = view;
    hintTransparentListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTran(p0);
      }
    });
    // The errorText field is bound to the id error, so the field name and the id do not match.
    target.errorText = Utils.findRequiredViewAsType(source, R.id.error, "field 'errorText'", TextView.class);
    target.lastValueArea = Utils.findRequiredView(source, R.id.lastValueArea, "field 'lastValueArea'");
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    target.topText2Night = Utils.findRequiredViewAsType(source, R.id.topText2Night, "field 'topText2Night'", TextView.class);
    target.bottomTextLeft = Utils.findRequiredViewAsType(source, R.id.bottomTextLeft, "field 'bottomTextLeft'", TextView.class);
    target.bottomTextLeftNight = Utils.findRequiredViewAsType(source, R.id.bottomTextLeftNight, "field 'bottomTextLeftNight'", TextView.class);
    target.bottomTextRight = Utils.findRequiredViewAsType(source, R.id.bottomTextRight, "field 'bottomTextRight'", TextView.class);
    target.bottomTextRightNight = Utils.findRequiredViewAsType(source, R.id.bottomTextRightNight, "field 'bottomTextRightNight'", TextView.class);
    target.bottomTextRightUpper = Utils.findRequiredViewAsType(source, R.id.bottomTextRightUpper, "field 'bottomTextRightUpper'", TextView.class);
    target.bottomTextRightUpper2Night = Utils.findRequiredViewAsType(source, R.id.bottomTextRightUpper2Night, "field 'bottomTextRightUpper2Night'", TextView.class);
    // The date chooser is bound by method only. Its clicks call onDateChooseClick, and the view is
    // kept solely in chooseDateListenerView.
    view = Utils.findRequiredView(source, R.id.chooseDateId, "method 'onDateChooseClick'");
    chooseDateListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateChooseClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Takes a local copy, throws if unbind() already ran, and clears this.target first so any
    // repeated call fails at once.
    EnterValueActivityGreenElectro target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All view fields on the activity are set to null. Activity code that reads them after
    // unbind() will throw NullPointerException.
    target.appbar = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.area = null;
    target.valueArea = null;
    target.areaNight = null;
    target.editValueDay = null;
    target.editValueNight = null;
    target.key_delete_day = null;
    target.key_delete_night = null;
    target.valueDate = null;
    target.iconHelpDay = null;
    target.iconHelpNight = null;
    target.hintTop = null;
    target.hintBottom = null;
    target.textAction = null;
    target.textInfo = null;
    target.dayName = null;
    target.hintTransparent = null;
    target.errorText = null;
    target.lastValueArea = null;
    target.topText = null;
    target.topText2Night = null;
    target.bottomTextLeft = null;
    target.bottomTextLeftNight = null;
    target.bottomTextRight = null;
    target.bottomTextRightNight = null;
    target.bottomTextRightUpper = null;
    target.bottomTextRightUpper2Night = null;

    ((TextView) editValueDayListenerView).setOnEditorActionListener(null);
    editValueDayListenerView.setOnFocusChangeListener(null);
    editValueDayListenerView.setOnLongClickListener(null);
    // Every listener the constructor added to the day input is removed here. The touch listener is
    // the last of the four, and nulling the reference after this leaves nothing through which to
    // detach them.
    editValueDayListenerView.setOnTouchListener(null);
    editValueDayListenerView = null;
    ((TextView) editValueNightListenerView).setOnEditorActionListener(null);
    editValueNightListenerView = null;
    // No null checks are needed on these listener views, because the constructor either assigned
    // all nine or threw before the instance existed.
    iconHelpDayListenerView.setOnClickListener(null);
    iconHelpDayListenerView = null;
    iconHelpNightListenerView.setOnClickListener(null);
    iconHelpNightListenerView = null;
    hintTopListenerView.setOnClickListener(null);
    hintTopListenerView = null;
    hintBottomListenerView.setOnClickListener(null);
    hintBottomListenerView = null;
    textActionListenerView.setOnClickListener(null);
    textActionListenerView = null;
    hintTransparentListenerView.setOnClickListener(null);
    hintTransparentListenerView = null;
    chooseDateListenerView.setOnClickListener(null);
    chooseDateListenerView = null;
  }
}
