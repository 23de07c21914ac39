/*
 * Adapts an AbstractExpandableDataProvider to the advanced RecyclerView expandable item manager.
 * Group rows show the provider's group title and an ExpandableItemIndicator arrow. Child rows show
 * one text each. Counts and texts are read from the provider at bind time, and ids are derived
 * from positions.
 */
package offo.vl.ru.offo.ui.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import offo.vl.ru.offo.R;

/**
 * Help topic rows that open on a tap to show their texts.
 */
public class ExpandableExampleAdapter
        extends AbstractExpandableItemAdapter<ExpandableExampleAdapter.GroupViewHolder, ExpandableExampleAdapter.ChildViewHolder> {

    private final AbstractExpandableDataProvider mProvider;

    static class GroupViewHolder extends AbstractExpandableItemViewHolder {
        TextView text;
        ExpandableItemIndicator indicator;

        GroupViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.text);
            indicator = v.findViewById(R.id.indicator);
        }
    }

    static class ChildViewHolder extends AbstractExpandableItemViewHolder {
        TextView text;

        ChildViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.text);
        }
    }

    /**
     * helpItem needs nothing here: the provider already puts the asked topic first.
     */
    public ExpandableExampleAdapter(AbstractExpandableDataProvider dataProvider, int helpItem) {
        // Only the provider is kept; every count and text request goes to it.
        mProvider = dataProvider;
        // the expandable item manager needs stable ids
        setHasStableIds(true);
    }

    @Override
    public int getGroupCount() {
        return mProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's position serves as its id, so ids stay stable only while the provider's
        // group order does not change after the adapter is attached.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's position within its group serves as its id; children at the same index in
        // different groups get equal ids.
        return childPosition;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the parent's layout params and leaves
        // attaching to the RecyclerView.
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.help_group_item, parent, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.help_child_item, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        holder.text.setText(mProvider.getGroupText(groupPosition));

        final ExpandableItemState expandState = holder.getExpandState();
        // The arrow is touched only when the manager reports a state update. It animates only when
        // the expanded flag actually flipped, so rebinding an unchanged row does not replay the
        // animation.
        if (expandState.isUpdated())
            holder.indicator.setExpandedState(expandState.isExpanded(), expandState.hasExpandedStateChanged());
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        holder.text.setText(mProvider.getChildText(groupPosition, childPosition));
    }

    /**
     * The tap coordinates are ignored.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // a tap anywhere on the group row opens or closes it
        return true;
    }
}
