/*
 * Robolectric tests that drive real activities: free play, recording and saving a take,
 * auto-playing a saved take, deleting takes, a take whose file is gone, and the end-of-play popup.
 * TestSupport helpers touch and release keys on KeyboardView and start PlayActivity from a list.
 * Tests poll with waitFor because sounds, saves and list loads finish later or on other threads.
 * saveTake stores takes directly through the app so the record list has rows to click.
 */
package uin.android.piano.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uin.android.piano.TestSupport.app;
import static uin.android.piano.TestSupport.background;
import static uin.android.piano.TestSupport.closeSurfaces;
import static uin.android.piano.TestSupport.field;
import static uin.android.piano.TestSupport.openPlay;
import static uin.android.piano.TestSupport.played;
import static uin.android.piano.TestSupport.release;
import static uin.android.piano.TestSupport.startPlay;
import static uin.android.piano.TestSupport.touch;
import static uin.android.piano.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import uin.android.piano.R;
import uin.android.piano.list.RecordListActivity;
import uin.android.piano.model.Notes;
import uin.android.piano.model.Slur;
import uin.android.piano.model.Song;
import uin.android.piano.play.popup.PlayEndPopup;
import uin.android.piano.play.view.KeyboardView;
import uin.android.piano.util.GlobalUtil;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
	@After
	public void tearDown() {
		// Runs after every test, pass or fail, so surfaces opened by one PlayActivity are not left
		// open for the next test.
		closeSurfaces();
	}

	/**
	 * Builds a free-play take at tempo 60 with one key per Notes. savedTime is what the list
	 * shows, and the tests expect the larger savedTime in row 0.
	 */
	static void saveTake(long savedTime, String... keys) throws Exception {
		Song take = new Song();
		take.setTitle("자유 연주 모드");
		take.setComposer("");
		take.setTempo(60);
		take.setSavedTime(savedTime);
		for (int i = 0; i < keys.length; i++) {
			Slur slur = new Slur();
			slur.setKey(keys[i]);
			// Keys fall half a beat apart: 0, 0.5, 1.0 and so on.
			slur.setCurTime(i / 2f);
			Notes notes = new Notes();
			notes.addSlur(slur);
			take.addNotes(notes);
		}
		app().saveRecordSong(take);
	}

	private static PlayActivity startFreePlay() {
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		// The new-record button leads to the play screen, which startPlay then opens.
		list.findViewById(R.id.newRecordBtn).performClick();
		return startPlay(list, 0);
	}

	private static RecordListActivity recordList() {
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class).setup().get();
		final ListView listView = list.findViewById(R.id.recordListView);
		// The list loads later, so the wait lasts until every row is laid out; tests then reach
		// rows through getChildAt.
		waitFor("the record list", () -> listView.getAdapter() != null && listView.getChildCount() == listView.getAdapter().getCount());
		return list;
	}

	private static void press(KeyboardView keyboard, String key) {
		// The key is released only after it has sounded, so each press is finished before the next
		// step.
		touch(keyboard, key);
		waitFor(key + " to sound", () -> played(key));
		release(keyboard);
	}

	@Test
	public void freePlaySoundsTouchedKeysAndTheSeekBarScrolls() {
		PlayActivity play = startFreePlay();
		KeyboardView keyboard = play.findViewById(R.id.keyboardView);
		ViewGroup banner = play.findViewById(R.id.banner);
		// The banner must be shown with an AdView child of nonzero height, which proves it was
		// measured.
		assertTrue(banner.isShown() && banner.getChildAt(0) instanceof AdView && banner.getHeight() > 0);

		press(keyboard, "c5");
		SeekBar seekBar = play.findViewById(R.id.keyboardSeekBar);
		// Moving the seek bar to 0 scrolls the keyboard to its left edge, where drawStartX is 0,
		// before cs4 is pressed.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
		assertEquals(0f, keyboard.getDrawStartX(), 0f);
		press(keyboard, "cs4");
	}

	@Test
	public void recordSavesTheTouchedKeysWithTheirTimes() throws Exception {
		PlayActivity play = startFreePlay();
		KeyboardView keyboard = play.findViewById(R.id.keyboardView);
		Button recordBtn = play.findViewById(R.id.recordBtn);
		recordBtn.performClick();
		// While recording, the list and from-start buttons are disabled.
		assertFalse(play.findViewById(R.id.listBtn).isEnabled());
		assertFalse(play.findViewById(R.id.fromStartBtn).isEnabled());
		// The record button blinks by toggling its selected state, so seeing it selected shows
		// that recording began.
		waitFor("the record button to blink", recordBtn::isSelected);

		// recordSong is private in PlayManager, so it is read by reflection and watched as keys
		// arrive.
		Song recordSong = (Song) field(field(play, "playManager"), "recordSong");
		press(keyboard, "c5");
		waitFor("c5 to be recorded", () -> recordSong.getNotesSize() == 1);
		// The pause makes e5's recorded time later than c5's, which is checked below.
		Thread.sleep(300);
		press(keyboard, "e5");
		waitFor("e5 to be recorded", () -> recordSong.getNotesSize() == 2);
		recordBtn.performClick();
		assertTrue(play.findViewById(R.id.listBtn).isEnabled());
		// Saving shows progressDlg. The save is done once the dialog exists and has closed.
		waitFor("the take to be saved", () -> field(play, "progressDlg") != null
				&& !((AlertDialog) field(play, "progressDlg")).isShowing());

		assertTrue(play.getFileStreamPath("record0.xml").exists());
		// These are the same arguments the other tests use to list saved takes.
		List<Song> takes = app().loadSong(1, 3, false);
		assertEquals(1, takes.size());
		Song take = takes.get(0);
		app().loadSongData(GlobalUtil.recordType, take);
		assertEquals(2, take.getNotesSize());
		assertEquals("c5", take.getNotes(0).getSlur(0).getKey());
		assertEquals("e5", take.getNotes(1).getSlur(0).getKey());
		assertTrue(take.getNotes(1).getSlur(0).getCurTime() > take.getNotes(0).getSlur(0).getCurTime());

		// storage that can't be written: the files folder is a plain file
		File files = play.getFilesDir();
		for (File file : files.listFiles())
			file.delete();
		// The files folder is replaced by a plain file, so any save into it fails. Another start
		// and stop must report the failure as a toast and still close the dialog.
		assertTrue(files.delete() && files.createNewFile());
		recordBtn.performClick();
		recordBtn.performClick();
		waitFor("the failed save to be told", () -> "연주 저장에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the saving dialog to close", () -> !((AlertDialog) field(play, "progressDlg")).isShowing());
	}

	@Test
	public void aTakeFromTheListAutoPlaysPausesResumesAndStopsAtItsEnd() throws Exception {
		saveTake(1000L, "c5");
		saveTake(2000L, "d5", "e5");
		RecordListActivity list = recordList();
		ListView listView = list.findViewById(R.id.recordListView);
		TextView time = listView.getChildAt(0).findViewById(R.id.timeTextView);
		// Row 0 is expected to hold the take saved at 2000.
		assertEquals(GlobalUtil.millisToDateStr(2000L), time.getText().toString());

		// Clicking row 0 opens the two-note take. A saved take can't be recorded over, so
		// recordBtn is disabled.
		shadowOf(listView).performItemClick(0);
		PlayActivity play = startPlay(list, 1);
		assertEquals(2, app().getCurrentSong().getNotesSize());
		assertFalse(play.findViewById(R.id.recordBtn).isEnabled());
		KeyboardView keyboard = play.findViewById(R.id.keyboardView);
		Button autoPlayBtn = play.findViewById(R.id.autoPlayBtn);
		autoPlayBtn.performClick();
		assertTrue(autoPlayBtn.isSelected());
		// Auto play has to sound d5 and also highlight it in KeyboardView's selectedKeys.
		waitFor("d5 to sound and light", () -> played("d5") && ((List<?>) field(keyboard, "selectedKeys")).contains("d5"));

		// A second click pauses play and a third resumes it. Auto play then ends by itself after
		// e5 and clears the selected state.
		autoPlayBtn.performClick();
		assertFalse(autoPlayBtn.isSelected());
		assertTrue(((PlayManager) field(play, "playManager")).isPause());
		autoPlayBtn.performClick();
		assertTrue(autoPlayBtn.isSelected());
		waitFor("auto play to stop at the end", () -> !autoPlayBtn.isSelected());
		assertTrue(played("e5"));
		assertFalse(((PlayManager) field(play, "playManager")).isAutoPlaying());
	}

	@Test
	public void deleteRemovesCheckedTakesOnlyAfterYes() throws Exception {
		// With the paused executor holding the list's background work, this delete click comes
		// before that work runs; the test only needs it not to throw. Passing null afterwards
		// restores normal background running.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		Robolectric.buildActivity(RecordListActivity.class).setup().get().findViewById(R.id.delBtn).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);

		saveTake(1000L, "c5");
		saveTake(2000L, "d5");
		RecordListActivity list = recordList();
		ListView listView = list.findViewById(R.id.recordListView);
		Button delBtn = list.findViewById(R.id.delBtn);
		// With nothing checked, the test expects no dialog to be showing.
		delBtn.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((CheckBox) listView.getChildAt(0).findViewById(R.id.delCheckBox)).setChecked(true);
		delBtn.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No keeps both takes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, app().loadSong(1, 3, false).size());

		delBtn.performClick();
		// Yes deletes row 0. That row holds the 2000 take, record1.xml, so only record0.xml
		// remains and the list shrinks to one row.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the list to reload", () -> listView.getAdapter().getCount() == 1);
		assertFalse(list.getFileStreamPath("record1.xml").exists());
		assertTrue(list.getFileStreamPath("record0.xml").exists());
		assertEquals("record0.xml", app().loadSong(1, 3, false).get(0).getXmlFileName());
	}

	@Test
	public void aTakeWhoseFileIsGoneIsToldAndItsScreenClosesCleanly() throws Exception {
		saveTake(1000L, "c5");
		// The file is removed while the list still stores the take's entry.
		assertTrue(app().getFileStreamPath("record0.xml").delete());
		RecordListActivity list = recordList();
		shadowOf((ListView) list.findViewById(R.id.recordListView)).performItemClick(0);
		// openPlay returns the controller, so the test can drive the lifecycle to the end itself.
		ActivityController<PlayActivity> controller = openPlay(list, 1);
		PlayActivity play = controller.get();
		waitFor("the failed load to be told", () -> "곡을 불러오지 못하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed load, the progress dialog is closed and only the list button stays
		// enabled.
		assertFalse(((AlertDialog) field(play, "progressDlg")).isShowing());
		assertFalse(play.findViewById(R.id.fromStartBtn).isEnabled());
		assertFalse(play.findViewById(R.id.autoPlayBtn).isEnabled());
		assertFalse(play.findViewById(R.id.recordBtn).isEnabled());
		assertTrue(play.findViewById(R.id.listBtn).isEnabled());
		// Pausing, stopping and destroying after a failed load must not throw.
		controller.pause().stop().destroy();
	}

	@Test
	public void endPopupShowsTheStarsAndReturnsTheChoice() {
		// STAR_COUNT 2 should light two stars, leave the third off and pick message image 03.
		Intent intent = new Intent(app(), PlayEndPopup.class).putExtra("STAR_COUNT", 2);
		PlayEndPopup popup = Robolectric.buildActivity(PlayEndPopup.class, intent).setup().get();
		View window = popup.getWindow().getDecorView();
		assertEquals(R.drawable.popup_message_03, background(window, R.id.msgImageView));
		assertEquals(R.drawable.ic_star_success_on, background(window, R.id.star1ImageView));
		assertEquals(R.drawable.ic_star_success_on, background(window, R.id.star2ImageView));
		assertEquals(R.drawable.ic_star_success_off, background(window, R.id.star3ImageView));
		// Each choice sets its own result code. A fresh popup is built for each one.
		popup.findViewById(R.id.replayBtn).performClick();
		assertEquals(GlobalUtil.RESULT_REPLAY, shadowOf(popup).getResultCode());

		popup = Robolectric.buildActivity(PlayEndPopup.class, intent).setup().get();
		popup.findViewById(R.id.listBtn).performClick();
		assertEquals(GlobalUtil.RESULT_LIST, shadowOf(popup).getResultCode());

		popup = Robolectric.buildActivity(PlayEndPopup.class, intent).setup().get();
		// Back answers RESULT_BACK and finishes the popup.
		popup.onBackPressed();
		assertEquals(GlobalUtil.RESULT_BACK, shadowOf(popup).getResultCode());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void playScreenReplaysOrClosesOnThePopupsAnswer() throws Exception {
		saveTake(1000L, "c5");
		RecordListActivity list = recordList();
		shadowOf((ListView) list.findViewById(R.id.recordListView)).performItemClick(0);
		PlayActivity play = startPlay(list, 1);
		KeyboardView keyboard = play.findViewById(R.id.keyboardView);

		// For this run the test expects the popup to report 0 stars.
		Intent popup = playToTheEnd(play, keyboard);
		assertEquals(0, popup.getIntExtra("STAR_COUNT", -1));
		// RESULT_REPLAY restarts play on the same screen: play is not stopped and nextIndex is
		// back at 0.
		shadowOf(play).receiveResult(popup, GlobalUtil.RESULT_REPLAY, null);
		PlayManager playManager = (PlayManager) field(play, "playManager");
		assertFalse(playManager.isStoped());
		assertEquals(0, playManager.getNextIndex());
		assertFalse(play.isFinishing());

		// RESULT_BACK closes the play screen.
		shadowOf(play).receiveResult(playToTheEnd(play, keyboard), GlobalUtil.RESULT_BACK, null);
		assertTrue(play.isFinishing());
	}

	private static Intent playToTheEnd(PlayActivity play, KeyboardView keyboard) {
		touch(keyboard, "c5");
		// Touching the take's only note ends play, which starts the popup for a result. The key is
		// held until the popup is started.
		waitFor("the end popup", () -> shadowOf(play).peekNextStartedActivityForResult() != null);
		release(keyboard);
		Intent popup = shadowOf(play).getNextStartedActivityForResult().intent;
		assertEquals(PlayEndPopup.class.getName(), popup.getComponent().getClassName());
		return popup;
	}
}
