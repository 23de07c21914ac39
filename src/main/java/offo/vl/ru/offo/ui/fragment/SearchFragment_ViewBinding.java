/*
 * Wires SearchFragment to its inflated layout. Each field is looked up by id, and the back and
 * clear buttons also get debounced click listeners calling onClickBack and onClickClear. unbind
 * undoes all of this. The required-view helpers throw when a view is missing or of the wrong type,
 * naming the field.
 */
package offo.vl.ru.offo.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private SearchFragment target;

  /**
   * Button views are kept so unbind can detach their listeners.
   */
  private View viewButtonBack;

  private View viewButtonClear;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    target.searchRoot = Utils.findRequiredViewAsType(source, R.id.searchRoot, "field 'searchRoot'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.buttonBack, "field 'buttonBack' and method 'onClickBack'");
    target.buttonBack = Utils.castView(view, R.id.buttonBack, "field 'buttonBack'", ImageButton.class);
    viewButtonBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickBack(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonClear, "field 'buttonClear' and method 'onClickClear'");
    target.buttonClear = Utils.castView(view, R.id.buttonClear, "field 'buttonClear'", ImageButton.class);
    viewButtonClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickClear(clicked);
      }
    });
    target.editAddress = Utils.findRequiredViewAsType(source, R.id.editAddress, "field 'editAddress'", EditText.class);
    target.noresultarea = Utils.findRequiredView(source, R.id.noresultarea, "field 'noresultarea'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.resultsList, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws here rather than touching nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchRoot = null;
    target.buttonBack = null;
    target.buttonClear = null;
    target.editAddress = null;
    target.noresultarea = null;
    target.recyclerView = null;

    // Removing the listeners drops their references back to the fragment.
    viewButtonBack.setOnClickListener(null);
    viewButtonBack = null;
    viewButtonClear.setOnClickListener(null);
    viewButtonClear = null;
  }
}
