/*
 * Checks the song list screen end to end under Robolectric: songList opens it the way the menu's
 * play button does, list and titles read ListViews, and tab clicks a tab and checks it became
 * selected. The tests cover what each tab lists and how sorting reorders songs, where taps lead,
 * how a premium preview starts and stops, and a full play of the free song through keyboard
 * touches, ending with its score stored and shown. tearDown ends the surface threads that the play
 * screen started.
 */
package uin.android.piano.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uin.android.piano.TestSupport.app;
import static uin.android.piano.TestSupport.background;
import static uin.android.piano.TestSupport.closeSurfaces;
import static uin.android.piano.TestSupport.field;
import static uin.android.piano.TestSupport.played;
import static uin.android.piano.TestSupport.release;
import static uin.android.piano.TestSupport.startPlay;
import static uin.android.piano.TestSupport.touch;
import static uin.android.piano.TestSupport.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uin.android.piano.MainActivity;
import uin.android.piano.R;
import uin.android.piano.list.adapter.PremiumListAdapter;
import uin.android.piano.model.Song;
import uin.android.piano.play.PlayActivity;
import uin.android.piano.play.PlayManager;
import uin.android.piano.play.view.KeyboardView;
import uin.android.piano.util.GlobalUtil;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
	private static final String FREE_TITLE = GlobalUtil.freeTitles[0];

	@After
	public void tearDown() {
		closeSurfaces();
	}

	/** The song list as the launcher's play button opens it. */
	static ActivityController<SongListActivity> songList() {
		// Going through the menu tests the real intent, and the list screen is built from that
		// intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.playBtn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SongListActivity.class, intent).setup();
	}

	static ListView list(SongListActivity activity, int id) {
		return activity.findViewById(id);
	}

	private static List<String> titles(ListView listView) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			titles.add(((Song) listView.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static void tab(SongListActivity activity, int id) {
		activity.findViewById(id).performClick();
		assertTrue(activity.findViewById(id).isSelected());
	}

	@Test
	public void assetSongsAreSyncedAndEachTabListsItsSongs() throws Exception {
		SongListActivity activity = songList().get();
		// After onResume has synced the assets, the database holds seven songs of the song type.
		assertEquals(7, app().loadSong(GlobalUtil.songType, GlobalUtil.noSort, false).size());
		assertTrue(activity.findViewById(R.id.simpleViewBtn).isSelected());
		assertEquals(3, list(activity, R.id.albumListView).getCount());
		assertEquals(1, list(activity, R.id.freeModeListView).getCount());
		assertEquals(List.of(GlobalUtil.newTitles[0]), titles(list(activity, R.id.newListView)));
		assertEquals(List.of(FREE_TITLE), titles(list(activity, R.id.freeListView)));

		ListView songListView = list(activity, R.id.songListView);
		tab(activity, R.id.recentViewBtn);
		// Nothing has been played or bought yet, so the recent and purchase tabs are both empty.
		assertEquals(0, songListView.getCount());
		tab(activity, R.id.albumViewBtn);
		assertEquals(GlobalUtil.albumNames.length, songListView.getCount());
		// Row 0 is built by reusing the view of row 3, the owned free album, so the check proves
		// the premium icon is set again rather than kept from the reused row.
		View albumRow = songListView.getAdapter().getView(0, songListView.getAdapter().getView(3, null, null), null);
		assertEquals(View.VISIBLE, albumRow.findViewById(R.id.secondPrIcon).getVisibility());
		tab(activity, R.id.purchaseViewBtn);
		assertEquals(0, songListView.getCount());

		tab(activity, R.id.songViewBtn);
		assertTrue(activity.findViewById(R.id.sortLayout).isShown());
		// Alphabetical order keeps the free-mode row first and puts the Korean titles ahead of the
		// Latin ones, which is not plain code-point order.
		assertEquals(List.of(activity.getString(R.string.free_mode), "벚꽃엔딩", "작은 연습곡", "Morning Walk",
				"아기 별", "저녁 노을", FREE_TITLE, "Blue Night"), titles(songListView));
		activity.findViewById(R.id.alphabatSortBtn).performClick();
		assertEquals(List.of(activity.getString(R.string.free_mode), "벚꽃엔딩", "아기 별", "작은 연습곡", "저녁 노을",
				FREE_TITLE, "Blue Night", "Morning Walk"), titles(songListView));
	}

	@Test
	public void tapsOpenThePlayScreenOrTheAlbumsPremiumList() {
		SongListActivity activity = songList().get();
		// The free-mode row plays a song whose album is "freeMode", and the intent carries the
		// song type.
		shadowOf(list(activity, R.id.freeModeListView)).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalUtil.songType, intent.getIntExtra("SONG_TYPE", -1));
		assertEquals("freeMode", app().getCurrentSong().getAlbum());

		shadowOf(list(activity, R.id.freeListView)).performItemClick(0);
		assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(FREE_TITLE, app().getCurrentSong().getTitle());

		View premiumListLay = activity.findViewById(R.id.premiumListLay);
		// The first new song is unbought, so its tap opens the first album at 1000원 with one song
		// and the buy button shown; closing starts no activity.
		shadowOf(list(activity, R.id.newListView)).performItemClick(0);
		assertTrue(premiumListLay.isShown());
		assertEquals(GlobalUtil.albumNames[0], ((TextView) activity.findViewById(R.id.albumTextView)).getText().toString());
		assertEquals("1000원", ((TextView) activity.findViewById(R.id.amountTextView)).getText().toString());
		assertEquals(1, list(activity, R.id.premiumListView).getCount());
		assertTrue(activity.findViewById(R.id.buyNowBtn).isShown());
		activity.findViewById(R.id.closeBtn).performClick();
		assertFalse(premiumListLay.isShown());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		tab(activity, R.id.albumViewBtn);
		// Row 3 of the album tab is the free album, already owned, so its overlay hides the buy
		// button.
		shadowOf(list(activity, R.id.songListView)).performItemClick(3);
		assertEquals("free", ((TextView) activity.findViewById(R.id.albumTextView)).getText().toString());
		assertFalse(activity.findViewById(R.id.buyNowBtn).isShown());
	}

	@Test
	public void aPremiumRowPreviewsUntilTappedAgainClosedLeftOrEnded() {
		ActivityController<SongListActivity> controller = songList();
		SongListActivity activity = controller.get();
		shadowOf(list(activity, R.id.newListView)).performItemClick(0);
		ListView premiumListView = list(activity, R.id.premiumListView);
		PremiumListAdapter adapter = (PremiumListAdapter) premiumListView.getAdapter();

		// A second tap on the same row stops the preview and clears previewManager; the close
		// button, a new overlay and pausing stop it as well.
		shadowOf(premiumListView).performItemClick(0);
		assertTrue(adapter.isPreviewPlay());
		waitFor("the preview to sound", () -> played("e4"));
		waitFor("the row to be marked", () -> premiumListView.getChildAt(0).findViewById(R.id.previewPlay).isSelected());
		shadowOf(premiumListView).performItemClick(0);
		assertFalse(adapter.isPreviewPlay());
		assertEquals(null, field(activity, "previewManager"));

		shadowOf(premiumListView).performItemClick(0);
		activity.findViewById(R.id.closeBtn).performClick();
		assertFalse(adapter.isPreviewPlay());

		shadowOf(list(activity, R.id.newListView)).performItemClick(0);
		adapter = (PremiumListAdapter) premiumListView.getAdapter();
		shadowOf(premiumListView).performItemClick(0);
		assertTrue(adapter.isPreviewPlay());
		controller.pause();
		assertFalse(adapter.isPreviewPlay());
		controller.resume();

		// Left alone, the preview ends through PreviewCallback once the song runs out, after g4
		// has sounded.
		shadowOf(premiumListView).performItemClick(0);
		PremiumListAdapter playing = adapter;
		waitFor("the preview to end with the song", () -> !playing.isPreviewPlay());
		assertTrue(played("g4"));
	}

	@Test
	public void aSongPlayedToItsEndIsScoredKeptAndShownInTheList() throws Exception {
		ActivityController<SongListActivity> controller = songList();
		SongListActivity activity = controller.get();
		shadowOf(list(activity, R.id.freeListView)).performItemClick(0);
		// startPlay opens the play screen from the started intent and waits for the song; opening
		// it already stores a last play time above zero.
		PlayActivity play = startPlay(activity, GlobalUtil.songType);
		Song song = app().getCurrentSong();
		assertEquals(6, song.getNotesSize());
		assertTrue(app().selectSong(song.getTitle(), song.getComposer()).getLastestPlayTime() > 0);

		KeyboardView keyboard = play.findViewById(R.id.keyboardView);
		PlayManager playManager = (PlayManager) field(play, "playManager");
		long start = (Long) field(playManager, "playStartTime");
		// One entry per note: index 3 is left untouched and index 4 presses a two-key chord.
		String[][] keys = {{"c4"}, {"d4"}, {"e4"}, null, {"c4", "e4"}, {"f4"}};
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null)
				continue;
			// tempo 240: a beat every 250 ms
			Thread.sleep(Math.max(0, start + i * 250 - System.currentTimeMillis()));
			int next = i;
			touch(keyboard, keys[i]);
			// Waiting for the next index to pass i makes sure the note was taken before the finger
			// lifts.
			waitFor("note " + i + " to be taken", () -> playManager.getNextIndex() > next);
			release(keyboard);
		}
		// At the song's end a result popup starts carrying the star count, which is also stored
		// for the song.
		waitFor("the end popup", () -> shadowOf(play).peekNextStartedActivityForResult() != null);
		Intent popup = shadowOf(play).getNextStartedActivityForResult().intent;
		int stars = popup.getIntExtra("STAR_COUNT", 0);
		assertTrue(stars > 0);
		assertEquals(stars, app().selectSong(song.getTitle(), song.getComposer()).getStarCount());

		// Answering with RESULT_LIST finishes the play screen; pausing and resuming the list
		// reloads it, so the free row shows a lit first star and the recent tab lists the song.
		shadowOf(play).receiveResult(popup, GlobalUtil.RESULT_LIST, null);
		assertTrue(play.isFinishing());
		controller.pause().resume();
		View row = list(activity, R.id.freeListView).getAdapter().getView(0, null, null);
		assertEquals(R.drawable.ic_star_on, background(row, R.id.star01));
		tab(activity, R.id.recentViewBtn);
		assertEquals(List.of(FREE_TITLE), titles(list(activity, R.id.songListView)));
	}
}
