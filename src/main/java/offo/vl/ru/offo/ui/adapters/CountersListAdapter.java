/*
 * Pages through counters with one CounterPartFragment per counter, giving each fragment its
 * counter, the total count and its own index. setCounterItems copies the caller's list, so later
 * changes to that list do not reach the pages until it is called again. Every page title is empty.
 */
package offo.vl.ru.offo.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.ui.fragment.CounterPartFragment;

public class CountersListAdapter extends FragmentPagerAdapter {

    List<CounterItem> counterList = new ArrayList<>();

    public CountersListAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCounterItems(List<CounterItem> counters) {
        counterList.clear();
        counterList.addAll(counters);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return CounterPartFragment.newInstance(counterList.get(position), counterList.size(), position);
    }


    @Override
    public int getCount() {
        return counterList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
