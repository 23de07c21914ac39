// Stand-in for com.borax12.materialdaterangepicker.date.DatePickerDialog, written for this project:
// the app only implements its range listener (SettingsNotifyActivity) and never opens the dialog.
package com.borax12.materialdaterangepicker.date;

import androidx.fragment.app.DialogFragment;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart,
                       int yearEnd, int monthEnd, int dayEnd);
    }
}
