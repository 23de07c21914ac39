/*
 * Shows one saved address as a fragment: the address text, an icon showing whether it has a slug,
 * and a status line. A tap opens the host activity's bottom sheet for that item. The item, the
 * full list, the size and the position arrive through the arguments bundle from newInstance and
 * are read in onCreateView before updateMainView draws the views. The fragment refreshes its item
 * from AddressesTable in two cases: when the activity's addressIdForFragment matches it on resume,
 * and when a SlugItem event arrives on the bus. Bus registration is tied to onResume and onPause.
 * All drawing depends on addressItem being non-null.
 */
package offo.vl.ru.offo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bus.BusProvider;
import offo.vl.ru.offo.db.tables.AddressesTable;
import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.model.SlugItem;
import offo.vl.ru.offo.ui.MainActivity;

public class MainAddressPartFragment extends Fragment {

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.iconAddressLocation)
    ImageView iconAddressLocation;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.status)
    TextView status;

    /**
     * Keys for the arguments bundle. newInstance writes them and onCreateView reads them back.
     */
    private static final String ARG_TOTALSIZE = "arg_totalsize" ;
    private static final String ARG_OURPOSITION = "arg_ourposition" ;
    private static final String ARG_ADDRITEM = "arg_addritem" ;
    private static final String ARG_ADDRLIST = "arg_addrlist" ;
    /**
     * Defaults used until onCreateView reads the arguments; the same values are the fallbacks
     * there.
     */
    int totalsize = 1;
    int ourposition = 0;

    /**
     * Filled from the arguments in onCreateView. onResume, reloadAddress and updateMainView all
     * dereference it, so a fragment built without an item fails there.
     */
    public AddressItem addressItem = null;
    public List<AddressItem> addressItemList = null;
    private Unbinder unbinder;

    public MainAddressPartFragment() {
        // Required empty public constructor
    }

    /**
     * The list parameter is an ArrayList so the list itself can be stored as a Serializable in the
     * bundle.
     */
    public static MainAddressPartFragment newInstance(
            Context context,
            AddressItem addritem,
            int totalsize,
            int ourposition,
            ArrayList<AddressItem> addrlist) {
        final MainAddressPartFragment inst = (MainAddressPartFragment) Fragment.instantiate(
                context,
                MainAddressPartFragment.class.getName());

        Bundle args = new Bundle();

        args.putSerializable(ARG_ADDRITEM, addritem);
        args.putSerializable(ARG_ADDRLIST, addrlist);
        args.putInt(ARG_TOTALSIZE, totalsize);
        args.putInt(ARG_OURPOSITION, ourposition);

        inst.setArguments(args);
        return inst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main_address, container, false);

        // The arguments are read again on every view creation. This assumes they were set, as
        // newInstance always does; the plain constructor alone would make getArguments() null
        // here.
        if (getArguments().getSerializable(ARG_ADDRITEM) != null)
            this.addressItem = (AddressItem) getArguments().getSerializable(ARG_ADDRITEM);

        if (getArguments().getSerializable(ARG_ADDRLIST) != null)
            this.addressItemList = (ArrayList) getArguments().getSerializable(ARG_ADDRLIST);


        // With the example fallbacks, a bundle without these keys gives totalsize 1 and
        // ourposition 0.
        this.totalsize = getArguments().getInt(ARG_TOTALSIZE, 1);
        this.ourposition = getArguments().getInt(ARG_OURPOSITION, 0);



        // Binding fills the rootView field from the layout's rootView id, while the local rootView
        // is the whole inflated layout and is what gets returned. Binding must come before
        // updateMainView, which writes to the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        updateMainView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bound fields let go of the destroyed views; onCreateView binds the new ones.
        unbinder.unbind();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Registering only while resumed means SlugItem events reach updateList only when the
        // fragment is visible. Any events sent while it is paused are not delivered here.
        BusProvider.getInstance().register(this);

        // The activity uses addressIdForFragment to name one address that needs refreshing. For
        // example, if it holds 5 and this item's id is 5, the flag is reset to -1 so other
        // fragments skip it, and the item reloads. This cast fails if the host is not a
        // MainActivity.
        if (((MainActivity)getActivity()).addressIdForFragment == addressItem.id)
        {
            ((MainActivity)getActivity()).addressIdForFragment = -1;
            reloadAddress();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    public void reloadAddress() {

        // The item is replaced by a fresh read keyed by the old id, so changes saved to the table,
        // such as a new slug, reach the views.
        addressItem = AddressesTable.getInstance().getAddressItemById(addressItem.id);

        updateMainView();
    }

    public void updateMainView() {

        address.setText(addressItem.getAddress());

        // A non-empty slug counts as a point of interest. It selects the icon here and the
        // bottom-sheet icon below.
        final boolean hasPoi = !addressItem.slug.isEmpty();

        iconAddressLocation.setImageResource(hasPoi ? R.drawable.ic_place_vector : R.drawable.ic_place_off);

        // The click listener captures this item and its text, so after a reload the next
        // updateMainView call sets a new listener with the new item.
        final AddressItem finalItem = addressItem;
        final String itemText = finalItem.getAddress();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before the bottom sheet opens. The sheet opens only when the
                // host is a MainActivity.
                FA.getInstance(getContext()).logEvent(getContext().getString(R.string.ga_option_address_menu));
                if (getActivity() instanceof MainActivity)
                    ((MainActivity)getActivity()).showBottomSheetDialog(
                            finalItem.slug.isEmpty() ? R.drawable.place_none : R.drawable.ic_w_poi,
                            itemText,

                            finalItem, true, addressItemList);
            }});

        // status update
        if (AddressEditorFragment.isPreDefinedCity(finalItem.city)) {
            // For a predefined city with no slug yet, the table is read to see whether the address
            // check has finished.
            if (finalItem.slug.isEmpty()) {
                // check slug status
                Cursor c = AddressesTable.getInstance().getAddressById(finalItem.id);

                // If no row is found for the id, correct stays true and the status line is left
                // blank.
                boolean correct = true;
                if (c.moveToFirst()) {
                    correct = AddressesTable.getCheckComplete(c);
                    final String slug = AddressesTable.getSlug(c);
                    final boolean hasSlug = !slug.isEmpty();
                }
                // The cursor is closed on both paths, whether or not a row was found.
                c.close();

                // For example, a predefined city with an empty slug and an unfinished check shows
                // the in-progress text, and once the check completes the status is blank.
                if (correct) {
                    status.setText("");
                } else {
                    status.setText("Проверка адреса…");
                }
            } else {
                // With a slug already present, or for a city that is not predefined, the status
                // line just shows the city name.
                status.setText(addressItem.city);
            }

        } else {
            status.setText(addressItem.city);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The event's contents are not used; any SlugItem reloads this fragment's own address from the
     * table.
     */
    @Subscribe
    public void updateList(SlugItem slugItem) {
        reloadAddress();
    }
}
