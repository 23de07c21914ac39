/*
 * Shows the text of one help item, either embedded by SingleHelpActivity or built through
 * newInstance. The item code and the flag come from the arguments, and onCreateView turns the code
 * into body text through getCustomErrorText. Two static switches map codes 8 to 21 to group titles
 * and to body texts, with a fallback for any other code. Some body texts are formatted with one of
 * two strings chosen by the flag.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import offo.vl.ru.offo.R;

public class SingleHelpFragment extends DialogFragment {
    @BindView(R.id.header)
    TextView header;
    @BindView(R.id.body)
    TextView body;

    /**
     * Kept when the arguments carry -1, which leads getCustomErrorText to its default branch.
     */
    int helpItem = -1;
    boolean isVlad = true;

    static int errorCode = 7;

    /**
     * Uses the same argument keys as SingleHelpActivity, so both ways of creating the fragment are
     * read alike in onCreateView.
     */
    public static SingleHelpFragment newInstance(int errorCode, boolean isVlad) {

        SingleHelpFragment f = new SingleHelpFragment();

        Bundle args = new Bundle();
        args.putInt(SingleHelpActivity.INTENT_HELP_ITEM, errorCode);
        args.putBoolean(SingleHelpActivity.INTENT_IS_VLAD_CITY, isVlad);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_single_help_item, container, false);
        // The flag is read only when an item other than -1 was passed; otherwise isVlad keeps its
        // default of true.
        if (getArguments().getInt(SingleHelpActivity.INTENT_HELP_ITEM, -1) != -1) {
            helpItem = getArguments().getInt(SingleHelpActivity.INTENT_HELP_ITEM);
            isVlad = getArguments().getBoolean(SingleHelpActivity.INTENT_IS_VLAD_CITY);
        }
        // Binding must come after inflation and before body is used on the next line.
        ButterKnife.bind(this, rootView);
        // For example, with item 11 and isVlad true, the electro template is formatted with
        // help_dec_vlad_inet_priemnyaya.
        body.setText(getCustomErrorText(getContext(), helpItem, isVlad));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // no dialog exists when the fragment is embedded in a container
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Codes 14 and 15 share one title, as do 17 and 18; -1 and any code outside 8 to 21 fall to
     * the default title.
     */
    public static String getTextForGroupHeader(Context context, int errorCode) {
        switch (errorCode) {
            case 8://cold
                return context.getString(R.string.help_group_title_9_cold_nubmerserror);
            case 9://cold
                return context.getString(R.string.help_group_title_9_cold_rasryad);
            case 10://cold
                return context.getString(R.string.help_group_title_9_cold_check_miss);
            case 11://electro
                return context.getString(R.string.help_group_title_8_electro_numbers);
            case 12://electro
                return context.getString(R.string.help_group_title_8_electro_rasryad);
            case 13://electro
                return context.getString(R.string.help_group_title_8_electro_check_miss);
            case 14://hot nambers error
                return context.getString(R.string.help_group_title_hot_counter_number);
            case 15:// номера (vlad)
                return context.getString(R.string.help_group_title_hot_counter_number);
            case 16:// расход
                return context.getString(R.string.help_group_title_hot_rasryad_vldc);
            case 17://гдеПоказания
                return context.getString(R.string.help_group_title_hot_check_miss);
            case 18:
                return context.getString(R.string.help_group_title_hot_check_miss);
            case 19://heat
                return context.getString(R.string.help_group_title_10_heat_counter);
            case 20:
                return context.getString(R.string.help_group_title_10_heat_rasryad);
            case 21:
                return context.getString(R.string.help_group_title_10_heat_check_miss);
            default:
                return context.getString(R.string.help_group_title_3_1_hot);

        }
    }

    public static String getCustomErrorText(Context context, int errorCode, boolean isVlad) {
        // Cases 11, 12, 14, 16, 19 and 20 format their template with a string chosen by isVlad;
        // the other cases ignore the flag. For example, code 16 with isVlad false formats
        // error_help_hot_rasryad_hot with help_dec_khab_inet_priemnyaya.
        switch (errorCode) {
            case 8:
                return context.getString(R.string.error_help_counterAndNumber_cold);
            case 9:
                return context.getString(R.string.error_help_hot_rasryad_cold);
            case 10:
                return context.getString(R.string.error_help_hot_check_limit_gone_cold);
            case 11:
                return String.format(context.getString(R.string.error_help_counterAndNumber_electro), isVlad ? context.getString(R.string.help_dec_vlad_inet_priemnyaya) :
                        context.getString(R.string.help_dec_khab_inet_priemnyaya));
            case 12:
                return String.format(context.getString(R.string.error_help_rasryad_electro), isVlad ? context.getString(R.string.help_dec_vlad_inet_priemnyaya) :
                        context.getString(R.string.help_dec_khab_inet_priemnyaya));
            case 13:
                return context.getString(R.string.error_help_check_limit_gone_electro);
            case 14:
                return String.format(context.getString(R.string.error_help_counterAndNumber_hot), isVlad ? context.getString(R.string.help_dec_vlad_inet_priemnyaya) :
                        context.getString(R.string.help_dec_khab_inet_priemnyaya));
            case 15:// номера (vlad)
                return context.getString(R.string.error_help_counterAndNumber_hot_vldc_phase);
            case 16:// расход
                return String.format(context.getString(R.string.error_help_hot_rasryad_hot), isVlad ? context.getString(R.string.help_dec_vlad_inet_priemnyaya) :
                        context.getString(R.string.help_dec_khab_inet_priemnyaya));
            case 17:
                return context.getString(R.string.error_help_hot_check_limit_gone_hot_dec);
            case 18:// предел нет гвс
                return context.getString(R.string.error_help_hot_check_limit_gone_hot_vldc);
            case 19:
                return String.format(context.getString(R.string.error_help_counterAndNumber_heat), isVlad ? context.getString(R.string.help_dec_vlad_inet_priemnyaya) :
                        context.getString(R.string.help_dec_khab_inet_priemnyaya));
            case 20://теплоэнергия расход
                return String.format(context.getString(R.string.error_help_rasryad_heat), isVlad ? context.getString(R.string.help_dec_vlad_inet_priemnyaya) :
                        context.getString(R.string.help_dec_khab_inet_priemnyaya));
            case 21:
                return context.getString(R.string.error_help_check_limit_gone_heat);
            default:
                // Any other code, including -1, returns the same resource as case 11, but as raw
                // text with no formatting applied.
                return context.getText(R.string.error_help_counterAndNumber_electro).toString();
        }
    }
}
