/*
 * Connects a CityChooseFragment to its layout. It fills the fragment's button and image fields and
 * routes clicks from three views to the fragment's handler methods. The views that carry listeners
 * are also kept here, so unbind can detach those listeners as well as null out the fragment
 * fields. Missing ids fail when the binding is built, and unbind can run only once.
 */
package offo.vl.ru.offo.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class CityChooseFragment_ViewBinding implements Unbinder {
  private CityChooseFragment target;

  /**
   * These three views are kept only so unbind can remove the click listeners set on them.
   */
  private View buttonBackView;

  private View areaVladView;

  private View areaKhabView;

  public CityChooseFragment_ViewBinding(CityChooseFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, so the description names both in
    // case the id is missing.
    view = Utils.findRequiredView(source, R.id.buttonBack, "field 'buttonBack' and method 'onClickBack'");
    target.buttonBack = Utils.castView(view, R.id.buttonBack, "field 'buttonBack'", ImageButton.class);
    buttonBackView = view;
    // The debouncing listener guards against rapid repeat clicks, so a double tap on Back does not
    // try to remove the fragment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack(clicked);
      }
    });
    target.vladImage = Utils.findRequiredViewAsType(source, R.id.vladImage, "field 'vladImage'", ImageView.class);
    target.khabImage = Utils.findRequiredViewAsType(source, R.id.khabImage, "field 'khabImage'", ImageView.class);
    // The city areas are not fragment fields, so they are only found and given listeners.
    view = Utils.findRequiredView(source, R.id.areaVlad, "method 'onClickVlad'");
    areaVladView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickVlad(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.areaKhab, "method 'onClickKhab'");
    areaKhabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickKhab(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CityChooseFragment target = this.target;
    // A null target means unbind has already run, and a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonBack = null;
    target.vladImage = null;
    target.khabImage = null;

    // Listeners are detached because each one holds the fragment as its target; leaving them would
    // keep the fragment reachable from the views.
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    areaVladView.setOnClickListener(null);
    areaVladView = null;
    areaKhabView.setOnClickListener(null);
    areaKhabView = null;
  }
}
