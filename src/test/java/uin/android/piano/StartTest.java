/*
 * Launches the main menu under Robolectric and checks that the application is ready and that both
 * menu buttons start their screens. Before touching the UI it plays one key through the app, loads
 * songs and reads purchased songs; then it reads each started intent from the shadow activity in
 * click order.
 */
package uin.android.piano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uin.android.piano.TestSupport.app;
import static uin.android.piano.TestSupport.played;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uin.android.piano.list.RecordListActivity;
import uin.android.piano.list.SongListActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensTheMenuWithTheAppUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		app().playSound("fs4");
		assertTrue(played("fs4"));
		assertEquals(0, app().loadSong(1, 3, false).size());
		assertNotNull(app().selectPurchasedSong());

		Button playBtn = (Button) main.findViewById(R.id.playBtn);
		Button playListBtn = (Button) main.findViewById(R.id.playListBtn);
		assertTrue(playBtn.isShown() && playBtn.getText().length() > 0);
		assertTrue(playListBtn.isShown() && playListBtn.getText().length() > 0);

		// getNextStartedActivity takes intents in the order they were started, so each click is
		// checked before the next one.
		playListBtn.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordListActivity.class.getName(), started.getComponent().getClassName());
		playBtn.performClick();
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(SongListActivity.class.getName(), started.getComponent().getClassName());
	}
}
