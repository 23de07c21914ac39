/*
 * Collects one meter reading from the user, checks it against the previous reading and stores it
 * through CounterValueTable, then finishes with RESULT_OK. Callers build the launch Intent with
 * getIntentAddValue or getIntentEditValue. onCreate reads those extras into fields, and the
 * counter type code then drives the colours, digit limit, hint text and validation rules. Type 3
 * has a day and a night reading that share one input field, and the two are swapped through
 * dayValue and nightValue as tabs change. Saving runs done, then checkAndSave, then
 * checkEnteredNumber, then saveEnteredNumber or saveTwoValueNumber, and a warning dialog can
 * re-enter checkAndSave with the warnings skipped.
 */
package offo.vl.ru.offo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.service.FlashlightProvider;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

public class EnterValueActivityGreenWater extends BaseActivity {
    @BindView(R.id.valueDate)
    TextView valueDate;

    @BindView(R.id.key_delete_day)
    ImageButton key_delete_day;

    @BindView(R.id.area)
    View area;

    @BindView(R.id.valueArea)
    View valueArea;

    @BindView(R.id.editValueDay)
    MaskedEditText editValueDay;

    @BindView(R.id.topText)
    TextView topText;

    @BindView(R.id.bottomTextLeft)
    public TextView bottomTextLeft;

    @BindView(R.id.bottomTextRight)
    public TextView bottomTextRight;

    @BindView(R.id.bottomTextRightUpper)
    public TextView bottomTextRightUpper;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    @BindView(R.id.textAction)
    View textAction;

    @BindView(R.id.hintTransparent)
    View hintTransparent;

    @BindView(R.id.hintTop)
    View hintTop;

    @BindView(R.id.hintBottom)
    View hintBottom;

    @BindView(R.id.lastValueArea)
    View lastValueArea;

    @BindView(R.id.textInfo)
    TextView textInfo;

    @BindView(R.id.textInputLayout)
    TextInputLayout textInputLayout;

    /**
     * Options menu kept from onCreateOptionsMenu so the flash item can be hidden and re-iconed
     * later; it stays null until that method has run.
     */
    private Menu menu;

    /**
     * Duration in milliseconds of the animated hint show and hide.
     */
    public static int animationTime = 300;
    /**
     * Extra keys shared by the two Intent builders below and by onCreate; a value written under
     * one key must be read back under the same key.
     */
    public static String INTENT_VALUE_TYPE = "value_type";
    public static String INTENT_COUNTER_ID = "counter_id";
    public static String INTENT_ROOM_TEXT = "room_text";
    public static String INTENT_COUNTER_VALUE = "counter_value";
    public static String INTENT_LAST_VALUE = "last_value";
    public static String INTENT_EDIT_MODE = "edit_mode";
    public static String INTENT_EDIT_VALUE = "edit_value";
    public static String INTENT_VALUE_ERROR = "value_error";

    /**
     * Created at the end of onCreate and always switched off in onPause.
     */
    FlashlightProvider flashlightProvider;
    /**
     * Records whether the flashlight was last switched on, and selects the menu icon.
     */
    boolean isFlashTurned = false;

