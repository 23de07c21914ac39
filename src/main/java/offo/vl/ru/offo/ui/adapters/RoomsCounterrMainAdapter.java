/*
 * Builds a RecyclerView list from a set of rooms and their meters. Each room that has at least one
 * counter becomes a header row, followed by one row per counter, and a tail card always comes
 * last. setRoomList stores the rooms, address id and city, then rebuilds adapterItems, and the
 * view type at each position picks one of three holders. CounterItemHolder.onBind fills a counter
 * card and hands the status text, done icon and info bubble to the static fillSingleCounterPromts,
 * using the app-wide item status and calculating-period flag. Tapping a card opens either counter
 * setup or value entry, and the overflow button opens MainActivity's bottom sheet.
 */
package offo.vl.ru.offo.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;
import offo.vl.ru.offo.FA;
import offo.vl.ru.offo.R;
import offo.vl.ru.offo.db.tables.CounterTable;
import offo.vl.ru.offo.model.AdapterItem;
import offo.vl.ru.offo.model.CounterItem;
import offo.vl.ru.offo.model.RoomItem;
import offo.vl.ru.offo.model.RoomStatusObject;
import offo.vl.ru.offo.model.ValueItem;
import offo.vl.ru.offo.ui.CounterFillActivity;
import offo.vl.ru.offo.ui.CreateEditCounterActivity;
import offo.vl.ru.offo.ui.MainActivity;
import offo.vl.ru.offo.ui.fragment.CounterPartFragment;
import offo.vl.ru.offo.util.DialogsHelper;

public class RoomsCounterrMainAdapter extends RecyclerView.Adapter {
  private final Activity context;
  private List<RoomItem> roomItemList = null;
  /**
   * Flattened rows built by updateAdapterItems. Position i in this list is row i of the
   * RecyclerView, and the tail row sits one past its end.
   */
  List<AdapterItem> adapterItems = new ArrayList<>();
  long addressId;
  String address;
  /**
   * Default city until setRoomList replaces it. It is passed to the counter screens and compared
   * against the same literal to choose the help dialog variant.
   */
  String city = "\u0412\u043b\u0430\u0434\u0438\u0432\u043e\u0441\u0442\u043e\u043a";

  public RoomsCounterrMainAdapter(Activity context) {
    this.context = context;
  }

  public void setRoomList(List<RoomItem> roomItems,
      long addressId,
      String address,
      String city) {
    this.roomItemList = roomItems;
    this.addressId = addressId;
    this.address = address;
    this.city = city;
    updateAdapterItems();
  }

  /**
   * Must run after setRoomList has given a list, because it iterates roomItemList. Rooms with no
   * counters are dropped entirely, header included. Example: rooms A (1 counter), B (0) and C (2)
   * give A, counter, C, counter, counter, which is five rows. A full refresh is signalled because
   * any position may shift.
   */
  public void updateAdapterItems() {
    adapterItems.clear();
    for (RoomItem ri : roomItemList) {
      if (ri.counters.size() == 0) {
        continue;
      }
      adapterItems.add(new AdapterItem(Constants.TYPE_VIEW_1_ROOM_ITEM, ri.roomName, ri));
      for (CounterItem ci : ri.counters) {
        adapterItems.add(new AdapterItem(Constants.TYPE_VIEW_2_COUNTER_ITEM, ci.getTitle(true), ci));
      }
    }
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    // One extra slot is reserved for the tail card, so an empty list still shows the tail; with
    // five rows the count is six.
    return (adapterItems == null) ? 1 : adapterItems.size() + 1;
  }

