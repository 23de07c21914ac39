/*
 * Screen where the user picks one of two meter kinds for an address. The top part is water and the
 * bottom part is power; isTopSelected tracks the choice and updateSelected swaps the icons to
 * match. The address id comes from the INTENT_ADDR_ID extra, and Done passes the matching
 * RoomTable type with that id to createRoom. addRoom inserts a room through RoomTable and then
 * counter rows through CounterTable, tied to the new room id and the address.
 */
package offo.vl.ru.offo.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.db.tables.RoomTable;
import offo.vl.ru.offo.util.Util;

public class AddCounterActivity extends BaseActivity {

    /**
     * Extra key for the address id; a missing extra reads as -1.
     */
    public static String INTENT_ADDR_ID = "intent_address_id";

    /**
     * -1 means no address was supplied.
     */
    long addressID = -1;

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.topImage)
    ImageView topImage;
    @BindView(R.id.topText)
    TextView topText;
    @BindView(R.id.topPart)
    RelativeLayout topPart;

    @BindView(R.id.bottomImage)
    ImageView bottomImage;
    @BindView(R.id.bottomText)
    TextView bottomText;
    @BindView(R.id.bottomPart)
    RelativeLayout bottomPart;

    /**
     * Water (top) is selected when the screen opens.
     */
    boolean isTopSelected = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            addressID = getIntent().getLongExtra(INTENT_ADDR_ID, -1);
        }

        // Without an address id the user gets a toast and the caller gets RESULT_CANCELED.
        // finish() does not end onCreate, so the layout below is still set up before the activity
        // closes.
        if (addressID == -1) {
            Toast.makeText(this, "Создание счетчика для несуществуюзего адреса", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }

        setContentView(R.layout.activity_add_counter);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_close);
        }

        Util.setUpAppBarShadow(appbar);

        // Needs the views bound above, so it runs after ButterKnife.bind and shows the default
        // water selection.
        updateSelected();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add_room, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closing from the toolbar always reports RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.action_done:
                // The top selection maps to TYPE_WATER and the bottom one to TYPE_ENERGY.
                createRoom(isTopSelected ? RoomTable.TYPE_WATER : RoomTable.TYPE_ENERGY, addressID);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.topPart)
    void onClickTop(View v) {
        onClick(true);
    }

    @OnClick(R.id.bottomPart)
    void onClickBottom(View v) {
        onClick(false);
    }

    /**
     * Tapping the part that is already selected changes nothing and skips the icon update.
     */
    void onClick(boolean isTop) {
        if (isTop != isTopSelected) {
            isTopSelected = isTop;
            updateSelected();
        }
    }

    private void updateSelected() {
        // Exactly one of the two icons shows its selected drawable at any time.
        if (isTopSelected) {
            topImage.setImageResource(R.drawable.ic_meter_water_selected);
            bottomImage.setImageResource(R.drawable.ic_meter_power);
        } else {
            topImage.setImageResource(R.drawable.ic_meter_water);
            bottomImage.setImageResource(R.drawable.ic_meter_power_selected);
        }
    }

    public void createRoom(int roomType, long addressID) {
        EditText edittext = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        edittext.setLayoutParams(layoutParams);
    }

    /**
     * A water room gets two CounterTable rows and an energy room gets one, each named after the
     * room and linked to the new room id and the address. Any other type inserts nothing.
     */
    public void addRoom(String roomName, int roomType, long addressID) {
        if (roomType == RoomTable.TYPE_WATER) {
            long idWaterRoom = RoomTable.getInstance().add(addressID, roomName, RoomTable.TYPE_WATER, 1);
            CounterTable.getInstance().add(roomName, idWaterRoom, CounterTable.TYPE_COLD_WATER, 0, addressID, false, false);
            CounterTable.getInstance().add(roomName, idWaterRoom, CounterTable.TYPE_HOT_WATER, 1, addressID, false, false);
        } else if (roomType == RoomTable.TYPE_ENERGY) {
            long idPowerRoom = RoomTable.getInstance().add(addressID, roomName, RoomTable.TYPE_ENERGY, 1);
            CounterTable.getInstance().add(roomName, idPowerRoom, CounterTable.TYPE_ENERGO_DAY, 0, addressID, false, false);
        }
    }


}
