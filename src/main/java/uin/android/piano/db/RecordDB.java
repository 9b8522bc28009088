/*
 * Stores saved recordings as song rows in a private SQLite table and reads them back. The
 * constructor opens one writable handle through the nested helper, which creates the table when
 * the database file is new and drops and rebuilds it when the version changes. insertSong,
 * selectAllSong and deleteSong all share that handle. disconnectDB closes it, after which none of
 * them can be used on this instance.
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

public class RecordDB {
	private static final String DATABASE_NAME = "Record.db";
	private static final int DATABASE_VERSION = 1;

	private static final String RECORD_DATABASE_TABLE = "RECORD_TABLE";

	public static final String XML_FILE_NAME = "XML_FILE_NAME";
	public static final String TITLE = "TITLE";
	public static final String COMPOSER = "COMPOSER";
	public static final String TEMPO = "TEMPO";
	public static final String BEAT = "BEAT";
	public static final String LEVEL = "LEVEL";
	public static final String SAVED_TIME = "SAVED_TIME";

	/**
	 * These positions index into SONG_COLUMNS, not into the table definition, so they must stay in
	 * the same order as that array.
	 */
	public static final int XML_FILE_NAME_COLUMN = 0;
	public static final int TITLE_COLUMN = 1;
	public static final int COMPOSER_COLUMN = 2;
	public static final int TEMPO_COLUMN = 3;
	public static final int BEAT_COLUMN = 4;
	public static final int LEVEL_COLUMN = 5;
	public static final int SAVED_TIME_COLUMN = 6;
	
	private static final String [] SONG_COLUMNS =
		new String[] {XML_FILE_NAME, TITLE, COMPOSER, TEMPO, BEAT, LEVEL, SAVED_TIME};

	/**
	 * The table has no key or unique constraint, so inserting the same file name twice stores two
	 * separate rows.
	 */
	private static String SONG_DATABASE_CREATE = 
		"create table " + RECORD_DATABASE_TABLE + " ( " +
		XML_FILE_NAME + " TEXT not null , " +
		TITLE + " TEXT not null , " +
		COMPOSER + " TEXT , " + 
		TEMPO + " INTEGER , " + 
		BEAT + " INTEGER , " + 
		LEVEL + " INTEGER , " + 
		SAVED_TIME + " INTEGER " + 
		"); ";

	private RecordDBHelper dbHelper;
	private SQLiteDatabase db;

	public RecordDB(Context _context) {
		dbHelper = new RecordDBHelper(_context, DATABASE_NAME, null,
				DATABASE_VERSION);
		// Opening here runs the helper's onCreate when the database file is new, so the table
		// exists before the first insert or query.
		db = dbHelper.getWritableDatabase();
	}
	
	public void disconnectDB() {
		db.close();
	}

	// insert a new record
	public void insertSong(Song song) {
		ContentValues newSong = new ContentValues();
		newSong.put(XML_FILE_NAME, song.getXmlFileName());
		newSong.put(TITLE, song.getTitle());
		newSong.put(COMPOSER, song.getComposer());
		newSong.put(TEMPO, song.getTempo());
		newSong.put(BEAT, song.getBeat());
		newSong.put(LEVEL, song.getLevel());
		newSong.put(SAVED_TIME, song.getSavedTime());
		db.insert(RECORD_DATABASE_TABLE, null, newSong);
	}

	// returns all records, newest first
	public List<Song> selectAllSong() {
		List<Song> songs = new ArrayList<Song>();
		String orderBy = SAVED_TIME + " desc";
		Cursor cursor = db.query(RECORD_DATABASE_TABLE, SONG_COLUMNS, 
				null, null, null, null, orderBy);
		// Returns an empty list when the table has no rows; the cursor is closed before the list
		// is returned.
		while(cursor.moveToNext()){
			Song song = new Song();
			song.setXmlFileName(cursor.getString(XML_FILE_NAME_COLUMN));
			song.setTitle(cursor.getString(TITLE_COLUMN));
			song.setComposer(cursor.getString(COMPOSER_COLUMN));
			song.setTempo(cursor.getInt(TEMPO_COLUMN));
			song.setBeat(cursor.getInt(BEAT_COLUMN));
			song.setLevel(cursor.getInt(LEVEL_COLUMN));
			song.setSavedTime(cursor.getLong(SAVED_TIME_COLUMN));
			songs.add(song);
		}
		cursor.close();
		return songs;
	}
	
	public void deleteSong(String xmlFileName){
		String where = XML_FILE_NAME + "=?";
		// Removes every row with that file name, duplicates included. String.valueOf turns a null
		// name into the text "null", which is bound as an ordinary value.
		db.delete(RECORD_DATABASE_TABLE, where, new String[] {String.valueOf(xmlFileName)});
	}

	private static class RecordDBHelper extends SQLiteOpenHelper {
		public RecordDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		// create the record table
		@Override
		public void onCreate(SQLiteDatabase _db) {
			_db.execSQL(SONG_DATABASE_CREATE);
		}

		// drop and recreate the table
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Changing DATABASE_VERSION therefore discards every saved record instead of carrying
			// the rows over.
			_db.execSQL("DROP TABLE IF EXISTS " + RECORD_DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
