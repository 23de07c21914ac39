package offo.vl.ru.offo.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import offo.vl.ru.offo.R;

/**
 * Builders of the app's Material dialogs. The get* methods return the builder, so callers can add
 * or replace buttons before they show it.
 */
public class DialogsHelper {

    /**
     * Title, message and one OK button; the listener may be null.
     */
    public static MaterialAlertDialogBuilder getBuilderWithOneOKButton(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener);
    }

    /**
     * Message with an action button (no button when the label is empty) and an OK button that
     * closes the dialog.
     */
    public static MaterialAlertDialogBuilder getBuilderWithTwoOKButton(Context context, String message, DialogInterface.OnClickListener positiveListener, String positiveLabel) {
        return new MaterialAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(R.string.ok, null);
    }

    /**
     * Yes/no question.
     */
    public static MaterialAlertDialogBuilder getBuilderWithButtons(Context context, String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        return new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, yesListener)
                .setNegativeButton(R.string.no, noListener);
    }

    /**
     * Dialog around a custom view; an empty title or message is left out, an OK button is added
     * only with a listener.
     */
    public static MaterialAlertDialogBuilder getCustomDialogBuilder(Context context, String title, String message, View customView, DialogInterface.OnClickListener okListener, boolean cancelable) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setView(customView)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);
        if (okListener != null)
            builder.setPositiveButton(R.string.ok, okListener);
        return builder;
    }

    /**
     * Shows the dialog with its positive (destructive) button in the error colour.
     */
    public static void showDialogWithRedPositive(AlertDialog dialog, Activity activity) {
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MaterialColors.getColor(activity, R.attr.offoError, Color.RED));
    }

    public static void askDeleteCounter(Activity activity, DialogInterface.OnClickListener yesListener) {
        showDialogWithRedPositive(new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_delete_counter_title)
                .setMessage(R.string.dialog_delete_counter_message)
                .setPositiveButton(R.string.yes, yesListener)
                .setNegativeButton(R.string.no, null)
                .create(), activity);
    }

    public static void askSameAddress(Activity activity, DialogInterface.OnClickListener saveListener) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_same_address_title)
                .setMessage(R.string.dialog_same_address_message)
                .setPositiveButton(R.string.yes, saveListener)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Yes opens the system notification settings of the app.
     */
    public static void ask(final Activity activity, String title, String message) {
        getBuilderWithButtons(activity, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                }
                activity.startActivity(intent);
            }
        }, null).show();
    }
}
