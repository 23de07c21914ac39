/*
 * Links CreateEditCounterActivity's fields to the views in its layout and wires two click
 * handlers. The constructor fills each activity field by looking up its id under a root view.
 * addRoom and useVladVCArea also get debounced click listeners, and those two views are kept here
 * as well. unbind() detaches both listeners and nulls every field it filled on the activity.
 * Construct the binding after the layout is set, and call unbind() once.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import offo.vl.ru.offo.R;

public class CreateEditCounterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so a second unbind() call detects the repeat and throws
   * IllegalStateException.
   */
  private CreateEditCounterActivity target;

  /**
   * Kept only so unbind() can remove the listener from the view. The view is also stored in the
   * activity's addRoom field, but unbind() clears that field first.
   */
  private View addRoomListenerView;

  /**
   * useVladVCArea has no activity field, so this is the only reference through which its listener
   * can be removed.
   */
  private View useVladVCAreaListenerView;

  /**
   * Searches from the window decor view, which means setContentView must already have run for the
   * required lookups to succeed.
   */
  public CreateEditCounterActivity_ViewBinding(CreateEditCounterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of the wrong type makes Utils throw IllegalStateException quoting the
   * description string. An instance therefore exists only if every field and listener below was
   * set.
   */
  public CreateEditCounterActivity_ViewBinding(final CreateEditCounterActivity target, View source) {
    this.target = target;

    View view;
    target.main_content = Utils.findRequiredView(source, R.id.main_content, "field 'main_content'");
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.bottomSheetLayout = Utils.findRequiredViewAsType(source, R.id.bottomsheet, "field 'bottomSheetLayout'", BottomSheetLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.roomsRecyclelist = Utils.findRequiredViewAsType(source, R.id.roomslist, "field 'roomsRecyclelist'", RecyclerView.class);
    // Looked up once as a View, cast to ImageButton for the field, and reused as the listener
    // target.
    view = Utils.findRequiredView(source, R.id.addRoom, "field 'addRoom' and method 'addRoomOnClick'");
    target.addRoom = Utils.castView(view, R.id.addRoom, "field 'addRoom'", ImageButton.class);
    addRoomListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // addRoomOnClick takes no arguments, so the clicked view p0 is discarded. Debouncing means
        // a double tap that lands before the main thread re-enables clicks calls it only once.
        target.addRoomOnClick();
      }
    });
    target.underlineView = Utils.findRequiredView(source, R.id.underlineView, "field 'underlineView'");
    target.energyTwoCounterArea = Utils.findRequiredView(source, R.id.energyTwoCounterArea, "field 'energyTwoCounterArea'");
    // The activity's twoValueSetting field is bound to the id switch1. The field name and the id
    // differ, so a search by either one alone will not find the other.
    target.twoValueSetting = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'twoValueSetting'", SwitchCompat.class);
    // The account field editAccountA is an AutoCompleteTextView, while the number field
    // editNumberA is a TextInputEditText. Each has its own TextInputLayout, bound on the next
    // lines.
    target.editAccountA = Utils.findRequiredViewAsType(source, R.id.counterAccount, "field 'editAccountA'", AutoCompleteTextView.class);
    target.editNumberA = Utils.findRequiredViewAsType(source, R.id.counterNumber, "field 'editNumberA'", TextInputEditText.class);
    target.textInputLayoutCounter = Utils.findRequiredViewAsType(source, R.id.textInputLayoutCounter, "field 'textInputLayoutCounter'", TextInputLayout.class);
    target.textInputLayoutAccount = Utils.findRequiredViewAsType(source, R.id.textInputLayoutAccount, "field 'textInputLayoutAccount'", TextInputLayout.class);
    target.smsPanel = Utils.findRequiredView(source, R.id.smsPanel, "field 'smsPanel'");
    target.textSmsNumber = Utils.findRequiredViewAsType(source, R.id.textSmsNumber, "field 'textSmsNumber'", TextView.class);
    target.hotWaterVLDCArea = Utils.findRequiredView(source, R.id.hotWaterVLDCArea, "field 'hotWaterVLDCArea'");
    target.vldcSendCUrrentMode = Utils.findRequiredViewAsType(source, R.id.vldcSendCUrrentMode, "field 'vldcSendCUrrentMode'", TextView.class);
    target.vldcExtendedArea = Utils.findRequiredView(source, R.id.vldcExtendedArea, "field 'vldcExtendedArea'");
    target.textInputLayoutAccountVladVC = Utils.findRequiredViewAsType(source, R.id.textInputLayoutAccountVladVC, "field 'textInputLayoutAccountVladVC'", TextInputLayout.class);
    target.accountVladVC = Utils.findRequiredViewAsType(source, R.id.accountVladVC, "field 'accountVladVC'", EditText.class);
    target.textInputLayoutNumberVladVC = Utils.findRequiredViewAsType(source, R.id.textInputLayoutNumberVladVC, "field 'textInputLayoutNumberVladVC'", TextInputLayout.class);
    target.editNumberVladVC = Utils.findRequiredViewAsType(source, R.id.numberVladVC, "field 'editNumberVladVC'", EditText.class);
    // The description names only the method. This view gets a listener that calls
    // onSendingVLDCChange, but it is not stored in any activity field.
    view = Utils.findRequiredView(source, R.id.useVladVCArea, "method 'onSendingVLDCChange'");
    useVladVCAreaListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendingVLDCChange(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Takes a local copy, checks for a repeat call, and nulls this.target before anything else, so
    // a repeated call throws rather than clearing the views twice.
    CreateEditCounterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are all null. Activity code that reads them later, for
    // example from a delayed callback, will fail with NullPointerException.
    target.main_content = null;
    target.appbar = null;
    target.bottomSheetLayout = null;
    target.tabLayout = null;
    target.toolbar = null;
    target.roomsRecyclelist = null;
    target.addRoom = null;
    target.underlineView = null;
    target.energyTwoCounterArea = null;
    target.twoValueSetting = null;
    target.editAccountA = null;
    target.editNumberA = null;
    target.textInputLayoutCounter = null;
    target.textInputLayoutAccount = null;
    target.smsPanel = null;
    target.textSmsNumber = null;
    target.hotWaterVLDCArea = null;
    target.vldcSendCUrrentMode = null;
    target.vldcExtendedArea = null;
    target.textInputLayoutAccountVladVC = null;
    target.accountVladVC = null;
    target.textInputLayoutNumberVladVC = null;
    target.editNumberVladVC = null;

    // No null checks are needed here, because the constructor either set both listener views or
    // threw before this instance could exist.
    addRoomListenerView.setOnClickListener(null);
    addRoomListenerView = null;
    useVladVCAreaListenerView.setOnClickListener(null);
    useVladVCAreaListenerView = null;
  }
}
