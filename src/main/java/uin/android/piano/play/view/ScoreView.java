/*
 * Draws a scrolling music staff for the current song on a SurfaceView, repainted by a background
 * thread that sleeps 20 ms between frames while the surface exists. Each frame reads the playback
 * position from the PlayManager and fills a progress bar. It then places note images leftwards
 * from the screen centre for notes already reached and rightwards for notes still to come, adding
 * ledger lines and vertical connecting lines. The thread reads currentSong.getBeat() as soon as it
 * starts, so setSong must be called before the surface is created. surfaceCreated and
 * surfaceDestroyed start and stop that thread through the shared volatile drawing flag. All layout
 * sizes are computed once in init from the longer display side, scaled with
 * GlobalUtil.DPFromPixel.
 */
package uin.android.piano.play.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.R;
import uin.android.piano.model.Notes;
import uin.android.piano.model.Slur;
import uin.android.piano.model.Song;
import uin.android.piano.play.PlayManager;
import uin.android.piano.util.GlobalUtil;

public class ScoreView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;
    private PlayManager playManager;
    private MiniPianoApp miniPianoApp;
    private List<Integer> noteImageIdList;
    private List<Float> noteIntervalList;
    private Song currentSong;
    /**
     * Written on the UI thread by the surface callbacks and read by the draw thread on every loop
     * pass; volatile makes the cleared value visible so the loop ends.
     */
    private volatile boolean drawing = false;
    private ScoreDrawThread sdt;
    /**
     * These defaults are overwritten in init, which runs from the constructor, so drawing always
     * uses the scaled values.
     */
    private float TOTAL_W = 800;
    /**
     * Horizontal centre of the view; the image of the note at the current play position is centred
     * on this x.
     */
    private float MIDDLE_POS = 400;
    private float MIDDLE_POS_Y = 65;
    private float LINE_START_X = 70;
    private float LINE_END_X = 740;
    /**
     * Top y of a note image whose keyInt is 0; each keyInt step raises the image by 5 scaled
     * units, half of FIVE_LINE_INTERVAL.
     */
    private float KEY_DRAW_START_Y = 115;
    private float NOTE_DRAW_H = 160;
    private float TEXT_X = 15;
    private float TEXT_Y = 26;
    private float NORMAL_IMG_W = 20;
    private float KEYSIGN_IMG_W = 30;
    private float KEYSIGN_OFFSET = 2;
    /**
     * The staff spans FIVE_LINE_TOP to FIVE_LINE_BOTTOM, five lines FIVE_LINE_INTERVAL apart;
     * ledger lines in drawExtraLine are measured outward from these two edges.
     */
    private float FIVE_LINE_BOTTOM = 105;
    private float FIVE_LINE_TOP = 65;
    private float FIVE_LINE_INTERVAL = 10;
    private float NORMAL_IMG_OFFSET = 10;
    private float EXTRA_LINE_LEN = 20;

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.miniPianoApp = (MiniPianoApp) context.getApplicationContext();
        init();
    }

    /**
     * Fills the layout fields, the note image id table and the spacing table that the draw thread
     * indexes every frame.
     */
    private void init() {
        if (GlobalUtil.displayType == 0) {
            // The longer display side is used, so TOTAL_W is the landscape width whatever the
            // current orientation.
            TOTAL_W = (miniPianoApp.getDisplayWidth() > miniPianoApp.getDisplayHeight()) ? miniPianoApp.getDisplayWidth() : miniPianoApp.getDisplayHeight();
            MIDDLE_POS = TOTAL_W / 2;
            MIDDLE_POS_Y = GlobalUtil.DPFromPixel(context, 65);
            LINE_START_X = GlobalUtil.DPFromPixel(context, 70);
            // The staff ends 60 scaled units before the right edge; upcoming notes are drawn only
            // if they fit before this x.
            LINE_END_X = TOTAL_W - GlobalUtil.DPFromPixel(context, 60);
            KEY_DRAW_START_Y = GlobalUtil.DPFromPixel(context, 115);
            NOTE_DRAW_H = GlobalUtil.DPFromPixel(context, 160);
            TEXT_X = GlobalUtil.DPFromPixel(context, 15);
            TEXT_Y = GlobalUtil.DPFromPixel(context, 26);
            NORMAL_IMG_W = GlobalUtil.DPFromPixel(context, 20);
            KEYSIGN_IMG_W = GlobalUtil.DPFromPixel(context, 30);
            KEYSIGN_OFFSET = GlobalUtil.DPFromPixel(context, 2);
            FIVE_LINE_BOTTOM = GlobalUtil.DPFromPixel(context, 105);
            FIVE_LINE_TOP = GlobalUtil.DPFromPixel(context, 65);
            FIVE_LINE_INTERVAL = GlobalUtil.DPFromPixel(context, 10);
            NORMAL_IMG_OFFSET = GlobalUtil.DPFromPixel(context, 10);
            EXTRA_LINE_LEN = GlobalUtil.DPFromPixel(context, 20);

        } else {
            TOTAL_W = (miniPianoApp.getDisplayWidth() > miniPianoApp.getDisplayHeight()) ? miniPianoApp.getDisplayWidth() : miniPianoApp.getDisplayHeight();
            MIDDLE_POS = TOTAL_W / 2;
            MIDDLE_POS_Y = GlobalUtil.DPFromPixel(context, 65);
            LINE_START_X = GlobalUtil.DPFromPixel(context, 70);
            LINE_END_X = TOTAL_W - GlobalUtil.DPFromPixel(context, 60);
            KEY_DRAW_START_Y = GlobalUtil.DPFromPixel(context, 115);
            NOTE_DRAW_H = GlobalUtil.DPFromPixel(context, 160);
            TEXT_X = GlobalUtil.DPFromPixel(context, 15);
            TEXT_Y = GlobalUtil.DPFromPixel(context, 26);
            NORMAL_IMG_W = GlobalUtil.DPFromPixel(context, 20);
            KEYSIGN_IMG_W = GlobalUtil.DPFromPixel(context, 30);
            KEYSIGN_OFFSET = GlobalUtil.DPFromPixel(context, 2);
            FIVE_LINE_BOTTOM = GlobalUtil.DPFromPixel(context, 105);
            FIVE_LINE_TOP = GlobalUtil.DPFromPixel(context, 65);
            FIVE_LINE_INTERVAL = GlobalUtil.DPFromPixel(context, 10);
            NORMAL_IMG_OFFSET = GlobalUtil.DPFromPixel(context, 10);
            EXTRA_LINE_LEN = GlobalUtil.DPFromPixel(context, 20);

        }

        // Forty ids in four blocks of ten: index n is "note_0n", n+10 is the "_01" image, n+20 is
        // "_02" and n+30 is "_03". A first slur indexes this list by its raw note value and later
        // slurs through GlobalUtil.matchMultiNote, so both must return 0..39. getIdentifier gives
        // 0 for a name that does not exist.
        noteImageIdList = new ArrayList<Integer>();
        int i;
        for (i = 0; i < 10; i++) {
            noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i), "drawable", context.getPackageName()));
        }
        for (i = 0; i < 10; i++) {
            noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i) + "_01", "drawable", context.getPackageName()));
        }
        for (i = 0; i < 10; i++) {
            noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i) + "_02", "drawable", context.getPackageName()));
        }
        for (i = 0; i < 10; i++) {
            noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i) + "_03", "drawable", context.getPackageName()));
        }

        // Ten horizontal gaps that shrink from 96 to 3 scaled units, indexed by note % 10. The gap
        // after a note therefore depends on that note's own value, in both layout directions.
        noteIntervalList = new ArrayList<Float>();
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 96));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 72));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 48));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 36));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 24));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 18));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 12));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 9));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 6));
        noteIntervalList.add(GlobalUtil.DPFromPixel(context, 3));
    }

    /**
     * The draw thread reads this field on each frame without locking, so a song set while drawing
     * takes effect on the next frame.
     */
    public void setSong(Song song) {
        this.currentSong = song;
    }

    public void setPlayManager(PlayManager playManager) {
        this.playManager = playManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before the thread starts so that the first loop check already sees true.
        // Each surface creation starts a new thread, and surfaceDestroyed stops it by clearing the
        // flag and waits until it has ended.
        drawing = true;
        sdt = new ScoreDrawThread(holder);
        sdt.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the loop end after its current frame; join blocks the UI thread
        // until the draw thread has ended, so no canvas is locked once the surface is gone.
        drawing = false;
        try {
            sdt.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the render loop; all layout state it uses lives in the enclosing view, and the
     * drawables are loaded once before the loop starts.
     */
    class ScoreDrawThread extends Thread {

        SurfaceHolder holder;

        public ScoreDrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {

            int beatImageId = 0;
            // Picks the time-signature image for beat values 0 to 3; the chosen bitmap is drawn at
            // the top-left corner every frame.
            switch (currentSong.getBeat()) {
                case 0:
                    beatImageId = R.drawable.music_4_2;
                    break;
                case 1:
                    beatImageId = R.drawable.music_4_3;
                    break;
                case 2:
                    beatImageId = R.drawable.music_4_4;
                    break;
                case 3:
                    beatImageId = R.drawable.music_8_6;
                    break;
            }

            BitmapDrawable beatDrawable = (BitmapDrawable) getResources().getDrawable(beatImageId);
            BitmapDrawable lineDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.music_5line);

            // The source rect covers the whole staff bitmap, and the dest rect starts at x 70 in
            // raw pixels and runs to the view's right edge. It keeps the bitmap's height, so the
            // staff is stretched only horizontally when displayType is not 0.
            Bitmap lineBmp = lineDrawable.getBitmap();
            Rect sourceRect = new Rect();
            sourceRect.left = 0;
            sourceRect.right = lineBmp.getWidth();
            sourceRect.top = 0;
            sourceRect.bottom = lineBmp.getHeight();
            Rect destRect = new Rect();
            destRect.left = 70;
            destRect.right = getWidth();
            destRect.top = 0;
            destRect.bottom = sourceRect.bottom;

            BitmapDrawable boxDrawaable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_timeline);
            NinePatchDrawable progressDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable.progress_bar);
            Paint paint = new Paint();

            Rect boxRect = new Rect();
            Bitmap boxBmp = boxDrawaable.getBitmap();
            // The timeline marker is centred on MIDDLE_POS and spans the full view height, marking
            // where the current note sits.
            boxRect.set((int) (MIDDLE_POS - boxBmp.getWidth() / 2), 0, (int) (MIDDLE_POS + boxBmp.getWidth() / 2), getHeight());
            boxDrawaable.setBounds(boxRect);

            Rect progressRect = new Rect();
            // Each pass locks, paints and posts one full frame, then sleeps, so the frame rate
            // stays below 50 per second.
            while (drawing) {
                Canvas c = holder.lockCanvas();
                // A null canvas means the surface cannot be drawn on, so the thread ends instead
                // of retrying.
                if (c == null) {
                    break;
                }
                try {
                    // The holder's monitor is held while the frame is painted; the canvas is
                    // posted in the finally block even if drawing throws.
                    synchronized (holder) {
                        c.drawColor(Color.BLACK);


                        // Notes are laid out only when a PlayManager is set and the song has an
                        // album other than "freeMode". A song with no album shows just its title,
                        // and any other case leaves a black frame.
                        if (playManager != null && currentSong.getAlbum() != null && !currentSong.getAlbum().equals("freeMode")) {
                            int drawIndex;
                            // During auto play the index is one behind the auto index, clamped to
                            // 0, so the note just played is centred; in manual play the next note
                            // to press is centred.
                            if (playManager.isAutoPlaying()) {
                                drawIndex = playManager.getAutoIndex() - 1;
                                if (drawIndex < 0) {
                                    drawIndex = 0;
                                }
                            } else {
                                drawIndex = playManager.getNextIndex();
                            }

                            // Keeps the index inside the song; with 4 notes, an index of 4 becomes
                            // 3.
                            if (drawIndex >= currentSong.getNotesSize()) {
                                drawIndex = currentSong.getNotesSize() - 1;
                            }

                            progressBoxDraw(c, progressRect, drawIndex, progressDrawable);

                            // The timeline marker is hidden while playback is stopped, but the
                            // progress bar and notes are still drawn.
                            if (!playManager.isStoped()) {
                                boxDrawaable.draw(c);
                            }

                            c.drawBitmap(beatDrawable.getBitmap(), 0, 0, null);

                            if (GlobalUtil.displayType == 0) {
                                c.drawBitmap(lineDrawable.getBitmap(), LINE_START_X, 0, null);
                            } else {
                                c.drawBitmap(lineBmp, sourceRect, destRect, null);
                            }

                            // The shared paint is reset before the title because drawExtraLine and
                            // drawNoteConnection leave it white and not antialiased from the
                            // previous frame.
                            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                            paint.setTextSize(18);
                            paint.setColor(Color.parseColor("#656565"));
                            paint.setAntiAlias(true);
                            c.drawText(currentSong.getTitle() + " - " + currentSong.getComposer(), TEXT_X, TEXT_Y, paint);

                            Notes notes;
                            Slur slur;
                            float left = 0;
                            float middlePos = 0;
                            BitmapDrawable sourceDawable = null;
                            Bitmap bitmap = null;
                            int keyInt = 0;
                            int middleBmpWidth = 0;
                            boolean isKeySign = false;

                            // Notes up to the current one, laid out leftwards from the middle
                            for (int i = drawIndex; i >= 0; i--) {
                                // After the clamp this test always holds; the loop walks from the
                                // current note back to the first, and each step moves left further
                                // from the centre.
                                if (drawIndex < currentSong.getNotesSize()) {
                                    notes = currentSong.getNotes(i);
                                    isKeySign = false;
                                    for (int j = 0; j < notes.getSlurSize(); j++) {
                                        slur = notes.getSlur(j);

                                        int imageId = 0;
                                        // Only the first slur of a Notes entry uses its raw note
                                        // as the image index; the other slurs are drawn at the
                                        // same x, stacked vertically by their keyInt.
                                        if (j != 0) {
                                            imageId = noteImageIdList.get(GlobalUtil.matchMultiNote(slur.getNote()));
                                        } else {
                                            imageId = noteImageIdList.get(slur.getNote());
                                        }

                                        sourceDawable = (BitmapDrawable) getResources().getDrawable(imageId);
                                        bitmap = sourceDawable.getBitmap();

                                        keyInt = 0;
                                        // Slurs with keySign 3 or more keep keyInt 0 and are drawn
                                        // at the staff's top y further down, not at a pitch
                                        // height.
                                        if (slur.getKeySign() < 3) {
                                            keyInt = GlobalUtil.getKeyIntByStr(slur.getKey(), slur.getKeySign());
                                        }

                                        // The current note is centred: a 20-wide bitmap with
                                        // MIDDLE_POS 400 gives middlePos 390. middleBmpWidth is
                                        // kept as the starting width for the rightward pass.
                                        if (i == drawIndex) {
                                            if (j == 0) {
                                                isKeySign = notes.keySignExist();
                                                middlePos = MIDDLE_POS - bitmap.getWidth() / 2.0F;
                                                left = middlePos;
                                                middleBmpWidth = bitmap.getWidth();
                                            }
                                        } else {
                                            if (j == 0) {
                                                isKeySign = notes.keySignExist();
                                                if (isKeySign) {
                                                    // Moves left by this note's gap plus an image width.
                                                    // At a scale of 1, from 390 with note % 10 == 2 (gap
                                                    // 48) and no key sign, left is 390 - 48 - 20 = 322;
                                                    // with a key sign it is 390 - 48 - 30 + 2 = 314.
                                                    left = left - noteIntervalList.get(slur.getNote() % 10) - KEYSIGN_IMG_W + KEYSIGN_OFFSET;
                                                } else {
                                                    left = left - noteIntervalList.get(slur.getNote() % 10) - NORMAL_IMG_W;
                                                }
                                            }
                                        }

                                        // Notes whose x has passed the staff start are skipped;
                                        // later iterations keep moving left, so none of them are
                                        // drawn either.
                                        if (left >= LINE_START_X) {
                                            if (slur.getKeySign() < 3) {
                                                // In a Notes entry that has a key sign, slurs with
                                                // keySign 0 are shifted 10 scaled units right to
                                                // leave room for the sign. At a scale of 1, keyInt 4
                                                // puts the image top at 115 - 4 * 5 = 95.
                                                if (isKeySign && slur.getKeySign() == 0) {
                                                    c.drawBitmap(bitmap, GlobalUtil.DPFromPixel(context, 10) + left, KEY_DRAW_START_Y - keyInt * GlobalUtil.DPFromPixel(context, 5), null);
                                                } else {
                                                    c.drawBitmap(bitmap, left, KEY_DRAW_START_Y - keyInt * GlobalUtil.DPFromPixel(context, 5), null);
                                                }
                                                drawExtraLine(c, paint, keyInt, left, isKeySign);

                                                // From the second slur on, a vertical line may join
                                                // this slur to the one before it in the same entry,
                                                // at the same x.
                                                if (j != 0) {
                                                    Slur proLeftSlur = notes.getSlur(j - 1);
                                                    drawNoteConnection(c, paint, proLeftSlur, keyInt, left, isKeySign);
                                                }

                                            } else {
                                                // Slurs with no pitch height are drawn with their
                                                // top on the staff's top line.
                                                c.drawBitmap(bitmap, left, MIDDLE_POS_Y, null);
                                            }
                                        }
                                    }
                                }
                            }
                            // The rightward pass starts from the centred note's x and width, so
                            // its first gap is measured from the current note.
                            left = middlePos;
                            int imageWidth = middleBmpWidth;

                            // Upcoming notes, laid out rightwards from the middle
                            for (int i = drawIndex + 1; i < currentSong.getNotesSize(); i++) {
                                // Every upcoming note is visited; only those that fit before
                                // LINE_END_X are drawn.
                                notes = currentSong.getNotes(i);
                                isKeySign = false;
                                for (int j = 0; j < notes.getSlurSize(); j++) {
                                    slur = notes.getSlur(j);

                                    int imageId = 0;
                                    if (j != 0) {
                                        imageId = noteImageIdList.get(GlobalUtil.matchMultiNote(slur.getNote()));
                                    } else {
                                        imageId = noteImageIdList.get(slur.getNote());
                                    }

                                    sourceDawable = (BitmapDrawable) getResources().getDrawable(imageId);
                                    bitmap = sourceDawable.getBitmap();

                                    keyInt = 0;
                                    if (slur.getKeySign() < 3) {
                                        keyInt = GlobalUtil.getKeyIntByStr(slur.getKey(), slur.getKeySign());
                                    }

                                    if (j == 0) {
                                        Notes proLeftNotes = currentSong.getNotes(i - 1);
                                        Slur proLeftSlur = proLeftNotes.getSlur(0);

                                        // The gap comes from the previous entry's first slur and
                                        // is added to its image width. From 390 with a 20-wide
                                        // image and a previous note % 10 == 4 (gap 24), left is 24
                                        // + 390 + 20 = 434. A key sign then pulls it back by
                                        // KEYSIGN_OFFSET.
                                        left = noteIntervalList.get(proLeftSlur.getNote() % 10) + left + imageWidth;
                                        isKeySign = notes.keySignExist();
                                        if (isKeySign) {
                                            left -= KEYSIGN_OFFSET;
                                        }
                                    }

                                    // A note is drawn only if its whole bitmap ends at or before
                                    // the staff end; notes beyond that are still laid out so later
                                    // widths stay correct.
                                    if (left <= LINE_END_X - bitmap.getWidth()) {

                                        if (slur.getKeySign() < 3) {
                                            if (isKeySign && slur.getKeySign() == 0) {
                                                c.drawBitmap(bitmap, GlobalUtil.DPFromPixel(context, 10) + left, KEY_DRAW_START_Y - keyInt * GlobalUtil.DPFromPixel(context, 5), null);
                                            } else {
                                                c.drawBitmap(bitmap, left, KEY_DRAW_START_Y - keyInt * GlobalUtil.DPFromPixel(context, 5), null);
                                            }
                                            drawExtraLine(c, paint, keyInt, left, isKeySign);

                                            if (j != 0) {
                                                Slur proLeftSlur = notes.getSlur(j - 1);
                                                drawNoteConnection(c, paint, proLeftSlur, keyInt, left, isKeySign);
                                            }

                                        } else {
                                            c.drawBitmap(bitmap, left, MIDDLE_POS_Y, null);
                                        }
                                    }
                                    // Updated for every slur, so the next entry's gap is added to
                                    // the width of the last slur of this entry.
                                    imageWidth = bitmap.getWidth();
                                }
                            }


                        } else if (currentSong.getAlbum() == null) {
                            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                            paint.setTextSize(18);
                            paint.setColor(Color.parseColor("#656565"));
                            paint.setAntiAlias(true);

                            // Without a composer only the title is drawn, avoiding a trailing " -
                            // ".
                            if (currentSong.getComposer().equals("")) {
                                c.drawText(currentSong.getTitle(), TEXT_X, TEXT_Y, paint);
                            } else {
                                c.drawText(currentSong.getTitle() + " - " + currentSong.getComposer(), TEXT_X, TEXT_Y, paint);
                            }
                        }

                    }
                } finally {
                    // The canvas must be posted on every pass to release its lock, including when
                    // drawing throws.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }

                try {
                    // An interrupt is only logged, and the loop continues while the flag is true.
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * The bar width is the fraction of notes reached, times TOTAL_W. With TOTAL_W 800, drawIndex 9
     * and 40 total, the width is 800 * 10 / 40 = 200. The double cast keeps the division from
     * truncating to 0. Its height is NOTE_DRAW_H or the full view height, depending on
     * displayType.
     */
    private void progressBoxDraw(Canvas c, Rect progressRect, int drawIndex, Drawable progressDrawable) {
        if (GlobalUtil.displayType == 0) {
            progressRect.set(0, 0, (int) (TOTAL_W * ((double) (drawIndex + 1) / playManager.getTotalIndex())), (int) NOTE_DRAW_H);
        } else {
            progressRect.set(0, 0, (int) (TOTAL_W * ((double) (drawIndex + 1) / playManager.getTotalIndex())), getHeight());
        }
        progressDrawable.setBounds(progressRect);
        progressDrawable.draw(c);
    }

    /**
     * Draws white ledger lines for pitches beyond the staff: keyInt 5 or less adds one line below
     * FIVE_LINE_BOTTOM, 3 or less a second and 1 or less a third. 17 or more adds one above
     * FIVE_LINE_TOP, 19 or more a second and 21 or more a third. With a key sign each line is
     * shifted NORMAL_IMG_OFFSET right, like the shifted image.
     */
    private void drawExtraLine(Canvas c, Paint paint, int keyInt, float left, boolean isKeySign) {
        paint.setColor(Color.WHITE);
        // The paint is left white and not antialiased, so the caller resets it before the next
        // text is drawn.
        paint.setAntiAlias(false);

        if (keyInt <= 5) {
            if (isKeySign) {
                c.drawLine(left + NORMAL_IMG_OFFSET, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL, left + NORMAL_IMG_OFFSET + EXTRA_LINE_LEN, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL, paint);
            } else {
                c.drawLine(left, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL, left + EXTRA_LINE_LEN, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL, paint);
            }
        }

        if (keyInt <= 3) {
            if (isKeySign) {
                c.drawLine(left + NORMAL_IMG_OFFSET, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 2, left + NORMAL_IMG_OFFSET + EXTRA_LINE_LEN, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 2, paint);
            } else {
                c.drawLine(left, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 2, left + EXTRA_LINE_LEN, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 2, paint);
            }
        }

        if (keyInt <= 1) {
            if (isKeySign) {
                c.drawLine(left + NORMAL_IMG_OFFSET, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 3, left + NORMAL_IMG_OFFSET + EXTRA_LINE_LEN, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 3, paint);
            } else {
                c.drawLine(left, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 3, left + EXTRA_LINE_LEN, FIVE_LINE_BOTTOM + FIVE_LINE_INTERVAL * 3, paint);
            }
        }

        // Each threshold is two keyInt steps apart, one FIVE_LINE_INTERVAL, so keyInt 21 gets all
        // three upper lines and keyInt 18 gets one.
        if (keyInt >= 17) {
            if (isKeySign) {
                c.drawLine(left + NORMAL_IMG_OFFSET, FIVE_LINE_TOP - FIVE_LINE_INTERVAL, left + NORMAL_IMG_OFFSET + EXTRA_LINE_LEN, FIVE_LINE_TOP - FIVE_LINE_INTERVAL, paint);
            } else {
                c.drawLine(left, FIVE_LINE_TOP - FIVE_LINE_INTERVAL, left + EXTRA_LINE_LEN, FIVE_LINE_TOP - FIVE_LINE_INTERVAL, paint);
            }
        }

        if (keyInt >= 19) {
            if (isKeySign) {
                c.drawLine(left + NORMAL_IMG_OFFSET, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 2, left + NORMAL_IMG_OFFSET + EXTRA_LINE_LEN, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 2, paint);
            } else {
                c.drawLine(left, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 2, left + EXTRA_LINE_LEN, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 2, paint);
            }
        }

        if (keyInt >= 21) {
            paint.setColor(Color.WHITE);
            if (isKeySign) {
                c.drawLine(left + NORMAL_IMG_OFFSET, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 3, left + NORMAL_IMG_OFFSET + EXTRA_LINE_LEN, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 3, paint);
            } else {
                c.drawLine(left, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 3, left + EXTRA_LINE_LEN, FIVE_LINE_TOP - FIVE_LINE_INTERVAL * 3, paint);
            }
        }
    }

    /**
     * Joins two slurs of one entry with a vertical line when the earlier slur sits at least 5
     * keyInt steps above the later one. The earlier slur's keyInt is computed here whatever its
     * keySign.
     */
    private void drawNoteConnection(Canvas c, Paint paint, Slur proLeftSlur, int keyInt, float left, boolean isKeySign) {
        int keyIntProSlur = GlobalUtil.getKeyIntByStr(proLeftSlur.getKey(), proLeftSlur.getKeySign());
        // Example at a scale of 1: an earlier keyInt of 12 and a current keyInt of 6 differ by 6.
        // The line then runs from 115 - 60 + 20 = 75 down to 115 - 30 + 5 = 90, at x left + 12, or
        // left + 22 with a key sign.
        if (keyIntProSlur - keyInt >= 5) {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(false);
            if (isKeySign) {
                c.drawLine(left + GlobalUtil.DPFromPixel(context, 22), KEY_DRAW_START_Y - keyIntProSlur * GlobalUtil.DPFromPixel(context, 5) + GlobalUtil.DPFromPixel(context, 20), left + GlobalUtil.DPFromPixel(context, 22), KEY_DRAW_START_Y - keyInt * GlobalUtil.DPFromPixel(context, 5) + GlobalUtil.DPFromPixel(context, 5), paint);
            } else {
                c.drawLine(left + GlobalUtil.DPFromPixel(context, 12), KEY_DRAW_START_Y - keyIntProSlur * GlobalUtil.DPFromPixel(context, 5) + GlobalUtil.DPFromPixel(context, 20), left + GlobalUtil.DPFromPixel(context, 12), KEY_DRAW_START_Y - keyInt * GlobalUtil.DPFromPixel(context, 5) + GlobalUtil.DPFromPixel(context, 5), paint);
            }
        }
    }
}
