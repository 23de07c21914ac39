/*
 * Shows the help sections as an expandable list. onViewCreated builds a
 * RecyclerViewExpandableItemManager, restoring it from saved state when there is some. It wraps an
 * ExpandableExampleAdapter fed by the host activity's data provider and attaches everything to the
 * RecyclerView. Expansion state is saved in onSaveInstanceState under one key, and onDestroyView
 * releases the manager, adapter and views in turn. Groups the user expands are scrolled so they
 * fit on screen.
 */
package offo.vl.ru.offo.ui.help;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import offo.vl.ru.offo.R;

public class ExpandableExampleFragment extends Fragment
        implements RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener {
    /**
     * Bundle key for the manager's expand/collapse state; the same key is written in
     * onSaveInstanceState and read in onViewCreated.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mWrappedAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = getView().findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getContext());

        // On first creation there is no bundle, so the manager starts from null state; after
        // recreation it gets back the groups that were open.
        @SuppressWarnings("deprecation")
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);

        //adapter
        int helpItem = -1;
        // Stays -1 when the fragment has no arguments or the key is absent, and the adapter
        // receives that -1.
        if (getArguments()!=null)
            helpItem=getArguments().getInt(HelpActivityGreen.INTENT_HELP_ITEM, -1);
        final ExpandableExampleAdapter myItemAdapter = new ExpandableExampleAdapter(getDataProvider(), helpItem);

        // The wrapper maps flat list positions to group and child positions, so the RecyclerView
        // must get this wrapper rather than myItemAdapter.
        mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(myItemAdapter);

        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();

        // With change animations off, a row updated on expand or collapse is redrawn in place
        // instead of crossfading between old and new views.
        animator.setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(false);

        supportsViewElevation();

        // Binds the manager to the RecyclerView that now holds the wrapped adapter, so it can
        // handle the group rows.
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);

        // expand the first group when a help item was requested
        int help_item = -1;
        // HelpActivityGreen always puts this key, even when its value is -1, so only a value other
        // than -1 expands a group. Whatever that value is, for example 3, group 0 is the one
        // opened.
        if (getArguments()!=null && getArguments().containsKey(HelpActivityGreen.INTENT_HELP_ITEM)){
            help_item= getArguments().getInt(HelpActivityGreen.INTENT_HELP_ITEM);
        }

        if (help_item!=-1)
        mRecyclerViewExpandableItemManager.expandGroup(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager is null once onDestroyView has run, so no state is written when the view is
        // already gone.
        if (mRecyclerViewExpandableItemManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in a fixed order: release the manager, detach the animator and adapter
        // from the recycler, then release the whole wrapper chain. Every field is nulled, so the
        // fragment keeps no views past this point.
        if (mRecyclerViewExpandableItemManager != null) {
            mRecyclerViewExpandableItemManager.release();
            mRecyclerViewExpandableItemManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mLayoutManager = null;

        super.onDestroyView();
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Only expansions reported as user-made scroll the list; expandGroup(0) in onViewCreated
        // comes from code.
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
    }

    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        // Passes the child row height and 16dp margins to scrollToGroup. For example, at density
        // 2.0 both margins are 32 px.
        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.list_item_height);
        int topMargin = (int) (getActivity().getResources().getDisplayMetrics().density * 16); // top-spacing: 16dp
        int bottomMargin = topMargin; // bottom-spacing: 16dp

        mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
    }

    public AbstractExpandableDataProvider getDataProvider() {
        // The cast ties this fragment to HelpActivityGreen, whose provider fragment must already
        // be added under its tag.
        return ((HelpActivityGreen) getActivity()).getDataProvider();
    }

    private boolean supportsViewElevation() {
        return true;
    }
}
