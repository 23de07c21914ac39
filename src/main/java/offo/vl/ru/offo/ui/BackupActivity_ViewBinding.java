/*
 * Binds BackupActivity's views and click handlers to a root view and releases them in unbind. The
 * constructor fills the activity's fields with required views looked up by id. It attaches
 * debouncing listeners that forward clicks to the activity's backup, cancel, account, time-range,
 * restore and check handlers. Each view that gets a listener is also stored in a private field,
 * which is the only way unbind reaches the two views that have no activity field. A second call to
 * unbind throws IllegalStateException.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  private View view7f09002a;

  private View view7f090020;

  private View view7f090016;

  private View view7f0900ea;

  private View restoreAreaView;

  private View view7f090067;

  /**
   * Looks up views under the window's decor view, so this only works after the activity has set
   * its content.
   */
  public BackupActivity_ViewBinding(BackupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BackupActivity_ViewBinding(final BackupActivity target, View source) {
    // Assigned before any lookup, so the listeners below forward to this activity instance.
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Left as a plain View because no specific widget type is required here; the same holds for
    // buttonArea, progressArea, restoreArea and initProgressArea.
    target.otherTabs = Utils.findRequiredView(source, R.id.otherTabs, "field 'otherTabs'");
    target.commonData = Utils.findRequiredViewAsType(source, R.id.commonData, "field 'commonData'", TextView.class);
    target.textAccount = Utils.findRequiredViewAsType(source, R.id.accountUserText, "field 'textAccount'", TextView.class);
    // The field is named buttonRefresh but is bound to the buttonBackup id; the description text
    // keeps both names for the missing-view error.
    view = Utils.findRequiredView(source, R.id.buttonBackup, "field 'buttonRefresh' and method 'onClickBackup'");
    target.buttonRefresh = Utils.castView(view, R.id.buttonBackup, "field 'buttonRefresh'", Button.class);
    view7f09002a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackup(v);
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.backPeriodText = Utils.findRequiredViewAsType(source, R.id.backPeriodText, "field 'backPeriodText'", TextView.class);
    target.buttonArea = Utils.findRequiredView(source, R.id.buttonArea, "field 'buttonArea'");
    target.progressArea = Utils.findRequiredView(source, R.id.progressArea, "field 'progressArea'");
    view = Utils.findRequiredView(source, R.id.cancelUpload, "field 'cancelUpload' and method 'onCancelUpload'");
    target.cancelUpload = Utils.castView(view, R.id.cancelUpload, "field 'cancelUpload'", ImageButton.class);
    view7f090020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onCancelUpload takes no argument, so the clicked view is dropped here, as it is for
        // onAccountClick.
        target.onCancelUpload();
      }
    });
    // Assigned without a cast because the activity field accepts any View.
    view = Utils.findRequiredView(source, R.id.accountArea, "field 'backupAccountArea' and method 'onAccountClick'");
    target.backupAccountArea = view;
    view7f090016 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccountClick();
      }
    });
    target.progressUpload = Utils.findRequiredViewAsType(source, R.id.progressUpload, "field 'progressUpload'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
    target.backDetails = Utils.findRequiredViewAsType(source, R.id.backDetails, "field 'backDetails'", TextView.class);
    // Stored on the activity here and reused below as the restore listener's view, so no second
    // lookup is made.
    target.restoreArea = Utils.findRequiredView(source, R.id.restoreArea, "field 'restoreArea'");
    target.initProgressArea = Utils.findRequiredView(source, R.id.initProgressArea, "field 'initProgressArea'");
    // Bound for its click only: no activity field holds this view, so view7f0900ea is the only
    // reference unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.backupPreriodArea, "method 'onClickTimeRange'");
    view7f0900ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTimeRange(v);
      }
    });
    // The restore area handles restore clicks outside its restore button
    view = target.restoreArea;
    // Holds the restore area so that its listener can be removed.
    restoreAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRestore(v);
      }
    });
    // Found after the restore area's listener is set, so a failed lookup here still leaves earlier
    // listeners attached to an unbound instance.
    view = Utils.findRequiredView(source, R.id.restoreButtonBackup, "method 'onCheckStart'");
    view7f090067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Receives the restore button itself, separate from the surrounding area's onClickRestore.
        target.onCheckStart(v);
      }
    });
  }

  @Override
  public void unbind() {
    BackupActivity target = this.target;
    // The cleared target marks an instance as unbound, so reuse fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields does not lose the listened views, because the private fields below
    // still hold them; restoreAreaView, for one, outlives target.restoreArea until its listener is
    // cleared.
    target.appbar = null;
    target.toolbar = null;
    target.otherTabs = null;
    target.commonData = null;
    target.textAccount = null;
    target.buttonRefresh = null;
    target.progress = null;
    target.backPeriodText = null;
    target.buttonArea = null;
    target.progressArea = null;
    target.cancelUpload = null;
    target.backupAccountArea = null;
    target.progressUpload = null;
    target.progressText = null;
    target.backDetails = null;
    target.restoreArea = null;
    target.initProgressArea = null;

    // Every stored view gets its listener cleared, including the restore area. Each anonymous
    // listener captures the activity, so skipping one would keep the activity reachable.
    view7f09002a.setOnClickListener(null);
    // Each field is nulled right after its listener is removed, so this instance keeps no view
    // once unbind returns.
    view7f09002a = null;
    view7f090020.setOnClickListener(null);
    view7f090020 = null;
    view7f090016.setOnClickListener(null);
    view7f090016 = null;
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
    restoreAreaView.setOnClickListener(null);
    restoreAreaView = null;
    view7f090067.setOnClickListener(null);
    view7f090067 = null;
  }
}
