// Stand-in for com.flipboard.bottomsheet.commons.IntentPickerSheetView, written for this project:
// a sheet with a title over the activities that resolve an Intent (PackageManager.queryIntentActivities),
// in the order of the sort method; a tap passes the picked ActivityInfo to the OnIntentPickedListener.
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IntentPickerSheetView extends LinearLayout {

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public static class ActivityInfo {
        public final Drawable icon;
        public final String label;
        public final ComponentName componentName;

        ActivityInfo(Drawable icon, String label, ComponentName componentName) {
            this.icon = icon;
            this.label = label;
            this.componentName = componentName;
        }

        public Intent getConcreteIntent(Intent intent) {
            Intent concreteIntent = new Intent(intent);
            concreteIntent.setComponent(componentName);
            return concreteIntent;
        }
    }

    private final List<ActivityInfo> activityInfos = new ArrayList<>();
    private final ArrayAdapter<ActivityInfo> adapter;

    public IntentPickerSheetView(Context context, Intent intent, CharSequence title, final OnIntentPickedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        final int iconSize = (int) (40 * getResources().getDisplayMetrics().density);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);

        PackageManager pm = context.getPackageManager();
        // Every icon is loaded here, synchronously on the constructing thread, where the library
        // loads icons in the background.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            activityInfos.add(new ActivityInfo(resolveInfo.loadIcon(pm), resolveInfo.loadLabel(pm).toString(),
                    new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)));
        }
        // Each entry shows as one text row in a ListView, where the library lays the entries out
        // as a grid.
        adapter = new ArrayAdapter<ActivityInfo>(context, android.R.layout.simple_list_item_1, activityInfos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ActivityInfo info = getItem(position);
                view.setText(info.label);
                info.icon.setBounds(0, 0, iconSize, iconSize);
                view.setCompoundDrawables(info.icon, null, null, null);
                view.setCompoundDrawablePadding(padding);
                return view;
            }
        };
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onIntentPicked(activityInfos.get(position));
            }
        });
        addView(list);
    }

    public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
        Collections.sort(activityInfos, sortMethod);
        adapter.notifyDataSetChanged();
    }
}
