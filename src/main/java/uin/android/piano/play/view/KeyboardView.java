/*
 * Draws a scrollable four-octave piano keyboard on a SurfaceView and turns touches on it into key
 * presses. init fills a map from key names such as "c4" or "cs4" to Keyboard entries holding
 * rectangles and image ids. surfaceCreated then starts a drawing thread and a touch-check thread,
 * which both repeat every 20 ms while the drawing flag is set. onTouch keeps the pointer positions
 * under this view's lock; the touch thread copies them, hit-tests every visible key shifted by
 * drawStartX, stores each key's pressed state and reports keys through the callback. The drawing
 * thread paints each visible key and marks the keys of the current chord from the Song and
 * PlayManager, while determineDrawStartX scrolls so the upcoming chord stays on screen.
 */
package uin.android.piano.play.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uin.android.piano.R;
import uin.android.piano.model.Notes;
import uin.android.piano.model.Slur;
import uin.android.piano.model.Song;
import uin.android.piano.play.PlayManager;
import uin.android.piano.util.GlobalUtil;

/**
 * 건반 그리기 및 터치 담당 클래스
 *
 */
public class KeyboardView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    private Context context;
    /**
     * Keyed by note letter, an added 's' for black keys, then the octave number, for example "e5"
     * or "fs3"; filled once by init and read by both worker threads.
     */
    private Map<String, Keyboard> keyboardMap;
    /**
     * Both flags are volatile because the worker threads read them; drawing is the loop condition
     * of both threads, so clearing it stops them.
     */
    private volatile boolean surfaceCreated = false;
    private volatile boolean drawing = false;
    private KeyboardDrawThread kdt;
    private TouchCheckThread tct;
    private List<Integer> noteImageIdList;
    private KeyboardCallback callback;
    /**
     * One touch point per pointer in view coordinates, written by onTouch and setPtListClear under
     * this view's lock and copied by the touch thread under the same lock; null until init runs,
     * so earlier touches are ignored.
     */
    private ArrayList<Point> ptList;
    private PlayManager playManager;
    private Song song;

    /**
     * Scroll offset in keyboard coordinates, subtracted from every key's x before drawing and
     * hit-testing, and kept within 0 to maxSize by determineDrawStartX.
     */
    private float drawStartX = 0f;  // 건반 그리기 시작 왼쪽 x 좌표
    private float maxSize = 1440f;          // 오른쪽 이동 최대값
    private float WHITE_W = 80.0f;          // 하얀건반 하나의 가로 길이
    private float BLACK_W = 56.0f;          // 검정건반 하나의 가로 길이
    private float WHITE_H = 260.0f;         // 하얀건반 하나의 세로 길이
    private float BLACK_H = 154.0f;         // 검정건반 하나의 세로 길이
    private float C_STRING_OFFSET = 15.0f;  // 'C' 문자열 그릴 위치 오프셋 (건반 아래쪽 기준)
    private float ONE_OCTAVE_INTERVAL = 560f;   // 한 옥타브 간격
    private float WHITE_NOTE_Y = 170f;          // 하얀건반에 노트를 그릴 y 위치
    private float BLACK_NOTE_Y = 53;            // 검정건반에 노트를 그릴 y 위치
    /**
     * A key is drawn and hit-tested only while its shifted left edge lies above DRAW_MIN_X and at
     * most DRAW_MAX_X.
     */
    private float DRAW_MIN_X = -80;             // 건반을 그릴 x 좌표 최소값
    private float DRAW_MAX_X = 800;             // 건반을 그릴 x 좌표 최대값
    private float DRAW_START_X_LIMIT = 720f;    // 최대로 그릴수 있는 가로 길이

    /**
     * In auto play the drawing thread removes entries from this list after highlighting them for a
     * while, so the caller's list is changed in place.
     */
    private List<String> selectedKeys; // 다음에 음표가 있는 건반 정보

    /**
     * 생성자
     * @param context
     * @param attrs
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only the map is created here; sizes and keys are set by init, which runs from
        // surfaceCreated when getWidth and getHeight return the laid-out size.
        keyboardMap = new HashMap<String, Keyboard>();
    }

    /**
     * 건반뷰 콜백 설정
     * @param callback
     */
    public void setOnKeyboardCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * 초기화
     */
    private void init() {

        // 디스플레이 종류에 따라 크기 설정
        if (GlobalUtil.displayType == 0) {
            // Both branches set the same widths and scroll limits; they differ in how far black
            // keys stop above the bottom and in the note image y positions, which are fixed values
            // for display type 0 and measured up from the key bottoms otherwise.
            WHITE_W = GlobalUtil.DPFromPixel(context, 80);
            BLACK_W = GlobalUtil.DPFromPixel(context, 56);
            WHITE_H = getHeight();
            BLACK_H = WHITE_H - GlobalUtil.DPFromPixel(context, 106);
            C_STRING_OFFSET = GlobalUtil.DPFromPixel(context, 15);
            ONE_OCTAVE_INTERVAL = GlobalUtil.DPFromPixel(context, 560);
            WHITE_NOTE_Y = GlobalUtil.DPFromPixel(context, 170);
            BLACK_NOTE_Y = GlobalUtil.DPFromPixel(context, 53);
            DRAW_MIN_X = GlobalUtil.DPFromPixel(context, -80);
            DRAW_MAX_X = getWidth();
            // Total width of 28 white keys minus the view width; with a white key width of 80 and
            // a view width of 800 this is 2240 - 800 = 1440, the default value.
            maxSize = (WHITE_W * 28) - DRAW_MAX_X;
            // Width of the scroll window used by determineDrawStartX; with the numbers above it is
            // 800 - 80 = 720, so a white key whose left edge sits at the limit still fits.
            DRAW_START_X_LIMIT = DRAW_MAX_X - WHITE_W;
        } else {
            WHITE_W = GlobalUtil.DPFromPixel(context, 80);
            BLACK_W = GlobalUtil.DPFromPixel(context, 56);
            WHITE_H = getHeight();
            BLACK_H = WHITE_H - GlobalUtil.DPFromPixel(context, 135);
            C_STRING_OFFSET = GlobalUtil.DPFromPixel(context, 15);
            ONE_OCTAVE_INTERVAL = GlobalUtil.DPFromPixel(context, 560);
            WHITE_NOTE_Y = WHITE_H - GlobalUtil.DPFromPixel(context, 100);
            BLACK_NOTE_Y = BLACK_H - GlobalUtil.DPFromPixel(context, 100);
            DRAW_MIN_X = GlobalUtil.DPFromPixel(context, -80);
            DRAW_MAX_X = getWidth();
            maxSize = (WHITE_W * 28) - DRAW_MAX_X;
            DRAW_START_X_LIMIT = DRAW_MAX_X - WHITE_W;
        }

        // 초기값 설정
        drawStartX = WHITE_W * 14;
        ptList = new ArrayList<Point>();
        noteImageIdList = new ArrayList<Integer>();
        // Ten drawable ids for ic_note_00 to ic_note_09, later picked by note % 10 when a note
        // image is drawn over a selected key.
        for (int i = 0; i < 10; i++) {
            int drawableResId = getResources().getIdentifier("ic_note_0" + String.valueOf(i), "drawable", getContext().getPackageName());
            noteImageIdList.add(drawableResId);
        }

        // 옥타브 3,4,5,6 구성
        for (int i = 3; i < 7; i++) {
            // 하얀건반
            for (int j = 0; j < 7; j++) {
                Keyboard keyboard = new Keyboard();
                RectF drawRect = new RectF(ONE_OCTAVE_INTERVAL * (i-3) + (WHITE_W * j), 0, ONE_OCTAVE_INTERVAL * (i-3) + (WHITE_W * j) + WHITE_W,  WHITE_H);
                keyboard.setDrawRect(drawRect);
                // The white touch area begins at BLACK_H, so a white key only responds below the
                // black keys while its draw rectangle still covers the full height.
                RectF touchableRect = new RectF(ONE_OCTAVE_INTERVAL * (i-3) + (WHITE_W * j), BLACK_H, ONE_OCTAVE_INTERVAL * (i-3) + (WHITE_W * j) + WHITE_W,  WHITE_H);
                keyboard.setTouchableRect(touchableRect);
                // Image names carry the white key's position within its octave, 01 to 07.
                int normalImageID = context.getResources().getIdentifier("btn_whitekeyboard_normal_0" + String.valueOf((j+1)), "drawable", context.getPackageName());
                int pressedImageID = context.getResources().getIdentifier("btn_whitekeyboard_pressed_0" + String.valueOf((j+1)), "drawable", context.getPackageName());
                int selectImageID = context.getResources().getIdentifier("btn_whitekeyboard_select_0" + String.valueOf((j+1)), "drawable", context.getPackageName());
                // 'c'(99) 기준 문자 오프셋, 5와 6은 'a', 'b'
                int index = j;
                // Character 99 is 'c', so j 0 to 4 give c, d, e, f, g, and the offsets -2 and -1
                // give 97 'a' and 98 'b'; for j = 6 in octave 4 the key is "b4".
                if (j == 5) {
                    index = -2;
                } else if (j == 6) {
                    index = -1;
                }
                String preKey = String.valueOf((char)(index + 99));
                String key = preKey + String.valueOf(i);
                keyboard.setNormalImage(normalImageID);
                keyboard.setPressedImage(pressedImageID);
                keyboard.setSelectedImage(selectImageID);
                keyboard.setKey(key);
                keyboardMap.put(keyboard.getKey(), keyboard);
            }

            // 검정건반
            for (int j = 0; j < 5; j++) {
                float x = 0;
                String key = null;
                // Fixed x offsets of the five black keys inside one octave, before the octave
                // offset is added.
                switch (j) {
                    case 0:
                        x = GlobalUtil.DPFromPixel(context, 43);
                        key = "cs";
                        break;
                    case 1:
                        x = GlobalUtil.DPFromPixel(context, 141);
                        key = "ds";
                        break;
                    case 2:
                        x = GlobalUtil.DPFromPixel(context, 283);
                        key = "fs";
                        break;
                    case 3:
                        x = GlobalUtil.DPFromPixel(context, 372);
                        key = "gs";
                        break;
                    case 4:
                        x = GlobalUtil.DPFromPixel(context, 461);
                        key = "as";
                        break;
                }
                Keyboard keyboard = new Keyboard();
                RectF drawRect = new RectF(ONE_OCTAVE_INTERVAL * (i-3) + x, 0, ONE_OCTAVE_INTERVAL * (i-3) + x + BLACK_W, BLACK_H);
                keyboard.setDrawRect(drawRect);
                // A black key's touch area equals its draw rectangle, from the top edge down to
                // BLACK_H.
                RectF touchableRect = new RectF(ONE_OCTAVE_INTERVAL * (i-3) + x, 0, ONE_OCTAVE_INTERVAL * (i-3) + x + BLACK_W, BLACK_H);
                keyboard.setTouchableRect(touchableRect);
                keyboard.setNormalImage(R.drawable.btn_blackkeyboard_normal);
                keyboard.setPressedImage(R.drawable.btn_blackkeyboard_pressed);
                keyboard.setSelectedImage(R.drawable.btn_blackkeyboard_selected);
                // Black key names are three characters long, for example "fs5"; the drawing thread
                // uses that length to tell black keys from white ones.
                keyboard.setKey(key + String.valueOf(i));
                keyboardMap.put(keyboard.getKey(), keyboard);
            }
        }
    }

    /**
     * 곡 설정
     * @param song
     */
    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * 연주 관리자 설정
     * @param playManager
     */
    public void setPlayManager(PlayManager playManager) {
        this.playManager = playManager;
    }

    /**
     * 건반 그리기 시작 왼쪽 x 좌표 설정
     * @param x
     */
    public void setDrawStartX(float x) {
        this.drawStartX = x;
    }

    /**
     * 건반 그리기 시작 왼쪽 x 좌표 반환
     * @return
     */
    public float getDrawStartX() {
        return this.drawStartX;
    }

    /**
     * 다음 음표가 속해있는 건반 정보 설정
     * @param keys
     */
    public void setSelectedKeys(List<String> keys) {
        this.selectedKeys = keys;
    }

    /**
     * 건반뷰 생성 여부 반환
     * @return
     */
    public boolean isSurfaceCreated() {
        return surfaceCreated;
    }

    /**
     * 건반뷰 생성 되었을때 호출
     * @param surfaceHolder 건반뷰 SurfaceHolder
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // init must run before the threads start because both read the key map, the sizes and
        // ptList, and drawing must be true before start or both loops would exit at once.
        init();
        drawing = true;
        kdt = new KeyboardDrawThread(surfaceHolder);
        kdt.start();
        tct = new TouchCheckThread();
        tct.start();
        surfaceCreated = true;
        // The callback is used without a null check, so setOnKeyboardCallback must be called
        // before the surface is created.
        callback.OnSurfaceCreated();
    }

    /**
     * 뷰 변경시 호출
     * @param surfaceHolder
     * @param format
     * @param width
     * @param height
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    /**
     * 뷰 없어질때 호출
     * @param surfaceHolder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing this flag ends both worker loops after their current 20 ms pass, which is
        // waited for here.
        drawing = false;
        surfaceCreated = false;
        try {
            // If this thread is interrupted while waiting, the stack trace is printed and the
            // method returns without waiting further.
            kdt.join();
            tct.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 건반이 오른쪽으로 이동되는 최대 width 반환
     * @return
     */
    public float getMaxSize() {
        return this.maxSize;
    }

    /**
     * 그려질 시작 x 좌표 재계산
     * @return boolean 위치 변경 됬으면 true 그외는 false 반환
     */
    public boolean determineDrawStartX() {
        // Auto play scrolls toward the auto index, while the drawing thread highlights the chord
        // one before it; otherwise both use the next index.
        boolean isDetermined = false;

        int drawIndex = 0;
        if (playManager.isAutoPlaying()) {
            drawIndex = playManager.getAutoIndex();
        } else {
            drawIndex = playManager.getNextIndex();
        }

        if (drawIndex < song.getNotesSize()) {
            Notes notes = song.getNotes(drawIndex);
            // minX starts high so the first key replaces it; if every slur has a null key, minX
            // stays 65534 and maxX 0, so the test below fails and nothing scrolls.
            float minX = 65534f;
            float maxX = 0f;
            for (int j = 0; j < notes.getSlurSize(); j++) {
                Slur slur = notes.getSlur(j);
                if (slur.getKey() != null) {
                    Keyboard keyboard = keyboardMap.get(slur.getKey());
                    float x = keyboard.getDrawRect().left;
                    if (minX > x)
                        minX = x;
                    if (maxX < x)
                        maxX = x;
                }
            }

            // Scrolls only when the chord's leftmost key edge is left of the window or its
            // rightmost key edge lies past drawStartX + DRAW_START_X_LIMIT. Example with
            // drawStartX 0 and limit 720: keys at 1280 and 1440 give mid 1360 and tempX 1360 - 360
            // = 1000, inside 0 to maxSize, so drawStartX becomes 1000.
            if (minX < drawStartX || maxX > drawStartX + DRAW_START_X_LIMIT) {
                float mid = (minX + maxX) / 2f;
                float tempX = mid - DRAW_START_X_LIMIT / 2f;
                if (tempX < 0) {
                    drawStartX = 0;
                } else if (tempX > maxSize) {
                    drawStartX = maxSize;
                } else {
                    drawStartX = tempX;
                }
                isDetermined = true;
            }
        }

        return isDetermined;
    }

    /**
     * 터치 좌표 리스트 초기화
     */
    public synchronized void setPtListClear() {
        // Synchronized on this view like onTouch, so clearing cannot overlap the touch thread's
        // copy of the list.
        if (ptList != null)
            ptList.clear();
    }

    /**
     * 건반 터치시 호출
     * @param view 건반뷰 View
     * @param motionEvent 건반뷰 MotionEvent
     * @return boolean 항상 true
     */
    @Override
    public synchronized boolean onTouch(View view, MotionEvent motionEvent) {
        // Holds this view's lock for the whole event so the touch thread never copies a
        // half-updated list.
        int act = motionEvent.getAction();
        int size = motionEvent.getPointerCount();
        switch (act & MotionEvent.ACTION_MASK) {
            // The first finger down resets the list to that single point.
            case MotionEvent.ACTION_DOWN:
                if (ptList != null) {
                    ptList.clear();
                    Point pt = new Point();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    pt.set((int) x, (int) y);
                    ptList.add(pt);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                try {
                    // Points are moved in place by pointer index only while the list size matches
                    // the pointer count; on a mismatch the list waits for the next pointer down or
                    // up to rebuild it.
                    if (ptList != null && ptList.size() == size) {
                        for (int i = 0; i < size; i++) {
                            float x = motionEvent.getX(i);
                            float y = motionEvent.getY(i);
                            ptList.get(i).set((int) x, (int) y);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_UP:
                // The last finger leaving empties the list, so the touch thread releases all keys
                // on its next pass.
                if (ptList != null)
                    ptList.clear();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The whole list is rebuilt from every current pointer, the new one included.
                if (ptList != null) {
                    ptList.clear();
                    for (int i = 0; i < size; i++) {
                        Point pt = new Point();
                        float x = motionEvent.getX(i);
                        float y = motionEvent.getY(i);
                        pt.set((int) x, (int) y);
                        ptList.add(pt);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the lifting pointer, so the sizes match when in
                // step; with three fingers and the middle one lifted, entry 1 is removed and two
                // entries remain for the next move.
                if (ptList != null && ptList.size() == size) {
                    int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    ptList.remove(pointerIndex);
                }
                break;
        }

        // Returning true consumes the down event, which is needed for the following move and up
        // events to reach this listener.
        return true;
    }

    /**
     * 건반뷰 그리는 백그라운드 스레드 클래스
     */
    class KeyboardDrawThread extends Thread {

        SurfaceHolder holder;

        public KeyboardDrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {

            Canvas canvas = null;
            Bitmap bitmap;
            int index = 0;
            RectF rt = new RectF();
            Rect src = new Rect();
            Rect dst = new Rect();
            float x = 0f;
            boolean selected = false;
            Paint paint = new Paint();
            // The paint and typeface are created once per thread and reused for every C label.
            Typeface typeface = Typeface.create("sans", Typeface.BOLD);

            while (drawing) {

                canvas = holder.lockCanvas();
                // lockCanvas gives null when the surface cannot be drawn on, and the loop then
                // ends.
                if (canvas == null) break;

                try {

                    synchronized (holder) {

                        if (playManager != null) {
                            if (playManager.isAutoPlaying()) {
                                // In auto play the chord shown is the one before the auto index,
                                // clamped at 0; otherwise it is the next chord to play.
                                index = playManager.getAutoIndex() - 1;
                                if (index < 0)
                                    index = 0;
                            } else {
                                index = playManager.getNextIndex();
                            }
                        }

                        canvas.drawColor(Color.BLACK);

                        // drawStartX is read once per frame so every key in the frame uses the
                        // same offset even if it is changed meanwhile.
                        x = drawStartX;

                        Iterator<String> itor = keyboardMap.keySet().iterator();
                        while (itor.hasNext()) {
                            Keyboard keyboard = keyboardMap.get(itor.next());
                            if (song != null && playManager != null) {
                                // During auto play a key stays selected while it is in
                                // selectedKeys; each frame adds one to its count and once the
                                // count passes 10 the count is reset and the key removed. When the
                                // chord's first slur has key sign 3, no key is selected.
                                if (playManager.isAutoPlaying() && selectedKeys != null) {
                                    selected = false;
                                    if (song.getNotes(index).getSlur(0).getKeySign() != 3) {
                                        for (int i = 0; i < selectedKeys.size(); i++) {
                                            String key = selectedKeys.get(i);
                                            if (key.equals(keyboard.getKey())) {
                                                selected = true;
                                                keyboard.setSelectedDrawCount(keyboard.getSelectedDrawCount() + 1);
                                                if (keyboard.getSelectedDrawCount() > 10) {
                                                    keyboard.setSelectedDrawCount(0);
                                                    selectedKeys.remove(i);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    keyboard.setSelected(selected);
                                    if (!selected)
                                        keyboard.setSelectedDrawCount(0);
                                } else {
                                    selected = false;
                                    // Outside auto play, keys in the next chord are highlighted,
                                    // except for recordType, which never highlights.
                                    if (index < song.getNotesSize() && playManager.getSongType() != GlobalUtil.recordType) {
                                        Notes notes = song.getNotes(index);
                                        for (int j = 0; j < notes.getSlurSize(); j++) {
                                            Slur slur = notes.getSlur(j);
                                            if (slur.getKey() != null && slur.getKey().equals(keyboard.getKey())) {
                                                selected = true;
                                                break;
                                            }
                                        }
                                        keyboard.setSelected(selected);
                                    } else if (playManager.getSongType() == GlobalUtil.recordType) {
                                        keyboard.setSelected(false);
                                    } else {
                                        keyboard.setSelected(false);
                                    }
                                }
                            }

                            // The touch rectangle gives the key's horizontal extent, which equals
                            // its draw rectangle for both key kinds, shifted left by the scroll
                            // offset into view coordinates.
                            rt.set(keyboard.getTouchableRect());
                            rt.offset(-x, 0);

                            if (rt.left > DRAW_MIN_X && rt.left <= DRAW_MAX_X) {

                                int imageID = 0;
                                // Pressed wins over selected, which wins over normal.
                                if (keyboard.isPressed()) {
                                    imageID = keyboard.getPressedImage();
                                } else {
                                    if (keyboard.isSelected()) {
                                        imageID = keyboard.getSelectedImage();
                                    } else {
                                        imageID = keyboard.getNormalImage();
                                    }
                                }

                                // The bitmap is scaled from its full size into the key's shifted
                                // width and its draw rectangle height, so white keys fill the view
                                // height and black keys stop at BLACK_H.
                                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(imageID);
                                bitmap = drawable.getBitmap();
                                src.left = 0;
                                src.right = bitmap.getWidth();
                                src.top = 0;
                                src.bottom = bitmap.getHeight();
                                dst.left = (int)rt.left;
                                dst.right = (int)rt.right;
                                dst.top = 0;
                                dst.bottom = (int)keyboard.getDrawRect().bottom;
                                canvas.drawBitmap(bitmap, src, dst, null);

                                // Only white C keys have two-character names starting with 'c', so
                                // "c4" is labelled "C4" near the bottom while "cs4" is skipped.
                                if (keyboard.getKey().charAt(0) == 'c' && keyboard.getKey().length() == 2) {
                                    paint.setTextSize(18);
                                    paint.setTextAlign(Paint.Align.CENTER);
                                    paint.setTypeface(typeface);
                                    paint.setAntiAlias(true);
                                    canvas.drawText(keyboard.getKey().toUpperCase(), rt.centerX(), WHITE_H - C_STRING_OFFSET, paint);
                                }
                            }

                            if (song != null && playManager != null) {
                                if (index < song.getNotesSize()) {
                                    Notes notes = song.getNotes(index);
                                    if (notes != null && playManager.getSongType() != GlobalUtil.recordType) {
                                        // The note image is chosen by note % 10, so a note of 23
                                        // uses the fourth id, and is centred across the key at the
                                        // black or white note height.
                                        if (keyboard.isSelected() && notes.getSlur(0).getKeySign() != 3) {
                                            int drawableId = noteImageIdList.get(notes.getSlur(0).getNote() % 10);
                                            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(drawableId);
                                            Bitmap tempBitmap = drawable.getBitmap();
                                            // 키 길이가 3이면 검정건반 (예: "cs4")
                                            if (keyboard.getKey().length() == 3) {
                                                canvas.drawBitmap(tempBitmap, rt.left + (rt.width() - tempBitmap.getWidth()) / 2f, BLACK_NOTE_Y, null);
                                            } else {
                                                canvas.drawBitmap(tempBitmap, rt.left + (rt.width() - tempBitmap.getWidth()) / 2f, WHITE_NOTE_Y, null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } finally {

                    // Unlocking in finally posts the canvas even if drawing throws, so the surface
                    // is not left locked.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }

                }

                try {
                    // The 20 ms pause limits this loop to about 50 frames a second.
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 건반 선택(눌림) 체크 스레드 클래스
     */
    private class TouchCheckThread extends Thread {
        @Override
        public void run() {
            ArrayList<Point> copyPtList = null;
            List<String> recordKeys = new ArrayList<String>();
            List<String> keyList = new ArrayList<String>();
            List<String> checkKeyList = new ArrayList<String>();
            RectF rt = new RectF();
            float x = 0f;
            while (drawing) {
                if (ptList != null) {
                    synchronized (KeyboardView.this) {
                        // The copy is taken under this view's lock, so the hit test below iterates
                        // a list that onTouch cannot resize.
                        copyPtList = (ArrayList<Point>)ptList.clone();
                    }
                    // keyList and recordKeys collect keys touched now but not pressed in the
                    // previous pass; checkKeyList collects every key touched now.
                    recordKeys.clear();
                    keyList.clear();
                    checkKeyList.clear();
                    x = drawStartX;
                    Iterator<String> itor = keyboardMap.keySet().iterator();
                    while (itor.hasNext()) {
                        Keyboard keyboard = keyboardMap.get(itor.next());
                        rt.set(keyboard.getTouchableRect());
                        rt.offset(-x, 0);

                        // Uses the same visible window as the drawing thread; keys outside it are
                        // skipped and keep the pressed state they had.
                        if (rt.left > DRAW_MIN_X && rt.left <= DRAW_MAX_X) {
                            boolean touched = false;
                            try {
                                for (int i = 0; i < copyPtList.size(); i++) {
                                    Point pt = copyPtList.get(i);
                                    if (pt != null) {
                                        if (rt.contains(pt.x, pt.y)) {
                                            touched = true;
                                            break;
                                        }
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }

                            // A finger held on "e4" for three passes reports "e4" as newly touched
                            // only on the first pass and as held on all three.
                            if (touched && !keyboard.isPressed()) {
                                keyList.add(keyboard.getKey());
                                recordKeys.add(keyboard.getKey());
                            }
                            if (touched) {
                                checkKeyList.add(keyboard.getKey());
                            }
                            // The stored pressed state is what the drawing thread reads to choose
                            // the pressed image.
                            keyboard.setPressed(touched);
                        }
                    }

                    // Both callbacks run on this worker thread every pass, with empty lists when
                    // nothing is touched.
                    callback.OnTouchedKeboard(keyList);
                    callback.OnCheckKeys(checkKeyList);
                    if (playManager != null && playManager.isRecording()) {
                        // Record callbacks fire only while recording and only when some key was
                        // newly pressed in this pass.
                        if (recordKeys.size() > 0) {
                            callback.OnRecordKey(recordKeys);
                        }
                    }
                }

                try {
                    sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
