/*
 * Connects SettingsActivity's fields to views found by id in a source view. It routes clicks on
 * five rows to the activity's handler methods through debouncing listeners. The views that
 * received listeners are also kept here, because unbind must detach those listeners after it
 * clears the activity's fields. A binding serves one bind and one unbind; a second unbind throws.
 */
package offo.vl.ru.offo.ui.settings;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Each of these View fields holds a row that received a click listener, kept so that unbind can
   * detach it.
   */
  private View notificationAreaView;

  private View backupAreaView;

  private View customUrlAreaView;

  /**
   * helpArea and feedbackArea have no field in the activity, so these two references are the only
   * way unbind can reach their listeners.
   */
  private View helpAreaView;

  private View feedbackAreaView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set.
   */
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw when an id is missing or has the wrong type. The description
    // string names the field and, where there is one, the method, for that error message.
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.notificationArea, "field 'notificationArea' and method 'onClickNotification'");
    target.notificationArea = view;
    notificationAreaView = view;
    // DebouncingOnClickListener drops a click that comes too soon after an earlier one and passes
    // the rest to doClick, which calls the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotification(p0);
      }
    });
    target.newverSettings = Utils.findRequiredViewAsType(source, R.id.switch2, "field 'newverSettings'", SwitchCompat.class);
    target.pushDebug = Utils.findRequiredView(source, R.id.pushDebug, "field 'pushDebug'");
    target.notifyTimeDebugArea = Utils.findRequiredView(source, R.id.notifyTimeDebug, "field 'notifyTimeDebugArea'");
    target.notifyTimeText = Utils.findRequiredViewAsType(source, R.id.notifyTimeText, "field 'notifyTimeText'", TextView.class);
    target.buildInfoArea = Utils.findRequiredView(source, R.id.buildInfoArea, "field 'buildInfoArea'");
    target.buildTime = Utils.findRequiredViewAsType(source, R.id.buildTime, "field 'buildTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backupArea, "field 'backupArea' and method 'onBackup'");
    target.backupArea = view;
    backupAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackup(p0);
      }
    });
    target.backupItem = Utils.findRequiredViewAsType(source, R.id.backupItem, "field 'backupItem'", TextView.class);
    view = Utils.findRequiredView(source, R.id.customUrlArea, "field 'customUrlArea' and method 'onClickCustomUrlArea'");
    target.customUrlArea = view;
    customUrlAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCustomUrlArea(p0);
      }
    });
    target.customBaseUrl = Utils.findRequiredViewAsType(source, R.id.customBaseUrl, "field 'customBaseUrl'", TextView.class);
    target.customRestPathSend = Utils.findRequiredViewAsType(source, R.id.customRestPathSend, "field 'customRestPathSend'", TextView.class);
    target.customRestPathInfo = Utils.findRequiredViewAsType(source, R.id.customRestPathInfo, "field 'customRestPathInfo'", TextView.class);
    target.versiontext = Utils.findRequiredViewAsType(source, R.id.versiontext, "field 'versiontext'", TextView.class);
    // Only a listener is attached here; onClick is the activity's help-row handler, which opens
    // the help screen.
    view = Utils.findRequiredView(source, R.id.helpArea, "method 'onClick'");
    helpAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedbackArea, "method 'onClickFeedback'");
    feedbackAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback(p0);
      }
    });
  }

  /**
   * Clearing target first means a second call hits the null check and throws. The activity's
   * fields are nulled first, and then the listeners are removed so the views no longer call into
   * the activity.
   */
  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.notificationArea = null;
    target.newverSettings = null;
    target.pushDebug = null;
    target.notifyTimeDebugArea = null;
    target.notifyTimeText = null;
    target.buildInfoArea = null;
    target.buildTime = null;
    target.backupArea = null;
    target.backupItem = null;
    target.customUrlArea = null;
    target.customBaseUrl = null;
    target.customRestPathSend = null;
    target.customRestPathInfo = null;
    target.versiontext = null;

    notificationAreaView.setOnClickListener(null);
    notificationAreaView = null;
    backupAreaView.setOnClickListener(null);
    backupAreaView = null;
    customUrlAreaView.setOnClickListener(null);
    customUrlAreaView = null;
    helpAreaView.setOnClickListener(null);
    helpAreaView = null;
    feedbackAreaView.setOnClickListener(null);
    feedbackAreaView = null;
  }
}
