/*
 * Connects BackupRestoreActivity's annotated fields and click handlers to views found under a
 * source view, and disconnects them in unbind. The one-argument constructor uses the window's
 * decor view as that source. Each lookup fails with a message naming the field or method when the
 * view is missing, and click handlers are wrapped in DebouncingOnClickListener.
 */
package offo.vl.ru.offo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import offo.vl.ru.offo.R;

public class BackupRestoreActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private BackupRestoreActivity target;

  @UiThread
  public BackupRestoreActivity_ViewBinding(BackupRestoreActivity target) {
    // The decor view is the window's root, so every id in the activity's content layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackupRestoreActivity_ViewBinding(final BackupRestoreActivity target, View source) {
    this.target = target;

    target.existBackupArea = Utils.findRequiredView(source, R.id.existBackupArea, "field 'existBackupArea'");
    target.initProgressArea = Utils.findRequiredView(source, R.id.initProgressArea, "field 'initProgressArea'");
    target.commonData = Utils.findRequiredViewAsType(source, R.id.commonData, "field 'commonData'", TextView.class);

    View view;

    // One lookup serves both the buttonRestore field and the onClickRestore handler. The view is
    // also kept in buttonRestoreView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.buttonRestore, "field 'buttonRestore' and method 'onClickRestore'");
    target.buttonRestore = Utils.castView(view, R.id.buttonRestore, "field 'buttonRestore'", Button.class);
    buttonRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRestore(v);
      }
    });

    target.buttonArea = Utils.findRequiredView(source, R.id.buttonArea, "field 'buttonArea'");
    target.progressArea = Utils.findRequiredView(source, R.id.progressArea, "field 'progressArea'");
    target.progressUpload = Utils.findRequiredViewAsType(source, R.id.progressUpload, "field 'progressUpload'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);

    target.progressArrow = Utils.findRequiredView(source, R.id.progressArrow, "field 'progressArrow'");
    target.backupCopyInfo = Utils.findRequiredViewAsType(source, R.id.backupCopyInfo, "field 'backupCopyInfo'", TextView.class);

    // close and buttonSkip have only handlers and no target fields, so only their views are kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.close, "method 'onQuit'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQuit();
      }
    });

    view = Utils.findRequiredView(source, R.id.buttonSkip, "method 'onSkip'");
    buttonSkipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupRestoreActivity target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.existBackupArea = null;
    target.initProgressArea = null;
    target.commonData = null;
    target.buttonRestore = null;
    target.buttonArea = null;
    target.progressArea = null;
    target.progressUpload = null;
    target.progressText = null;
    target.progressArrow = null;
    target.backupCopyInfo = null;

    // Removing the listeners stops these views from holding the anonymous handlers, which
    // reference the activity.
    buttonRestoreView.setOnClickListener(null);
    buttonRestoreView = null;

    closeView.setOnClickListener(null);
    closeView = null;

    buttonSkipView.setOnClickListener(null);
    buttonSkipView = null;

  }


  /**
   * Assigned in the constructor and used only by unbind to detach the click listeners.
   */
  private View buttonRestoreView;
  private View closeView;
  private View buttonSkipView;


}