    /**
     * Clears the error shown under the field as soon as the user edits the value. It is attached
     * only after any edit-mode prefill, so the prefill does not wipe an error passed in the
     * Intent.
     */
    TextWatcher editDayTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // при наборе или удалении удаляем ошибку
            if (error != null && !error.isEmpty()) {
                // Resetting the field means later keystrokes skip the setError call.
                error = "";
                textInputLayout.setError("");
            }
        }
    };

    /**
     * Day and night readings for type 3, held while the other tab is showing in the shared field.
     */
    String dayValue = "";
    String nightValue = "";
    /**
     * A cursor position of -1 means none was saved yet, so the selection is left alone when
     * swapping back.
     */
    int dayCursorPosition = -1;
    int nightCursorPosition = -1;
    /**
     * Type code from the Intent, defaulting to 0. Types 0 and 1 use the cold and hot hint keys, 2
     * and 3 are electricity with 3 adding a night value, 4 gets the gas text and 5 the heat-meter
     * text and the Gcal unit.
     */
    int counterType;
    /**
     * Row key passed to CounterValueTable when saving.
     */
    long counterId;
    /**
     * Reading date. Its time in milliseconds becomes the stored timestamp and is compared with the
     * previous reading's timestamp in checkEnteredNumber. Both pickers change only year, month and
     * day, so the time of day from getCurrenCalendar is kept.
     */
    Calendar myCalendar = App.getInstance().getCurrenCalendar();
    /**
     * Listener for the framework date dialog. It performs the same steps as the Material picker in
     * onDateChooseClick: it copies the date parts and then refreshes the label.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateCalendar();
        }
    };

    /**
     * Previous reading from the Intent. Null means there is nothing to compare against, which
     * skips every warning and hides the last-value panel.
     */
    ValueItem lastValue = null;
    /**
     * getStringExtra gives null when the extra is absent, so every use of this field checks for
     * null before isEmpty.
     */
    String error = "";
    String roomText = "";
    String counterValue = "";
    /**
     * Maximum number of characters the key listener lets into the field. onCreate replaces it with
     * Constants.lengthElectroValueMax for types 2 and 3.
     */
    int digitsForValue = 8;
    /**
     * Colour resource ids, not colour values. fillColorS resolves them with
     * getResources().getColor and may overwrite the highlight and hint ones by type.
     */
    int editColor = R.color.white;
    int colorHightlight = R.color.design_energy_accent;
    int colorValueEditDayHint = R.color.design_hint_zero_coldw;
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_value_gree_water);
        ButterKnife.bind(this);
        // All launch parameters are read before any view set-up, because the set-up below depends
        // on counterType, lastValue, editMode and error.
        if (getIntent() != null) {
            counterType = getIntent().getIntExtra(INTENT_VALUE_TYPE, 0);
            counterId = getIntent().getLongExtra(INTENT_COUNTER_ID, 0);
            roomText = getIntent().getStringExtra(INTENT_ROOM_TEXT);
            if (getIntent().hasExtra(INTENT_LAST_VALUE)) {
                lastValue = (ValueItem) getIntent().getSerializableExtra(INTENT_LAST_VALUE);
            }
            counterValue = getIntent().getStringExtra(INTENT_COUNTER_VALUE);
            // editValue is read only in edit mode, so outside edit mode it stays null.
            if (getIntent().hasExtra(INTENT_EDIT_MODE)) {
                editMode = getIntent().getBooleanExtra(INTENT_EDIT_MODE, false);
            }
            if (editMode && getIntent().hasExtra(INTENT_EDIT_VALUE)) {
                editValue = (ValueItem) getIntent().getSerializableExtra(INTENT_EDIT_VALUE);
            }
            error = getIntent().getStringExtra(INTENT_VALUE_ERROR);

        } else {
            finish();
        }

        // The toolbar shows the room text as its title and a close icon for Up. Up is handled in
        // onOptionsItemSelected by closing without a result.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(roomText);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }
        Util.setUpAppBarShadow(appbar);

        // Electricity types allow a different digit count. This must run before initKeyBoard,
        // whose key listener reads digitsForValue.
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            digitsForValue = Constants.lengthElectroValueMax;
        }
        if (error != null && !error.isEmpty()) {
            textInputLayout.setError(error);
        }
        // Only the two-value type shows the day/night tabs.
        if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        updateCalendar();
        displayLastValue();

        fillColorS();

        initViewByCounterType(counterType);

        initKeyBoard();

        InputFilter[] filter = {
                new InputFilter.LengthFilter(digitsForValue)
        };

        // The delete key is shown only while the value field has focus.
        editValueDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                key_delete_day.setVisibility(gotFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // The assignment stores the preference result in showHint as well as testing it. While the
        // hint will appear, the soft keyboard is kept hidden; otherwise the field takes focus at
        // once.
        if (showHint = getNeedShowHint()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            editValueDay.requestFocusFromTouch();
        }
        updateHint();
        // Runs the show animation with zero duration and hideAfter true. Its end callback then calls
        // hideHint(0), which leaves both hint panels moved out of place, faded and invisible,
        // ready for the animated entrance below.
        showHint(View.INVISIBLE, 0, true);
        if (showHint) {
            // After 600 ms the hint slides in and the preference for this type's key is set to
            // false, so the hint appears automatically only once per key. Any exception is sent to
            // Crashlytics instead of ending the activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showHint(View.VISIBLE, animationTime, false);
                        saveShowed();
                    } catch (Exception e) {
                        App.logCrashlytics(e);
                    }
                }
            }, 600);
        }
        // Type 3 is excluded because its two values are not loaded into the field here.
        if (editMode && counterType != CounterTable.TYPE_ENERGO_NIGHT) {
            // Prefills the field with leading zeros, so the stored zeros count is visible again
            // for editing.
            editValueDay.setText(editValue.getValueTextWithLeadingZeros(true));
        }
        editValueDay.addTextChangedListener(editDayTextWatcher);
        flashlightProvider = new FlashlightProvider(this);
    }

    /**
     * Lets a touch move the cursor without popping up the system keyboard. The input type is set
     * to TYPE_NULL while the touch is delivered to the view, then restored so typing still works.
     * Returning false leaves the event to the view's usual handling as well.
     */
    @OnTouch(R.id.editValueDay)
    boolean onTouchDay(View view, MotionEvent motionEvent) {
            MaskedEditText editText = (MaskedEditText) view;

            // запоминаем текущее состояние
            int inputType = editText.getInputType();
            // запрещаем автоматическую клавиатуру вызванную программно
            editText.setInputType(InputType.TYPE_NULL);
            // передаём касание полю без показа клавиатуры
            view.onTouchEvent(motionEvent);
            // возвращаем на место
            editText.setInputType(inputType);
            return false;
    }

    @OnClick(R.id.editValueDay)
    void onClickDay(View view) {
    }

    /**
     * Maps the keyboard Done action to done(). The action bits are masked out of actionId because
     * IME option flags can share the same int. Every action is reported as handled, so no other
     * action gets default treatment from the keyboard.
     */
    @OnEditorAction(R.id.editValueDay)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                done();
                handled = true;
                break;
        }
        return handled;
    }

    @OnLongClick(R.id.editValueDay)
    boolean onLongClickDay(View view) {
        return false;
    }

    @OnFocusChange(R.id.editValueDay)
    void onFocusChangeDay(View view, boolean gotFocus) {
    }

    /**
     * Used by dialog buttons. After 300 ms the keyboard is requested for whichever view has focus
     * at that moment.
     */
    public void showKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.showKeyboard(EnterValueActivityGreenWater.this, getCurrentFocus());
            }
        }, 300);
    }

    /**
     * Reading being edited, set only when the Intent carries edit mode. Its row is deleted once
     * the replacement has been stored.
     */
    ValueItem editValue;
    boolean editMode = false;

    /**
     * Pads the entered digits on the right with zeros to Constants.lengthWaterValueMax and takes
     * the leading-zero count from Util.getLeadZerosNum. It then strips those zeros and stores the
     * number as a new day value. The zero count is stored beside the number so the leading zeros
     * can be shown again later. Returns false without storing anything if the digits do not parse.
     */
    boolean saveEnteredNumber(String entered, ValueItem lastValue) {
        int zeros;
        long valueLong;
        while (entered.length() < Constants.lengthWaterValueMax) {
            entered = entered + "0";
        }
        zeros = Util.getLeadZerosNum(entered);
        // The regex removes leading zeros but keeps a final one, so "000123" becomes "123" and
        // "0000" becomes "0". Stripping them also stops Long.decode from reading a leading zero as
        // an octal prefix.
        entered = entered.replaceFirst("^0+(?!$)", "");
        try {
            valueLong = Long.decode(entered);
        } catch (Exception ignored) {
            return false;
        }
        // When a previous reading exists, the difference from its day value is compared with its
        // consumption through calcPercentChange.
        if (lastValue != null) {
            long difference = valueLong - lastValue.valueDay;
            if (lastValue.diffDay != 0) {
                calcPercentChange(lastValue.diffDay, difference);
            }

        }
        // Both branches insert a row with the picked date. In edit mode the old row is then
        // deleted by id, so an edit is stored as a new row rather than updated in place.
        if (!editMode) {
            CounterValueTable.getInstance().addDay(myCalendar.getTime().getTime(), counterId, valueLong, zeros);
        } else {
            CounterValueTable.getInstance().addDay(myCalendar.getTime().getTime(), counterId, valueLong, zeros);
            CounterValueTable.getInstance().deleteById(editValue.id);
        }
        // An analytics event is logged through FA once the row is stored.
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_value_add));
        return true;
    }

    /**
     * Two-value variant for type 3: day and night each keep their own leading-zero count and are
     * stored together by addTwo. Unlike saveEnteredNumber, it does not pad on the right and makes
     * no comparison with lastValue. If either value fails to parse, neither value is stored.
     */
    boolean saveTwoValueNumber(String entered, String enteredNight, ValueItem lastValue) {
        int zeros, zerosNight;
        long valueLong, valueLongNight;
        zeros = Util.getLeadZerosNum(entered);
        zerosNight = Util.getLeadZerosNum(enteredNight);
        entered = entered.replaceFirst("^0+(?!$)", "");
        enteredNight = enteredNight.replaceFirst("^0+(?!$)", "");
        try {
            valueLong = Long.decode(entered);
            valueLongNight = Long.decode(enteredNight);
        } catch (Exception ignored) {
            return false;
        }
        CounterValueTable.getInstance().addTwo(myCalendar.getTime().getTime(), counterId, valueLong, valueLongNight, zeros, zerosNight);
        // As in saveEnteredNumber, an edit then deletes the edited row.
        if (editMode) CounterValueTable.getInstance().deleteById(editValue.id);
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_value_add));
        return true;
    }

    /**
     * Validates the entered text and decides whether saving may go ahead now. It returns true to
     * allow the save. Otherwise it returns false after showing one of two dialogs. An error
     * dialog's OK reopens the keyboard. A confirmation dialog's Yes re-runs checkAndSave with
     * hideConfirm true, so the same format checks pass without the warnings.
     */
    boolean checkEnteredNumber(boolean hideConfirm, int counterType, String enteredNumberStr,
                               String enteredNumberNightStr, ValueItem lastValue) {
        long enteredNumber;
        String message = "";
        // An empty field counts as zero. The text is then padded on the right exactly as
        // saveEnteredNumber pads it, so the checks see the value that will be stored.
        if (enteredNumberStr.isEmpty()) {
            enteredNumberStr = "0";
        }
        while (enteredNumberStr.length() < Constants.lengthWaterValueMax) {
            enteredNumberStr = enteredNumberStr + "0";
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EnterValueActivityGreenWater.this.showKeyboard();
            }
        };
        // Length checks by type; type codes outside 0 to 5 skip them.
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            if (enteredNumberStr.length() < Constants.lengthElectroValueMin) {
                DialogsHelper.getBuilderWithOneOKButton(this,
                        "Ошибка", "Дневное значение: заполните все цифры включая лидирующие нули, без  цифр после точки", onClickListener).show();
                return false;
            }
        } else if (counterType == CounterTable.TYPE_COLD_WATER || counterType == CounterTable.TYPE_HOT_WATER ||
                counterType == CounterTable.TYPE_GAS || counterType == CounterTable.TYPE_HEATER) {
            if (enteredNumberStr.length() < Constants.lengthWaterValueMin) {
                DialogsHelper.getBuilderWithOneOKButton(this,
                        "Ошибка", "Заполните минимум " + Constants.lengthWaterValueMin + " цифр.", onClickListener).show();
                return false;
            }
        }

        // Commas are removed and leading zeros stripped as in the save methods, e.g. "0012345"
        // becomes "12345" before parsing.
        enteredNumberStr = enteredNumberStr.replace(",", "");
        enteredNumberStr = enteredNumberStr.replaceFirst("^0+(?!$)", "");

        try {
            enteredNumber = Long.decode(enteredNumberStr);
        } catch (Exception ignored) {
            DialogsHelper.getBuilderWithOneOKButton(this,
                    "Ошибка", "ошибка в "+
                    (counterType == CounterTable.TYPE_ENERGO_NIGHT||counterType == CounterTable.TYPE_ENERGO_DAY?"дневном":"")+"значении", onClickListener).show();
            return false;
        }
        // A confirmed re-run stops here, after the format checks but before every warning.
        if (hideConfirm) {
            return true;
        }


        if (lastValue == null) {
            return true;
        }
        boolean confirm = false;

        // Only types 0, 1, 2 and 4 get the plausibility warnings; types 3 and 5 are allowed
        // straight away.
        if (counterType != CounterTable.TYPE_COLD_WATER && counterType != CounterTable.TYPE_HOT_WATER && counterType != CounterTable.TYPE_GAS
                && counterType != CounterTable.TYPE_ENERGO_DAY) {
            return true;
        }

        // A smaller value warns only when the chosen date is later than the previous reading's
        // timestamp. A smaller value dated on or before it passes without a warning.
        if (enteredNumber < lastValue.valueDay && lastValue.timestamp < myCalendar.getTime().getTime()) {
            message = "Введенное значение меньше предыдущего, продолжить?";
            confirm = true;
        } else if (enteredNumber == lastValue.valueDay) {
            message = "Введенное значение равно предыдущему, продолжить?";
            confirm = true;
        } else if (lastValue.valueDay == 0) {


        } else {
            long difference = enteredNumber - lastValue.valueDay;
            // Whole-number ratio of new to old reading, not a percentage: old 1000 and new 12000
            // give 12.
            int ratio = (int) (enteredNumber / lastValue.valueDay);
            // True when the increase is at least three times the previous consumption, e.g.
            // diffDay 40000 and difference 130000 give 3. It is skipped when diffDay is not
            // positive, which also avoids dividing by zero.
            boolean differentFromAverage = lastValue.diffDay > 0 && (int) (difference / lastValue.diffDay) >= 3;
            if (counterType == CounterTable.TYPE_COLD_WATER || counterType == CounterTable.TYPE_HOT_WATER) {
                // Since && binds before ||, a water warning needs one of two things: a ratio of at
                // least 10 with an increase above 20000, or an increase above 100000 with
                // differentFromAverage. E.g. with old 50000 and new 600000, the ratio is 12 and the increase
                // 550000, so the warning shows.
                if (ratio >= 10 && difference > 20000 || difference > 100000 && differentFromAverage) {
                    message = "Значение гораздо больше предудыщего, продолжить?";
                    confirm = true;
                }
            }
            // Same rule for electricity, with thresholds 1000 and 3000. Type 4 reaches neither
            // branch, so gas gets only the smaller and equal warnings.
            if (counterType == CounterTable.TYPE_ENERGO_DAY) {
                if (ratio >= 10 && difference > 1000 || difference > 3000 && differentFromAverage) {
                    message = "Значение гораздо больше предудыщего , продолжить?";
                    confirm = true;
                }
            }
        }


        // Returning false keeps checkAndSave from saving; the save then happens only through the
        // Yes button.
        if (confirm) {
            DialogInterface.OnClickListener onClickListenerOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EnterValueActivityGreenWater.this.checkAndSave(true);
                }
            };
            DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EnterValueActivityGreenWater.this.showKeyboard();
                }
            };
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Предупреждение")
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, onClickListenerOk)
                    .setNegativeButton(R.string.no, onCancelListener)
                    .create()
                    .show();
            return false;
        }
        return true;
    }


    /**
     * Bound to the done key, but it only hides the hint overlay and brings the keyboard back while
     * the value field has focus; no save is started here.
     */
    @OnClick(R.id.key_done)
    void onClickDone(View view) {
        hideHint(animationTime);
        if (editValueDay.hasFocus()) {
            Util.showKeyboard(this, editValueDay);
        }
    }

    /**
     * Builds the launch Intent for a new reading. Without the edit extras, onCreate leaves
     * editMode false and shows no error. The last parameter is stored under INTENT_COUNTER_VALUE.
     */
    public static Intent getIntentAddValue(Context context, int counterType, long counterId, String roomText,
                                           ValueItem lastValue,
                                           String counterValue) {
        Intent intent = new Intent(context, EnterValueActivityGreenWater.class);
        intent.putExtra(INTENT_VALUE_TYPE, counterType);
        intent.putExtra(INTENT_COUNTER_ID, counterId);
        intent.putExtra(INTENT_ROOM_TEXT, roomText);
        intent.putExtra(INTENT_LAST_VALUE, lastValue);
        intent.putExtra(INTENT_COUNTER_VALUE, counterValue);
        return intent;
    }

    /**
     * Builds the launch Intent for editing editValue. The activity prefills the field from
     * editValue for every type but 3 and shows the given error under the field. After saving the
     * new row, it deletes editValue's row.
     */
    public static Intent getIntentEditValue(Context context, int counterType, long counterId, String roomText,
                                            ValueItem lastValue,
                                            String counterValue, ValueItem editValue, String error) {
        Intent intent = new Intent(context, EnterValueActivityGreenWater.class);
        intent.putExtra(INTENT_VALUE_TYPE, counterType);
        intent.putExtra(INTENT_COUNTER_ID, counterId);
        intent.putExtra(INTENT_ROOM_TEXT, roomText);
        intent.putExtra(INTENT_LAST_VALUE, lastValue);
        intent.putExtra(INTENT_COUNTER_VALUE, counterValue);
        intent.putExtra(INTENT_EDIT_MODE, true);
        intent.putExtra(INTENT_EDIT_VALUE, editValue);
        intent.putExtra(INTENT_VALUE_ERROR, error);
        return intent;
    }

    /**
     * Applies the per-type colours from CounterFillActivity to the app bar, the value areas and
     * the field. The hint colour defaults to the hot-water resource and switches to the energy one
     * for types 2 and 3.
     */
    void fillColorS() {
        int colorPrimary = CounterFillActivity.getFirstColorByType(counterType, toolbar);
        int colorPrimaryDark = CounterFillActivity.getSecondColorByType(counterType, toolbar);
        int colorPrimaryLight = CounterFillActivity.getThirdColorByType(counterType, toolbar);
        colorValueEditDayHint = R.color.design_hint_zero_hotw;
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            colorValueEditDayHint = R.color.design_hint_zero_energy;
            colorHightlight = R.color.design_energy_accent;
        }
        appbar.setBackgroundColor(colorPrimary);
        area.setBackgroundColor(colorPrimaryLight);
        valueArea.setBackgroundColor(colorPrimaryLight);
        // The status bar gets the dark colour here, but the last line of this method overwrites it
        // with colorPrimary, so the primary colour is what remains.
        fillStatusBarColorIfNeeded(colorPrimaryDark);
        editValueDay.setTextColor(getResources().getColor(editColor));
        editValueDay.setHighlightColor(getResources().getColor(colorHightlight));
        editValueDay.setHintTextColor(getResources().getColor(colorValueEditDayHint));
        getWindow().setStatusBarColor(colorPrimary);
    }

    void fillStatusBarColorIfNeeded(int colorPrimaryDark) {
        getWindow().setStatusBarColor(colorPrimaryDark);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_enterv_done, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                done();
                break;
            case R.id.action_flash:
                changeFlash();
                break;
            // Up closes without setResult, so the caller receives the default cancelled result and
            // nothing is saved.
            case android.R.id.home:
                Util.closeKeyboard(editValueDay, this);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the on-screen key listener, which edits editValueDay at its cursor. The done key
     * saves and a delete key removes the character before the cursor. Any other key with a tag
     * inserts that tag's text while the field is shorter than digitsForValue. Only key_delete_day
     * is attached here.
     */
    private void initKeyBoard() {
        View.OnClickListener buttonClicker = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText focusedEditText = editValueDay;
                int id = v.getId();
                Editable editable = focusedEditText.getText();
                int start = focusedEditText.getSelectionStart();

                if (id == R.id.key_done) {
                    EnterValueActivityGreenWater.this.done();
                }
                else if (id == R.id.key_delete_day ||
                        id == R.id.key_delete_night) {
                    if (editable != null) {
                        // At cursor 0 there is nothing before it to delete.
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                } else if (editable.length() < digitsForValue) {
                    // Untagged keys are ignored. With digitsForValue 8 and seven characters
                    // present, one more digit goes in and every later digit is ignored.
                    if (v.getTag() != null) {
                        editable.insert(start, String.valueOf(v.getTag()));
                    }
                }
            }
        };
        key_delete_day.setOnClickListener(buttonClicker);
    }

    void done() {
        checkAndSave(false);
    }

    /**
     * Reads the value, or both values for type 3, with commas removed and runs checkEnteredNumber.
     * On success it saves, sets RESULT_OK, closes the keyboard and finishes. When the check shows
     * a dialog, nothing more happens until the user answers it.
     */
    public void checkAndSave(boolean hideConfirm) {
        String enteredNumberStr = "";
        String enteredNumberNightStr = "";

        if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            // The value on the visible tab lives only in the field, so it is copied into dayValue
            // or nightValue first. The other value was stored by updateValueArea at the last tab
            // switch.
            getTwoCounterValues();
            enteredNumberStr = dayValue.replace(",", "");
            enteredNumberNightStr = nightValue.replace(",", "");
        } else {
            enteredNumberStr = editValueDay.getRawText().replace(",", "");
        }
        if (checkEnteredNumber(hideConfirm, counterType, enteredNumberStr, enteredNumberNightStr, lastValue)) {
            if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                // Nothing is stored when a value does not parse, e.g. an empty night value.
                if (!saveTwoValueNumber(enteredNumberStr, enteredNumberNightStr, lastValue)) return;
            } else {
                saveEnteredNumber(enteredNumberStr, lastValue);
            }
            setResult(RESULT_OK);
            Util.closeKeyboard(editValueDay, this);
            finish();

        }
    }

    /**
     * Fills the previous-reading panel, or hides it when there is no previous reading. Types other
     * than 2 and 3 show the value with leading zeros, and consumption is diffDay divided by 1000
     * in m³, or in Gcal for type 5. Types 2 and 3 show whole kWh. A diffDay or diffDayPercent of
     * -1 hides the matching text.
     */
    @SuppressLint("RestrictedApi")
    public void displayLastValue() {
		if (lastValue == null) {
            lastValueArea.setVisibility(View.GONE);
            return;
        }

        String topTextStr;
        String bottomTextRightStr;

        if (counterType != CounterTable.TYPE_ENERGO_NIGHT && counterType != CounterTable.TYPE_ENERGO_DAY) {
            topTextStr = lastValue.getValueTextWithLeadingZeros(true);
            String unit = "m³";
            if (counterType == CounterTable.TYPE_HEATER) {
                unit = "Гкал";
            }
            if (lastValue.diffDay != 0) {
                // diffDay 1500 is formatted as 1.5 or 1,5 depending on the device locale, followed
                // by the unit.
                bottomTextRightStr = NumberFormat.getInstance(Locale.getDefault()).format((lastValue.diffDay / 1000f)) + " " + unit;
            } else {
                bottomTextRightStr = "0,0 " + unit;
            }
        } else {
            // Pads to digitsForValue using the stored zeros count.
            topTextStr = Util.getZeroLeadingValue(lastValue.valueDay, digitsForValue, true, lastValue.zeros);
            if (lastValue.diffDay != 0) {
                bottomTextRightStr = lastValue.diffDay + ",0 " + "kWh";
            } else {
                bottomTextRightStr = "0 " + "kWh";
            }
        }

        if (lastValue.diffDay == -1) {
            bottomTextRightUpper.setVisibility(View.INVISIBLE);
        } else {
            bottomTextRightUpper.setVisibility(View.VISIBLE);
        }
        if (lastValue.diffDayPercent == -1) {
            bottomTextRight.setVisibility(View.INVISIBLE);
        } else {
            bottomTextRight.setVisibility(View.VISIBLE);
        }
        // Positive percentages get a plus sign; negative ones already carry their minus.
        String prefix = "";
        if (lastValue.diffDayPercent > 0) {
            prefix = "+";
        }
        bottomTextRight.setText(prefix + lastValue.diffDayPercent + "%");

        //add decemal points
        topText.setText(topTextStr);
        // Branches on the previous reading's own counterType. For 0, 1, 4 and 5, the last three
        // digits are shown as the fraction, so "00123456" becomes "00123,456". A short value such
        // as "45" is padded to "045" and shown as "0,045". Type 2 only gets ",0" appended.
        if (lastValue.counterType == CounterTable.TYPE_COLD_WATER || lastValue.counterType == CounterTable.TYPE_HOT_WATER
                || lastValue.counterType == CounterTable.TYPE_HEATER || lastValue.counterType == CounterTable.TYPE_GAS ) {
            if (topTextStr.length() > 3) {
                topTextStr = topTextStr.substring(0, topTextStr.length() - 3) + "," + topTextStr.substring(topTextStr.length() - 3);
            } else {
                for (int i = topTextStr.length(); i < 3; i++) {
                    topTextStr = "0" + topTextStr;
                }
                topTextStr = "0" + "," + topTextStr;
            }
            topText.setText(topTextStr);
        } else if (lastValue.counterType == CounterTable.TYPE_ENERGO_DAY) {
            topText.setText(topText.getText().toString() + ",0");
        }


        bottomTextRightUpper.setText(bottomTextRightStr);
        // The date label uses the previous reading's timestamp.
        bottomTextLeft.setText(Util.getDateShort(lastValue.timestamp));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Hides the flash item when the device reports no front camera, once onCreateOptionsMenu
        // has kept the menu.
        if (menu != null && !getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            menu.findItem(R.id.action_flash).setVisible(false);
        }
        updateFlashMenuItem();

    }

    @Override
    public void onPause() {
        // The flashlight is always turned off when the screen is left, and the flag is reset so
        // the icon shows off on return.
        flashlightProvider.turnFlashlightOff();
        isFlashTurned = false;
        super.onPause();
    }

    /**
     * Opens a Material date picker in calendar mode. The confirmed selection is a millisecond
     * time, which is loaded into a calendar so that only its year, month and day are copied into
     * myCalendar.
     */
    @OnClick(R.id.valueDate)
    void onDateChooseClick(View view) {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);
        final MaterialDatePicker<Long> datePicker = builder.build();
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                Calendar calendar = App.getInstance().getCurrenCalendar();
                calendar.setTimeInMillis(selection);
                myCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                myCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                myCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                updateCalendar();
            }
        });
        datePicker.show(getSupportFragmentManager(), datePicker.toString());
    }

    /**
     * Help button: closes the keyboard and animates the hint overlay in.
     */
    @OnClick(R.id.help)
    void onHelpClick(View view) {
        Util.closeKeyboard(this);
        showHint(View.VISIBLE, animationTime, false);
    }

    /**
     * Refreshes the date label from myCalendar; needed after every change to it.
     */
    public void updateCalendar() {
        valueDate.setText(Util.getDateShort(myCalendar.getTime().getTime()));
    }

    /**
     * Swaps the shared field between the day and night values on a tab change. Tab 1 is night, so
     * the current text and cursor are kept as day and the night ones are loaded. Any other tab
     * does the reverse. A saved cursor is restored only if one was recorded.
     */
    public void updateValueArea(TabLayout.Tab tab) {

        if (tab.getPosition() == 1) {
            dayValue = editValueDay.getRawText();
            dayCursorPosition = editValueDay.getSelectionStart();
            editValueDay.setText(nightValue);
            if (nightCursorPosition != -1) {
                editValueDay.setSelection(nightCursorPosition);
            }
        } else {
            nightValue = editValueDay.getRawText();
            nightCursorPosition = editValueDay.getSelectionStart();
            editValueDay.setText(dayValue);
            if (dayCursorPosition != -1) {
                editValueDay.setSelection(dayCursorPosition);
            }
        }
    }

    /**
     * Copies the field into dayValue or nightValue, whichever belongs to the selected tab, so both
     * are current before saving.
     */
    public void getTwoCounterValues() {
        if (tabLayout.getSelectedTabPosition() == 0) {
            dayValue = editValueDay.getRawText();
        } else {
            nightValue = editValueDay.getRawText();
        }
    }

    //========================================hint===============================================================
    boolean showHint = false;
    /**
     * Reads the per-type show-hint flag. It defaults to true, so the hint shows until saveShowed
     * sets it to false.
     */
    boolean getNeedShowHint() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String preferenceKey = getHintKey();
        return sharedPrefs.getBoolean(preferenceKey, true);
    }

    /**
     * Types 2 and 3 share one key, and every type outside 0 to 3 uses the gas key, so types 4 and
     * 5 share whether the hint has been shown.
     */
    public String getHintKey() {
        String preferenceKey;
        switch (counterType) {
            case CounterTable.TYPE_COLD_WATER:
                preferenceKey = "pref_show_hint_cold";
                break;
            case CounterTable.TYPE_HOT_WATER:
                preferenceKey = "pref_show_hint_hot";
                break;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                preferenceKey = "pref_show_hint_electro";
                break;
            default:
                preferenceKey = "pref_show_hint_gas";
                break;
        }
        return preferenceKey;
    }

    public void saveShowed() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String preferenceKey = getHintKey();
        // apply writes the flag in the background, while reads from the same preferences see it at
        // once.
        editor.putBoolean(preferenceKey, false).apply();
    }

    /**
     * Sets the explanatory text by type; types 0 and 1 keep the text from the layout.
     */
    public void updateHint() {
        switch (counterType) {
            case CounterTable.TYPE_COLD_WATER:
                break;
            case CounterTable.TYPE_HOT_WATER:
                break;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                textInfo.setText("Для электроэнергии, показания нужно записывать с учётом лидирующих нолей - как указано на вашем счетчике. " +
                        "Цифры после точки (красный цвет) не указывают.");
                break;
            case CounterTable.TYPE_GAS:
                textInfo.setText("Для газа показания вводятся с учетом лидирующих нулей + три цифры после запятой - в точности как на счетчике");
                break;
            case CounterTable.TYPE_HEATER:
                textInfo.setText("Для теплосчетчика показания вводятся с учетом лидирующих нулей + цифры после запятой - как на счетчике");
                break;
        }
    }

    /**
     * Registering click handlers on the hint views makes them clickable, so taps on the hint are
     * consumed by those views.
     */
    @OnClick(R.id.hintTop)
    public void onClickTop(View view) {

    }

    @OnClick(R.id.hintBottom)
    public void onClickBottom(View view) {

    }

    @OnClick(R.id.hintTransparent)
    public void onClickTran(View view) {
    }

    /**
     * Sets the overlay's visibility and animates both hint panels back to their resting position
     * at full opacity over duraction milliseconds. When the bottom animation ends, the status bar
     * takes the hint background colour. With hideAfter true, hideHint(0) then follows at once, which
     * is how onCreate places the panels out of view.
     */
    public void showHint(final int visibility, final long duraction, final boolean hideAfter) {
        hintTransparent.setVisibility(visibility);

        hintTop.setVisibility(visibility);
        hintTop.animate().translationY(0).alpha(1.0f)
                .setDuration(duraction)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        hintTop.setVisibility(visibility);
                    }
                });
        hintBottom.setVisibility(visibility);
        hintBottom.animate().translationY(0)
                .alpha(1.0f)
                .setDuration(duraction)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintBottom.setVisibility(visibility);
                        getWindow().setStatusBarColor(getResources().getColor(R.color.fullscreen_hint_bg));
                        if (hideAfter) {
                            hideHint(0);
                        }
                    }
                });

    }

    /**
     * Moves the top panel up and the bottom panel down by their own heights while fading them out.
     * When the animations end, it makes both invisible and restores the type's dark status bar
     * colour.
     */
    public void hideHint(long duraction) {
        hintTransparent.setVisibility(View.INVISIBLE);
        hintTop.animate().translationY(-(hintTop.getHeight())).alpha(0.0f)
                .setDuration(duraction)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintTop.setVisibility(View.INVISIBLE);
                    }
                });
        hintBottom.animate().translationY(hintBottom.getHeight())
                .alpha(0.0f)
                .setDuration(duraction)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintBottom.setVisibility(View.INVISIBLE);
                        getWindow().setStatusBarColor(CounterFillActivity.getSecondColorByType(counterType, toolbar));
                    }
                });

    }
    //========================================hint===============================================================

    //===================================================flash======================================================================================
    private void updateFlashMenuItem() {
        // There is no menu to update before onCreateOptionsMenu has run.
        if (menu == null) {
            return;
        }
        MenuItem miFlash = menu.findItem(R.id.action_flash);
        if (miFlash != null) {
            miFlash.setIcon(isFlashTurned ? R.drawable.ic_light_on
                    : R.drawable.ic_light_off_original);
        }
    }
    /**
     * Toggles the flashlight. The flag and icon change only after the provider call returns; if
     * the call throws, the error is printed and both stay as they were.
     */
    public void changeFlash() {
        boolean newValue = !isFlashTurned;
        try {
            if (newValue) {
                flashlightProvider.turnFlashlightOn();
            } else {
                flashlightProvider.turnFlashlightOff();
            }
            isFlashTurned = newValue;
            updateFlashMenuItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //===================================================flash======================================================================================
    private void initViewByCounterType(int counterType){

    }

    /**
     * Percentage change from base to compared, truncated toward zero: base 200 with compared 250
     * gives 25, and with compared 150 gives -25. A zero base returns 0 instead of dividing by
     * zero.
     */
    public long calcPercentChange(long base, long compared) {
        if (base == 0) {
            return 0;
        }
        return (long) ((compared - base) * 1.0f / base * 100);
    }
}
