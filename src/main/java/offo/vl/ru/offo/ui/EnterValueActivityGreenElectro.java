/*
 * Collects a new meter reading for a single-rate or day/night counter, or edits an existing one,
 * checks it and saves it through CounterValueTable. onCreate reads the counter type, id, previous
 * reading and edit data from the intent. It then sizes the input filters, colors the screen, fills
 * the previous-reading panel and decides whether to show the overlay hint. The done action, the
 * keyboard's done key and the dialog's yes button all lead to checkAndSave. checkAndSave reads the
 * fields and runs checkEnteredNumber. If the reading is accepted it calls saveEnteredNumber or
 * saveTwoValueNumber and finishes with RESULT_OK. The date picker, flashlight toggle and hint
 * overlay share the myCalendar, isFlashTurned and menu fields.
 */
package offo.vl.ru.offo.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
import offo.vl.ru.offo.util.SoftKeyboard;
import offo.vl.ru.offo.util.Util;

/**
 * Ввод показаний по счётчикам
 */

public class EnterValueActivityGreenElectro extends BaseActivity {

    /**
     * Intent extra keys, written by getIntentAddValue and getIntentEditValue and read back in
     * onCreate; the builders and the reader must use the same keys.
     */
    public static String INTENT_VALUE_TYPE = "value_type";
    public static String INTENT_COUNTER_ID = "counter_id";
    public static String INTENT_COUNTER_VALUE = "counter_value";
    public static String INTENT_LAST_VALUE = "last_value";
    public static String INTENT_ROOM_TEXT = "room_text";
    public static String INTENT_EDIT_VALUE = "edit_value";
    public static String INTENT_EDIT_MODE = "edit_mode";
    public static String INTENT_VALUE_ERROR = "value_error";
    /**
     * Duration in milliseconds for hint show and hide animations; hint delays elsewhere are set
     * separately.
     */
    public static final int animationTime = 300;
    SoftKeyboard softKeyboard;

    @BindView(R.id.valueArea)
    View valueArea;
    @BindView(R.id.lastValueArea)
    View lastValueArea;

    @BindView(R.id.error)
    TextView errorText;

