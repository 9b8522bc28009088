/*
 * Holds app-wide constants and helpers: sort and type codes, a fixed album catalog kept as
 * parallel arrays, note-key to index conversion, date formatting and a pixel-to-dp conversion. The
 * album lookups search one array for a name or id and read the same index from another. For that
 * to work, albumNames, amounts, itemIds and versions must keep the same length and order. The
 * unPurchased and purchased codes are the values songs store as their purchase flag.
 */
package uin.android.piano.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalUtil {
    public static final int recentSort = 1;
    public static final int versionSort = 0;
    public static final int alphabatSort = 2;
    public static final int noSort = 3;
	/**
	 * Mutable and shared by every caller, unlike the constants around it.
	 */
	public static int displayType = 0;
	
    public static final int recordType = 1;
    public static final int songType = 0; //song type
    
	public static final int currentSongVersion = 4;

	//f엑티비티간 전환가능한 상태
    public static final int RESULT_REPLAY = 0;
    public static final int RESULT_LIST = 1;
    public static final int RESULT_BACK = 2;
    
    /**
     * The same three names as the first three entries of albumNames.
     */
    public static final String[] simpleAlbumNames = {
    	"최신가요(2012년 4월)", 
    	"인기가요 Best II + 신청곡",
    	"피아노 연주곡 Best"
    };
    
    /**
     * Paired by index with newComposers; both hold six entries.
     */
    public static final String[] newTitles = {
    	"벚꽃엔딩", "나를 사랑했던 사람아", "애상", "터치(Touch)", "꿈에", "Kiss the rain"
    };
    public static final String[] newComposers = {
    	"버스커버스커", "허각", "10cm", "miss A", "박정현", "이루마"
    };
    /**
     * Paired by index with freeComposers; both hold three entries.
     */
    public static final String[] freeTitles = {
    	"젓가락행진곡(Celebrated Chop Waltz)", "미뉴에트(Minuet)", "녹턴 2번 (Nocturne No.2)"
    };
    public static final String[] freeComposers = {
    	"J.B. 륄리(J.B. Lulli)", "보체리니(L. Boccherini)", "쇼팽(F. Chopin)"
    };
    
	/**
	 * Index i here matches index i in amounts, itemIds and versions; the "free" entry sits at
	 * index 3.
	 */
	public static final String[] albumNames = {
		"최신가요(2012년 4월)", 
        "인기가요 Best II + 신청곡",
        "피아노 연주곡 Best",
		"free", 
		"추억의 7080",
		"아이가 좋아하는 동요 Best", 
        "인기가요 Best"
	};
	
	public static final int[] amounts = { 
		1000,
		1000,
		1000,
		1000,
		1000,
		1000,
		1000
	};
	
	public static final String[] itemIds = {
        "minipiano_album_06",
		"minipiano_album_05",
		"minipiano_album_02", 
		"",
		"minipiano_album_04",
		"minipiano_album_03",
        "minipiano_album_01"
	};
	
	public static final int[] versions = { 
        4,
		4,
		4,
		3,
		3,
		3,
		3
	};
	
	public static final int unPurchased = 0;
	public static final int purchased = 1;

    /**
     * The first character picks a letter index from c=0 to b=6, and any other letter leaves it at
     * 0. The last character is the octave digit, and a length of exactly 3 marks a sharp. With
     * keySign 2 a sharp moves the index up one, wrapping past b back to 0. The result is
     * (octave-4)*7 + index + 5, so "c4" gives 5 and "a5" gives 7+5+5 = 17.
     */
    public static int getKeyIntByStr(String keyStr, int keySign){ //음계 스트링
        char noteKeyStr = keyStr.charAt(0);
        // Throws NumberFormatException if the last character is not a digit.
        int octave = Integer.parseInt(keyStr.substring(keyStr.length() - 1));
        boolean sharpType = false;
        
        if(keyStr.length() == 3){
            sharpType = true;
        }
        
        int noteKeyIndex = 0;
        switch(noteKeyStr){
            case 'c' :
                noteKeyIndex = 0;
                break;
            case 'd' :
                noteKeyIndex = 1;
                break;
            case 'e' :
                noteKeyIndex = 2;
                break;
            case 'f' :
                noteKeyIndex = 3;
                break;
            case 'g' :
                noteKeyIndex = 4;
                break;
            case 'a' :
                noteKeyIndex = 5;
                break;
            case 'b' :
                noteKeyIndex = 6;
                break;
        }
        
        if(sharpType && (keySign == 2)){
            noteKeyIndex = noteKeyIndex + 1;
            if(noteKeyIndex > 6){
                noteKeyIndex = 0;
            }
        }
        
        int returnIndex = ((octave - 4) * 7) + noteKeyIndex + 5;
        
        return returnIndex;
    }
    
    /**
     * Keeps notes whose last digit is 0 to 4. It subtracts 2 when the last digit is 5 or 6, 4 when
     * it is 7 or 8, and 5 when it is 9. For example, 37 becomes 33 and 19 becomes 14. A negative
     * input gives a negative remainder, matches no case and returns 0.
     */
    public static int matchMultiNote(int note){
    	int result = 0;
    	int tempNote = note % 10;
    	switch(tempNote){
    	case 0 : 
    		result = note;
    		break;
    	case 1 :
    		result = note;
    		break;
    	case 2 :
    		result = note;
    		break;
    	case 3 :
    		result = note;
    		break;
    	case 4 :
    		result = note;
    		break;
    	case 5 :
    		result = note - 2;
    		break;
    	case 6 :
    		result = note - 2;
    		break;
    	case 7 :
    		result = note - 4;
    		break;
    	case 8 :
    		result = note - 4;
    		break;
    	case 9 :
    		result = note - 5;
    		break;
    	}
    	
    	return result;
    }
    
    public static String millisToDateStr(long millis){
    	// Built on every call, using the device's default locale and time zone.
    	SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date mDate = new Date(millis);
    	return curDateFormat.format(mDate);
    }
    
    public static float DPFromPixel(Context context, float pixel){
    	DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager mWm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(displayMetrics);
    	// Scales the pixel value by 2/3 before converting it as dp with the display density: 30
    	// becomes 20 dp, which is 40 pixels at density 2.0.
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel / 3.0f * 2.0f, displayMetrics);
    }

	/**
	 * Returns 0 when no album name matches.
	 */
	public static int getAlbumAmount(String albumName){
		int amount = 0;
		for(int i = 0 ; i < albumNames.length ; i++){
			if(albumName.equals(albumNames[i])){
				amount = amounts[i];
				break;
			}
		}
		return amount;
	}
	
	/**
	 * Returns null when no album name matches.
	 */
	public static String getAlbumItemId(String albumName){
		String itemId = null;
		for(int i = 0 ; i < albumNames.length ; i++){
			if(albumName.equals(albumNames[i])){
				itemId = itemIds[i];
				break;
			}
		}
		return itemId;
	}
	
	/**
	 * Returns null for an unknown item id, and albumStateChage in GooglePurchase then passes that
	 * null on to selectAlbumSong.
	 */
	public static String getAlbumName(String itemId){
		String albumName = null;
		for(int i = 0 ; i < itemIds.length ; i++){
			if(itemId.equals(itemIds[i])){
				albumName = albumNames[i];
				break;
			}
		}
		return albumName;
	}
	
}
