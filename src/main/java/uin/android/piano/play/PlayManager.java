/*
 * Drives one song through three modes: user play, timed auto play and recording. In user play,
 * playStart sets a clock and the index of the first note group to hit, checkKey moves that index
 * forward on correct presses, and playStop turns the elapsed time into a star score. Auto play
 * runs AutoPlayThread, which polls every 20 ms and plays each note group once the elapsed time
 * passes that group's beat time; pause and resume rebuild the start time so the next note comes
 * after a one-second lead-in. Recording appends timestamped key groups to a copy of the song, or
 * to a new tempo-60 song. Note times are beats, converted with 60000 / tempo ms per beat.
 */
package uin.android.piano.play;

import android.content.Context;

import java.util.List;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.model.Notes;
import uin.android.piano.model.Slur;
import uin.android.piano.model.Song;

public class PlayManager {
    /**
     * autoPlaying, pause, nextIndex and autoPlayStartTime are written here and read by
     * AutoPlayThread; setting autoPlaying to false is what ends the thread's loop.
     */
    private boolean autoPlaying = false;
    private boolean pause = false;
    private boolean recording = false;

    private PlayCallback callback;
    private AutoPlayThread autoPlayThread;

    private Song song;
    /**
     * Index of the next note group to hit or auto-play; reaching getNotesSize() means the song is
     * finished.
     */
    private int nextIndex;

    /**
     * Wall-clock ms that counts as beat 0 of auto play; it is set 1000 ms ahead, so elapsed time
     * is negative during the lead-in.
     */
    private long autoPlayStartTime;
    /**
     * Elapsed auto-play ms at the moment of pausing; a resume uses it only when no note group
     * remains.
     */
    private long pauseDifferTime;

    /**
     * Scoring clock for user play; each wrong key in checkKey moves it 1000 ms earlier, which
     * lengthens the measured time.
     */
    private long playStartTime;
    private boolean stoped;

    private boolean previewPlay = false;
    private int previewLimitMillis = 15000;

    private MiniPianoApp miniPianoApp;

    private long recordStartTime;
    private Song recordSong;

    private int songType;

    public PlayManager(Context context, Song song, PlayCallback callback) {
        this.song = song;
        this.callback = callback;
        this.miniPianoApp = (MiniPianoApp) context.getApplicationContext();
    }

