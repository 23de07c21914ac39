/*
 * Pages through addresses, with one MainAddressPartFragment per address. The constructor fills the
 * list through setAddressItems, and that method copies the given addresses into the adapter's own
 * list. Every fragment receives its address, the total count and the whole list. Page titles are
 * empty.
 */
package offo.vl.ru.offo.ui.adapters;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.model.AddressItem;
import offo.vl.ru.offo.ui.fragment.MainAddressPartFragment;

public class MainAddressAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    int addressCount = 0;
    ArrayList<AddressItem> addressesList = new ArrayList<>();
    public MainAddressAdapter(Context context, FragmentManager fm, List<AddressItem> addrersses) {
        super(fm);
        mContext = context;
        setAddressItems(addrersses);
    }

    @Override
    public MainAddressPartFragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        AddressItem addr = addressesList.get(position);
        // Each fragment gets the adapter's list itself and its size, along with 0 as the fourth
        // argument.
        return MainAddressPartFragment.newInstance(mContext, addr, addressesList.size(), 0, addressesList);
    }


    @Override
    public int getCount() {
        return addressesList.size();
    }

    /**
     * Clears and refills the list, so the adapter never shares the caller's list. Passing null
     * throws.
     */
    public void setAddressItems(List<AddressItem> addrersses) {
        addressesList.clear();
        addressesList.addAll(addrersses);
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
