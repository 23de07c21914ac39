/*
 * Lists the notifications stored for one address, sorted by NotifyItemComparator. The address id
 * arrives as an intent extra built by getStartIntent; without it the activity finishes in
 * onCreate. The list is re-read from NotificationsTable on every onResume, and the up button
 * returns RESULT_OK when the list is empty and RESULT_CANCELED otherwise.
 */
package offo.vl.ru.offo.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.NotificationsTable;
import offo.vl.ru.offo.model.NotifyItem;
import offo.vl.ru.offo.model.comparators.NotifyItemComparator;
import offo.vl.ru.offo.ui.adapters.NotifyListAdapter;
import offo.vl.ru.offo.util.Util;

public class NotificationsActivity extends BaseActivity {

    /**
     * Extra key shared by getStartIntent and onCreate.
     */
    public static String INTENT_ADDRESS_ID =  "intent_address_id";

    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(R.id.toolbar) Toolbar toolbar;
    LinearLayoutManager mLayoutManager;
    @BindView(R.id.notificationsList) RecyclerView notifyRecycleList;

    public NotifyListAdapter notifyListAdapter;
    /**
     * Final list handed to the adapter; reloads replace its contents, never the object itself.
     */
    final List<NotifyItem> notifyList = new ArrayList<>();

    /**
     * -1 means no address; onCreate finishes while it is still -1.
     */
    long addressId = -1;

    /////////
    // LIFECYCLE
    ////////

    public static Intent getStartIntent(Context context, long addressId){
        Intent notifyIntent = new Intent(context, NotificationsActivity.class);
        notifyIntent.putExtra(INTENT_ADDRESS_ID, addressId);
        return notifyIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if(getIntent() != null){
            addressId = getIntent().getLongExtra(INTENT_ADDRESS_ID, -1);
        }
        // Calling finish in onCreate sends the activity to destruction without reaching onResume,
        // so the adapter that is never created is not used.
        if(addressId == -1){
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_back);
        }
        Util.setUpAppBarShadow(appbar);
        mLayoutManager = new LinearLayoutManager(this);
        notifyRecycleList.setLayoutManager(mLayoutManager);

        notifyListAdapter = new NotifyListAdapter(this);
        notifyRecycleList.setAdapter(notifyListAdapter);


    }

    /**
     * Builds the items in a separate list first, then replaces the shared list's contents, sorts
     * them and hands them to the adapter.
     */
    public void reloadNotifyList(long addrId) {
        List<NotifyItem> loadedList = new ArrayList<>();
        NotifyItem addedItem;
        Cursor cursor = NotificationsTable.getInstance().getByAddressId(addrId);
        while (cursor.moveToNext()) {
            long notifyTime = NotificationsTable.getTimestamp(cursor);
            long notifyAppearTime = NotificationsTable.getTimestampSended(cursor);
            // A sent time of -1 falls back to the notification time, so every item has a usable
            // appearance time.
            if(notifyAppearTime == -1) notifyAppearTime = notifyTime;
            addedItem = new NotifyItem(notifyTime,
                    NotificationsTable.getTitle(cursor),
                    NotificationsTable.getId(cursor),
                    NotificationsTable.getUrl(cursor),
                    notifyAppearTime
            );
            loadedList.add(addedItem);
        }
        cursor.close();

        // clear plus addAll keeps the same list object the adapter may already hold.
        notifyList.clear();
        notifyList.addAll(loadedList);
        Collections.sort(notifyList, NotifyItemComparator.NOTIFY_ITEM_COMPARATOR);
        notifyListAdapter.setNotifyList(notifyList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result tells the caller whether any notifications remain: zero items gives
        // RESULT_OK, any items give RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            if(notifyList.size() == 0){
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made while paused are shown.
        reloadNotifyList(addressId);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

}
