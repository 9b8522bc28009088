/*
 * Runs the play screen for the app's current song. It wires an ad banner, a score view and a
 * keyboard view. In free mode it starts a PlayManager at once; otherwise SongDataTask loads the
 * song in the background and then creates it. Keyboard callbacks pass touches to the PlayManager,
 * check the expected keys, scroll the keyboard and end the song. The play callback lights each
 * step's keys during auto-play. Handler messages apply auto-play stop, recording end and surface
 * creation on the UI thread. Finishing a song opens PlayEndPopup, whose result replays, goes to
 * the list or closes. playManager stays null until loading succeeds.
 */
package uin.android.piano.play;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.R;
import uin.android.piano.model.Notes;
import uin.android.piano.model.Song;
import uin.android.piano.play.popup.PlayEndPopup;
import uin.android.piano.play.view.KeyboardCallback;
import uin.android.piano.play.view.KeyboardView;
import uin.android.piano.play.view.ScoreView;
import uin.android.piano.util.GlobalUtil;

public class PlayActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Handler message codes and SongDataTask codes reuse the same numbers (0, 1 and 2), but they
	 * travel on separate channels (Message.what versus task parameters), so they never meet.
	 */
	private static final int	AUTO_PLAY_STOP = 0;
	private static final int	LOAD_TASK_START = 0;
	private static final int	LOAD_TASK_END = 1;
	private static final int	RECORD_TASK_START = 2;
	private static final int	RECORD_TASK_END = 3;
	private static final int	RECODING_END = 1;
	private static final int	KEYBOARD_SURFACE_CREATE = 2;
	
	private ProgressDialog progressDlg;
	private int songType = 0;
	private PlayManager	playManager;

	private RelativeLayout freeLay;
	private SeekBar	keyboardSeekBar;
	private Button	listBtn;
	private Button	fromStartBtn;
	private Button autoPlayBtn;
	private Button recordBtn;
	private ScoreView scoreView; 
	private KeyboardView keyboardView; 
	/**
	 * Volatile because RecordBtnDrawTask reads it in a background loop while UI-thread code clears
	 * it to end the blinking.
	 */
	private volatile boolean recordBtnDrawing = false;
	private int REQUEST_POPEND = 0;
	/**
	 * Set only when recording ends by reaching the last step, so that the end popup follows once
	 * the save has finished.
	 */
	private boolean recodingEnd = false;
	
	private Song song;
	private MiniPianoApp	miniPianoApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.play);
		
		// Without the extra, the screen runs as the normal song type.
		songType 		= getIntent().getIntExtra("SONG_TYPE", GlobalUtil.songType);
		
		miniPianoApp	= (MiniPianoApp)getApplicationContext();
		song			= miniPianoApp.getCurrentSong();
		
		RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner);	
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");	
		banner.addView(adView);	
		AdRequest ar = new AdRequest();	
		adView.loadAd(ar);	
		
		scoreView = (ScoreView)findViewById(R.id.scoreView);
		// Each surface view listens to its own holder, so it learns when its drawing surface
		// exists.
		scoreView.getHolder().addCallback( scoreView );
		scoreView.setSong(song);
		
		freeLay 		= (RelativeLayout)findViewById(R.id.freeLay);
		
		fromStartBtn	= (Button)findViewById(R.id.fromStartBtn);
		fromStartBtn.setOnClickListener(this);
		
		listBtn			= (Button)findViewById(R.id.listBtn);
		listBtn.setOnClickListener(this);
		
		recordBtn		= (Button)findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		
		autoPlayBtn		= (Button)findViewById(R.id.autoPlayBtn);
		autoPlayBtn.setOnClickListener(this);

		keyboardSeekBar = (SeekBar)findViewById(R.id.keyboardSeekBar);
		keyboardSeekBar.setOnSeekBarChangeListener(this);
		
		keyboardView	= (KeyboardView)findViewById(R.id.keyboardView);
		keyboardView.setOnKeyboardCallback( keyboardCallback );
		keyboardView.getHolder().addCallback( keyboardView );
		
		keyboardView.setOnTouchListener( keyboardView );
		keyboardView.setSong(song);
		
		// Runs after all views are bound, because init enables and hides them.
		init();
	}
	 
	private void init(){
		// In free mode, outside recordType, nothing is loaded and playing starts at once. Every
		// other case loads the song data in the background first.
		if( song.getAlbum()!=null && song.getAlbum().equals("freeMode") 
				&& songType != GlobalUtil.recordType ){
			
			freeLay.setVisibility(View.VISIBLE);
			fromStartBtn.setEnabled(false);
			autoPlayBtn.setEnabled(false);
			
			playManager		= new PlayManager( PlayActivity.this, song, playCallback);
			playManager.setSongType(songType);
			playManager.playStart();
			scoreView.setPlayManager(playManager);
			keyboardView			.setPlayManager(playManager);
		}else{
			// For recordType the record button stays disabled, and every re-enable elsewhere
			// checks this.
			if( songType==GlobalUtil.recordType )
				recordBtn.setEnabled(false);
			freeLay.setVisibility(View.GONE);
			fromStartBtn.setEnabled(true);
			autoPlayBtn.setEnabled(true);
			
			SongDataTask loadSongTask = new SongDataTask();
			loadSongTask.execute(LOAD_TASK_START);
		}
	}
	
	/**
	 * One task class does two jobs, chosen by its single parameter: loading the song (LOAD_TASK_*)
	 * or saving a recording (RECORD_TASK_*). Progress codes carry the UI-thread steps of each job.
	 */
	class SongDataTask extends AsyncTask<Integer, Integer, Boolean> {
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			int param = params[0];
			if( param==LOAD_TASK_START ){
				publishProgress(LOAD_TASK_START);
				try {
					miniPianoApp.loadSongData(songType, song);					
					// Only songType records the play time and writes the song back.
					if( songType==GlobalUtil.songType){
						song.setLastestPlayTime( System.currentTimeMillis() );
						miniPianoApp.updateSong( song );
					}
					
					// If parsing throws, playManager stays null; LOAD_TASK_END then tells the
					// user and disables the buttons that need it. The loading dialog still closes.
					playManager		= new PlayManager( PlayActivity.this, song, playCallback );
					playManager.setSongType(songType);
					playManager.playStart();
					scoreView.setPlayManager(playManager);
					keyboardView			.setPlayManager(playManager);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// wait until the keyboard surface is ready
				while( !keyboardView.isSurfaceCreated() )	;
				publishProgress(LOAD_TASK_END);
			}
			else if( param==RECORD_TASK_START ){
				publishProgress(RECORD_TASK_START); 
				try {
					// Saving runs here, off the UI thread, while the saving dialog is shown.
					playManager.recordStop( true );
				} catch (Exception e) {
					e.printStackTrace();
					// A toast needs a looper, so it is shown on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "연주 저장에 실패하였습니다.", Toast.LENGTH_SHORT).show();
						}
					});
				}
				publishProgress(RECORD_TASK_END);
				
			}
			// The result is always true and onPostExecute ignores it; all follow-up work happens
			// in onProgressUpdate.
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int value = values[0];
			if( value==LOAD_TASK_START ){
				// progressDlg is reused for both the loading and the saving dialog; only one task
				// job is expected to show it at a time.
				progressDlg = new ProgressDialog( PlayActivity.this );         
				progressDlg.setMessage("로딩중...");    
				progressDlg.setCancelable( false );
				progressDlg.show(); 
				
			}else if( value==LOAD_TASK_END ){
				// Scrolls the keyboard to the first notes once loading has finished. A failed load
				// leaves nothing to play.
				if( playManager!=null )
					determineDrawStartX();
				else{
					fromStartBtn.setEnabled(false);
					recordBtn.setEnabled(false);
					autoPlayBtn.setEnabled(false);
					Toast.makeText(PlayActivity.this, "곡을 불러오지 못하였습니다.", Toast.LENGTH_SHORT).show();
				}
				if( progressDlg!=null && progressDlg.isShowing() )
					progressDlg.dismiss();
			}
			else if( value==RECORD_TASK_START ){
				progressDlg = new ProgressDialog( PlayActivity.this );         
				progressDlg.setMessage("저장중...");    
				progressDlg.setCancelable( false );
				progressDlg.show(); 
				
			}else if( value==RECORD_TASK_END ){
				// Clears any highlight the blinking left on, now that recording is over.
				recordBtn.setSelected(false);
				if( progressDlg!=null )
					progressDlg.dismiss();
				
				// Only a recording that ran to the last step sets this; stopping with the record
				// button saves without showing the popup.
				if( recodingEnd ){
					recodingEnd = false;
					playManager.playStop();
					popupEnd();
				}
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recordBtnDrawing = false;
		// playManager is null if loading failed.
		if( playManager!=null )
			playManager.destroy();
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so every message
	 * below runs on the UI thread even when it is sent from a callback.
	 */
	private Handler				handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_PLAY_STOP:{				
				playManager.autoPlayStop();
				autoPlayBtn.setSelected(false);
				if( songType != GlobalUtil.recordType )
					recordBtn	.setEnabled(true);
			}
				break;
			case RECODING_END:{
				recodingEnd = true;
				recordBtnDrawing = false;
				listBtn.setEnabled(true);
				
				if( song.getAlbum()!=null && !song.getAlbum().equals("freeMode") ){
					fromStartBtn.setEnabled(true);
					autoPlayBtn.setEnabled(true);
				}
				
				SongDataTask songDataTask = new SongDataTask();
				songDataTask.execute(RECORD_TASK_START);
			}
				break;
			case KEYBOARD_SURFACE_CREATE:{
				// Turns the keyboard's scroll position into a percentage for the bar. For example,
				// a drawStartX of 300 on a maxSize of 1200 gives 25.
				keyboardSeekBar.setProgress((int)((double)keyboardView.getDrawStartX() / keyboardView.getMaxSize() * 100));
			}
				break;
			}
			return false;
		}
	});
	
	/**
	 * Reports which notes step auto-play has reached; the keys of all its slurs are highlighted
	 * together.
	 */
	private PlayCallback playCallback = new PlayCallback(){
		@Override
		public void onPlaying(int index) {
			// With 10 steps, indexes 0 to 9 light keys, and index 10 stops auto-play through the
			// handler.
			if( index < song.getNotesSize() ){
				Notes notes = song.getNotes(index);
				List<String> keys = new ArrayList<String>();
				for(int i=0;i<notes.getSlurSize();i++)
					keys.add(notes.getSlur(i).getKey());
				keyboardView.setSelectedKeys(keys);
				
				determineDrawStartX();
			}
			else {
				handler.sendEmptyMessage(AUTO_PLAY_STOP);
			}
		}
		@Override
		public void onPreviewFinished() {}
	};
	private KeyboardCallback keyboardCallback = new KeyboardCallback(){
		@Override
		public void OnTouchedKeboard(List<String> keys) {
			if( playManager!=null )
				playManager.hit(keys);
		}
		@Override
		public void OnRecordKey(List<String> keys) {
			playManager.addRecordSong(keys);
		}
		@Override
		public void OnCheckKeys(List<String> keys) {
			// checkKey returning true means the touched keys matched the expected step. The touch
			// points are then cleared and the view scrolls on. When the next index reaches the
			// total, the song is over: a recording is ended through the handler, while ordinary
			// play stops and shows the popup.
			if( playManager!=null && playManager.checkKey(keys) ){
				keyboardView.setPtListClear();
				if( playManager.getNextIndex() < playManager.getTotalIndex() )
					determineDrawStartX();
				else{
					if( playManager.isRecording() )
						handler.sendEmptyMessage(RECODING_END);
					else{
						playManager.playStop();
						popupEnd();
					}
				}
			}
		}

		@Override
		public void OnSurfaceCreated() {
			handler.sendEmptyMessage(KEYBOARD_SURFACE_CREATE);
		}
	};
	
	private void popupEnd(){
		// The popup receives the song's star count for display.
		Intent	intent	= new Intent(PlayActivity.this, PlayEndPopup.class); 
		intent.putExtra("STAR_COUNT", song.getStarCount() );
		startActivityForResult(intent, REQUEST_POPEND);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 identifies the end popup.
		if (requestCode == REQUEST_POPEND) {
			// Any other result leaves the activity as it is.
			if( resultCode==GlobalUtil.RESULT_REPLAY )
				playManager.playStart();
			else if( resultCode==GlobalUtil.RESULT_LIST )
				goSongList();
			else if( resultCode==GlobalUtil.RESULT_BACK )
				finish();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fromStartBtn:
			playManager.playStart();
			playManager.autoPlayReset();
			break;
		case R.id.listBtn:
			goSongList();
			break;
		case R.id.recordBtn:
			// The button toggles: while recording, it restores the buttons and saves; otherwise it
			// starts recording, locks the list, restart and auto-play buttons, and starts the
			// blinking task.
			if( playManager.isRecording() ){
				recordBtnDrawing = false;
				listBtn.setEnabled(true);
				if( song.getAlbum()!=null && !song.getAlbum().equals("freeMode") ){
					fromStartBtn.setEnabled(true);
					autoPlayBtn.setEnabled(true);
				}
				SongDataTask songDataTask = new SongDataTask();
				songDataTask.execute(RECORD_TASK_START);
			}
			else{
				playManager.recordStart();
				recordBtnDrawing = true;

				fromStartBtn.setEnabled(false);
				listBtn.setEnabled(false);
				autoPlayBtn.setEnabled(false);
				
				RecordBtnDrawTask recordBtnDrawTask = new RecordBtnDrawTask();
				recordBtnDrawTask.execute(0);
			}
			break;
		case R.id.autoPlayBtn:
			// The selected state tracks whether auto-play is running, so the same button pauses or
			// starts it.
			if( autoPlayBtn.isSelected() ){
				playManager.autoPlayPause();
				autoPlayBtn.setSelected(false);
				if( songType != GlobalUtil.recordType )
					recordBtn.setEnabled(true);
			}else{
				playManager.autoPlayStart(false);
				autoPlayBtn.setSelected(true);
				// Recording is disabled while auto-play runs. The pause paths enable it again,
				// except for recordType.
				recordBtn.setEnabled(false);
			}
			break;
		}
	}
	
	private void goSongList(){
		finish();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if( fromUser ){
			// The inverse of the handler's mapping: progress 25 on a maxSize of 1200 sets
			// drawStartX to 300. Only user moves count, so the code's own setProgress calls do not
			// loop back here.
			keyboardView.setDrawStartX((int) (keyboardView.getMaxSize() * (progress / 100d)));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	/**
	 * The bar is updated only when the keyboard view reports that it moved its start position.
	 */
	private void determineDrawStartX(){ 
		if( keyboardView.determineDrawStartX() )
			keyboardSeekBar.setProgress((int)((double)keyboardView.getDrawStartX() / keyboardView.getMaxSize() * 100));
	}
	
	// blinks the record button while recording
	private class RecordBtnDrawTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			long startTime = System.currentTimeMillis();
			// Toggles the button's selection about every 700 ms until recordBtnDrawing is cleared
			// by a record stop or by onDestroy.
			while( recordBtnDrawing ){
				if( System.currentTimeMillis() - startTime > 700 ){
					publishProgress(0);
					startTime = System.currentTimeMillis();
				}
			}
			
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if( recordBtn.isSelected() )
				recordBtn.setSelected(false);
			else
				recordBtn.setSelected(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Auto-play is paused when the screen leaves the foreground, and the button state is
		// restored just as with a manual pause.
		if( playManager!=null && playManager.isAutoPlaying() ){
			playManager.autoPlayPause();
			autoPlayBtn.setSelected(false);
			if( songType != GlobalUtil.recordType )
				recordBtn.setEnabled(true);
		}
	}
}