    @BindView(R.id.hintTransparent)
    View hintTransparent;
    @BindView(R.id.hintTop)
    View hintTop;
    @BindView(R.id.hintBottom)
    View hintBottom;

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.area)
    RelativeLayout area;

    @BindView(R.id.key_delete_day)
    ImageButton key_delete_day;
    @BindView(R.id.key_delete_night)
    ImageButton key_delete_night;

    @BindView(R.id.dayName)
    TextView dayName;

    @BindView(R.id.textInfo)
    TextView textInfo;


    @BindView(R.id.topText)
    TextView topText;

    @BindView(R.id.bottomTextLeft)
    public TextView bottomTextLeft;
    @BindView(R.id.bottomTextRightUpper)
    public TextView bottomTextRightUpper;
    @BindView(R.id.bottomTextRight)
    public TextView bottomTextRight;

    //секция ночи
    @BindView(R.id.areaNight)
    View areaNight;
    @BindView(R.id.topText2Night)
    TextView topText2Night;
    @BindView(R.id.bottomTextLeftNight)
    public TextView bottomTextLeftNight;
    @BindView(R.id.bottomTextRightUpper2Night)
    public TextView bottomTextRightUpper2Night;
    @BindView(R.id.bottomTextRightNight)
    public TextView bottomTextRightNight;

    @BindView(R.id.editValueDay)
    EditText editValueDay;
    @BindView(R.id.editValueNight)
    EditText editValueNight;

    @BindView(R.id.valueDate)
    TextView valueDate;

    @BindView(R.id.textAction)
    View textAction;

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    @BindView(R.id.iconHelpDay)
    View iconHelpDay;
    @BindView(R.id.iconHelpNight)
    View iconHelpNight;

    /**
     * Id of the counter the reading belongs to, passed to addDay or addTwo on save; it defaults to
     * 0 when the extra is missing.
     */
    long counterId;
    // 0 - холодная вода, 1 - горячая вода, 2 - электроэнергия, 3 - электроэнергия день/ночь, 4 - газ, 5 - отопление
    int counterType;

    /**
     * Snapshots of the two fields, filled by getTwoCounterValues just before checkAndSave reads
     * them for counter type 3.
     */
    String dayValue = "";
    String nightValue = "";
    int dayCursorPosition = -1;
    int nightCursorPosition = -1;
    /**
     * Date the reading is saved under; the pickers change only its year, month and day, and
     * checkEnteredNumber compares its time with lastValue.timestamp.
     */
    Calendar myCalendar = App.getInstance().getCurrenCalendar();

    /**
     * Copies the chosen date into myCalendar and refreshes the date label; Calendar months are
     * zero-based, as the picker delivers them.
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

    private Menu menu;
    ValueItem lastValue = null;
    ValueItem editValue;
    boolean editMode = false;
    boolean showHint = false;
    String roomText = "";
    String counterValue = "";
    String error = "";
    /**
     * Maximum number of characters in each field, enforced by the LengthFilter and by the key
     * handler; onCreate raises it for types 2 and 3 before either is built.
     */
    int digitsForValue = 8;
    int editColor = R.color.white;
    int colorHightlight = R.color.design_energy_accent;
    int colorValueEditDayHint = R.color.design_hint_zero_coldw;

    boolean keyboardSHown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView, because every @BindView field is null until
        // the layout exists.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_value_green);
        ButterKnife.bind(this);

        // All counter state comes from the launching intent; missing int and long extras default
        // to 0, and missing string extras are null.
        if (getIntent() != null) {
            counterType = getIntent().getIntExtra(INTENT_VALUE_TYPE, 0);
            counterId = getIntent().getLongExtra(INTENT_COUNTER_ID, 0);
            roomText = getIntent().getStringExtra(INTENT_ROOM_TEXT);
            if (getIntent().hasExtra(INTENT_LAST_VALUE))
                lastValue = (ValueItem) getIntent().getSerializableExtra(INTENT_LAST_VALUE);
            counterValue = getIntent().getStringExtra(INTENT_COUNTER_VALUE);
            if (getIntent().hasExtra(INTENT_EDIT_MODE)) {
                editMode = getIntent().getBooleanExtra(INTENT_EDIT_MODE, false);
            }
            if (editMode) {
                if (getIntent().hasExtra(INTENT_EDIT_VALUE)) {
                    editValue = (ValueItem) getIntent().getSerializableExtra(INTENT_EDIT_VALUE);
                }
            }
            // A non-empty error from getIntentEditValue is shown under the fields and cleared on
            // the first edit (see below).
            error = getIntent().getStringExtra(INTENT_VALUE_ERROR);
        } else finish();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(roomText);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }
        Util.setUpAppBarShadow(appbar);

        // Must run before the input filters are built and before displayLastValue, which pads
        // electricity readings to this width.
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT)
            digitsForValue = Constants.lengthElectroValueMax;

        // Type 2 has one field, so the day label is hidden; the other types get IME_ACTION_NEXT so
        // the keyboard's next key jumps to the night field (see onEditorAction).
        if (counterType == CounterTable.TYPE_ENERGO_DAY) {
            dayName.setVisibility(View.GONE);
        } else {
            editValueDay.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }

        updateCalendar();
        displayLastValue();
        fillColorS();
        initViewByCounterType(counterType);
        initKeyBoard();

        //setup input filters
        InputFilter[] FilterArray = new InputFilter[1];
        // One shared LengthFilter caps both fields at digitsForValue characters, so typing or
        // pasting beyond it is cut off.
        FilterArray[0] = new InputFilter.LengthFilter(digitsForValue);
        editValueDay.setFilters(FilterArray);
        editValueNight.setFilters(FilterArray);

        editValueDay.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The delete key and help icon follow the focused field, so only one of each is visible at
        // a time; day focus shows the day ones and hides the night ones.
        editValueDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                key_delete_day.setVisibility(gotFocus ? View.VISIBLE : View.INVISIBLE);
                key_delete_night.setVisibility(!gotFocus ? View.VISIBLE : View.INVISIBLE);

                iconHelpDay.setVisibility(gotFocus ? View.VISIBLE : View.INVISIBLE);
                iconHelpNight.setVisibility(gotFocus ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Mirror of the day listener, so focus moving between the fields swaps which delete key
        // and help icon are shown.
        editValueNight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {
                key_delete_night.setVisibility(gotFocus ? View.VISIBLE : View.INVISIBLE);
                key_delete_day.setVisibility(!gotFocus ? View.VISIBLE : View.INVISIBLE);

                iconHelpDay.setVisibility(gotFocus ? View.INVISIBLE : View.VISIBLE);
                iconHelpNight.setVisibility(gotFocus ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // The preference defaults to true, so the hint appears on the first visit for this counter
        // group until saveShowed clears it.
        showHint = getNeedShowHint();
        if (showHint) {
            // While the hint overlay is about to appear the soft keyboard stays hidden; otherwise
            // the day field takes focus at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            editValueDay.requestFocusFromTouch();
        }
        updateHint();
        // A zero-length show with hideAfter set ends by calling hideHint(0), so the overlay starts
        // off-screen and GONE even when no hint is wanted.
        showHint(View.VISIBLE, 0, true);
        if (showHint) {
            // After 600 ms the hint slides in over animationTime and is marked as shown;
            // exceptions from this delayed run are passed to App.logCrashlytics instead of
            // crashing the activity.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                showHint(View.VISIBLE, animationTime, false);
                                saveShowed();
                            } catch (Exception e) {
                                App.logCrashlytics(e);
                            }
                        }
                    },
                    600);
        }

        setListnerToRootView();
        if (editMode) {
            // In edit mode the stored reading is written back with its leading zeros; type 3 fills
            // both fields, using the true/false flag to pick day or night.
            if (counterType != CounterTable.TYPE_ENERGO_NIGHT) editValueDay.setText(editValue.getZeroLeadingValue(true));
            else {
                editValueDay.setText(editValue.getZeroLeadingValue(true));
                editValueNight.setText(editValue.getZeroLeadingValue(false));
            }
            }

        // One watcher is shared by both fields, so an edit in either one clears the error text.
        if (error != null && !error.isEmpty()) {
            TextWatcher errorTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    errorText.setText("");
                }
            };
            editValueDay.addTextChangedListener(errorTextWatcher);
            editValueNight.addTextChangedListener(errorTextWatcher);

            errorText.setText(error);
        } else {
            errorText.setText("");
        }

        // Places the cursor after the prefilled edit value so new digits append rather than insert
        // at the front.
        if (editMode) editValueDay.setSelection(editValueDay.getText().length());

        // Created last in onCreate; onPause turns the flashlight off through it on every pause.
        flashlightProvider = new FlashlightProvider(this);
    }

    FlashlightProvider flashlightProvider;
    boolean isFlashTurned = false;

    public void setListnerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // softKeyboard is only unregistered when it has been set.
        if (softKeyboard != null) softKeyboard.unRegisterSoftKeyboardCallback();
    }

    /**
     * Switching the input type to TYPE_NULL while the touch is handled lets the tap move the
     * cursor without opening the system keyboard; the original type is restored right after.
     * Returning false leaves the event unconsumed.
     */
    @OnTouch(R.id.editValueDay)
    boolean onTouchDay(View v, MotionEvent motionEvent) {
        final EditText edittext = (EditText) v;
        int inType = edittext.getInputType();
        edittext.setInputType(InputType.TYPE_NULL);
        v.onTouchEvent(motionEvent);
        edittext.setInputType(inType);
        return false;
    }

    @OnLongClick(R.id.editValueDay)
    boolean onLongClickDay(View v) {
        return false;
    }

    @OnFocusChange(R.id.editValueDay)
    void onFocusChangeDay(View v, boolean gotFocus) {

    }

    /**
     * Masking with IME_MASK_ACTION strips flag bits so the switch sees only the action. Every
     * branch returns true, so the editor never runs its own default for the action.
     */
    @OnEditorAction(R.id.editValueDay)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                done();
                return true;
            // Moves focus to the night field, then continues into default and returns true.
            case EditorInfo.IME_ACTION_NEXT:
                editValueNight.requestFocusFromTouch();
            default:
                return true;
        }
    }

    /**
     * The night field only reacts to done, which runs the same checkAndSave path as the menu
     * action.
     */
    @OnEditorAction(R.id.editValueNight)
    public boolean onEditorActionNight(TextView v, int actionId, KeyEvent event) {
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                done();
                return true;
            default:
                return true;
        }
    }

    /**
     * Saves a single-rate reading. Leading zeros are counted first, then the remaining digits are
     * parsed into a long, so the zeros are passed to addDay alongside it. Returns false without
     * saving only if parsing fails.
     */
    boolean saveEnteredNumber(String enteredNumber, ValueItem editValue, boolean editMode) {
        // Counted before stripping, because the stripped string no longer holds them.
        int zeros = Util.getLeadZerosNum(enteredNumber);
        // Removes leading zeros but keeps a final zero, so "000123" becomes "123" and "0000"
        // becomes "0". This also keeps Long.decode from reading a leading-zero number as octal.
        enteredNumber = enteredNumber.replaceFirst("^0+(?!$)", "");

        // An empty field arrives as "", so this branch stores a zero reading rather than failing
        // to parse.
        if (enteredNumber == null || enteredNumber.isEmpty()) enteredNumber = "0";

        long digit;
        try {
            // Long.decode also accepts signs and 0x/# prefixes; any other text, or a value beyond
            // the long range, throws and the method returns false.
            digit = Long.decode(enteredNumber);
        } catch (Exception e) {
            return false;
        }
        if (editValue != null) {
            long diff = digit - editValue.valueDay;
            if (editValue.diffDay != 0)
                calcPercentChange(editValue.diffDay, diff);
        }

        // Both branches add a new row with the chosen date. Edit mode then deletes the row whose
        // id is in the editValue field, which replaces the edited reading.
        if (!editMode)
            CounterValueTable.getInstance().addDay(myCalendar.getTime().getTime(), counterId, digit, zeros);
        else {
            CounterValueTable.getInstance().addDay(myCalendar.getTime().getTime(), counterId, digit, zeros);
            CounterValueTable.getInstance().deleteById(this.editValue.id);
        }

        // Called only after a successful add, with the ga_option_value_add string as the event
        // name.
        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_value_add));
        return true;
    }

    /**
     * Two-rate counterpart of saveEnteredNumber. Day and night go through the same zero counting,
     * stripping and parsing, and both must parse before anything is written.
     */
    boolean saveTwoValueNumber(String enteredNumberDay, String enteredNumberNight, ValueItem editValue, boolean editMode) {
        int zerosDay = Util.getLeadZerosNum(enteredNumberDay);
        int zerosNight = Util.getLeadZerosNum(enteredNumberNight);
        // Same leading-zero stripping as the single-rate save: "00450" becomes "450" and "0" stays
        // "0".
        enteredNumberDay = enteredNumberDay.replaceFirst("^0+(?!$)", "");
        enteredNumberNight = enteredNumberNight.replaceFirst("^0+(?!$)", "");

        if (enteredNumberDay == null || enteredNumberDay.isEmpty()) enteredNumberDay = "0";
        if (enteredNumberNight == null || enteredNumberNight.isEmpty()) enteredNumberNight = "0";

        long digitDay, digitNight;
        try {
            digitDay = Long.decode(enteredNumberDay);
            digitNight = Long.decode(enteredNumberNight);
        } catch (Exception e) {
            return false;
        }

        // One addTwo call stores both tariffs and both zero counts in a single row; edit mode then
        // deletes the edited row by the field's id.
        if (!editMode)
            CounterValueTable.getInstance().addTwo(myCalendar.getTime().getTime(), counterId, digitDay, digitNight, zerosDay, zerosNight);
        else {
            CounterValueTable.getInstance().addTwo(myCalendar.getTime().getTime(), counterId, digitDay, digitNight, zerosDay, zerosNight);
            CounterValueTable.getInstance().deleteById(this.editValue.id);
        }

        FA.getInstance(getApplicationContext()).logEvent(getString(R.string.ga_option_value_add));
        return true;
    }

    /**
     * Validates a reading before saving and returns true only when it may be saved at once. Format
     * errors show a one-button dialog that reopens the keyboard. When noCheck is false,
     * plausible-but-doubtful values show a yes/no dialog, and yes reruns checkAndSave(true). Every
     * dialog path returns false, so the caller never saves while a dialog is open.
     */
    boolean checkEnteredNumber(boolean noCheck, int counterType,
                               String enteredNumberDay, String enteredNumberNight, ValueItem lastValue) {
        // Blank fields become "0", which later checks treat as "no value" and skip the
        // minimum-length rules.
        if (enteredNumberDay.isEmpty()) enteredNumberDay = "0";
        if (enteredNumberNight.isEmpty()) enteredNumberNight = "0";

        // Only the day string has commas removed here; checkAndSave already strips commas from
        // both before calling.
        String numberDay = enteredNumberDay.replace(",", "").replaceFirst("^0+(?!$)", "");
        String numberNight = enteredNumberNight.replaceFirst("^0+(?!$)", "");

        // Shared by all format-error dialogs: closing one re-shows the keyboard, 300 ms later, on
        // the focused field.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showKeyboard();
            }
        };

        // Length rules count the raw entered string, leading zeros included. For type 3, the day
        // rule fires only when both day and night are nonzero. Type 2 needs at least
        // lengthElectroValueMin characters unless the value is zero. Type 4 needs
        // lengthGasValueMin characters even for zero.
        if (counterType == CounterTable.TYPE_ENERGO_NIGHT
                && numberDay.equals("0")==false
                && enteredNumberDay.length() < Constants.lengthElectroValueMin
                && numberNight.equals("0")==false
        ) {
            DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "Дневное значение: " +
                    "заполните все цифры, включая лидирующие нули, без  цифр после точки", onClickListener).show();
            return false;
        } else if (counterType == CounterTable.TYPE_ENERGO_DAY &&
                enteredNumberDay.length() < Constants.lengthElectroValueMin && numberDay.equals("0")==false
        ) {
            DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "Заполните все цифры, включая лидирующие нули, без цифр после точки", onClickListener).show();
            return false;
        } else if (counterType == CounterTable.TYPE_GAS && enteredNumberDay.length() < Constants.lengthGasValueMin
                ) {
            DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "Значение показаний для газа - минимум 4 цифры.", onClickListener).show();
            return false;
        }

        // The night value stays 0 for types other than 3, because only the type 3 block below
        // parses it.
        long digitsDay = 0;
        long digitsNight = 0;
        try {
            // The stripped string is parsed, so a surviving leading zero cannot switch Long.decode
            // to octal; the error message names the day value only for types 2 and 3.
            digitsDay = Long.decode(numberDay);
        } catch (Exception e) {
            DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "ошибка в " +
                    ((counterType == CounterTable.TYPE_ENERGO_NIGHT || counterType == CounterTable.TYPE_ENERGO_DAY) ? "дневном" : "") + " значении", onClickListener).show();
            return false;
        }

        // The night field gets its own length and parse checks; a night of exactly "0" skips the
        // length rule.
        if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            if (enteredNumberNight.length() < Constants.lengthElectroValueMin && !enteredNumberNight.equals("0")) {
                DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "Ночное значение: " +
                        "заполните все цифры, включая лидирующие нули, без  цифр после точки", onClickListener).show();
                return false;
            }
            try {
                digitsNight = Long.decode(numberNight);
            } catch (Exception e) {
                DialogsHelper.getBuilderWithOneOKButton(this, "Ошибка", "ошибка в ночном значении", onClickListener).show();
                return false;
            }
        }

        boolean doubtfulValue = false;

        // Reached on the second pass after the user confirms a warning. Format checks above have
        // run again, but the comparisons with the previous reading are skipped.
        if (noCheck) return true;

        String errorMessage = "";
        // Without a previous reading there is nothing to compare, so the value is accepted.
        if (lastValue != null) {
            // Type 2 flags a drop only when the previous reading is dated before myCalendar, so a
            // backdated entry may be lower. An equal value is always flagged. Otherwise, with a
            // positive previous value, the value is flagged when it jumps sharply.
            if (counterType == CounterTable.TYPE_ENERGO_DAY) {
                //проверка показаний одного тарифа
                if (digitsDay < lastValue.valueDay && lastValue.timestamp < myCalendar.getTime().getTime()) {
                    errorMessage = "Введенное значение меньше предыдущего, продолжить?";
                    doubtfulValue = true;
                } else if (digitsDay == lastValue.valueDay) {
                    errorMessage = "Введенное значение равно предыдущему, продолжить?";
                    doubtfulValue = true;

                } else if (lastValue.valueDay > 0) {
                    // Integer division is safe here because valueDay > 0 is checked above.
                    long diffValueDay = digitsDay - lastValue.valueDay;
                    // Example: previous 1000, new 12000 gives a ratio of 12, which is 10 or more,
                    // and an increase of 11000, which is over 1000, so the value is flagged.
                    boolean diffTenTimes = (int) (digitsDay / lastValue.valueDay) >= 10 ? true : false;
                    // Compares this increase with the previous period's diffDay. For example,
                    // diffDay 500 and a new increase of 4000 gives 8, which is 3 or more.
                    boolean differentFromAverage = (lastValue.diffDay > 0 && (int) (diffValueDay / lastValue.diffDay) >= 3) ? true : false;
                    // Either test needs a large absolute jump too (over 1000 or over 3000 units),
                    // so small meters with big ratios are not flagged.
                    if ((diffTenTimes && diffValueDay > 1000) || (diffValueDay > 3000 && differentFromAverage)) {
                        errorMessage = "Дневное значение существено отличается от среднего, продолжить?";
                        doubtfulValue = true;
                    }
                }

            } else {
                //проверка 2х тарифов
                if (digitsDay > lastValue.valueDay && digitsNight > lastValue.valueNight) {
                    // Applies to type 3 and any non-2 type. When both tariffs rise, each one gets
                    // the same ×10 / ×3-of-previous-diff test as type 2. The night test can
                    // upgrade the message to name both tariffs. Both tests are guarded against
                    // dividing by a zero previous value.
                    boolean diffTenTimesDay = false;
                    boolean differentFromAverageDay = false;
                    if (lastValue.valueDay > 0) {
                        long diffValueDay = digitsDay - lastValue.valueDay;
                        diffTenTimesDay = (int) (digitsDay / lastValue.valueDay) >= 10 ? true : false;
                        differentFromAverageDay = (lastValue.diffDay > 0 && (int) (diffValueDay / lastValue.diffDay) >= 3) ? true : false;
                        if ((diffTenTimesDay && diffValueDay > 1000) || (diffValueDay > 3000 && differentFromAverageDay)) {
                            errorMessage = "Дневное значение гораздо больше предудыщего, продолжить?";
                            doubtfulValue = true;
                        }
                    }
                    boolean diffTenTimesNight = false;
                    boolean differentFromAverageNight = false;
                    if (lastValue.valueNight > 0) {
                        long diffValueNight = digitsNight - lastValue.valueNight;
                        diffTenTimesNight = (int) (digitsNight / lastValue.valueNight) >= 10 ? true : false;
                        differentFromAverageNight = (lastValue.diffNight > 0 && (int) (diffValueNight / lastValue.diffNight) >= 3) ? true : false;
                        if ((diffTenTimesNight && diffValueNight > 1000) || (diffValueNight > 3000 && differentFromAverageNight)) {
                            // If the day test already flagged a value, the message is replaced
                            // with one that names both day and night.
                            if (doubtfulValue)
                                errorMessage = "Дневное и ночное значения гораздо больше предудыщего, продолжить?";
                            else
                                errorMessage = "Ночное значение гораздо больше предудыщего, продолжить?";

                            doubtfulValue = true;
                        }
                    }

                } else if (digitsDay < lastValue.valueDay && digitsNight < lastValue.valueNight) {
                    // The branches run in order and the first match wins. Example: previous day
                    // 100 and night 50, new day 120 and night 40. No earlier branch matches, day
                    // is not at or below 100, so the "night lower" message is used.
                    errorMessage = "Введенные значения меньше предыдущего, продолжить?";
                    doubtfulValue = true;
                } else if (digitsDay == lastValue.valueDay && digitsNight == lastValue.valueNight) {
                    errorMessage = "Введенные значения равны предыдущим, продолжить?";
                    doubtfulValue = true;
                } else if (digitsDay < lastValue.valueDay && digitsNight == lastValue.valueNight) {
                    errorMessage = "Дневное значение меньше предыдущего, а ночное равно предыдущему, продолжить?";
                    doubtfulValue = true;
                } else if (digitsDay == lastValue.valueDay && digitsNight < lastValue.valueNight) {
                    errorMessage = "Дневное значение равно предыдущему, а ночное меньше предыдущего, продолжить?";
                    doubtfulValue = true;
                } else if (digitsDay <= lastValue.valueDay) {
                    // Any remaining case with day at or below previous and night above it; the
                    // message says whether day dropped or stayed equal.
                    if (digitsDay < lastValue.valueDay)
                        errorMessage = "Введенное дневное значение меньше предыдущего, продолжить?";
                    else errorMessage = "Введенное дневное значение равно предыдущему, продолжить?";
                    doubtfulValue = true;
                } else if (digitsNight < lastValue.valueNight) {
                    errorMessage = "Введенное ночное значение меньше предыдущего, продолжить?";
                    doubtfulValue = true;
                } else if (digitsNight == lastValue.valueNight) {
                    errorMessage = "Введенное ночное значение равно предыдущему, продолжить?";
                    doubtfulValue = true;
                }

            }
        }
        // The warning dialog replaces an immediate save. Yes calls checkAndSave(true), and no
        // re-shows the keyboard so the value can be corrected.
        if (doubtfulValue) {
            DialogInterface.OnClickListener onContinueListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkAndSave(true);
                }
            };
            DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showKeyboard();
                }
            };
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this)
                    .setTitle("Предупреждение").setMessage(errorMessage)
                    .setPositiveButton(R.string.yes, onContinueListener)
                    .setNegativeButton(R.string.no, onCancelListener);
            materialAlertDialogBuilder.create().show();
            // Returning false here stops checkAndSave from saving now; saving happens only through
            // the yes button's second pass.
            return false;
        }
        return true;
    }

    /**
     * Delayed by 300 ms, presumably so a closing dialog finishes before the keyboard opens. The
     * keyboard targets whatever view has focus when the delay ends.
     */
    public void showKeyboard() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Util.showKeyboard(EnterValueActivityGreenElectro.this, getCurrentFocus());
                    }
                },
                300);
    }

    /**
     * Screen colors come from CounterFillActivity by counter type: the first color for the app bar
     * and status bar, and the third for the backgrounds. The zero-hint color of both fields
     * defaults to one resource and is switched for type 5 and for types 2 and 3.
     */
    void fillColorS() {
        int color = CounterFillActivity.getFirstColorByType(counterType, toolbar);
        int secondColor = CounterFillActivity.getSecondColorByType(counterType, toolbar);
        int thirdColor = CounterFillActivity.getThirdColorByType(counterType, toolbar);

        colorValueEditDayHint = R.color.design_hint_zero_hotw;
        if (counterType == CounterTable.TYPE_HEATER)
            colorValueEditDayHint = R.color.design_hint_zero_heater;
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            colorValueEditDayHint = R.color.design_hint_zero_energy;
            colorHightlight = R.color.design_energy_accent;
        }

        appbar.setBackgroundColor(color);
        area.setBackgroundColor(thirdColor);
        valueArea.setBackgroundColor(thirdColor);

        // Sets the status bar to the second color, but the call at the end of this method
        // overwrites it with the first color.
        fillStatusBarColorIfNeeded(secondColor);

        editValueDay.setTextColor(getResources().getColor(editColor));
        editValueDay.setHighlightColor(getResources().getColor(colorHightlight));
        editValueDay.setHintTextColor(getResources().getColor(colorValueEditDayHint));
        editValueNight.setHintTextColor(getResources().getColor(colorValueEditDayHint));

        // The hint overlay later sets the status bar to its own color, and hideHint sets it to the
        // second color.
        getWindow().setStatusBarColor(color);
    }

    void fillStatusBarColorIfNeeded(int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * Builds the intent for adding a reading. Edit mode is false, so onCreate leaves the fields
     * empty and saving adds a row without deleting one.
     */
    public static Intent getIntentAddValue(Context context, int counterType, long counterId, String roomText, ValueItem lastValue, String counterValue) {
        Intent intent = new Intent(context, EnterValueActivityGreenElectro.class);
        intent.putExtra(INTENT_VALUE_TYPE, counterType);
        intent.putExtra(INTENT_COUNTER_ID, counterId);
        intent.putExtra(INTENT_ROOM_TEXT, roomText);
        intent.putExtra(INTENT_LAST_VALUE, lastValue);
        intent.putExtra(INTENT_COUNTER_VALUE, counterValue);
        intent.putExtra(INTENT_EDIT_MODE, false);
        return intent;
    }

    /**
     * Builds the intent for editing. editValue is the row that saving replaces, and error is shown
     * under the fields until the first edit.
     */
    public static Intent getIntentEditValue(Context context, int counterType, long counterId, String roomText, ValueItem lastValue, String counterValue, ValueItem editValue, String error) {
        Intent intent = new Intent(context, EnterValueActivityGreenElectro.class);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so onResume and updateFlashMenuItem can reach the flash item.
        getMenuInflater().inflate(R.menu.menu_enterv_done, menu);
        this.menu = menu;
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the keyboard and finishes without saving. Done starts the same
            // checkAndSave(false) path as the keyboard's done key.
            case android.R.id.home:
                Util.closeKeyboard(editValueDay, EnterValueActivityGreenElectro.this);
                finish();
                break;
            case R.id.action_done:
                done();
                break;
            case R.id.action_flash: {
                changeFlash();
                break;
            }
        }

        // All items fall through to the superclass as well, so its handling also runs after these
        // actions.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only type 3 keeps the night section; other types hide it entirely.
     */
    private void initViewByCounterType(int counterType) {
            if (counterType != CounterTable.TYPE_ENERGO_NIGHT) areaNight.setVisibility(View.GONE);
    }

    /**
     * One click handler serves all keypad buttons. Delete keys act on their own field. Other views
     * insert their tag text at the cursor if the field is below digitsForValue, and key_done runs
     * done().
     */
    private void initKeyBoard() {

        View.OnClickListener keyboardListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only key_delete_day maps to the day field; every other view id edits the night
                // field.
                EditText editValue = v.getId() == R.id.key_delete_day ? editValueDay :  editValueNight;

                int viewId = v.getId();
                Editable editable = editValue.getText();

                int start = editValue.getSelectionStart();
                if (viewId == R.id.key_done) {
                    done();
                } else if (viewId == R.id.key_delete_day || viewId == R.id.key_delete_night) {
                    // Removes the character before the cursor; at position 0 or with no text
                    // nothing happens.
                    if (editable != null && start > 0)
                        editable.delete(start - 1, start);
                } else {
                    // Checked against digitsForValue, the same limit as the LengthFilter, so a key
                    // press cannot exceed it.
                    if (editable.length() < digitsForValue && v.getTag() != null) {
                        editable.insert(start, String.valueOf(v.getTag()));
                    }
                }
            }
        };

        key_delete_day.setOnClickListener(keyboardListener);
        key_delete_night.setOnClickListener(keyboardListener);
    }

    /**
     * Entry point for the normal save path: full validation, with warnings still possible.
     */
    void done() {
        checkAndSave(false);
    }

    /**
     * Reads the field text, removes commas and validates it. On success it saves, sets RESULT_OK,
     * closes the keyboard and finishes. With noCheck true, as after a confirmed warning, only the
     * format checks run. Type 3 reads both fields; other types leave the night value empty.
     */
    public void checkAndSave(boolean noCheck) {
        String enteredNumberDay = "";
        String enteredNumberNight = "";
        if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            getTwoCounterValues();
            enteredNumberDay = dayValue.replace(",", "");
            enteredNumberNight = nightValue.replace(",", "");
        } else {
            enteredNumberDay = editValueDay.getText().toString().replace(",", "");
        }

        // lastValue is both the comparison base for checks and the value passed as editValue to
        // the save methods.
        if (checkEnteredNumber(noCheck, counterType, enteredNumberDay, enteredNumberNight, lastValue)) {
            if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                saveTwoValueNumber(enteredNumberDay, enteredNumberNight, lastValue, editMode);
            } else {
                saveEnteredNumber(enteredNumberDay, lastValue, editMode);
            }
            setResult(RESULT_OK);
            Util.closeKeyboard(editValueDay, EnterValueActivityGreenElectro.this);
            finish();
        }
    }

    /**
     * Returns the change from a to b as a whole percent, truncated. Example: a 200 and b 250 gives
     * (50 / 200) × 100 = 25. a = 0 returns 0 rather than dividing by zero.
     */
    public long calcPercentChange(long a, long b) {
        if (a == 0) return 0;
        else {
            // Float arithmetic avoids the integer division that would round any change below 100%
            // down to 0 before the × 100.
            return (long) ((1.0f * (b - a)) / a * 100.0f);
        }
    }

    /**
     * Fills the previous-reading panel, or hides it when there is none. Electricity readings are
     * padded to digitsForValue using the stored zero counts and get ",0" appended. Other types get
     * a comma three digits from the end. Differences and percentages are hidden where the stored
     * value is -1.
     */
    public void displayLastValue() {
        if (lastValue == null) {
            lastValueArea.setVisibility(View.GONE);
        } else {
            boolean electro = counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT;
            String valueDay = "", diffFromPrev = "";
            String valueNight = "", diffFromPrevNight = "";

            if (!electro) {
                valueDay = lastValue.getValueTextWithLeadingZeros(true);
                String unit = counterType == CounterTable.TYPE_HEATER ? "Гкал" : "m³";
                // The non-electricity difference is divided by 1000 and formatted for the device
                // locale. Example: diffDay 1500 shows "1.5 m³" or "1,5 m³" depending on locale.
                // Type 5 uses "Гкал" as the unit instead.
                diffFromPrev = lastValue.diffDay != 0 ? (NumberFormat.getInstance(Locale.getDefault()).format((1.0f * lastValue.diffDay / 1000.0f)) + " " + unit) : ("0,0 " + unit);
            } else {
                // Pads to digitsForValue with lastValue.zeros, so the panel matches the width of
                // the input field.
                valueDay = Util.getZeroLeadingValue(lastValue.valueDay, digitsForValue, true, lastValue.zeros);
                // Electricity differences are whole numbers with ",0" appended, for example
                // diffDay 120 shows "120,0 kWh".
                diffFromPrev = lastValue.diffDay != 0 ? lastValue.diffDay + ",0 kWh" : "0 kWh";
                if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                    valueNight = Util.getZeroLeadingValue(lastValue.valueNight, digitsForValue, true, lastValue.zerosNight);
                    diffFromPrevNight = lastValue.diffNight != 0 ? lastValue.diffNight + ",0 kWh" : "0 kWh";
                }
            }

            // A stored -1 hides the matching label while keeping its space (INVISIBLE). The night
            // labels do the same for type 3.
            if (lastValue.diffDay == -1)
                bottomTextRightUpper.setVisibility(View.INVISIBLE);
            else
                bottomTextRightUpper.setVisibility(View.VISIBLE);
            if (lastValue.diffDayPercent == -1)
                bottomTextRight.setVisibility(View.INVISIBLE);
            else
                bottomTextRight.setVisibility(View.VISIBLE);
            if(counterType==CounterTable.TYPE_ENERGO_NIGHT) {
                if (lastValue.diffNight == -1)
                    bottomTextRightUpper2Night.setVisibility(View.INVISIBLE);
                else
                    bottomTextRightUpper2Night.setVisibility(View.VISIBLE);
                if (lastValue.diffNightPercent == -1)
                    bottomTextRightNight.setVisibility(View.INVISIBLE);
                else
                    bottomTextRightNight.setVisibility(View.VISIBLE);
            }
            // When the stored reading is itself type 3, the night labels are made visible again,
            // overriding the -1 checks just above.
            if(lastValue.counterType==CounterTable.TYPE_ENERGO_NIGHT) {
                topText2Night.setVisibility(View.VISIBLE);
                bottomTextLeftNight.setVisibility(View.VISIBLE);
                bottomTextRightUpper2Night.setVisibility(View.VISIBLE);
                bottomTextRightNight.setVisibility(View.VISIBLE);
            }

            // Negative percentages already carry their minus sign, so only positive ones get "+";
            // zero shows as "0%".
            String dayPercent = lastValue.diffDayPercent > 0 ? "+" : "";
            bottomTextRight.setText(dayPercent + lastValue.diffDayPercent + "%");
            topText.setText(valueDay);

            if (counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                String nightPercent = lastValue.diffNightPercent > 0 ? "+" : "";
                bottomTextRightNight.setText(nightPercent + lastValue.diffNightPercent + "%");
                topText2Night.setText(valueNight);
            }

            // These types show the last three digits after a comma. Example: "12345" becomes
            // "12,345", and "45" is zero-padded to "045" and becomes "0,045".
            if(lastValue.counterType==CounterTable.TYPE_COLD_WATER||lastValue.counterType==CounterTable.TYPE_HOT_WATER||
                    lastValue.counterType==CounterTable.TYPE_HEATER||lastValue.counterType==CounterTable.TYPE_GAS){
                String valueDayText = "";
                if (valueDay.length() > 3) {
                    valueDayText = valueDay.substring(0, valueDay.length() - 3) + "," + valueDay.substring(valueDay.length() - 3);
                } else {
                    while (valueDay.length() < 3) {
                        valueDay = "0" + valueDay;
                    }
                    valueDayText = "0," + valueDay;
                }
                topText.setText(valueDayText);
            }
            else{
            // All other stored types add ",0" to what topText already holds, and to the night line
            // for type 3.
            String val = topText.getText().toString() + ",0";
            topText.setText(val);
            if(lastValue.counterType==CounterTable.TYPE_ENERGO_NIGHT){
                val=topText2Night.getText().toString()+ ",0";
                topText2Night.setText(val);
            }
            }

            bottomTextRightUpper.setText(diffFromPrev);
            bottomTextLeft.setText(Util.getDateShort(lastValue.timestamp));

            // For two-rate readings the date moves from the day row to the night row, and the day
            // row's date is cleared.
            if ( lastValue.counterType==CounterTable.TYPE_ENERGO_NIGHT) {
                bottomTextLeft.setText("");

                bottomTextRightUpper2Night.setText(diffFromPrevNight);
                bottomTextLeftNight.setText(Util.getDateShort(lastValue.timestamp));
            }
        }

    }

    /**
     * The flash item is hidden on devices without the front-camera feature, then its icon is
     * synced with isFlashTurned.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (menu != null && !getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            menu.findItem(R.id.action_flash).setVisible(false);
        }

        updateFlashMenuItem();

    }

    /**
     * The light is always switched off when the screen goes into the background. The flag is reset
     * so the icon shows it as off after resume.
     */
    @Override
    public void onPause() {
        flashlightProvider.turnFlashlightOff();
        isFlashTurned = false;
        super.onPause();
    }

    /**
     * The picker's selection is in milliseconds. Only its year, month and day are copied into
     * myCalendar, so the hour and minute of myCalendar are left unchanged.
     */
    @OnClick(R.id.valueDate)
    void onDateChooseClick(View v) {
        MaterialDatePicker.Builder<Long> materialDateBuilder = MaterialDatePicker.Builder.datePicker();
        materialDateBuilder.setInputMode( MaterialDatePicker.INPUT_MODE_CALENDAR);
        final MaterialDatePicker<Long> materialDatePicker = materialDateBuilder.build();
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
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
        materialDatePicker.show(getSupportFragmentManager(), materialDatePicker.toString());
    }

    /**
     * Refreshes the date label from myCalendar; called after every date change and once in
     * onCreate.
     */
    public void updateCalendar() {
        valueDate.setText(Util.getDateShort(myCalendar.getTime().getTime()));
    }

    /**
     * Must run before checkAndSave reads dayValue and nightValue for type 3.
     */
    public void getTwoCounterValues() {
        dayValue = editValueDay.getText().toString();
        nightValue = editValueNight.getText().toString();
    }

    boolean getNeedShowHint() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getHintKey(), true);
    }


    /**
     * Counter types share hint flags: types 2 and 3 use one key, and every type other than 0, 1, 2
     * or 3 falls to the default key.
     */
    public String getHintKey() {
        String key="";
        switch (counterType) {
            case CounterTable.TYPE_HOT_WATER:
                key="pref_show_hint_hot";
                break;
            case CounterTable.TYPE_COLD_WATER:
                key="pref_show_hint_cold";
                break;
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                key="pref_show_hint_electro";
                break;
            default:
                key="pref_show_hint_gas";
                break;
        }
        return key;
    }

    /**
     * Writes false under the current type's key, so the hint no longer appears automatically for
     * that counter group.
     */
    public void saveShowed() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getHintKey(), false).apply();
    }

    /**
     * Types 2 and 3 explain that leading zeros must be entered and the digits after the point left
     * out. Type 4 explains that there are no leading zeros and three digits after the comma. Other
     * types keep the layout's text.
     */
    public void updateHint() {
        if (counterType == CounterTable.TYPE_ENERGO_DAY || counterType == CounterTable.TYPE_ENERGO_NIGHT)
            textInfo.setText("Для электроэнергии, показания нужно записывать с учётом лидирующих нолей - как указано на вашем счетчике. Цифры после точки (красный цвет) не указывают.");
        else if (counterType == CounterTable.TYPE_GAS)
            textInfo.setText("Для газа показания вводятся без лидирующих нулей + три цифры после запятой.");
    }

    /**
     * Slides both hint panels to their resting position and fades them in over delay milliseconds.
     * When the bottom panel's animation ends it sets the hint status-bar color. If hideAfter is
     * set, it then starts hideHint(0).
     */
    public void showHint(int visibility, long delay, boolean hideAfter) {
        hintTransparent.setVisibility(visibility);
        hintTop.setVisibility(visibility);
        hintTop.animate().translationY(0).alpha(1.0f)
                .setDuration(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintTop.setVisibility(visibility);
                    }
                });
        hintBottom.setVisibility(visibility);
        hintBottom.animate().translationY(0).alpha(1.0f)
                .setDuration(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintBottom.setVisibility(visibility);
                        getWindow().setStatusBarColor(getResources().getColor(R.color.fullscreen_hint_bg));
                        // Used by onCreate's zero-delay call to reset the overlay to its hidden
                        // state right after it is laid out.
                        if (hideAfter) hideHint(0);
                    }
                });
    }

    /**
     * Clicks on the hint panels and the dimmed backdrop do nothing; their only effect is that
     * touches do not reach the views underneath.
     */
    @OnClick(R.id.hintTop)
    public void onClickTop(View v) {

    }

    @OnClick(R.id.hintBottom)
    public void onClickBottom(View v) {

    }

    @OnClick(R.id.hintTransparent)
    public void onClickTran(View v) {

    }

    /**
     * Closes the overlay and brings the keyboard back to whichever field has focus; the night
     * field counts only for type 3.
     */
    @OnClick(R.id.done)
    void onClickDone(View v) {
        hideHint(animationTime);
        if (editValueDay.hasFocus()) {
            Util.showKeyboard(this, editValueDay);
        } else if (counterType==CounterTable.TYPE_ENERGO_NIGHT && editValueNight.hasFocus()) {
            Util.showKeyboard(this, editValueNight);
        }
    }

    /**
     * Hides the backdrop at once, slides the top panel up and the bottom panel down by their own
     * heights while fading them, and marks them GONE when the animations end. The status bar then
     * goes back to the type's second color.
     */
    public void hideHint(long delay) {
        hintTransparent.setVisibility(View.GONE);
        hintTop.animate().translationY(-hintTop.getHeight()).alpha(0.0f)
                .setDuration(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintTop.setVisibility(View.GONE);
                    }
                });
        hintBottom.animate().translationY(hintBottom.getHeight()).alpha(0.0f)
                .setDuration(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hintBottom.setVisibility(View.GONE);
                        getWindow().setStatusBarColor(CounterFillActivity.getSecondColorByType(counterType, toolbar));
                    }
                });
    }

    /**
     * The help icons close the keyboard first so it does not cover the overlay, then slide the
     * hint in. The day and night handlers do the same thing.
     */
    @OnClick(R.id.iconHelpDay)
    void onHelpClick(View view) {
        Util.closeKeyboard(this);
        showHint(View.VISIBLE, animationTime, false);
    }
    @OnClick(R.id.iconHelpNight)
    void onHelpClickNight(View view) {
        Util.closeKeyboard(this);
        showHint(View.VISIBLE, animationTime, false);
    }
    /**
     * The icon reflects isFlashTurned; nothing happens before the options menu has been created.
     */
    private void updateFlashMenuItem() {
        if (menu == null) return;
        final MenuItem flashItem = menu.findItem(R.id.action_flash);
        if (flashItem != null) {
            flashItem.setIcon(isFlashTurned ? R.drawable.ic_light_on : R.drawable.ic_light_off_original);
        }
    }

    /**
     * Toggles the flashlight. The flag and icon change only if the provider call returns normally.
     * Any exception is printed and the previous state is kept.
     */
    public void changeFlash() {
        boolean newState = !isFlashTurned;
        try {
            if (newState) flashlightProvider.turnFlashlightOn();
            else flashlightProvider.turnFlashlightOff();
            isFlashTurned = newState;
            updateFlashMenuItem();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
