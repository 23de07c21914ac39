package offo.vl.ru.offo.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.bottomsheet.ExpandedBottomSheetBehavior;
import offo.vl.ru.offo.bottomsheet.ItemAdapter;

/**
 * Shows a menu as a bottom sheet dialog: a header with icon and text above the items, listed
 * through ItemAdapter.
 */
public class BottomSheetUtil {

    /**
     * The sheet is created here; the behavior and dialog the caller passes are not used. The new
     * sheet's behaviour goes into the wrapper, so the item listener can hide it, and hiding it
     * dismisses the dialog, which runs onDismiss.
     */
    public static BottomSheetDialog showBottomSheetDialog(View bottomSheet, ExpandedBottomSheetBehavior behavior,
                                                          BottomSheetDialog dialog, BehavoiurWrapper wrapper,
                                                          List<ItemWDisabled> items, ItemAdapter.ItemListener listener,
                                                          DialogInterface.OnDismissListener onDismiss,
                                                          Activity activity, int headerIcon, String header) {
        View view = activity.getLayoutInflater().inflate(R.layout.bottomsheet_dialog, null);
        ((ImageView) view.findViewById(R.id.bottomHeadImage)).setImageResource(headerIcon);
        ((TextView) view.findViewById(R.id.bottomHeadText)).setText(header);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new ItemAdapter(items, listener));

        BottomSheetDialog sheetDialog = new BottomSheetDialog(activity);
        sheetDialog.setContentView(view);
        sheetDialog.setOnDismissListener(onDismiss);
        wrapper.set(sheetDialog.getBehavior());
        sheetDialog.show();
        return sheetDialog;
    }
}
