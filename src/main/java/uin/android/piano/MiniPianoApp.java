package uin.android.piano;

import android.app.Application;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import uin.android.piano.db.RecordDB;
import uin.android.piano.db.SongDB;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;
import uin.android.piano.util.SoundManager;
import uin.android.piano.xml.SongXmlParser;

/**
 * Holds the sound pool, the song parser and both databases for the whole process, plus the current
 * song and the first-checked flag shared between screens.
 */
public class MiniPianoApp extends Application {
	private SoundManager soundManager;

	private int displayWidth, displayHeight;

	private SongXmlParser songXmlParser; // song parser
	private SongDB songDB; // song db
	private RecordDB recordDB; // record song

	private Song currentSong; // current song

	private boolean firstChecked = false;

	public void onCreate() {
		super.onCreate();

		// get display
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Width and height are taken once at startup, so they reflect the orientation at that
		// moment.
		Display d = wm.getDefaultDisplay();

		displayWidth = d.getWidth();
		displayHeight = d.getHeight();

		// Screens up to 800 by 480 in both dimensions get display type 0, all larger ones type 1;
		// an 800 by 480 screen is type 0.
		if (displayWidth <= 800 && displayHeight <= 480) {
			GlobalUtil.displayType = 0;
		} else {
			GlobalUtil.displayType = 1;
		}

		// sound manager create & load sound data
		soundManager = new SoundManager(this);
		soundManager.create();

		// Loads four octaves, 3 through 6, of twelve semitones each (48 sounds), keyed by names
		// like "cs4" that must match raw resource names; a name with no resource yields id 0.
		for (int i = 3; i < 7; i++) {
			soundManager.load("c" + String.valueOf(i),
					getResources().getIdentifier("c" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("cs" + String.valueOf(i),
					getResources().getIdentifier("cs" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("d" + String.valueOf(i),
					getResources().getIdentifier("d" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("ds" + String.valueOf(i),
					getResources().getIdentifier("ds" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("e" + String.valueOf(i),
					getResources().getIdentifier("e" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("f" + String.valueOf(i),
					getResources().getIdentifier("f" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("fs" + String.valueOf(i),
					getResources().getIdentifier("fs" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("g" + String.valueOf(i),
					getResources().getIdentifier("g" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("gs" + String.valueOf(i),
					getResources().getIdentifier("gs" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("a" + String.valueOf(i),
					getResources().getIdentifier("a" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("as" + String.valueOf(i),
					getResources().getIdentifier("as" + String.valueOf(i), "raw", getPackageName()));
			soundManager.load("b" + String.valueOf(i),
					getResources().getIdentifier("b" + String.valueOf(i), "raw", getPackageName()));
		}

		// create parser & databases
		songXmlParser = new SongXmlParser();
		songDB = new SongDB(this);
		recordDB = new RecordDB(this);
	}

	/**
	 * play sound
	 * 
	 * @param name
	 *            sound name
	 */
	public void playSound(String name) {
		soundManager.play(name);
	}

	@Override
	public void onTerminate() {
		// destroy sound manager
		super.onTerminate();
		// Sound and database resources are released here only, so code that outlives the
		// application must not use them afterwards.
		soundManager.destroy();

		// disconnect db
		songDB.disconnectDB();
		recordDB.disconnectDB();
	}

	// ////////////////// get & set /////////////////////////////////////////

	/**
	 * display width
	 * 
	 * @return
	 */
	public int getDisplayWidth() {
		return displayWidth;
	}

	/**
	 * display height
	 * 
	 * @return
	 */
	public int getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * get all songs
	 * 
	 * @param listType
	 *            songType : main song list, recordType : record list
	 * @param sortType
	 *            sort type
	 * @param plusFree
	 * @return
	 * @throws IOException
	 */
	public List<Song> loadSong(int listType, int sortType, boolean plusFree) throws IOException {
		// song list
		List<Song> lstSong = null;

		// Any other list type returns null.
		if (listType == GlobalUtil.songType) { // song list on main screen
			// load from db
			lstSong = songDB.selectAllSong(sortType, plusFree);
			String[] xmlFileNames = getAssets().list("");

			// if db count differs from assets folder, insert missing xml songs
			if (sortType != 1
					&& lstSong.size() - 1 != xmlFileNames.length) {
				Song tempSong = null;
				for (int i = 0; i < xmlFileNames.length; i++) {
					// Matching is by exact file name against each song's xml file name, so a
					// renamed asset is inserted as a new song.
					if (xmlFileNames[i].endsWith("xml") && !findSongList(lstSong, xmlFileNames[i])) {
						try {
							tempSong = songXmlParser.parseHeaderXml(this, xmlFileNames[i]);
						} catch (XmlPullParserException e) {
							// A malformed file is reported and skipped; the remaining files are
							// still inserted.
							tempSong = null;
							Toast.makeText(this, xmlFileNames[i] + " 파일이 잘못되었습니다.",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}

						if (tempSong != null) {
							songDB.insertSong(tempSong);
							lstSong.add(tempSong);
						}
					}
				}

				// select from db again
				lstSong = songDB.selectAllSong(sortType, plusFree);
			}
		} else if (listType == GlobalUtil.recordType) {
			// select myrecord song list
			lstSong = recordDB.selectAllSong();
		}

		return lstSong;
	}

	/**
	 * get songs by title & composer
	 * 
	 * @param lstTitle
	 *            title list
	 * @param lstComposer
	 *            composer list
	 * @param plusFree
	 * @return
	 */
	public List<Song> loadSong(String[] lstTitle, String[] lstComposer, boolean plusFree) {
		return songDB.selectSong(lstTitle, lstComposer, plusFree);
	}

	/**
	 * check if exisit
	 * 
	 * @param lstSong
	 * @param xmlFileName
	 * @return
	 */
	private boolean findSongList(List<Song> lstSong, String xmlFileName) {
		// Returns true on the first song whose xml file name equals the given name; an empty list
		// gives false.
		boolean isExist = false;
		for (int i = 0; i < lstSong.size(); i++) {
			Song song = lstSong.get(i);
			if (song.getXmlFileName().equals(xmlFileName)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * find song by name & composer
	 * 
	 * @param name
	 * @param composer
	 * @return
	 */
	public Song selectSong(String name, String composer) {
		return songDB.selectSong(name, composer);
	}

	/**
	 * select all songs of album
	 * 
	 * @param album
	 * @return
	 */
	public List<Song> selectAlbumSong(String album) {
		return songDB.selectAlbumSong(album);
	}

	/**
	 * select all songs of purchase
	 * 
	 * @return
	 */
	public List<Song> selectPurchasedSong() {
		return songDB.selectPurchasedSong();
	}

	/**
	 * parse data xml of the song
	 * 
	 * @param listType
	 *            list type
	 * @param song
	 *            selected song
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void loadSongData(int listType, Song song) throws XmlPullParserException,
			IOException {
		// parse
		songXmlParser.parseDataXml(this, song, listType);
	}

	/**
	 * update current songDB
	 * 
	 * @param song
	 */
	public void updateSong(Song song) {
		songDB.updateSong(song);
	}

	/**
	 * 저장 하는 함수
	 * 
	 * @param song
	 * @throws IOException
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	public void saveRecordSong(Song song) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// 파일 저장
		songXmlParser.saveXml(this, song);
		// db insert
		recordDB.insertSong(song);
	}

	/**
	 * delete record xml file from storage & table
	 * 
	 * @param xmlFileName
	 */
	public void deleteRecordData(String xmlFileName) {
		// delete file
		songXmlParser.delRecordXml(this, xmlFileName);
		// delete record db
		recordDB.deleteSong(xmlFileName);
	}

	/**
	 * current song
	 * 
	 * @return
	 */
	public Song getCurrentSong() {
		return currentSong;
	}

	/**
	 * set current song
	 * 
	 * @param song
	 */
	public void setCurrentSong(Song song) {
		currentSong = song;
	}

	/**
	 * The flag starts false and lives only as long as the process; it is not persisted.
	 */
	public boolean isFirstChecked() {
		return firstChecked;
	}

	public void setFirstChecked(boolean checked) {
		firstChecked = checked;
	}

}
