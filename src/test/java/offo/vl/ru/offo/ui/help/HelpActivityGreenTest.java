/*
 * Checks the expandable help list in HelpActivityGreen, opened from the settings help area or by a
 * topic id. The helpers open the activity and return its recycler, read a row's text, and tap a
 * row with real touch events through the list. One test checks expanding and collapsing by item
 * count; the other checks that a given topic opens first and expanded.
 */
package offo.vl.ru.offo.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.ui.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityGreenTest {

    @Test
    public void settingsHelpOpensTopicsThatExpandAndCollapse() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen starts the help activity; its intent is then built for real with
        // open.
        settings.findViewById(R.id.helpArea).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        RecyclerView list = open(started);
        Context ctx = list.getContext();

        // Items counted with all topics collapsed give the baseline.
        int groups = list.getAdapter().getItemCount();
        assertEquals(ctx.getString(R.string.help_group_title_3_1_hot), text(list, 0));

        tap(list, 0);
        // Expanding the first topic inserts its three hint rows right after it.
        assertEquals(groups + 3, list.getAdapter().getItemCount());
        assertEquals(ctx.getString(R.string.help_hint_watercold), text(list, 1));

        tap(list, 0);
        // A second tap collapses it, and the count returns to the baseline.
        assertEquals(groups, list.getAdapter().getItemCount());
    }

    @Test
    public void helpItemOpensWithItsTopicFirstAndExpanded() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Topic 16 requested through the static intent factory.
        RecyclerView list = open(HelpActivityGreen.getIntent(ctx, 16));

        assertEquals(SingleHelpFragment.getTextForGroupHeader(ctx, 16), text(list, 0));
        // Row 1 is the topic's first hint, shown at once because the topic opens expanded.
        assertEquals(SingleHelpFragment.getCustomErrorText(ctx, 16, true), text(list, 1));
        // The open topic's arrow shows it expanded.
        ImageView arrow = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view);
        // The arrow's drawable is checked by the resource it was created from, since drawables do
        // not compare by content.
        assertEquals(R.drawable.ic_expand_less, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private static RecyclerView open(Intent intent) {
        HelpActivityGreen help = Robolectric.buildActivity(HelpActivityGreen.class, intent).setup().get();
        // Drains posted work such as an initial expand before rows are read.
        ShadowLooper.idleMainLooper();
        return help.findViewById(R.id.recycler_view);
    }

    private static String text(RecyclerView list, int position) {
        // Fails with a NullPointerException if the position has no laid-out holder.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row edges are in the list's coordinates, so the centre of a row spanning 0 to 1080 by 0
        // to 120 is (540, 60).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sends DOWN and UP through the RecyclerView, rather than calling performClick on the row,
        // so listeners on the list's touch events receive the tap. Both events use one timestamp,
        // making it a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