    public void destroy() {
        autoPlaying = false;
        pause = false;
        if (autoPlayThread != null && autoPlayThread.isAlive()) {
            try {
                autoPlayThread.interrupt();
                autoPlayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            autoPlayThread = null;
        }
    }

    /**
     * Returns the first index whose first slur has a key sign other than 3. If every group has
     * sign 3, or the song is null or empty, it returns 0.
     */
    private int findStartIndex() {
        int startIndex = 0;
        if (song != null) {
            // skip leading notes whose key sign is 3 (',')
            for (int i = 0; i < song.getNotesSize(); i++) {
                Notes notes = song.getNotes(i);
                Slur slur = notes.getSlur(0);
                if (slur.getKeySign() != 3) {
                    startIndex = i;
                    break;
                }
            }
        }
        return startIndex;
    }

    /**
     * Starts user play; it must come before checkKey and playStop so that nextIndex and the
     * scoring clock are valid.
     */
    public void playStart() {
        this.nextIndex = findStartIndex();
        this.stoped = false;
        this.playStartTime = System.currentTimeMillis();
    }

    /**
     * Rewinds auto play and restarts its lead-in without starting the thread.
     */
    public void autoPlayReset() {
        this.nextIndex = findStartIndex();
        this.autoPlayStartTime = System.currentTimeMillis() + 1000;
    }

    public void playStop() {
        this.stoped = true;
        if (song != null) {
            Notes lastNote = song.getNotes(song.getNotesSize() - 1);
            Slur lastSlur = lastNote.getSlur(0);
            long curPlayTime = System.currentTimeMillis() - playStartTime;
            // Target time is the last group's beat converted to ms; for example, tempo 120 and
            // beat 20 give 500 ms × 20 = 10000 ms.
            long targerPlayTime = (long) (60 * 1000d / song.getTempo() * lastSlur.getCurTime());
            // acc is the relative error in percent; 12000 ms against 10000 ms gives 20, so 3
            // stars, while 70 or more gives 0.
            double acc = (Math.abs(curPlayTime - targerPlayTime) / (double) targerPlayTime) * 100d;
            int starCount = 0;
            if (acc < 30d) {
                starCount = 3;
            } else if (acc < 50d) {
                starCount = 2;
            } else if (acc < 70d) {
                starCount = 1;
            }

            // Update Song for StarCount If current value is LargedStarCount than Old StarCount
            if (starCount > song.getStarCount()) {
                song.setStarCount(starCount);
                miniPianoApp.updateSong(song);
            }
        }
        this.playStartTime = 0;
    }

    public boolean isStoped() {
        return this.stoped;
    }

    public void recordStart() {
        this.recording = true;
        this.recordStartTime = System.currentTimeMillis();

        if (song != null) {
            try {
                // Recording goes into a clone so the loaded song's notes stay unchanged.
                this.recordSong = (Song) song.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            this.recordSong = new Song();
            recordSong.setTitle("free");
            recordSong.setComposer("");
            recordSong.setAlbum("free");
            recordSong.setTempo(60);
        }
    }

    /**
     * Saving stamps the current time, and any exception from the app's save propagates to the
     * caller.
     */
    public void recordStop(boolean save) throws Exception {
        this.recording = false;
        this.recordStartTime = 0;
        if (save) {
            this.recordSong.setSavedTime(System.currentTimeMillis());
            miniPianoApp.saveRecordSong(recordSong);
        }
    }

    public int getTotalIndex() {
        return this.song.getNotesSize();
    }

    public void autoPlayStart(boolean previewPlay) {
        this.previewPlay = previewPlay;

        // On resume, start time = now − noteTime + 1000, so elapsed time reaches the next note's
        // time exactly one second later.
        if (this.pause) {
            if (nextIndex < this.song.getNotesSize()) {
                Notes notes = this.song.getNotes(nextIndex);
                Slur slur = notes.getSlur(0);
                float curTime = slur.getCurTime();
                long differTime = (long) (60 * 1000d / this.song.getTempo() * curTime);
                this.autoPlayStartTime = System.currentTimeMillis() - differTime + 1000;
            } else {
                this.autoPlayStartTime = System.currentTimeMillis() - pauseDifferTime + 1000;
            }

            this.pause = false;
        } else {
            // A fresh start rewinds to the first non-sign-3 group.
            this.nextIndex = findStartIndex();
            this.autoPlayStartTime = System.currentTimeMillis() + 1000;
        }


        // The thread is started only for a non-null song; a null song leaves auto play off.
        if (this.song != null) {
            this.autoPlaying = true;
            autoPlayThread = new AutoPlayThread();
            autoPlayThread.start();
        }
    }

    /**
     * Joins the thread before recording pauseDifferTime, so the thread can't move nextIndex after
     * the pause.
     */
    public void autoPlayPause() {
        this.previewPlay = false;
        this.autoPlaying = false;
        if (autoPlayThread != null && autoPlayThread.isAlive()) {
            try {
                autoPlayThread.interrupt();
                autoPlayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            autoPlayThread = null;
        }
        this.pause = true;
        this.pauseDifferTime = System.currentTimeMillis() - this.autoPlayStartTime;
    }

    /**
     * Unlike pause, stop clears the pause flag and rewinds, so the next autoPlayStart begins from
     * the top.
     */
    public void autoPlayStop() {
        this.previewPlay = false;
        this.autoPlaying = false;
        this.pause = false;
        if (autoPlayThread != null && autoPlayThread.isAlive()) {
            try {
                autoPlayThread.interrupt();
                autoPlayThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            autoPlayThread = null;
        }
        this.nextIndex = findStartIndex();
    }

    public boolean isPause() {
        return this.pause;
    }

    /**
     * Plays each key's sound in list order without touching song or index state.
     */
    public void hit(List<String> keys) {
        for (int i = 0; i < keys.size(); i++) {
            miniPianoApp.playSound(keys.get(i));
        }
    }

    public int getNextIndex() {
        return this.nextIndex;
    }

    /**
     * Returns true only when the pressed keys complete the current group and nextIndex advances.
     */
    public boolean checkKey(List<String> keys) {
        boolean correct = false;
        if (song != null && nextIndex < song.getNotesSize()) {
            Notes notes = song.getNotes(nextIndex);
            // 연주판 음의 갯수가 플레이 음의 갯수 이하인 경우 ( 연주 음의 갯수가 연주판 음의 갯수 이상인 경우 )
            if (notes.getSlurSize() <= keys.size()) {

                int correctKeyCount = 0;
                for (int i = 0; i < keys.size(); i++) {
                    correct = false;
                    String key = keys.get(i);
                    // 플레이 음이 연주판 음안에 있는지 체크한다.
                    for (int j = 0; j < notes.getSlurSize(); j++) {
                        Slur slur = notes.getSlur(j);
                        if (key.equals(slur.getKey())) {
                            correctKeyCount++;
                            correct = true;
                            break;
                        }
                    }
                    if (!correct) {
                        // Each pressed key not found in the group costs a 1000 ms penalty on the
                        // scoring clock.
                        playStartTime -= 1000;
                    }
                }

                // 플레이 음이 모두 연주판안에 있는 경우
                if (correctKeyCount == notes.getSlurSize()) {
                    nextIndex++;
                    if (nextIndex < song.getNotesSize()) {
                        // skip following notes whose key sign is 3 (',')
                        boolean findNotComma = false;
                        // Sign-3 groups are skipped, just as at the start.
                        for (int i = nextIndex; i < song.getNotesSize(); i++) {
                            Notes nextNotes = song.getNotes(i);
                            Slur nextSlur = nextNotes.getSlur(0);
                            if (nextSlur.getKeySign() != 3) {
                                nextIndex = i;
                                findNotComma = true;
                                break;
                            }
                        }

                        // If only sign-3 groups remain, the index jumps to the end.
                        if (!findNotComma) {
                            nextIndex = song.getNotesSize();
                        }
                    }
                    correct = true;
                } else {
                    correct = false;
                }
            }
        }
        return correct;
    }

    public boolean isRecording() {
        return this.recording;
    }


    /**
     * Each call appends one Notes holding one Slur per key, all sharing one beat time; an empty
     * list appends an empty group.
     */
    public void addRecordSong(List<String> keys) {
        if (this.recording) {
            long time = System.currentTimeMillis() - this.recordStartTime;
            // Elapsed ms becomes beats floored to 0.1; for example, at tempo 60, 2345 ms gives
            // 2.345, then 23.45, floored to 23, so 2.3.
            float timeFloat = (float) (Math.floor((double) time * this.recordSong.getTempo() / (60 * 1000d) * 10d) / 10d);

            Notes newNotes = new Notes();
            for (int i = 0; i < keys.size(); i++) {
                Slur newSlur = new Slur();
                newSlur.setCurTime(timeFloat);
                newSlur.setKey(keys.get(i));
                newNotes.addSlur(newSlur);
            }
            this.recordSong.addNotes(newNotes);
        }
    }

    public boolean isAutoPlaying() {
        return this.autoPlaying;
    }

    /**
     * Returns the same value as getNextIndex.
     */
    public int getAutoIndex() {
        return nextIndex;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    /**
     * Polling loop that plays song groups against the wall clock until autoPlaying is cleared, the
     * song ends or the preview limit passes.
     */
    class AutoPlayThread extends Thread {
        @Override
        public void run() {
            while (autoPlaying) {
                if (!pause) {
                    // At the end of the song it reports nextIndex (the note count) once and stops.
                    if (nextIndex >= song.getNotesSize() && callback != null) {
                        callback.onPlaying(nextIndex);
                        break;
                    }
                    Notes notes = song.getNotes(nextIndex);
                    long playTime = (long) (60 * 1000d / song.getTempo() * notes.getSlur(0).getCurTime());

                    // 노트 연주 할 시간이 되었는지 체크
                    if (playTime < System.currentTimeMillis() - autoPlayStartTime) {
                        for (int i = 0; i < notes.getSlurSize(); i++) {
                            Slur slur = notes.getSlur(i);

                            // 반줄,한줄 쉼표인 경우 소리를 재생하지 않는다.
                            if (slur.getKeySign() < 3) {
                                miniPianoApp.playSound(slur.getKey());
                            }
                        }
                        if (callback != null)
                            callback.onPlaying(nextIndex);
                        nextIndex++;
                    }

                    // The 15 s preview limit is counted from autoPlayStartTime, so after the
                    // lead-in.
                    if (previewPlay && previewLimitMillis <= (System.currentTimeMillis() - autoPlayStartTime)) {
                        break;
                    }
                }

                // An interrupt from pause, stop or destroy only cuts the sleep short; the loop
                // then exits because autoPlaying was already cleared.
                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Notify 4 Preview finished
            callback.onPreviewFinished();
            autoPlaying = false;
        }

    }
}
