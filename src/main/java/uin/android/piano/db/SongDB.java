/*
 * Keeps the song catalogue in a private SQLite table and turns its rows into Song objects. The
 * lists it builds are by album, by title and composer, by purchase, and by several sort orders.
 * The constructor opens one writable handle through the nested helper, which creates the table on
 * first open and rebuilds it empty on a version change; every read and write shares that handle
 * until disconnectDB closes it. Title and composer together serve as the lookup key for updating
 * and single selection, though the schema does not enforce it. Two list methods can put a
 * free-play entry, built in memory and never stored, at the front.
 */
package uin.android.piano.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;

public class SongDB {
	private static final String DATABASE_NAME = "Song.db";
	private static final int DATABASE_VERSION = 1;

	private static final String SONG_DATABASE_TABLE = "SONG_TABLE";

	public static final String XML_FILE_NAME = "XML_FILE_NAME";
	public static final String TITLE = "TITLE";
	public static final String COMPOSER = "COMPOSER";
	public static final String TEMPO = "TEMPO";
	public static final String BEAT = "BEAT";
	public static final String LEVEL = "LEVEL";
	public static final String ALBUM = "ALBUM";
	public static final String VERSION = "VERSION";
	public static final String LASTEST_PLAY = "LASTEST_PLAY";
	public static final String PURCHASED = "PURCHASED";
	public static final String STAR_COUNT = "STAR_COUNT";

	/**
	 * These positions index into SONG_COLUMNS, not into the table definition, so they must follow
	 * that array's order.
	 */
	public static final int XML_FILE_NAME_COLUMN = 0;
	public static final int TITLE_COLUMN = 1;
	public static final int COMPOSER_COLUMN = 2;
	public static final int TEMPO_COLUMN = 3;
	public static final int BEAT_COLUMN = 4;
	public static final int LEVEL_COLUMN = 5;
	public static final int ALBUM_COLUMN = 6;
	public static final int VERSION_COLUMN = 7;
	public static final int LASTEST_PLAY_COLUMN = 8;
	public static final int PURCHASED_COLUMN = 9;
	public static final int STAR_COUNT_COLUMN = 10;
	
	private static final String [] SONG_COLUMNS =
		new String[] {XML_FILE_NAME, TITLE, COMPOSER, TEMPO, BEAT, LEVEL, 
			ALBUM, VERSION, LASTEST_PLAY, PURCHASED, STAR_COUNT};

	/**
	 * The table has no primary key, so inserting a title and composer pair that already exists
	 * adds a second row.
	 */
	private static String SONG_DATABASE_CREATE = 
		"create table " + SONG_DATABASE_TABLE + " ( " +
		XML_FILE_NAME + " TEXT not null , " +
		TITLE + " TEXT not null , " +
		COMPOSER + " TEXT , " + 
		TEMPO + " INTEGER , " + 
		BEAT + " INTEGER , " + 
		LEVEL + " INTEGER , " + 
		ALBUM + " TEXT , " + 
		VERSION + " INTEGER , " +
		LASTEST_PLAY + " INTEGER , " +
		PURCHASED + " INTEGER , " +
		STAR_COUNT + " INTEGER " +
		"); ";

	private SongDBHelper dbHelper;
	private SQLiteDatabase db;

	public SongDB(Context _context) {
		dbHelper = new SongDBHelper(_context, DATABASE_NAME, null,
				DATABASE_VERSION);
		db = dbHelper.getWritableDatabase();
	}
	
	public void disconnectDB() {
		db.close();
	}

	// insert a new song
	public void insertSong(Song song) {
		ContentValues newSong = new ContentValues();
		newSong.put(XML_FILE_NAME, song.getXmlFileName());
		newSong.put(TITLE, song.getTitle());
		newSong.put(COMPOSER, song.getComposer());
		newSong.put(TEMPO, song.getTempo());
		newSong.put(BEAT, song.getBeat());
		newSong.put(LEVEL, song.getLevel());
		newSong.put(ALBUM, song.getAlbum());
		newSong.put(VERSION, song.getVersion());
		newSong.put(LASTEST_PLAY, song.getLastestPlayTime());
		newSong.put(PURCHASED, song.getPurchased());
		newSong.put(STAR_COUNT, song.getStarCount());
		db.insert(SONG_DATABASE_TABLE, null, newSong);
	}

