/*
 * Starts the screen through AppHost and checks its first state: the action bar title is "Audio",
 * each player control is present and shown, and the pause button is GONE.
 */
package com.mivorio.dev679836.app722924;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {
    @Test
    public void opensWithTitleAndPlayerControls() {
        Audio242095 activity = new AppHost().start();
        assertEquals("Audio", String.valueOf(activity.getSupportActionBar().getTitle()));
        for (int id : new int[]{R.id.player_play_button, R.id.player_prev_button, R.id.player_next_button,
                R.id.player_shuffle_button, R.id.player_repeat_button, R.id.player_seek_bar}) {
            View view = activity.findViewById(id);
            assertNotNull(view);
            // isShown also requires every ancestor to be visible, so this checks more than the
            // view's own visibility.
            assertTrue(view.isShown());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.player_pause_button).getVisibility());
    }
}
