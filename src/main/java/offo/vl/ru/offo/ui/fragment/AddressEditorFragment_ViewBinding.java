/*
 * Binds an AddressEditorFragment to the views of an inflated layout by writing directly into the
 * fragment's fields, and clears those fields again on unbind. The constructor does all lookups at
 * once against the given root view. Every lookup is a required one, so a layout that lacks any of
 * these ids, or has a view of the wrong class for a typed field, fails at bind time rather than
 * later at first use. The object holds its target until unbind is called, and unbind may be called
 * only once per binding.
 */
package offo.vl.ru.offo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import offo.vl.ru.offo.R;

public class AddressEditorFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * released.
   */
  private AddressEditorFragment target;

  public AddressEditorFragment_ViewBinding(AddressEditorFragment target, View source) {
    this.target = target;

    // Each description string is used only in the error message if the id is missing or the view
    // has an unexpected type.
    target.topAddressView = Utils.findRequiredViewAsType(source, R.id.topAddressView, "field 'topAddressView'", LinearLayout.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.addressText, "field 'addressTextView'", TextView.class);
    target.editAddress = Utils.findRequiredViewAsType(source, R.id.editAddress, "field 'editAddress'", TextInputEditText.class);
    // These plain-View fields get no class check, because only View methods are needed on them.
    target.flatWrapper = Utils.findRequiredView(source, R.id.flatWrapper, "field 'flatWrapper'");
    target.apppartmentArea = Utils.findRequiredView(source, R.id.apppartmentArea, "field 'apppartmentArea'");
    target.textAppartment = Utils.findRequiredViewAsType(source, R.id.textAppartment, "field 'textAppartment'", TextView.class);
    target.editAppartment = Utils.findRequiredViewAsType(source, R.id.editAppartment, "field 'editAppartment'", TextInputEditText.class);
    target.checkboxPersonal = Utils.findRequiredViewAsType(source, R.id.checkboxPersonal, "field 'checkboxPersonal'", AppCompatCheckBox.class);
    target.checkAddressArea = Utils.findRequiredView(source, R.id.checkAddressArea, "field 'checkAddressArea'");
    target.checkAddressImage = Utils.findRequiredViewAsType(source, R.id.checkAddressImage, "field 'checkAddressImage'", ImageView.class);
    target.checkAddressProgress = Utils.findRequiredViewAsType(source, R.id.checkAddressProgress, "field 'checkAddressProgress'", ProgressBar.class);
    target.checkAddressText = Utils.findRequiredViewAsType(source, R.id.checkAddressText, "field 'checkAddressText'", TextView.class);
    target.cityArea = Utils.findRequiredView(source, R.id.cityArea, "field 'cityArea'");
    target.cityTextView = Utils.findRequiredViewAsType(source, R.id.city, "field 'cityTextView'", TextView.class);
    target.cityNeedDefineArea = Utils.findRequiredView(source, R.id.cityNeedDefineArea, "field 'cityNeedDefineArea'");
    target.selectCityText = Utils.findRequiredViewAsType(source, R.id.selectCityText, "field 'selectCityText'", TextView.class);
    target.place_icon = Utils.findRequiredViewAsType(source, R.id.place_icon, "field 'place_icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before the views are released. A
    // second unbind call therefore sees null and throws instead of running twice.
    AddressEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the fragment drop its references to a destroyed view hierarchy. Any
    // fragment code that runs after this must expect these fields to be null.
    target.topAddressView = null;
    target.addressTextView = null;
    target.editAddress = null;
    target.flatWrapper = null;
    target.apppartmentArea = null;
    target.textAppartment = null;
    target.editAppartment = null;
    target.checkboxPersonal = null;
    target.checkAddressArea = null;
    target.checkAddressImage = null;
    target.checkAddressProgress = null;
    target.checkAddressText = null;
    target.cityArea = null;
    target.cityTextView = null;
    target.cityNeedDefineArea = null;
    target.selectCityText = null;
    target.place_icon = null;
  }
}