	// update the song with the same title and composer
	public void updateSong(Song song) {
		// Every column is overwritten, title and composer included. All rows matching the pair are
		// updated; if none match, nothing is written and no row is added. String.valueOf binds a
		// null composer as the text "null".
		ContentValues values = new ContentValues();
		values.put(XML_FILE_NAME, song.getXmlFileName());
		values.put(TITLE, song.getTitle());
		values.put(COMPOSER, song.getComposer());
		values.put(TEMPO, song.getTempo());
		values.put(BEAT, song.getBeat());
		values.put(LEVEL, song.getLevel());
		values.put(ALBUM, song.getAlbum());
		values.put(VERSION, song.getVersion());
		values.put(LASTEST_PLAY, song.getLastestPlayTime());
		values.put(PURCHASED, song.getPurchased());
		values.put(STAR_COUNT, song.getStarCount());
		String title = song.getTitle();
		String where = TITLE + "=? and " + COMPOSER + "=?";
		db.update(SONG_DATABASE_TABLE, values, where,
				new String[] {title, String.valueOf(song.getComposer())});
	}

	// returns the songs of the given album
	public List<Song> selectAlbumSong(String albumName) {
		List<Song> songs = new ArrayList<Song>();
		String where = ALBUM + "=?";
		// No ORDER BY is given, so rows come back in storage order, and an unknown album yields an
		// empty list.
		Cursor cursor = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, 
				where, new String[] {String.valueOf(albumName)}, null, null, null);
		while(cursor.moveToNext()){
			Song song = new Song();
			song.setXmlFileName(cursor.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(cursor.getString(TITLE_COLUMN));
			song.setComposer(cursor.getString(COMPOSER_COLUMN));
			song.setTempo(cursor.getInt(TEMPO_COLUMN));
			song.setBeat(cursor.getInt(BEAT_COLUMN));
			song.setLevel(cursor.getInt(LEVEL_COLUMN));
			song.setAlbum(cursor.getString(ALBUM_COLUMN));
			song.setVersion(cursor.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(cursor.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(cursor.getInt(PURCHASED_COLUMN));
			song.setStarCount(cursor.getInt(STAR_COUNT_COLUMN));
			songs.add(song);
		}
		cursor.close();
		return songs;
	}
	
	public Song selectSong(String title, String composer) {
		String where = TITLE + "=? and " + COMPOSER + "=?";
		Cursor cursor = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, 
				where, new String[] {title, String.valueOf(composer)}, null, null, null);
		Song song = null;
		// The loop stops after the first row, so only one row is returned when a pair is stored
		// twice. The method returns null when nothing matches.
		while(cursor.moveToNext()){
			song = new Song();
			song.setXmlFileName(cursor.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(cursor.getString(TITLE_COLUMN));
			song.setComposer(cursor.getString(COMPOSER_COLUMN));
			song.setTempo(cursor.getInt(TEMPO_COLUMN));
			song.setBeat(cursor.getInt(BEAT_COLUMN));
			song.setLevel(cursor.getInt(LEVEL_COLUMN));
			song.setAlbum(cursor.getString(ALBUM_COLUMN));
			song.setVersion(cursor.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(cursor.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(cursor.getInt(PURCHASED_COLUMN));
			song.setStarCount(cursor.getInt(STAR_COUNT_COLUMN));
			break;
		}
		cursor.close();
		return song;
	}
	
	public List<Song> selectSong(String [] titles, String [] composers, boolean plusFree) {
		List<Song> songs = new ArrayList<Song>();
		// The free-play entry goes first. Its purchased flag copies GlobalUtil.purchased at the
		// moment of the call.
		if (plusFree) {
			Song song = new Song();
			song.setXmlFileName("");
			song.setVersion(0);
			song.setTempo(60);
			song.setAlbum("freeMode");
			song.setTitle("자유 연주 모드");
			song.setComposer("악보없이 자유롭게 연주할 수 있습니다.");
			song.setPurchased(GlobalUtil.purchased);
			song.setLevel(-1);
			songs.add(song);
		}
		// Titles and composers are paired by index, so composers must be at least as long as
		// titles. Pairs with no stored row are skipped, so the result can be shorter than the
		// input.
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i];
			String composer = composers[i];
			Song song = selectSong(title, composer);
			if (song != null)
				songs.add(song);
		}
		return songs;
	}
	
	public List<Song> selectPurchasedSong() {
		List<Song> songs = new ArrayList<Song>();
		// Hangul titles first, then uppercase, lowercase and the rest
		String sortTitle = "case when substr(TITLE, 1, 1) "
			+ "BETWEEN '\u3131' AND '\uD7A3'  then 1  "
			+ "when substr(TITLE, 1, 1) "
			+ "BETWEEN 'A' AND 'Z' then 2  "
			+ "when substr(TITLE, 1, 1) "
			+ "BETWEEN 'a' AND 'z' then 3  "
			+ "else 4 end, " 
			+ TITLE + " COLLATE LOCALIZED ASC";
		// Only rows whose PURCHASED value is exactly 1 pass. Under SQL comparison rules a NULL
		// ALBUM makes the != test unknown, so those rows are left out as well.
		String where = PURCHASED + "=" + String.valueOf(1) + " and ALBUM!='free'";
		// Rows are sorted by the tier from the CASE expression, then by title under the device
		// locale's collation. For example, titles 가나, Bach, apple and 1st fall in tiers 1, 2, 3
		// and 4 and come out in that order.
		Cursor cursor = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, 
				where, null, null, null, sortTitle );
		while(cursor.moveToNext()){
			Song song = new Song();
			song.setXmlFileName(cursor.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(cursor.getString(TITLE_COLUMN));
			song.setComposer(cursor.getString(COMPOSER_COLUMN));
			song.setTempo(cursor.getInt(TEMPO_COLUMN));
			song.setBeat(cursor.getInt(BEAT_COLUMN));
			song.setLevel(cursor.getInt(LEVEL_COLUMN));
			song.setAlbum(cursor.getString(ALBUM_COLUMN));
			song.setVersion(cursor.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(cursor.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(cursor.getInt(PURCHASED_COLUMN));
			song.setStarCount(cursor.getInt(STAR_COUNT_COLUMN));
			songs.add(song);
		}
		cursor.close();
		return songs;
	}
	
	public List<Song> selectAllSong(int orderColumnNumber, boolean plusFree) {
		// versionSort orders by version, recentSort by latest play time, alphabatSort by title; any
		// other value leaves the order unset and returns rows in storage order.
		String orderColumn = null;
		if (orderColumnNumber == GlobalUtil.versionSort)
			orderColumn = VERSION;
		else if (orderColumnNumber == GlobalUtil.recentSort)
			orderColumn = LASTEST_PLAY;
		else if (orderColumnNumber == GlobalUtil.alphabatSort)
			orderColumn = TITLE;
		List<Song> songs = new ArrayList<Song>();
		// The free-play entry is left out of the recent list. It is added for every other sort
		// value, unrecognised ones included.
		if (orderColumnNumber != GlobalUtil.recentSort && plusFree) {
			Song song = new Song();
			song.setXmlFileName("");
			song.setVersion(0);
			song.setTempo(60);
			song.setAlbum("freeMode");
			song.setTitle("자유 연주 모드");
			song.setComposer("악보없이 자유롭게 연주할 수 있습니다.");
			song.setPurchased(GlobalUtil.purchased);
			song.setLevel(-1);
			songs.add(song);
		}
		// Hangul titles first, then uppercase, lowercase and the rest
		String orderBy = "case when substr(TITLE, 1, 1) "
			+ "BETWEEN '\u3131' AND '\uD7A3'  then 1  "
			+ "when substr(TITLE, 1, 1) "
			+ "BETWEEN 'A' AND 'Z' then 2  "
			+ "when substr(TITLE, 1, 1) "
			+ "BETWEEN 'a' AND 'z' then 3  "
			+ "else 4 end, " 
			+ TITLE + " COLLATE LOCALIZED ASC";
		Cursor cursor;
		// With no recognised sort value, no ORDER BY is sent.
		if (orderColumn == null)
			cursor = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, 
					null, null, null, null, null);
		else if (orderColumnNumber == GlobalUtil.recentSort || orderColumnNumber == GlobalUtil.versionSort)
			cursor = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, 
					null, null, null, null, orderColumn + " desc," + orderBy);
		else
			cursor = db.query(SONG_DATABASE_TABLE, SONG_COLUMNS, 
					null, null, null, null, orderBy);
		while(cursor.moveToNext()){
			Song song = new Song();
			song.setXmlFileName(cursor.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(cursor.getString(TITLE_COLUMN));
			song.setComposer(cursor.getString(COMPOSER_COLUMN));
			song.setTempo(cursor.getInt(TEMPO_COLUMN));
			song.setBeat(cursor.getInt(BEAT_COLUMN));
			song.setLevel(cursor.getInt(LEVEL_COLUMN));
			song.setAlbum(cursor.getString(ALBUM_COLUMN));
			song.setVersion(cursor.getInt(VERSION_COLUMN));
			song.setLastestPlayTime(cursor.getLong(LASTEST_PLAY_COLUMN));
			song.setPurchased(cursor.getInt(PURCHASED_COLUMN));
			song.setStarCount(cursor.getInt(STAR_COUNT_COLUMN));
			// In the recent list, rows whose play time reads as 0 are dropped, so only songs that
			// carry a play time are listed.
			if (orderColumnNumber == GlobalUtil.recentSort) {
				if (song.getLastestPlayTime() != 0)
					songs.add(song);
			}
			else
				songs.add(song);
		}
		cursor.close();
		return songs;
	}

	private static class SongDBHelper extends SQLiteOpenHelper {
		public SongDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// create the song table
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(SONG_DATABASE_CREATE);
		}

		// drop and recreate the table
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Changing DATABASE_VERSION therefore discards the whole catalogue, purchase flags and
			// play times included.
			_db.execSQL("DROP TABLE IF EXISTS " + SONG_DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
