/*
 * Reads and writes songs as XML. parseHeaderXml builds a Song from the PianoMusicEditorData root
 * attributes of an asset file. parseDataXml fills that song's notes from either an asset or a
 * saved record in app storage. saveXml writes a song under the first free recordN.xml name in app
 * storage, using the same tag names the data parser reads, and delRecordXml removes such a file.
 */
package uin.android.piano.xml;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import uin.android.piano.model.Notes;
import uin.android.piano.model.Slur;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;

public class SongXmlParser {
    //>>Data xml parser
	public void parseDataXml(Context ctx, Song song, int configType) throws XmlPullParserException, IOException{
		InputStreamReader inputStreamReader = null;
		// songType reads from packaged assets and recordType from the app's private files; any
		// other configType opens nothing and leaves the song untouched.
		if(configType == GlobalUtil.songType){
			AssetManager assetManager = ctx.getAssets();
            InputStream inputStream = assetManager.open(song.getXmlFileName());
			inputStreamReader = new InputStreamReader(inputStream);
		}else if(configType == GlobalUtil.recordType){
			File xmlFile = ctx.getFileStreamPath(song.getXmlFileName());
			FileInputStream inputStream = new FileInputStream(xmlFile);
			inputStreamReader = new InputStreamReader(inputStream);
		}
		
		if(inputStreamReader != null){
			try {
				parseDataXml(inputStreamReader, song);
			} finally {
				inputStreamReader.close();
			}
		}
	}
	
	/**
	 * Tracks the last start-tag name so text events can be routed. A OneNote tag starts a Notes, a
	 * Slur tag starts a Slur, and the Note, Key, Time, KeySign and CurTime texts fill the current
	 * Slur. Each Slur joins its Notes at the Slur end tag, and each Notes joins the song at the
	 * OneNote end tag, so Slurs must sit inside a OneNote.
	 */
	private void parseDataXml(InputStreamReader inputStreamReader, Song song) throws XmlPullParserException, IOException{
		// Runs before any addNotes call in this parse.
		song.refreshNotes();
		Notes notes = null;
		Slur slur = null;
		String tagName = null;
		
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		parserCreator.setNamespaceAware(true);
		XmlPullParser parser = parserCreator.newPullParser();
		parser.setInput(inputStreamReader);
		int parserEvent = parser.getEventType();
		while(parserEvent != XmlPullParser.END_DOCUMENT){
			switch (parserEvent){
			case XmlPullParser.START_TAG : 
				if(parser.getName().equals("OneNote")){
					notes = new Notes();
				}else if(parser.getName().equals("Slur")){
					slur = new Slur();
				}
				tagName = parser.getName();
				break;
			case XmlPullParser.TEXT : 
				if(tagName.equals("Note")){
					slur.setNote(Integer.parseInt(parser.getText()));
				}else if(tagName.equals("Key")){
					slur.setKey(parser.getText());
				}else if(tagName.equals("Time")){
					slur.setTime(Float.parseFloat(parser.getText()));
				}else if(tagName.equals("KeySign")){
					slur.setKeySign(Integer.parseInt(parser.getText()));
				}else if(tagName.equals("CurTime")){
					slur.setCurTime(Float.parseFloat(parser.getText()));
				}
				break;
			case XmlPullParser.END_TAG : 
				if(parser.getName().equals("OneNote")){
					song.addNotes(notes);
				}else if(parser.getName().equals("Slur")){
					notes.addSlur(slur);
				}
				break;
			default : 
				break;
			}
			parserEvent = parser.next();
		}
	}
	//<<Data xml parser

	//>>Header xml parser
	public Song parseHeaderXml(Context ctx, String xmlFileName) throws XmlPullParserException, IOException{
		Song song = new Song();
		
		AssetManager assetManager = ctx.getAssets();
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		parserCreator.setNamespaceAware(true);
		XmlPullParser parser = parserCreator.newPullParser();
        InputStream inputStream = assetManager.open(xmlFileName);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		parser.setInput(inputStreamReader);
		int parserEvent = parser.getEventType();
        song.setXmlFileName(xmlFileName); //xml파일이름 저장
        
		while(parserEvent != XmlPullParser.END_DOCUMENT){
			switch (parserEvent){
			case XmlPullParser.START_TAG : 
				// Only the root element's attributes are read; Tempo, Beat, Level and Version must
				// be present integers or parseInt throws.
				if(parser.getName().equals("PianoMusicEditorData")){
					song.setTitle(parser.getAttributeValue(null, "Title"));
					song.setComposer(parser.getAttributeValue(null, "Composer"));
					song.setTempo(Integer.parseInt(parser.getAttributeValue(null, "Tempo")));
					song.setBeat(Integer.parseInt(parser.getAttributeValue(null, "Beat")));
					song.setLevel(Integer.parseInt(parser.getAttributeValue(null, "Level")));
					song.setAlbum(parser.getAttributeValue(null, "Album"));
					song.setVersion(Integer.parseInt(parser.getAttributeValue(null, "Version")));
				}
				break;
			case XmlPullParser.END_TAG : 
				break;
			default : 
				break;
			}
			parserEvent = parser.next();
		}
		inputStreamReader.close();
		
		//유료 free구분
		if(song.getAlbum().equals("free")){
			song.setPurchased(GlobalUtil.purchased);
		}else{ //free가 아닌 파일은 purchased = 0(unPurchased)
			song.setPurchased(GlobalUtil.unPurchased);
		}
		return song;
	}
	//<<Header xml parser
	
