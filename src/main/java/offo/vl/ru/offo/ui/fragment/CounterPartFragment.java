/*
 * Shows one meter's latest reading inside the meter-entry screen and drives sending it.
 * onCreateView reads the meter from the arguments, then fillMainView loads that meter's readings
 * from CounterValueTable, sorts them newest first and renders the newest reading, its date and the
 * usage since the one before. lastValue, the newest reading, is the shared state the actions read:
 * the add and edit screens report back through onActivityResult, the send dialogs hand it to App's
 * queue, and initReadyToSend, refreshSnacks and updateSendStatus turn its send status into snacks,
 * icons and progress on the host. Host calls cast getActivity() to CounterFillActivity, so the
 * fragment works only inside that activity.
 */
package offo.vl.ru.offo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusUpdateProgressOnly;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.CounterValueTable;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.model.comparators.ValueComparator;
import offo.vl.ru.offo.ui.CounterFillActivity;
import offo.vl.ru.offo.ui.EnterValueActivityGreenElectro;
import offo.vl.ru.offo.ui.EnterValueActivityGreenWater;
import offo.vl.ru.offo.ui.help.SingleHelpFragment;
import offo.vl.ru.offo.util.DialogsHelper;
import offo.vl.ru.offo.util.Util;

/**
 * Created through newInstance so that its meter, list size and position travel in the arguments
 * bundle; the view-bound fields are usable only after ButterKnife.bind in onCreateView.
 */