  @Override public int getItemViewType(int position) {
    if (adapterItems == null) {
      return 0;
    } else {

      // The last slot, equal to the size of adapterItems, is the tail; every earlier position maps
      // straight to its AdapterItem type.
      if (position == getItemCount() - 1) {
        return Constants.TYPE_VIEW_TAIL;
      } else {
        return adapterItems.get(position).type;
      }
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == Constants.TYPE_VIEW_TAIL) {
      return new TailItemHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tail, parent, false));
    } else if (viewType == Constants.TYPE_VIEW_1_ROOM_ITEM) {
      return new RoomGreenItemHolder(
          LayoutInflater.from(parent.getContext())
              .inflate(R.layout.card_room_greened, parent, false));
    } else {
      // Any type other than tail or room header falls back to a counter card.
      return new CounterItemHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.card_counter, parent, false));
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
    int type = getItemViewType(position);
    if (type == Constants.TYPE_VIEW_TAIL) {
      TailItemHolder holder = ((TailItemHolder) holder1);
    } else if (type == Constants.TYPE_VIEW_1_ROOM_ITEM) {
      RoomGreenItemHolder holder = ((RoomGreenItemHolder) holder1);
      holder.roomtext.setText(adapterItems.get(position).title);
      // Only the very first row shows the header view. Recycled room holders must hide it
      // explicitly, or a header would reappear lower in the list.
      if (position == 0) {
        holder.header.setVisibility(View.VISIBLE);
      } else {
        holder.header.setVisibility(View.GONE);
      }
    } else if (type == Constants.TYPE_VIEW_2_COUNTER_ITEM) {
      CounterItem counterItem = (CounterItem) adapterItems.get(position).item;

      CounterItemHolder holder = ((CounterItemHolder) holder1);
      // A missing or empty counter number becomes an empty string, which onBind shows as no number
      // at all.
      String number = "";
      if (!(adapterItems.get(position).item instanceof CounterItem) || TextUtils.isEmpty(
          ((CounterItem) adapterItems.get(position).item).counternumber)) {
        number = "";
      } else {
        number = ((CounterItem) adapterItems.get(position).item).counternumber;
      }
      holder.onBind(context, counterItem, number, adapterItems.get(position).title, roomItemList,
          addressId, city);
    }
  }

  /**
   * Sets a counter card's status text, state icon and info bubble from a precomputed
   * RoomStatusObject. The info icon's visibility and click listener are set on every path because
   * holders are recycled, and state left from another counter would otherwise stay on the card.
   * Call it after roomType has its type icon, since it may overwrite that icon with the done icon.
   */
  public static void fillSingleCounterPromts(
      Activity activity,
      CounterItemHolder holder,
      RoomStatusObject status,
      CounterItem counterItem,
      long addressId,
      String city
  ) {
    // Status text is shown during the calculating period, and for the no-settings and in-progress
    // states whatever the period; otherwise it is cleared and hidden.
    if (!App.getInstance().isCalculatingPeriod
        && status.statusOne != ValueItem.ValueState.STATUS_NOSETTINGS
        && status.statusOne != ValueItem.ValueState.STATUS_INPROGRESS) {
      holder.textStatus.setText("");
      holder.textStatus.setVisibility(View.GONE);
    } else {
      holder.textStatus.setText(status.statusOneStr);
      // Error states use the theme's error attribute, falling back to opaque red if it cannot be
      // resolved; other states use the default text colour attribute, falling back to opaque
      // black.
      if (status.statusOne == ValueItem.ValueState.STATUS_ERROR_COUNTER
          || status.statusOne == ValueItem.ValueState.STATUS_ERROR_VALUE
          || status.statusOne == ValueItem.ValueState.STATUS_ERROR_OTHER) {
        int error =
            MaterialColors.getColor(activity, R.attr.offoError, 0xFFFF0000);
        holder.textStatus.setTextColor(error);
      } else {
        int color = MaterialColors.getColor(holder.itemView, R.attr.offoTextBackupDefault, 0xFF000000);
        holder.textStatus.setTextColor(color);
      }
    }
    // Replaces the meter-type icon set in onBind, marking a sent value while the calculating
    // period is on.
    if (status.statusOne == ValueItem.ValueState.STATUS_OK_SENDED && App.getInstance().isCalculatingPeriod) {
      holder.roomType.setImageResource(R.drawable.dash_done);
    }
    // The info icon appears only when the counter has settings and its deep check is complete, and
    // either the check passed with a non-empty message or ended in one of the listed error states.
    if (status.statusOne != ValueItem.ValueState.STATUS_NOSETTINGS && counterItem.deepcomplete && ((counterItem.deepStatus
        == CounterTable.DIP_STATE_OK && counterItem.deepMessage != null && !counterItem.deepMessage.isEmpty())
        || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_COUNTERN || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_ACCOUNTN || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_ACCOUNTVLADVC
        || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_NUMBER_VLADVC
        || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_INFO)) {
      // Resource id 0 clears the image, so a passed check with a message leaves the icon visible
      // but blank.
      holder.counterIconInfo.setImageResource(
          counterItem.deepStatus == CounterTable.DIP_STATE_OK ? 0 : R.drawable.ic_buble_w_error);
      holder.counterIconInfo.setVisibility(View.VISIBLE);
      // Clickable only for the error states that have a message to show; a passed check never gets
      // a listener here.
      if (counterItem.deepMessage != null && !counterItem.deepMessage.isEmpty() && (counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_ACCOUNTN
          || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_COUNTERN || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_ACCOUNTVLADVC || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_NUMBER_VLADVC
          || counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_INFO)) {
        // In the info-only state the dialog gets no edit listener and an empty second button
        // label. Other errors get a button that opens the counter editor for result, returning
        // with the room-list update request code.
        final boolean infoOnly = counterItem.deepStatus == CounterTable.DIP_STATE_ERROR_INFO;
        holder.counterIconInfo.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                activity.startActivityForResult(
                    CreateEditCounterActivity.getIntent(activity, addressId, counterItem, null, false,
                        city),
                    MainActivity.REQ_CODE_UPDATE_ROOMSLIST);
              }
            };
            final MaterialAlertDialogBuilder dialogBuilder = DialogsHelper.getBuilderWithTwoOKButton(
                activity, counterItem.deepMessage,
                infoOnly ? null : listener , infoOnly ? "" :
                "\u0418\u0417\u041c\u0415\u041d\u0418\u0422\u042c");
            // A non-zero error code adds a help button. The help entry is looked up from counter
            // type and error code, and the city comparison selects which help variant is shown.
            if(counterItem.errorCode!=0){
                dialogBuilder.setNeutralButton( R.string.title_activity_help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int id = CounterPartFragment.getErrorItemID(counterItem.counterType, counterItem.errorCode, 2);

                        CounterPartFragment.showHelpDialog(activity,id, city.equals("\u0412\u043b\u0430\u0434\u0438\u0432\u043e\u0441\u0442\u043e\u043a"));
                    }
                });
            }
            dialogBuilder.show();

          }
        });
      } else {
        // Clears any listener left from an earlier binding of this recycled holder.
        holder.counterIconInfo.setOnClickListener(null);
      }
    } else {
      // INVISIBLE rather than GONE keeps the icon's space in the layout.
      holder.counterIconInfo.setVisibility(View.INVISIBLE);
      holder.counterIconInfo.setOnClickListener(null);
    }
  }

  @Override public long getItemId(int position) {
    // Ids are positions, so they do not follow an item when updateAdapterItems rebuilds the rows.
    return position;
  }

  // Provide a reference to all view for each data item
  public static class RoomGreenItemHolder extends RecyclerView.ViewHolder {
    public TextView roomtext;
    public View header;

    public RoomGreenItemHolder(View view) {
      super(view);
      roomtext = view.findViewById(R.id.textRoom);
      header = view.findViewById(R.id.header);
      view.setTag(this);
    }
  }

  // Provide a reference to all view for each data item
  public static class TailItemHolder extends RecyclerView.ViewHolder {
    public TailItemHolder(View view) {
      super(view);
      view.setTag(this);
    }
  }

  // Provide a reference to all view for each data item
  public static class CounterItemHolder extends RecyclerView.ViewHolder {
    public TextView numberCounter, textRoom, textStatus;
    public ImageButton iconMore;
    public ImageView roomType, counterIconInfo;
    /**
     * Overwritten on each bind so the click listeners created in onBind read the values of the
     * latest binding.
     */
    long addressId;
    String city;

    public CounterItemHolder(View view) {
      super(view);
      this.textRoom = view.findViewById(R.id.textRoom);
      this.numberCounter = view.findViewById(R.id.numberCounter);
      this.roomType = view.findViewById(R.id.imageRoomType);
      this.iconMore = view.findViewById(R.id.iconMore);
      this.textStatus = view.findViewById(R.id.textStatus);
      this.counterIconInfo = view.findViewById(R.id.iconCState);
      view.setTag(this);
    }

    /**
     * Fills the card and installs fresh click listeners on each bind. The number is shown with a
     * fixed prefix only when it is non-empty. The type icon maps hot water, gas, day and night
     * energy, and heater to their drawables; any other type uses the cold icon.
     */
    public void onBind(
        Activity activity,
        CounterItem counterItem,
        String number,
        String roomText,
        List<RoomItem> roomItemList,
        long addressId,
        String city) {
      this.addressId = addressId;
      this.city = city;
      String num;
      if (TextUtils.isEmpty(number)) {
        num = "";
      } else {
        num = "\u2116 " + number;
      }
      numberCounter.setText(num);

      textRoom.setText(roomText);
      int roomTypeId;
      if (counterItem.counterType == CounterTable.TYPE_HOT_WATER) {
        roomTypeId = R.drawable.dash_hot;
      } else if (counterItem.counterType == CounterTable.TYPE_GAS) {
        roomTypeId = R.drawable.gas;
      } else {
        if (counterItem.counterType == CounterTable.TYPE_ENERGO_DAY
            || counterItem.counterType == CounterTable.TYPE_ENERGO_NIGHT) {
          roomTypeId = R.drawable.dash_power;
        } else{
          if (counterItem.counterType == CounterTable.TYPE_HEATER) {
            roomTypeId = R.drawable.ic_battery;
          }else{
            roomTypeId = R.drawable.dash_cold;
          }

        }
      }
      roomType.setImageResource(roomTypeId);
      // Status is computed once per bind and captured by the card click listener, so a tap acts on
      // the state from the last bind.
      RoomStatusObject status = App.getInstance()
          .getCalculatesItemStatus(counterItem, App.getInstance().isCalculatingPeriod);

      fillSingleCounterPromts(activity, this, status, counterItem, this.addressId, city);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Counters without settings open the create/edit screen for result. Others open value
            // entry for the counter's room, with the counter preselected.
            if(status.statusOne==ValueItem.ValueState.STATUS_NOSETTINGS) {
              activity.startActivityForResult(
                  CreateEditCounterActivity.getIntent(activity, CounterItemHolder.this.addressId, counterItem, null, false, city),
                  MainActivity.REQ_CODE_UPDATE_ROOMSLIST);
            }else {

              // Finds the room name for the extras by id. If several rooms match, the last one
              // wins; with no match an empty name is sent.
              RoomItem roomItem = null;
              for (RoomItem i : roomItemList) {
                if (i.id == counterItem.roomId) {
                  roomItem = i;
                }
              }

              activity.startActivity(
                  new Intent(v.getContext(), CounterFillActivity.class).putExtra(
                      CounterFillActivity.INTENT_ROOM_ID, counterItem.roomId)
                      .putExtra(CounterFillActivity.INTENT_ADDRESS_ID,
                          CounterItemHolder.this.addressId)
                      .putExtra(CounterFillActivity.INTENT_ROOM_TEXT,
                          roomItem == null ? "" : roomItem.roomName)
                      .putExtra(CounterFillActivity.INTENT_SELECTED_COUNTER, counterItem.counterId));
            }
        }
      });
      iconMore.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Logs an analytics event, then opens MainActivity's bottom sheet for this counter. The
          // cast means the adapter must be created with a MainActivity, or the tap throws
          // ClassCastException.
          FA.getInstance(v.getContext()).logEvent(v.getContext().getString(R.string.ga_option_address_menu));
          ((MainActivity) activity).showBottomSheetDialog(R.drawable.ic_w_meter,
              counterItem.getTitle(false), counterItem);
        }
      });
      // Re-derives visibility from the text fillSingleCounterPromts left, so an empty status
      // string hides the line even in branches that only set its text.
      if(textStatus.getText().toString().isEmpty()){
        textStatus.setVisibility(View.GONE);
      }else{
        textStatus.setVisibility(View.VISIBLE);
      }
    }
  }
}
