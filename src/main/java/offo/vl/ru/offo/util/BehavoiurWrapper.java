package offo.vl.ru.offo.util;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Holds the behaviour of the sheet BottomSheetUtil last showed, so the item listener can hide it.
 */
public class BehavoiurWrapper {

    private BottomSheetBehavior<?> behavior;

    public BottomSheetBehavior<?> get() {
        return behavior;
    }

    public void set(BottomSheetBehavior<?> behavior) {
        this.behavior = behavior;
    }
}