public class CounterPartFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreateView, so a renamed key must
     * change in both places.
     */
    private static final String ARG_COUNTERITEM = "arg_counteritem";
    private static final String ARG_TOTALSIZE = "arg_totalsize";
    private static final String ARG_OURPOSITION = "arg_ourposition";

    /**
     * Request code shared by the add and edit reading screens; onActivityResult handles only this
     * code, so both results take the same reload path.
     */
    private static final int valuerequestCode = 1;

    @BindView(R.id.lefttext)
    TextView lefttext;
    @BindView(R.id.righttext)
    TextView righttext;
    @BindView(R.id.valueText)
    TextView valueText;
    @BindView(R.id.counterType)
    TextView counterType;
    @BindView(R.id.numberCounter)
    TextView numberCounter;

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.sentIcon)
    View sentIcon;
    @BindView(R.id.sentAreaInform)
    View sentAreaInform;
    @BindView(R.id.sentText)
    TextView sentText;
    @BindView(R.id.errorAttentionIcon)
    View errorAttentionIcon;

    public int positionInList = 0;
    /**
     * Overwritten in onCreateView from the arguments, defaulting to 1 when the key is absent.
     */
    public int totalSize = 0;

    public CounterItem counterItem = null;
    /**
     * Newest and second-newest readings, taken from indexes 0 and 1 of the sorted list by
     * updateMainValue; each stays null until a load finds enough readings.
     */
    ValueItem lastValue = null;
    ValueItem reallastValue = null;
    /**
     * Holds the meter's readings newest first after reloadValueList; it is cleared and refilled in
     * place and is not reassigned anywhere in this class.
     */
    List<ValueItem> valueItemList = new ArrayList<>();

    /**
     * Usage text built by displayLastValue and reused as is on the send card, so the card shows
     * whatever was last rendered.
     */
    String displayedDiff = "";

    /**
     * True when the last load found no readings; updateMainValue also forces it true when the list
     * is empty.
     */
    boolean noItemsValue = true;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; both delayed runnables below check getActivity() before touching the
     * host.
     */
    Handler handler = new Handler();
    /**
     * Set only by the delayed update in updateList; when initReadyToSend then sees a sent reading,
     * it plays the completion feedback once and clears the flag 1300 ms later.
     */
    boolean startedDisplayDoneFAB = false;

    /**
     * Digit count passed to every Util formatting call, both for the main value and for the send
     * card.
     */
    int digitsForValue = 8;
    /**
     * Not set anywhere in this class; when true, displayLastValue replaces the date text with a
     * setup prompt.
     */
    boolean isEmptySettings = false;

    /**
     * Screen x, screen y and height of sentAreaInform, filled once after the first layout pass;
     * they stay 0 until then.
     */
    public int sentx = 0;
    public int senty = 0;
    public int sentHeight = 0;

    /**
     * Position from the arguments, defaulting to 0.
     */
    int ourposition = 0;

    /**
     * Packs the meter as a Serializable together with the size and position, so the values are
     * restored with the fragment's arguments when the framework re-creates it, instead of living
     * only in fields.
     */
    public static CounterPartFragment newInstance(CounterItem counterItem, int totalSize, int ourPosition) {   CounterPartFragment fragment = new CounterPartFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COUNTERITEM, counterItem);
        args.putInt(ARG_TOTALSIZE, totalSize);
        args.putInt(ARG_OURPOSITION, ourPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View viewPart = inflater.inflate(R.layout.fragment_counter_viewpart, container, false);
        // The meter is read only when present, but fillMainView dereferences counterItem straight
        // away, so the meter argument is required.
        if (getArguments().getSerializable(ARG_COUNTERITEM) != null)
            counterItem = (CounterItem) getArguments().getSerializable(ARG_COUNTERITEM);

        totalSize = getArguments().getInt(ARG_TOTALSIZE, 1);
        ourposition = getArguments().getInt(ARG_OURPOSITION, 0);

        // Binding must come before fillMainView and initReadyToSend, which both write to the bound
        // views.
        ButterKnife.bind(this, viewPart);

        fillMainView();

        // Runs after fillMainView so that lastValue is already set when the send state is shown.
        initReadyToSend();

        int location[] = new int[2];

        sentText.getLocationOnScreen(location);

        // Screen positions only mean something after layout, so they are captured in a global
        // layout callback rather than here.
        sentAreaInform.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the capture run once; later layout passes do
                // not update the public coordinates.
                sentAreaInform.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int areaLocation[] = new int[2];
                sentAreaInform.getLocationOnScreen(areaLocation);
                sentx = areaLocation[0];
                senty = areaLocation[1];
                sentHeight = sentAreaInform.getHeight();
            }
        });

        return viewPart;
    }

    /**
     * Sets the header texts and colour and, through reloadValueList, reloads and renders the
     * readings; counterItem must be non-null.
     */
    public void fillMainView() {
        counterType.setText(getCounterTypeUpperCase(counterItem));
        numberCounter.setText("   № " + counterItem.counternumber);
        reloadValueList(counterItem.counterId);

        updateTextColor(counterItem.counterType);
    }

    /**
     * Rebuilds valueItemList from the database for counterId, renders the newest reading and then
     * lets the host refresh its send button. Each row's address id comes from the host activity,
     * not from the cursor.
     */
    public void reloadValueList(long counterId) {
        lastValue = null;
        List<ValueItem> itemsTmp = new ArrayList<>();
        Cursor cursorValues = CounterValueTable.getInstance().getByCounterId(counterId);
        // The cursor is read to the end and closed after the loop; an empty cursor yields an empty
        // list and the no-data view.
        while (cursorValues.moveToNext()) {
            itemsTmp.add(new ValueItem(CounterValueTable.getId(cursorValues),
                    CounterValueTable.getValueDay(cursorValues),
                    CounterValueTable.getValueNight(cursorValues),
                    CounterValueTable.getTimestamp(cursorValues),
                    counterItem.counterType,
                    CounterValueTable.getDayZeros(cursorValues),
                    CounterValueTable.getNightZeros(cursorValues),
                    ((CounterFillActivity) getActivity()).getAddressId(),
                    counterId,
                    CounterValueTable.SmsState.fromId(CounterValueTable.getSMSStatus(cursorValues)) ,
                    CounterValueTable.OnlineState.fromId(CounterValueTable.getOnlineStatus(cursorValues)) ,
                    CounterValueTable.getOnlineMessage(cursorValues) ,
                    CounterValueTable.getValueConfirmed(cursorValues) ,
                    CounterValueTable.getRawMessage(cursorValues) ,
                    CounterValueTable.getRawMessageResource(cursorValues) ,
                    CounterValueTable.getErrorCode(cursorValues)

            ));
        }
        cursorValues.close();

        // Differences are computed on the unsorted list in cursor order, before the list is sorted
        // newest first.
        ValueItem.refreshDIfferences(itemsTmp);

        // The list is cleared and refilled rather than replaced, and the sort below then works on
        // the field itself.
        valueItemList.clear();
        valueItemList.addAll(itemsTmp);

        // An empty cursor marks the meter as having no readings; any rows clear the flag.
        noItemsValue = itemsTmp.size() > 0 ? false : true;

        // Sorting newest first puts the reading shown as current at index 0 and the one before it at
        // index 1; updateMainValue depends on this order, so changing the comparator changes which
        // two readings the displayed difference is taken from.
        Collections.sort(valueItemList, ValueComparator.NEWEST_FIRST);

        // Rendering must follow the sort, because updateMainValue reads indexes 0 and 1.
        updateMainValue();

        ((CounterFillActivity) getActivity()).updateSendButton(this);
    }

    /**
     * Picks the current and previous readings from the sorted list and re-renders. With three
     * readings, lastValue is the newest and reallastValue the middle one; with one reading
     * reallastValue is null and the usage text is hidden. updateList also calls it after copying
     * new send state into lastValue.
     */
    public void updateMainValue() {
        // Index 0 becomes the current reading after the newest-first sort; this must run after
        // reloadValueList has sorted valueItemList.
        if (valueItemList.size() > 0)
            lastValue = valueItemList.get(0);
        else
            lastValue = null;

        if (valueItemList.size() > 1)
            reallastValue = valueItemList.get(1);
        else
            reallastValue = null;


        // Only sets the flag; a non-empty list leaves noItemsValue as reloadValueList set it.
        if (valueItemList.size() == 0)
            noItemsValue = true;

        displayLastValue();
    }

    /**
     * Renders lastValue into the bound views: the unit chosen by type, the usage against
     * reallastValue, the padded main value, the date and finally the send-status row.
     */
    public void displayLastValue() {
        // Electricity units are the default; water and gas switch to cubic metres and the heater
        // type to its own unit.
        String unit = " kwh";
        if (counterItem.counterType == CounterTable.TYPE_COLD_WATER ||
                counterItem.counterType == CounterTable.TYPE_HOT_WATER ||
                counterItem.counterType == CounterTable.TYPE_GAS)
            unit = " m³";
        else if (counterItem.counterType == CounterTable.TYPE_HEATER) {
            unit = " Гкал";
        }

        if (lastValue != null) {
            // This full date is overwritten by the short date set after the value is formatted, so
            // only the short one stays visible.
            lefttext.setText(Util.getDate(lastValue.timestamp));
            if (reallastValue != null) {
                String diffText = "";
                if (counterItem.counterType == CounterTable.TYPE_COLD_WATER ||
                        counterItem.counterType == CounterTable.TYPE_HOT_WATER ||
                        counterItem.counterType == CounterTable.TYPE_GAS ||
                        counterItem.counterType == CounterTable.TYPE_HEATER) {
                    // For water, gas and heater the stored difference is divided by 1000 and
                    // formatted for the locale: last 12500 and previous 10000 give 2500 / 1000 =
                    // 2.5, shown as 2,5 under a comma-decimal locale, before the unit is added.
                    diffText = NumberFormat.getInstance(Locale.getDefault()).format((lastValue.valueDay - reallastValue.valueDay) / 1000f);
                    Log.e(App.TAG, "cal diff: " + diffText +  " calc realast= " + reallastValue.valueDay + " | last = " + lastValue.valueDay);
                } else if (counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT){
                    // type 3 has separate day and night values
                    diffText = (lastValue.valueDay - reallastValue.valueDay) + ",0" +unit+ " / " + (lastValue.valueNight - reallastValue.valueNight) + ",0";
                } else {
                    // Other types land here, including the electricity day type: an integer
                    // difference with a literal ,0 suffix, so 1520 minus 1500 becomes 20,0.
                    diffText = (lastValue.valueDay - reallastValue.valueDay) +   ",0";
                }

                Log.e(App.TAG, " calc realast= " + reallastValue.valueDay + " | last = " + lastValue.valueDay);

                // The unit is added once here, so in the day/night form the first half carries the
                // unit from its branch and the second half gets it now: day 120−100 and night
                // 50−40 give 20,0 kwh / 10,0 kwh.
                displayedDiff = diffText + unit;

                Log.e(App.TAG, "predisp: " + diffText);
                Log.e(App.TAG, "displayedDiff: " + displayedDiff);

                righttext.setText(displayedDiff);
                righttext.setVisibility(View.VISIBLE);
            } else {
                // With a single reading the usage is a zero placeholder and the view is hidden,
                // yet displayedDiff is still set because the send card shows it.
                displayedDiff = "0 " + unit;

                righttext.setText(displayedDiff);
                righttext.setVisibility(View.INVISIBLE);
            }

            // Only the electricity types ask the formatter to prepare the value.
            boolean lneedPrepareValue = counterItem.counterType == CounterTable.TYPE_ENERGO_DAY ||
                    counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT;

            // For the day/night type the formatter writes both values into valueText itself, and
            // that text is read back below to add the suffixes.
            if (counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
                Util.setZeroLeadingTwoValues(lastValue.valueDay, lastValue.valueNight, true,
                        digitsForValue, R.color.white,
                        valueText, lneedPrepareValue, lastValue.zeros);

                String _mainValue = valueText.getText().toString();
                if (_mainValue.contains(" / ")) {
                    // The separator is swapped for one character so that a single indexOf splits
                    // the halves: A / B becomes A,0 / B,0. Without the separator the formatter's
                    // text is kept as is.
                    _mainValue = _mainValue.replace(" / ", "*");

                    int colpos = _mainValue.indexOf("*");
                    String beforedel = _mainValue.substring(0, colpos);
                    String afterdel = _mainValue.substring(colpos + 1);

                    _mainValue = beforedel + ",0 / " + afterdel + ",0";
                    valueText.setText(_mainValue);
                }
            } else {
                // Single-value types get their formatted text back and set it directly.
                String _mainValue = Util.getZeroLeadingValueWithDot(lastValue.valueDay,
                        true, digitsForValue,
                        R.color.white,
                        lneedPrepareValue, lastValue.zeros, lastValue.counterType, false);
                valueText.setText(_mainValue);
            }
            lefttext.setText(Util.getDateShort(lastValue.timestamp));

            // A reading that is not being sent switches off the host's progress indicator; an
            // in-progress one leaves it for initReadyToSend to show.
            if (lastValue.getValueSendStatus() != ValueItem.ValueState.STATUS_INPROGRESS) {
                ((CounterFillActivity) getActivity()).updateProgress(this, false);
            }
        } else {
            // No reading: the value shows a placeholder and both side texts are cleared.
            valueText.setText("НЕТ ДАННЫХ");
            lefttext.setText("");
            righttext.setText("");
        }

        // Applied after both branches, so it overrides the date from either path.
        if (isEmptySettings) {
            lefttext.setText("Настройте счетчик");
        }

        // The status row is refreshed on every render, including the null case where its icons are
        // hidden.
        updateSendStatus(lastValue);
    }

    /**
     * Electricity types open the electricity entry screen and all others the water one; both get
     * lastValue, possibly null, and report back through onActivityResult with valuerequestCode.
     */
    public void onAddValueClick() {
        if (counterItem.counterType == CounterTable.TYPE_ENERGO_DAY ||
                counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            startActivityForResult(EnterValueActivityGreenElectro.getIntentAddValue(getActivity(), counterItem.counterType, counterItem.counterId, "Записать показания", lastValue, counterItem.counternumber), valuerequestCode);
        } else {
            startActivityForResult(EnterValueActivityGreenWater.getIntentAddValue(getActivity(), counterItem.counterType, counterItem.counterId, "Записать показания", lastValue, counterItem.counternumber), valuerequestCode);
        }
    }

    public ValueItem getLastItem() {
        return lastValue;
    }

    /**
     * Does nothing without a reading. Outside the reporting period a warning dialog comes first
     * and only its positive button reaches showPreSendDialog; inside the period the confirmation
     * opens directly.
     */
    public void onSendValueClick() {
        if (lastValue == null)
            return;

        // Logged on every tap that has a reading, before the period check.
        FA.getInstance(getContext()).logEvent(getContext().getString(R.string.ga_option_value_send_btn));


        boolean isCalcToday = App.isCalcPeroidNow();
        if (!isCalcToday) {
            DialogInterface.OnClickListener sendAnywayClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showPreSendDialog();
                }
            };

            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle("Внимание!")
                    .setMessage("Показания принимаются с 20-го по 25-ое число. Показания переданные вне отчетного периода приняты не будут")
                    .setPositiveButton(R.string.send_doit, sendAnywayClick)
                    .setNegativeButton(R.string.no, null)
                    .create()
                    .show();

            // Returning here keeps the confirmation from opening under the warning; the warning's
            // button opens it instead.
            return;
        }

        showPreSendDialog();
    }

    /**
     * Shows a card summarising lastValue; only the positive button queues the send, with
     * forcedSend false, and then logs the send event.
     */
    public void showPreSendDialog() {
        DialogInterface.OnClickListener sendClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                makeSendAction(false);
                 FA.getInstance(getContext())
                        .logEvent(getContext().getString(R.string.ga_option_value_send));
            }
        };

        View customView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.send_custom_card, null);
        // Fills the card before the builder receives it; the usage line reads displayedDiff from
        // the last render.
        fillSendCard(customView, lastValue);

        MaterialAlertDialogBuilder builderWithButtons = DialogsHelper.getCustomDialogBuilder(getActivity(),
                "Показания счетчика", "", customView, null, true);

        builderWithButtons.setPositiveButton(R.string.send_doit, sendClick);
        builderWithButtons.setNegativeButton(R.string.send_cancel, null);

        builderWithButtons.create().show();
    }

    /**
     * Only valuerequestCode results are handled. RESULT_OK reloads the readings, refreshes the
     * send state and asks the host to update its adapter and empty state; any other result only
     * refreshes the send state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == valuerequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                reloadValueList(counterItem.counterId);
                initReadyToSend();

                ((CounterFillActivity) getActivity()).updateValuesAdapter(counterItem);
                ((CounterFillActivity) getActivity()).updateNoVale();
            } else {
                initReadyToSend();
            }
        }
    }


    /**
     * Maps the type to a display label; any type not listed, including both electricity types,
     * keeps the first label.
     */
    public String getCounterType(CounterItem counterItem) {
        String counterTypeText = "Электричество";
        switch (counterItem.counterType) {
            case CounterTable.TYPE_COLD_WATER:
                counterTypeText = "Холодная вода";
                break;
            case CounterTable.TYPE_HOT_WATER:
                counterTypeText = "Горячая вода";
                break;
            case CounterTable.TYPE_HEATER:
                counterTypeText = "Тепло";
                break;
            case CounterTable.TYPE_GAS:
                counterTypeText = "Газ";
                break;
        }
        return counterTypeText;
    }

    /**
     * Upper-cased with the default locale for the header.
     */
    public String getCounterTypeUpperCase(CounterItem counterItem) {
        return getCounterType(counterItem).toUpperCase();
    }

    public int getCounterType() {
        return counterItem.counterType;
    }

    /**
     * Queues lastValue for online sending. The personal-apartment flag is set only when the host
     * is a CounterFillActivity with an address item, and the counter id is stamped so the queued
     * reading belongs to this meter. forcedSend is true only from the retry action of the error
     * snack.
     */
    void makeSendAction(boolean forcedSend) {
        //отправляем в онлайн

        CounterFillActivity counterFillActivity = null;
        if (getActivity() instanceof CounterFillActivity) {
            counterFillActivity = (CounterFillActivity) getActivity();
        }

        if (lastValue != null) {
            if (counterFillActivity != null) {
                lastValue.isPersonalApp = counterFillActivity.getAddressItem() != null &&
                        counterFillActivity.getAddressItem().isPersonalApparment;
            }

            lastValue.setCounterId(counterItem.counterId);

            // Filling must come before queueing so the queued item already carries the send
            // fields.
            App.getInstance().fillValueItemForSend(lastValue, lastValue.addressId);
            App.getInstance().addValueToQueue(lastValue, ((CounterFillActivity) getActivity()).getAddressId(), forcedSend, getActivity(), counterItem);
            // Refreshes the snack and progress from the status the queue left on lastValue.
            initReadyToSend();
        }
    }

    /**
     * Hands the reading to the host's SMS path; used as the error snack's action when SMS sending
     * is offered.
     */
    void makeSendSMSAction(ValueItem valueItemToSendSMS) {
        //отправляем смс
        ((CounterFillActivity) getActivity()).onSendSMS(valueItemToSendSMS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the send state each time the fragment returns to the foreground, so status
        // changes made while it was away are shown.
        initReadyToSend();
    }


    /**
     * Opens the matching edit screen for lastValue, passing uin, which callers take from the
     * reading's onlineError; the result comes back through onActivityResult just like adding. Does
     * nothing without a reading.
     */
    void startEditValue(String uin) {
        if ( lastValue == null)  return;

        if (lastValue.counterType == CounterTable.TYPE_ENERGO_DAY ||
                lastValue.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            startActivityForResult(EnterValueActivityGreenElectro.getIntentEditValue(getContext(),
                    lastValue.counterType, counterItem.counterId,
                    "Изменить показание",
                    lastValue, counterItem.counternumber,
                    lastValue,
                    uin), valuerequestCode);
        } else
            startActivityForResult(EnterValueActivityGreenWater.getIntentEditValue(getContext(),
                    lastValue.counterType,
                    counterItem.counterId,
                    "Изменить показание",
                    lastValue, counterItem.counternumber,
                    lastValue,
                    uin), valuerequestCode);
    }

    /**
     * Only request code 200 is handled: it asks the host to send with false, whatever the grant
     * results are; other codes end after the super call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
        }
        switch (requestCode) {
            case 200:
                ((CounterFillActivity) getActivity()).send(false);
                break;
        }
    }

    /**
     * Action of the meter-error snack. The two listed deep-status errors first show an explaining
     * dialog whose correct button calls startEditTurnVLDC; any other status goes straight to the
     * host's startEdit. Both paths pass lastValue and true.
     */
    final DialogInterface.OnClickListener fixCounterClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_ACCOUNTVLADVC ||
                    counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_NUMBER_VLADVC) {
                final String text = counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_ACCOUNTVLADVC ?
                        "Влад ВЦ не принимает лицевой счет. Скорей всего лицевые счета в ДЭК и Водоканале для одного и того же счетчика ГВС различны. Проверьте квитанции и настройте счетчик." :
                        "Влад ВЦ не принимает номер счетчика. Скорей всего номер счетчика в ДЭК и Водоканале для одного и того же счетчика ГВС различны. Проверьте квитанции и настройте счетчик.";

                DialogInterface.OnClickListener vldcOnCLick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CounterFillActivity) getActivity()).startEditTurnVLDC(counterItem, lastValue, true);
                    }
                };

                MaterialAlertDialogBuilder builderWithButtons = DialogsHelper.getBuilderWithButtons(getActivity(),
                        "Внимание!", text, null, null);

                builderWithButtons.setPositiveButton(R.string.correct, vldcOnCLick);
                builderWithButtons.setNegativeButton(R.string.send_cancel, null);

                builderWithButtons.show();


            } else {
                ((CounterFillActivity) getActivity()).startEdit(counterItem, lastValue, true);
            }
        }
    };

    /**
     * Turns lastValue's send status into host UI (snacks, action buttons and progress) and ends by
     * updating the status row. A null reading is handled like a sent one. Every error snack gets
     * helpClick so that it can open help.
     */
    public void initReadyToSend() {
        if (lastValue == null || lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_OK_SENDED) {
            // After updateList arms the flag, a sent reading shows the completion feedback; 1300
            // ms later the flag is cleared and the method reruns, now taking the plain branch that
            // only stops progress. Example: an event arrives, updateList waits 1000 ms and arms
            // the flag, the feedback shows, and 1300 ms later the view settles.
            if (startedDisplayDoneFAB) {

                ((CounterFillActivity) getActivity()).updateProgress(this, false);

                ((CounterFillActivity) getActivity()).showCompleteSnack(this, "Отправлено.", lastValue);

                ((CounterFillActivity) getActivity()).showCompleteSendButton(this);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the rerun if the fragment was detached during the delay, since
                        // every host call goes through getActivity().
                        if (getActivity() != null) {
                            startedDisplayDoneFAB = false;
                            initReadyToSend();
                        }
                    }
                }, 1300);

            } else {
                ((CounterFillActivity) getActivity()).updateProgress(this, false);
            }
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_READY_TOSEND) {
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_COUNTER) {
            ((CounterFillActivity) getActivity()).showSendErrorSnack(this, ValueItem.getErrorForState(lastValue), "ИСПРАВИТЬ", fixCounterClick, lastValue.rawMessage, lastValue.rawMessageResource, helpClick);
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_VALUE) {
            // The uin is captured now, so the edit action uses the value from when the snack was
            // built even if lastValue changes later.
            final String uin = lastValue.onlineError;
            ((CounterFillActivity) getActivity()).showSendErrorSnack(
                    this,
                    ValueItem.getErrorForState(lastValue),
                    "ИСПРАВИТЬ",
                    (dialog, which) -> startEditValue(uin),
                    lastValue.rawMessage,
                    lastValue.rawMessageResource, helpClick);
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_OTHER) {
            // SMS is offered only when the reading's SMS state is ready; otherwise the button
            // retries online sending with forcedSend true.
            boolean canSendToSMS = lastValue.getSmsStatus() == CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND;

            // no SMS sending for counter types 1 and 5
            if (lastValue.counterType == CounterTable.TYPE_HOT_WATER ||
                    lastValue.counterType == CounterTable.TYPE_HEATER) {
                canSendToSMS = false;
            }
            ((CounterFillActivity) getActivity()).showSendErrorSnack(
                    this,
                    "Не удалось отправить",
                    canSendToSMS ? "ОПРАВИТЬ ПО СМС" : "ПОВТОРИТЬ" ,
                    canSendToSMS ? (dialog, which) -> makeSendSMSAction(lastValue) : (dialog, which) ->  makeSendAction(true),
                    lastValue.rawMessage,
                    lastValue.rawMessageResource, helpClick);
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_INPROGRESS) {
            ((CounterFillActivity) getActivity()).showPermamentSnack(this, "Отправляем показания…", lastValue);
            ((CounterFillActivity) getActivity()).updateProgress(this, true);
        }

        // Every branch, including the null case, ends here so that the status row matches the
        // snack.
        updateSendStatus(lastValue);
    }

    /**
     * Visibility for the host's button: hidden while there is no reading.
     */
    public int getFabVisible() {
        return lastValue == null ? View.GONE : View.VISIBLE;
    }


    public long getCounterId() {
        return counterItem.counterId;
    }

    /**
     * Reacts to a progress event only when it concerns the shown reading, matched by id; any other
     * event is ignored. After 1000 ms it copies the event's SMS and online state into lastValue,
     * arms startedDisplayDoneFAB and re-renders, so a send that ended in success plays the
     * completion feedback.
     */
    public void updateList(BusUpdateProgressOnly busUpdateProgressOnly) {
        Log.e(App.TAG, "COunterFillFrg updateList BusUpdateProgressOnly PRE " + busUpdateProgressOnly.valueItem.valueDay);
        if (lastValue != null && lastValue.id == busUpdateProgressOnly.valueItem.id) {
            Log.e(App.TAG, "COunterFillFrg updateList BusUpdateProgressOnly PRC " + busUpdateProgressOnly.valueItem.valueDay);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(App.TAG, "runnable ");
                    if (getActivity() != null) {
                        Log.e(App.TAG, "runnable busUpdateProgressOnly.isThisSMSState " + busUpdateProgressOnly.isThisSMSState);
                        Log.e(App.TAG, "runnable " + busUpdateProgressOnly.valueItem.getSmsStatus() + " " + busUpdateProgressOnly.valueItem.getOnlineStatus());

                        // Copies into whatever lastValue holds when the runnable runs; the id
                        // match was checked when the event arrived.
                        lastValue.copySMSState(busUpdateProgressOnly.valueItem);
                        lastValue.copyOnlineStateAndMessages(busUpdateProgressOnly.valueItem);
                        // Armed before initReadyToSend so that a sent status takes the completion
                        // branch.
                        startedDisplayDoneFAB = true;
                        initReadyToSend();
                        // Runs after initReadyToSend and re-renders the value text and status row
                        // with the copied state.
                        updateMainValue();
                    } else {
                        Log.e(App.TAG, "runnable getActivity == null");
                    }
                }
            }, 1000);

        }
    }

    /**
     * Full refresh for outside callers: reload from the database, then apply the send state.
     */
    public void reloadValues() {
        reloadValueList(counterItem.counterId);
        initReadyToSend();
    }

    /**
     * Hides the host's current snack and progress circle, then re-shows the snack for lastValue's
     * status without any completion feedback; a null or sent reading leaves nothing shown. Unlike
     * initReadyToSend it does not update the status row.
     */
    public void refreshSnacks(CounterFillActivity counterFillActivity) {
        counterFillActivity.hideCurrentSnack();
        counterFillActivity.hideProgressCircleSafe();

        if (lastValue == null || lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_OK_SENDED) {
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_READY_TOSEND) {
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_OTHER) {

            // no SMS sending for counter types 1 and 5, as in initReadyToSend
            boolean canSendToSMS = lastValue.getSmsStatus() == CounterValueTable.SmsState.SMS_VALUE_READY_TOSEND
                    && lastValue.counterType != CounterTable.TYPE_HOT_WATER && lastValue.counterType != CounterTable.TYPE_HEATER;

            ((CounterFillActivity) getActivity()).showSendErrorSnack(
                    this, "Не удалось отправить", canSendToSMS ? "ОПРАВИТЬ ПО СМС" : "ПОВТОРИТЬ" ,
                    canSendToSMS ? (dialog, which) -> makeSendSMSAction(lastValue) : (dialog, which) ->  makeSendAction(true),
                    lastValue.rawMessage, lastValue.rawMessageResource, helpClick);
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_INPROGRESS) {
            ((CounterFillActivity) getActivity()).showPermamentSnack(this, "Отправляем показания…", lastValue);
            ((CounterFillActivity) getActivity()).updateProgress(this, true);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_COUNTER) {
            ((CounterFillActivity) getActivity()).showSendErrorSnack(this, ValueItem.getErrorForState(lastValue), "ИСПРАВИТЬ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delegates to the same fix action that initReadyToSend uses.
                    fixCounterClick.onClick(dialog, which);
                }
            }, lastValue.rawMessage, lastValue.rawMessageResource, helpClick);
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_VALUE) {
            ((CounterFillActivity) getActivity()).showSendErrorSnack(this, ValueItem.getErrorForState(lastValue), "ИСПРАВИТЬ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the error uin at click time, whereas initReadyToSend captures it when
                    // its snack is built.
                    startEditValue(lastValue.onlineError);
                }
            }, lastValue.rawMessage, lastValue.rawMessageResource, helpClick);
            ((CounterFillActivity) getActivity()).updateProgress(this, false);
        }

    }

    /**
     * Formats the reading's precomputed differences: diffDay alone, or diffDay / diffNight for the
     * day/night type.
     */
    public String getDifference(ValueItem valueItem) {
        if (valueItem.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            return valueItem.diffDay + " / " + valueItem.diffNight;
        }
        return String.valueOf(valueItem.diffDay);
    }

    /**
     * The parameter shadows the field of the same name: value, type and date come from the
     * parameter, while the usage line comes from displayedDiff of the last render, so
     * displayLastValue must already have run for this reading. The value uses the hint colour, and
     * only the electricity day type asks for preparation.
     */
    public void fillSendCard(View customView, ValueItem lastValue) {
        TextView sendInfoValue = customView.findViewById(R.id.send_info_value);

        ((CounterFillActivity) getActivity()).getIsKhabCity();


        if ( lastValue.counterType == CounterTable.TYPE_ENERGO_NIGHT){
            Util.setZeroLeadingTwoValues(lastValue.valueDay, lastValue.valueNight,
                    true, digitsForValue, R.color.email_hint_view_color,
                    sendInfoValue, true, lastValue.zeros);
        }else {
            String fillActivityText = Util.getZeroLeadingValueWithDot(lastValue.valueDay,
                    true, digitsForValue, R.color.email_hint_view_color,
                    lastValue.counterType == CounterTable.TYPE_ENERGO_DAY, lastValue.zeros, lastValue.counterType, false);
            sendInfoValue.setText(fillActivityText);
        }

        // Single-value types keep the formatter's text; any other type, including the day/night
        // one, gets ,0 added to both halves, turning A / B into A,0 / B,0, which needs the
        // separator in the text.
        if (lastValue.counterType == CounterTable.TYPE_COLD_WATER ||
                lastValue.counterType == CounterTable.TYPE_HOT_WATER ||
                lastValue.counterType == CounterTable.TYPE_GAS ||
                lastValue.counterType == CounterTable.TYPE_HEATER ||
                lastValue.counterType == CounterTable.TYPE_ENERGO_DAY) {

        } else {
            String afterprepare = sendInfoValue.getText().toString().replace(" / ", "*");
            int colpos = afterprepare.indexOf("*");
            sendInfoValue.setText(afterprepare.substring(0, colpos) + ",0" + " / " + afterprepare.substring(colpos + 1) +",0");
        }

        TextView sendInfoNumber = customView.findViewById(R.id.send_info_number);
        // Number, account and type label come from counterItem; the place text comes from the
        // host's roomText.
        sendInfoNumber.setText(counterItem.counternumber);

        TextView sendInfoAccount  = customView.findViewById(R.id.send_info_account);
        sendInfoAccount.setText(counterItem.counteraccount);

        TextView sendInfoUsage = customView.findViewById(R.id.send_info_usage);
        sendInfoUsage.setText(displayedDiff);

        TextView sendInfoType = customView.findViewById(R.id.send_info_type);
        sendInfoType.setText(getCounterType(counterItem));

        TextView sendInfoPlace = customView.findViewById(R.id.send_info_place);
        sendInfoPlace.setText(((CounterFillActivity) (getActivity())).roomText);

        TextView sendInfoDate = customView.findViewById(R.id.send_info_date);
        sendInfoDate.setText(Util.getDateShort(lastValue.timestamp));
    }

    /**
     * Re-reads the meter by id and redraws everything; if the meter is no longer found the field
     * becomes null and nothing is redrawn.
     */
    public void reloadCounter() {
        counterItem = CounterTable.getInstance().getCounterItemById(counterItem.counterId);
        if (counterItem == null) return;
        fillMainView();
        // fillMainView already reaches updateMainValue through reloadValueList; initReadyToSend
        // then refreshes the snacks.
        updateMainValue();
        initReadyToSend();
    }

    /**
     * Sets the sent icon, attention icon and status text from the reading's status, taking the
     * text for each known status from ValueItem.getErrorForState. Only value and counter errors
     * show the attention icon, and the last else clears the text but leaves that icon as it was.
     */
    private void updateSendStatus(ValueItem lastValue) {
        if (lastValue == null) {
            sentIcon.setVisibility(View.GONE);
            sentText.setText("");
            errorAttentionIcon.setVisibility(View.INVISIBLE);
        } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_OK_SENDED) {
            // A sent reading also asks the host to check its sent notification, on every call.
            sentIcon.setVisibility(View.VISIBLE);
            errorAttentionIcon.setVisibility(View.INVISIBLE);
            sentText.setText(ValueItem.getErrorForState(lastValue));
            ((CounterFillActivity)getActivity()).checkSentNotify(this); // notify send
        } else {
            sentIcon.setVisibility(View.GONE);
            if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_READY_TOSEND) {
                sentText.setText(ValueItem.getErrorForState(lastValue));
                errorAttentionIcon.setVisibility(View.INVISIBLE);
            } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_INPROGRESS) {
                sentText.setText(ValueItem.getErrorForState(lastValue));
                errorAttentionIcon.setVisibility(View.INVISIBLE);

            } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_OTHER) {
                sentText.setText(ValueItem.getErrorForState(lastValue));
                errorAttentionIcon.setVisibility(View.INVISIBLE);
            } else if (lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_VALUE ||
                    lastValue.getValueSendStatus() == ValueItem.ValueState.STATUS_ERROR_COUNTER) {
                sentText.setText(ValueItem.getErrorForState(lastValue));
                errorAttentionIcon.setVisibility(View.VISIBLE);
            } else {
                sentText.setText("");
            }
        }
    }

    /**
     * Colours the header text by type through getTextColorByTypeResId.
     */
    public void updateTextColor(int counterType) {
        this.counterType   .setTextColor(getResources().getColor(getTextColorByTypeResId(counterType)));
     }

    /**
     * Static so it works without an instance; unlisted types fall back to the electricity colour,
     * the same one both electricity types get.
     */
    public static int getTextColorByTypeResId(int counterType) {
        int resId = R.color.text_electro;
        switch (counterType) {
            case CounterTable.TYPE_ENERGO_DAY:
            case CounterTable.TYPE_ENERGO_NIGHT:
                resId  = R.color.text_electro;
                break;
            case CounterTable.TYPE_COLD_WATER:
                resId = R.color.text_cold_water;
                break;
            case CounterTable.TYPE_HOT_WATER:
                resId = R.color.text_hot_water;
                break;
            case CounterTable.TYPE_HEATER:
                resId = R.color.text_heater;
                break;
            case CounterTable.TYPE_GAS:
                resId = R.color.text_gas;
                break;
        }

        return resId;
    }

    /**
     * Help action for every error snack. An errorCode of 0 shows nothing; otherwise the help id
     * from getErrorItemID, together with a flag from comparing the reading's city with a fixed
     * name, chooses the text.
     */
    final DialogInterface.OnClickListener helpClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (lastValue.errorCode == 0) {
                return;
            }

            int errorHelpId = getErrorItemID(counterItem.counterType, lastValue.errorCode, lastValue.rawMessageResource);

            showHelpDialog(getActivity(), errorHelpId, lastValue.city.equals("Владивосток"));
        }
    };



    /**
     * Maps a meter type and error code to a help item id. Codes 1–2, 3–4 and 5–8 form three groups
     * per type; hot water also splits the first and third groups on statusDetailCode, so code 2
     * with detail 1 gives 14 and with any other detail 15. Gas, unlisted types and codes outside
     * 1–8 return -1.
     */
    public static int getErrorItemID(int counterType, int errorCode, int statusDetailCode) {
        if (counterType == CounterTable.TYPE_COLD_WATER) {
            switch (errorCode) {
                case 1:
                case 2:
                    return 8;
                case 3:
                case 4:
                    return 9;
                case 5:
                case 6:
                case 7:
                case 8:
                    return 10;
            }
        }

        if (counterType == CounterTable.TYPE_ENERGO_DAY ||
                counterType == CounterTable.TYPE_ENERGO_NIGHT) {
            switch (errorCode) {
                case 1:
                case 2:
                    return 11;
                case 3:
                case 4:
                    return 12;
                case 5:
                case 6:
                case 7:
                case 8:
                    return 13;
            }
        }


        if (counterType == CounterTable.TYPE_HEATER) {
            switch (errorCode) {
                case 1:
                case 2:
                    return 19;
                case 3:
                case 4:
                    return 20;
                case 5:
                case 6:
                case 7:
                case 8:
                    return 21;
            }
        }

        if (counterType == CounterTable.TYPE_HOT_WATER) {


            switch (errorCode) {
                case 1:
                case 2:
                    return statusDetailCode == 1 ? 14 : 15;
                case 3:
                case 4:
                    return 16;
                case 5:
                case 6:
                case 7:
                case 8:
                    return statusDetailCode == 1 ? 17 : 18;
            }
        }

        return -1;
    }

    /**
     * Logs a general and a specific analytics event, the latter naming help_id and vlad or khab,
     * then shows the help text for that id in a dialog with a single OK button. Static so it can
     * be called without a fragment instance.
     */
    public static void showHelpDialog(Activity activity, int help_id, boolean isVlad) {
        FA.getInstance(activity)
                .logEvent("details_help_opened");
        FA.getInstance(activity)
                .logEvent("details_help_opened_" + help_id + "_" + (isVlad ? "vlad" : "khab"));

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.fragment_single_help_item, null);
        TextView bodyText = customView.findViewById(R.id.body);
        // The body text comes from SingleHelpFragment for the given id and region flag.
        String bodyString = SingleHelpFragment.getCustomErrorText(activity, help_id, isVlad);
        bodyText.setText(bodyString);

        MaterialAlertDialogBuilder builderWithButtons = DialogsHelper.getCustomDialogBuilder(activity,
                "Справка", "", customView, null, true);
        builderWithButtons.setPositiveButton(R.string.ok, null);

        builderWithButtons.create().show();
    }
}
