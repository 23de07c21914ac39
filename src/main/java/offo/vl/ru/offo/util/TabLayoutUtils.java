/*
 * Reaches the individual tab views of a Material TabLayout by treating its first child as the
 * ViewGroup that holds one view per tab. getTabViewGroup finds that container and both public
 * methods index into it. Both do nothing, or return null, when the layout is null or empty or its
 * first child is not a ViewGroup.
 */
package offo.vl.ru.offo.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutUtils {

    public static void enableTabs(TabLayout tabLayout, Boolean enabled, int tab) {
        ViewGroup tabStrip = getTabViewGroup(tabLayout);
        if (tabStrip != null) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Only the child at index tab is touched, so an out-of-range tab changes nothing;
                // enabled is unboxed and must be non-null.
                if (i != tab) continue;
                View tabView = tabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setEnabled(enabled);
                }
            }
        }
    }

    public static View getTabView(TabLayout tabLayout, int tab) {
        View tabView = null;
        ViewGroup tabStrip = getTabViewGroup(tabLayout);
        if (tabStrip != null) {
            if (tabStrip.getChildCount() > tab) {
                tabView = tabStrip.getChildAt(tab);
            }
        }
        return tabView;
    }

    private static ViewGroup getTabViewGroup(TabLayout tabLayout) {
        ViewGroup tabStrip = null;
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            View child = tabLayout.getChildAt(0);
            if (child != null && child instanceof ViewGroup) {
                tabStrip = (ViewGroup) child;
            }
        }
        return tabStrip;
    }
}
