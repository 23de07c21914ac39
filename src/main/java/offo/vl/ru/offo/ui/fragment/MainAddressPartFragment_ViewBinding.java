/*
 * Binds a MainAddressPartFragment to its layout by setting its four view fields from the source
 * view, and clears them on unbind. All four ids are required, and unbind may run only once.
 */
package offo.vl.ru.offo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class MainAddressPartFragment_ViewBinding implements Unbinder {
  private MainAddressPartFragment target;

  /**
   * The two ImageView and TextView fields are checked for class; rootView is taken as a plain
   * View.
   */
  public MainAddressPartFragment_ViewBinding(MainAddressPartFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.iconAddressLocation = Utils.findRequiredViewAsType(source, R.id.iconAddressLocation, "field 'iconAddressLocation'", ImageView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing the target first makes a repeat unbind, for example from a second onDestroyView,
    // throw at the null check.
    MainAddressPartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.iconAddressLocation = null;
    target.address = null;
    target.status = null;
  }
}