	//>>Xml saver
	public void saveXml(Context ctx, Song song) throws IllegalArgumentException, IllegalStateException, IOException{
		// Lists the app's private files directory, the same place openFileOutput below writes to.
		String[] savedFiles = ctx.getFilesDir().list();
        int fileNamePos = 0;
        //xml파일 이름 정함
		if(savedFiles != null){
			// Tries record0.xml upward and takes the first name not present. Because the loop runs
			// to length inclusive, one of the length+1 candidates must be free. With record0.xml,
			// record1.xml and one other file present, i=2 is chosen, giving record2.xml. With no
			// listing at all, record0.xml is used.
			for(int i = 0 ; i < savedFiles.length + 1 ; i++){
				boolean isExist = false;
				for(int j = 0 ; j < savedFiles.length ; j++){
					if(savedFiles[j].equals("record" + String.valueOf(i) + ".xml")){
						isExist = true;
						break;
					}
				}
				if(isExist == false){
					fileNamePos = i;
					break;
				}
			}
		}

        String fileName = "record" + String.valueOf(fileNamePos) + ".xml";
        // The song now carries the new name, so parseDataXml with recordType can reopen this file.
        song.setXmlFileName(fileName);
		FileOutputStream fileOutputStream = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
        XmlSerializer xmlSerializer = Xml.newSerializer();

        xmlSerializer.setOutput(outputStreamWriter);
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag("", "PianoMusicEditorData");
        xmlSerializer.attribute("", "Title", song.getTitle());
        xmlSerializer.attribute("", "Composer", song.getComposer());
        xmlSerializer.attribute("", "Tempo", String.valueOf(song.getTempo()));
        xmlSerializer.attribute("", "Beat", String.valueOf(song.getBeat()));
        xmlSerializer.attribute("", "Level", String.valueOf(song.getLevel()));
        xmlSerializer.attribute("", "Album", String.valueOf(song.getAlbum()));
        xmlSerializer.attribute("", "Version", String.valueOf(song.getVersion()));
        // SavedTime is written here, but parseHeaderXml does not read it back.
        xmlSerializer.attribute("", "SavedTime", String.valueOf(song.getSavedTime()));

        int notesSize = song.getNotesSize();
        for(int i = 0 ; i < notesSize ; i++){
        	Notes notes = song.getNotes(i);
        	int slurSize = notes.getSlurSize();
        	xmlSerializer.startTag("", "OneNote");
        	for(int j = 0 ; j < slurSize ; j++){
        		Slur slur = notes.getSlur(j);
        		xmlSerializer.startTag("", "Slur");
        		// Each Slur's five values are written as child text elements whose tag names match
        		// the ones parseDataXml routes.
        		xmlSerializer.startTag("", "Note");
        		xmlSerializer.text(String.valueOf(slur.getNote()));
        		xmlSerializer.endTag("", "Note");
        		xmlSerializer.startTag("", "Key");
        		xmlSerializer.text(slur.getKey());
        		xmlSerializer.endTag("", "Key");
        		xmlSerializer.startTag("", "Time");
        		xmlSerializer.text(String.valueOf(slur.getTime()));
        		xmlSerializer.endTag("", "Time");
        		xmlSerializer.startTag("", "KeySign");
        		xmlSerializer.text(String.valueOf(slur.getKeySign()));
        		xmlSerializer.endTag("", "KeySign");
        		xmlSerializer.startTag("", "CurTime");
        		xmlSerializer.text(String.valueOf(slur.getCurTime()));
        		xmlSerializer.endTag("", "CurTime");
        		xmlSerializer.endTag("", "Slur");
        	}
        	xmlSerializer.endTag("", "OneNote");
        }
        xmlSerializer.endTag("", "PianoMusicEditorData");
        xmlSerializer.endDocument();
        xmlSerializer.flush();
        outputStreamWriter.close();
	}
	//<<Xml saver
	
	//>>recordXmlDel
	public void delRecordXml(Context ctx, String fileName){
		File xmlFile = ctx.getFileStreamPath(fileName);
		// A missing file makes delete return false, which is not checked, so no error reaches the
		// caller.
		xmlFile.delete();
	}
	//<<recordXmlDel
}
