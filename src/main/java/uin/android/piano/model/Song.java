/*
 * Holds one song's descriptive fields, its play and save times, the name of its XML file and its
 * ordered list of Notes steps. PlayActivity stamps lastestPlayTime when the song is played and
 * reads the notes by index during play. Null notes are never added, and refreshNotes empties the
 * list so it can be filled again.
 */
package uin.android.piano.model;

import java.util.ArrayList;

public class Song implements Cloneable {
	private String	album;
	private String title;
	private String	composer;
	private	int	tempo;
	private int	beat;
	private int	level;
	private	int	version;
	private int purchased;
	private int starCount;
	
	/**
	 * Milliseconds from System.currentTimeMillis, written when a song of the normal song type is
	 * loaded for play.
	 */
	private long lastestPlayTime;
	private long savedTime;
	
	private String xmlFileName;
	
	private ArrayList<Notes> notesList = new ArrayList<Notes>();
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies every field shallowly. The notes list is then swapped for an empty
		// one, so the copy shares no Notes with the original and must have its notes loaded again.
		Song obj = (Song)super.clone();
		obj.notesList = new ArrayList<Notes>();
		return obj;
	}
	public String getXmlFileName() {
		return xmlFileName;
	}
	public void setXmlFileName(String fileName) {
		this.xmlFileName = fileName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComposer() {
		return composer;
	}
	public void setComposer(String composer) {
		this.composer = composer;
	}
	public int getTempo() {
		return tempo;
	}
	public void setTempo(int tempo) {
		this.tempo = tempo;
	}
	public int getBeat() {
		return beat;
	}
	public void setBeat(int beat) {
		this.beat = beat;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void refreshNotes(){
		notesList.clear();
	}
	public int getNotesSize(){
		return notesList.size();
	}
	public Notes getNotes(int index){
		// Like Notes.getSlur: an empty list gives null, and a bad index on a non-empty list still
		// throws.
		return notesList.size()==0 ? null : notesList.get(index);
	}
	public void addNotes(Notes notes){
		if( notes!=null )
			notesList.add(notes);
	}
	public long getLastestPlayTime() {
		return lastestPlayTime;
	}
	public void setLastestPlayTime(long timeMillis) {
		lastestPlayTime = timeMillis;
	}
	public int getPurchased() {
		return purchased;
	}
	public void setPurchased(int purchased) {
		this.purchased = purchased;
	}
	public int getStarCount() {
		return starCount;
	}
	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}
	public long getSavedTime() {
		return savedTime;
	}
	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}
	
}
