/*
 * Reads the asked help code from the fragment's arguments and builds a HelpDataProvider that an
 * adapter can fetch through getDataProvider. The provider groups texts under the title
 * SingleHelpFragment gives for each code. The asked code's group comes first, then the hints
 * group, then codes 8 to 21 in order, skipping the asked one. For example, with code 10 the order
 * is add(10), add(-1), then 8, 9, 11 and on up to 21; any code whose title is already present
 * joins that group instead of opening a new one.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.R;

/**
 * Fragment with no view that builds the help topics; the asked help item's topic comes first.
 */
public class ExampleExpandableDataProviderFragment extends Fragment {
    private AbstractExpandableDataProvider mDataProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments or the key, -1 stays, so no code jumps ahead and the hints group
        // leads.
        int helpItem = -1;
        if (getArguments() != null)
            helpItem = getArguments().getInt(HelpActivityGreen.INTENT_HELP_ITEM, -1);
        // getContext is used in onCreate, where the fragment is already attached, so the provider
        // can resolve its strings at once.
        mDataProvider = new HelpDataProvider(getContext(), helpItem);
    }

    public AbstractExpandableDataProvider getDataProvider() {
        return mDataProvider;
    }

    /**
     * Groups are the titles of SingleHelpFragment.getTextForGroupHeader; codes that share a title
     * share its group. Codes outside 8–21 get the default title, whose texts are the reading hints.
     */
    static class HelpDataProvider extends AbstractExpandableDataProvider {
        private final List<String> titles = new ArrayList<>();
        private final List<List<String>> texts = new ArrayList<>();

        HelpDataProvider(Context context, int helpItem) {
            if (helpItem >= 8 && helpItem <= 21)
                add(context, helpItem);
            add(context, -1);
            for (int code = 8; code <= 21; code++)
                if (code != helpItem)
                    add(context, code);
        }

        private void add(Context context, int code) {
            String title = SingleHelpFragment.getTextForGroupHeader(context, code);
            // Titles are matched by string equality, so two codes with the same title fall into
            // one group, in the order they were added.
            int group = titles.indexOf(title);
            if (group == -1) {
                titles.add(title);
                texts.add(new ArrayList<String>());
                // A new group is always appended, so its index is the last one.
                group = titles.size() - 1;
            }
            // The -1 code adds the three reading hints instead of an error text.
            if (code == -1) {
                texts.get(group).add(context.getString(R.string.help_hint_watercold));
                texts.get(group).add(context.getString(R.string.help_hint_waterhot));
                texts.get(group).add(context.getString(R.string.help_hint_electricity));
            } else
                texts.get(group).add(SingleHelpFragment.getCustomErrorText(context, code, true));
        }

        @Override
        public int getGroupCount() {
            return titles.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            return texts.get(groupPosition).size();
        }

        @Override
        public String getGroupText(int groupPosition) {
            return titles.get(groupPosition);
        }

        @Override
        public String getChildText(int groupPosition, int childPosition) {
            return texts.get(groupPosition).get(childPosition);
        }
    }
}
