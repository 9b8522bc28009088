/*
 * Robolectric tests of PlayManager's rules without the play screen. They cover matching pressed
 * keys, skipping rests, stars from elapsed time, recording into a copy, and numbering take files.
 * song() builds one Notes per beat at tempo 60, so note i sits at curTime i seconds. Instead of
 * waiting, tests set private fields such as playStartTime and recordStartTime through TestSupport
 * reflection to fake the time that has passed. Calls follow playStart then checkKey or playStop,
 * or recordStart, addRecordSong, recordStop.
 */
package uin.android.piano.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uin.android.piano.TestSupport.app;
import static uin.android.piano.TestSupport.field;
import static uin.android.piano.TestSupport.setField;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uin.android.piano.model.Notes;
import uin.android.piano.model.Slur;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;
import uin.android.piano.xml.SongXmlParser;

@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	/** A song of one beat a note; a null is a rest, an array a chord. */
	private static Song song(Object... items) {
		Song song = new Song();
		song.setTitle("test");
		song.setComposer("");
		song.setTempo(60);
		// Item i becomes one Notes whose slurs all share curTime i, so an array gives a chord on
		// one beat.
		for (int i = 0; i < items.length; i++) {
			Notes notes = new Notes();
			// A null item becomes a b4 slur with key sign 3, which restsAreSkipped shows
			// PlayManager steps over; every other slur gets key sign 0.
			String[] keys = items[i] == null ? new String[] {"b4"}
					: items[i] instanceof String[] ? (String[]) items[i] : new String[] {(String) items[i]};
			for (String key : keys) {
				Slur slur = new Slur();
				slur.setKey(key);
				slur.setKeySign(items[i] == null ? 3 : 0);
				slur.setCurTime(i);
				notes.addSlur(slur);
			}
			song.addNotes(notes);
		}
		return song;
	}

	@Test
	public void checkKeyWantsTheWholeChordAndChargesASecondPerWrongKey() {
		// The song is c4, then the chord c4 and e4.
		PlayManager playManager = new PlayManager(app(), song("c4", new String[] {"c4", "e4"}), null);
		playManager.playStart();
		long start = (Long) field(playManager, "playStartTime");

		// A wrong key moves playStartTime one second earlier, so a second is added to the measured
		// time.
		assertFalse(playManager.checkKey(Arrays.asList("d4")));
		assertEquals(start - 1000, field(playManager, "playStartTime"));
		assertTrue(playManager.checkKey(Arrays.asList("c4")));
		// c4 alone on the chord is refused without a penalty, since c4 belongs to the chord.
		assertFalse(playManager.checkKey(Arrays.asList("c4")));
		assertEquals(start - 1000, field(playManager, "playStartTime"));
		// The stray g4 costs another second, which leaves start minus 2000.
		assertFalse(playManager.checkKey(Arrays.asList("c4", "g4")));
		assertEquals(start - 2000, field(playManager, "playStartTime"));
		// Key order inside the chord does not matter. Both notes are passed, so nextIndex is 2.
		assertTrue(playManager.checkKey(Arrays.asList("e4", "c4")));
		assertEquals(2, playManager.getNextIndex());
	}

	@Test
	public void restsAreSkippedAtTheStartBetweenNotesAndAtTheEnd() {
		// Index 0 is a rest, 1 is c4, 2 and 3 are rests, 4 is d4 and 5 is a rest.
		PlayManager playManager = new PlayManager(app(), song(null, "c4", null, null, "d4", null), null);
		playManager.playStart();
		// playStart skips the leading rest.
		assertEquals(1, playManager.getNextIndex());
		assertTrue(playManager.checkKey(Arrays.asList("c4")));
		// After c4 both rests are skipped, which lands on d4 at 4.
		assertEquals(4, playManager.getNextIndex());
		assertTrue(playManager.checkKey(Arrays.asList("d4")));
		// After d4 the trailing rest is passed too, ending at 6, the song length.
		assertEquals(6, playManager.getNextIndex());
	}

	@Test
	public void starsFollowTheTimingAndOnlyABetterScoreIsKept() throws Exception {
		// Eleven notes at curTime 0 to 10 give the expected 10 s. The same song is reused, so each
		// call returns the best star count stored so far.
		Song song = song("c4", "d4", "e4", "f4", "g4", "a4", "b4", "c5", "d5", "e5", "f5");
		assertEquals(1, stars(song, 16000)); // 10 s expected: 60 % late
		assertEquals(1, stars(song, 18000)); // 80 %: no star, the one kept
		assertEquals(2, stars(song, 5500));  // 45 % early
		assertEquals(3, stars(song, 12500)); // 25 % late
		assertEquals(3, stars(song, 10000));
	}

	private static int stars(Song song, long playedMillis) throws Exception {
		PlayManager playManager = new PlayManager(app(), song, null);
		playManager.playStart();
		// Moving playStartTime back by playedMillis makes playStop measure that span without
		// sleeping.
		setField(playManager, "playStartTime", System.currentTimeMillis() - playedMillis);
		playManager.playStop();
		assertTrue(playManager.isStoped());
		return song.getStarCount();
	}

	@Test
	public void recordingKeepsKeysInTenthsOfABeatInACopyAndSavesIt() throws Exception {
		Song song = song("c4");
		// Tempo 120 makes a beat half a second.
		song.setTempo(120);
		PlayManager playManager = new PlayManager(app(), song, null);
		playManager.recordStart();
		// 1290 ms at 0.5 s a beat is 2.58 beats. The expected curTime of 2.5 shows it is cut down
		// to tenths, not rounded to 2.6.
		setField(playManager, "recordStartTime", System.currentTimeMillis() - 1290);
		// Both keys pressed together go into one Notes.
		playManager.addRecordSong(Arrays.asList("e4", "g4"));
		playManager.recordStop(true);
		assertFalse(playManager.isRecording());
		// The played song keeps its single note, so recording wrote to a separate song.
		assertEquals(1, song.getNotesSize());

		// The take is read back from storage, which proves recordStop(true) saved it.
		Song take = app().loadSong(GlobalUtil.recordType, GlobalUtil.noSort, false).get(0);
		app().loadSongData(GlobalUtil.recordType, take);
		assertEquals(1, take.getNotesSize());
		Notes notes = take.getNotes(0);
		assertEquals(2, notes.getSlurSize());
		assertEquals("g4", notes.getSlur(1).getKey());
		assertEquals(2.5f, notes.getSlur(1).getCurTime(), 0f);
	}

	@Test
	public void savedTakesTakeTheFirstFreeRecordNumber() throws Exception {
		// Three saves make record0, record1 and record2. Deleting record1.xml leaves a gap that
		// the next save fills instead of writing record3.xml.
		SongXmlParser parser = new SongXmlParser();
		for (int i = 0; i < 3; i++)
			parser.saveXml(app(), song("c4"));
		parser.delRecordXml(app(), "record1.xml");
		Song take = song("c4");
		parser.saveXml(app(), take);
		assertEquals("record1.xml", take.getXmlFileName());
		assertTrue(app().getFileStreamPath("record2.xml").exists());
	}
}
