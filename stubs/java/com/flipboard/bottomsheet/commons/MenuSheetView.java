// Stand-in for com.flipboard.bottomsheet.commons.MenuSheetView, written for this project:
// a sheet with a title over the list of a menu resource's visible items; a tap on an item
// is passed to the OnMenuItemClickListener.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuSheetView extends LinearLayout {

    public enum MenuType {
        LIST
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final Menu menu;
    private final List<MenuItem> items = new ArrayList<>();
    private final ArrayAdapter<CharSequence> adapter;

    /**
     * The menuType argument is ignored, and this stub always shows a plain list; its MenuType has
     * only LIST, where the library also offers GRID.
     */
    public MenuSheetView(Context context, MenuType menuType, CharSequence title, final OnMenuItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);
        menu = new PopupMenu(context, this).getMenu();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<CharSequence>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onMenuItemClick(items.get(position));
            }
        });
        addView(list);
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
        items.clear();
        adapter.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
                adapter.add(item.getTitle());
            }
        }
    }
}
