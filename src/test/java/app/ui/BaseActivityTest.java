/*
 * Checks BaseActivity's top-bar setters. After setup, setContentView swaps in a layout, and the
 * setters act on whichever views with the top-bar ids that layout holds. A layout without those
 * views must not make the setters fail.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.lorrolin.efilcarem.doctoranswer.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void topBarViewsAreFoundByName() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(R.layout.top_bar);

        activity.setTitleText("Title");
        activity.setSubtitleText("Sub");
        activity.hideLeftButton();
        final boolean[] clicked = {false};
        activity.setRightButton(R.drawable.title_back, v -> clicked[0] = true);

        assertEquals("Title", ((TextView) activity.findViewById(R.id.topTxtTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topTxtTitleSub).getVisibility());
        // The left button is INVISIBLE rather than GONE, so it still takes its space in the bar.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.topBtnLeft).getVisibility());
        // performClick returns true only when a click listener was called, which proves
        // setRightButton attached the listener.
        assertTrue(activity.findViewById(R.id.topBtnRight).performClick());
        assertTrue(clicked[0]);
    }

    @Test
    public void layoutWithoutTopBarLeavesTheSettersHarmless() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.setContentView(android.R.layout.simple_list_item_1);
        activity.setTitleText("Title");
        activity.hideLeftButton();
        assertEquals("", ((TextView) activity.findViewById(android.R.id.text1)).getText().toString());
    }
}
