package uin.android.piano.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.R;
import uin.android.piano.list.adapter.RecordListAdapter;
import uin.android.piano.model.Song;
import uin.android.piano.play.PlayActivity;
import uin.android.piano.util.GlobalUtil;

/**
 * 연주 기록 리스트 액티비티
 * @category List Activity
 */
public class RecordListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/* 전역변수: 컨텍스트 */
	private MiniPianoApp miniPianoApp;
	
	/* 전역변수: 버튼 */
	private Button newRecordBtn;
	private Button delBtn;
	
	/* 전역변수: 레코드 리스트 */
	private List<Song> recordList;
	private RecordListAdapter recordListAdapter;
	private ListView recordListView;
	/* 전역변수: 다이얼로그 상수 */
	private int DEL_ALERT = 0;
	/* 전역변수: 다이얼로그 */
	private ProgressDialog progressDlg;
	
	/**
	 * (override) 이벤트: on Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);
		
		/* 변수 초기화: 전역변수 */
		miniPianoApp = (MiniPianoApp) getApplicationContext();
		
		/* 레이아웃 초기화: 리스트 */	
		recordListView = (ListView) findViewById(R.id.recordListView);
		recordListView.setOnItemClickListener(this);

		/* 레이아웃 초기화: 버튼 */
		newRecordBtn = (Button) findViewById(R.id.newRecordBtn);
		newRecordBtn.setOnClickListener(this);
		delBtn = (Button) findViewById(R.id.delBtn);
		delBtn.setOnClickListener(this);

	}

	/**
	 * (override) 이벤트: on Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The sort type is passed through to loadSong as its second parameter; the list reloads
		// on every resume so records saved or deleted elsewhere appear on return.
		new LoadRecordListTask().execute(GlobalUtil.noSort);
	}

	/**
	 * (implements) 이벤트: 버튼
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
		case (R.id.newRecordBtn) :
			// Free play builds a blank song with level -1 and purchased 1; SONG_TYPE songType
			// tells PlayActivity this is a new recording, while recordType marks an existing record.
			Song song = new Song();
			song.setVersion(0);
			song.setTempo(60);
			song.setAlbum("freeMode");
			song.setTitle("자유 연주 모드");
			song.setComposer("");
			song.setPurchased(GlobalUtil.purchased);
			song.setLevel(-1);
			
			miniPianoApp.setCurrentSong(song);
			Intent intent = new Intent(this, PlayActivity.class);	// 변수 초기화
			intent.putExtra("SONG_TYPE", GlobalUtil.songType);	// Intent 설정
			startActivity(intent);
			
			break;
		case (R.id.delBtn) :
			// recordListAdapter is only set once the load task finishes with a non-null list, so a
			// tap before then has nothing to delete.
			if(recordListAdapter != null && recordListAdapter.hasChecked())
				showDialog(DEL_ALERT);
			
			break;
		default :
			break;
		}
	}
	
	/**
	 * (override) 이벤트: 다이얼로그 생성
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if(id == DEL_ALERT) {
			// The dialog is cached by showDialog, so this builder runs once per id; later shows
			// reuse the same instance and listeners.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			dialog = alertDialog;
			alertDialog.setTitle("경고");
			alertDialog.setMessage("선택하신 곡을 삭제하시겠습니까?");
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Indexes in checkList match positions in recordList because both come from
					// the same load; the adapter is rebuilt after deleting, which resets every
					// check to false.
					boolean[] checkList = recordListAdapter.getCheckList();
					
					for(int i = 0; i < checkList.length; i++) {
						if(checkList[i]) {
							// recordList is the field, which each load task overwrites, so it must
							// still hold the list the adapter was built from.
							Song song = recordList.get(i);
							miniPianoApp.deleteRecordData(song.getXmlFileName());
							
						}
					}
					
					// Reload after deleting so the list and the check array shrink together.
					new LoadRecordListTask().execute(GlobalUtil.noSort);
				}
			});
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * (implements) 이벤트: 리스트 아이템 클릭 이벤트
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Song song = recordList.get(position);
		/* 전역변수에 곡 데이타 업데이트 */
		miniPianoApp.setCurrentSong(song);
		
		/* 인텐트 실행 */
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("SONG_TYPE", GlobalUtil.recordType);
		startActivity(intent);
	}
	
	/**
	 * 연주 기록 리스트 로드 및 어뎁터 연결 AsyncTask
	 * @category AsyncTask
	 */
	class LoadRecordListTask extends AsyncTask<Integer, Integer, List<Song>> {
		/**
		 * (override) 서브스레드 작업: song 파일을 읽어온다.
		 */
		@Override
		protected List<Song> doInBackground(Integer... params) {
			try {
				// Runs on a worker thread and writes the shared field directly; on IOException the
				// field keeps its previous value, which may be null on the first load.
				recordList = miniPianoApp.loadSong(GlobalUtil.recordType, params[0], false);
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			return recordList;
		}
		
		/**
		 * (override) 메인 UI 스레드 이벤트: 로딩 다이얼로그 생성
		 */
		@Override
		protected void onPreExecute() {
			progressDlg = new ProgressDialog(RecordListActivity.this);	// 변수 초기화
			progressDlg.setMessage("로딩중...");	// 메시지 삽입
			// Not cancelable, so the user cannot leave the task running behind a closed dialog.
			progressDlg.setCancelable(false);
			progressDlg.show();	// 다이얼로그 열기
		}
		
		/**
		 * (override) 메인 UI 스레드 이벤트: 어뎁터 설정
		 */
		@Override
		protected void onPostExecute(List<Song> result) {
			if(result != null) {
				recordListAdapter = new RecordListAdapter(RecordListActivity.this, result);
				recordListView.setAdapter(recordListAdapter);
			}
			
			// Dismissed even when the result is null so a failed load does not leave the screen
			// blocked.
			progressDlg.dismiss();
		}
	}

}
