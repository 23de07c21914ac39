/*
 * Binds AddAddressActivity's five @BindView fields to views looked up by id, and clears them
 * again. Utils.findRequiredViewAsType fails when a view is missing or of the wrong type, and names
 * the field in its message. unbind nulls both the fields and the target, so a second unbind
 * throws.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import offo.vl.ru.offo.R;

public class AddAddressActivity_ViewBinding implements Unbinder {
  private AddAddressActivity target;

  public AddAddressActivity_ViewBinding(AddAddressActivity target) {
    // With no view given, lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AddAddressActivity_ViewBinding(AddAddressActivity target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.addressdefineViewPager = Utils.findRequiredViewAsType(source, R.id.addressdefineViewPager, "field 'addressdefineViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    AddAddressActivity target = this.target;
    // A second unbind call fails here instead of silently nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.appbar = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.addressdefineViewPager = null;
  }
}
