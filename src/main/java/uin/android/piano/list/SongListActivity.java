/*
 * Lists songs under five tabs and sends a tap either to the play screen or to an album's premium
 * overlay, where rows can be previewed and the album bought. onClick and onResume change viewType
 * or sortType and then call loadList, which rebuilds the adapters for the visible tab; onItemClick
 * decides by the item's type and purchase flag. Preview state lives in previewManager and
 * premiumListAdapter, and stopPreview runs before either is replaced. A purchase goes from
 * PurchaseDlg through handler to googlePurchase, whose purchaseCallback reloads the lists when the
 * album is bought.
 */
package uin.android.piano.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.R;
import uin.android.piano.list.adapter.AlbumListAdapter;
import uin.android.piano.list.adapter.PremiumListAdapter;
import uin.android.piano.list.adapter.SongListAdapter;
import uin.android.piano.list.dialog.PurchaseDlg;
import uin.android.piano.model.Song;
import uin.android.piano.play.PlayActivity;
import uin.android.piano.play.PlayCallback;
import uin.android.piano.play.PlayManager;
import uin.android.piano.purchase.GooglePurchase;
import uin.android.piano.purchase.PurchaseCallback;
import uin.android.piano.util.GlobalUtil;

/**
 * 곡 리스트 액티비티
 * @category List Activity
 */
public class SongListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/* 전역변수: 리스트 종류 상수 (탭 버튼 순서) */
	private static final int SIMPLE_VIEW = 0;
	/**
	 * These values double as indexes into viewBtns: the tab click branch sets viewType to the
	 * index of the clicked button, so the constants and the array order must stay in step.
	 */
	private static final int RECENT_VIEW = 1;
	private static final int ALBUM_VIEW = 2;
	private static final int SONG_VIEW = 3;
	private static final int PURCHASE_VIEW = 4;
	/* 전역변수: 구매 확인 메시지 (PurchaseDlg) */
	private static final int PURCHASE_CONFIRM = 4;
	
	/* 전역변수: 컨텍스트 */
	private MiniPianoApp miniPianoApp;
	private GooglePurchase googlePurchase;
	
	/* 전역변수: 버튼 */
	private Button[] viewBtns;
	private Button verSortBtn;
	private Button alphabatSortBtn;
	private Button buyNowBtn;
	
	/* 전역변수: 레이아웃 */
	private View songListLayout;
	private View sortLayout;
	private View simpleViewLayout;
	private View premiumListLay;
	private ListView songListView;
	private ListView albumListView;
	private ListView freeModeListView;
	private ListView newListView;
	private ListView freeListView;
	private ListView premiumListView;
	private TextView albumTextView;
	private TextView amountTextView;
	
	/* 전역변수: 리스트 종류, 정렬 */
	private int viewType = SIMPLE_VIEW;
	/**
	 * Only the SONG_VIEW tab reads sortType; it starts in version order.
	 */
	private int sortType = GlobalUtil.versionSort;
	
	/* 전역변수: 프리미엄 리스트, 미리듣기 */
	private String premiumAlbum;
	/**
	 * premiumAlbum and premiumList are set only by showPremiumList, so the buy button and the
	 * purchase handler rely on an overlay having been opened first.
	 */
	private List<Song> premiumList;
	private PremiumListAdapter premiumListAdapter;
	/**
	 * A non-null previewManager means a preview is playing; stopPreview sets it back to null.
	 */
	private PlayManager previewManager;
	
	/**
	 * (override) 이벤트: on Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_list);
		
		/* 변수 초기화: 전역변수 */
		miniPianoApp = (MiniPianoApp) getApplicationContext();
		
		/* 레이아웃 초기화: 버튼 */
		viewBtns = new Button[] {
				(Button) findViewById(R.id.simpleViewBtn), (Button) findViewById(R.id.recentViewBtn),
				(Button) findViewById(R.id.albumViewBtn), (Button) findViewById(R.id.songViewBtn),
				(Button) findViewById(R.id.purchaseViewBtn) };
		for(Button viewBtn : viewBtns)
			viewBtn.setOnClickListener(this);
		verSortBtn = (Button) findViewById(R.id.verSortBtn);
		verSortBtn.setOnClickListener(this);
		alphabatSortBtn = (Button) findViewById(R.id.alphabatSortBtn);
		alphabatSortBtn.setOnClickListener(this);
		buyNowBtn = (Button) findViewById(R.id.buyNowBtn);
		buyNowBtn.setOnClickListener(this);
		findViewById(R.id.closeBtn).setOnClickListener(this);
		
		/* 레이아웃 초기화: 리스트 */
		songListLayout = findViewById(R.id.songListLayout);
		sortLayout = findViewById(R.id.sortLayout);
		simpleViewLayout = findViewById(R.id.simpleViewLayout);
		premiumListLay = findViewById(R.id.premiumListLay);
		songListView = (ListView) findViewById(R.id.songListView);
		albumListView = (ListView) findViewById(R.id.albumListView);
		freeModeListView = (ListView) findViewById(R.id.freeModeListView);
		newListView = (ListView) findViewById(R.id.newListView);
		freeListView = (ListView) findViewById(R.id.freeListView);
		premiumListView = (ListView) findViewById(R.id.premiumListView);
		for(ListView listView : new ListView[] {songListView, albumListView, freeModeListView, newListView, freeListView, premiumListView})
			listView.setOnItemClickListener(this);
		albumTextView = (TextView) findViewById(R.id.albumTextView);
		amountTextView = (TextView) findViewById(R.id.amountTextView);
		
		// handler and purchaseCallback are field initializers, which run in the constructor before
		// onCreate, so both are already non-null here.
		googlePurchase = new GooglePurchase(this, handler, purchaseCallback);
	}

	/**
	 * (override) 이벤트: on Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// assets 곡을 Song.db에 맞추는 일은 프로세스마다 한 번
		if(!miniPianoApp.isFirstChecked()) {
			// The flag on the application object makes the asset sync run once per process; if
			// loading throws, the flag stays false and the next onResume tries again.
			try {
				miniPianoApp.loadSong(GlobalUtil.songType, GlobalUtil.versionSort, true);
				miniPianoApp.setFirstChecked(true);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		// 연주 후 돌아오면 별점, 연주 시간이 보이도록 다시 읽는다.
		loadList();
	}
	
	/**
	 * (override) 이벤트: on Pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the screen ends any preview, so its sound does not continue behind another
		// screen.
		stopPreview();
	}

	/**
	 * (implements) 이벤트: 버튼
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case (R.id.verSortBtn) :
			sortType = GlobalUtil.versionSort;
			loadList();
			break;
		case (R.id.alphabatSortBtn) :
			sortType = GlobalUtil.alphabatSort;
			loadList();
			break;
		case (R.id.buyNowBtn) :
			// The button is visible only after showPremiumList has filled premiumAlbum and
			// premiumList; the dialog gets handler, whose PURCHASE_CONFIRM message starts the
			// request.
			new PurchaseDlg(this, premiumAlbum, premiumList.size(), GlobalUtil.getAlbumAmount(premiumAlbum), handler).show();
			break;
		case (R.id.closeBtn) :
			stopPreview();
			// The preview is stopped before the overlay hides, so no sound comes from a hidden
			// list.
			premiumListLay.setVisibility(View.GONE);
			break;
		default :
			// 탭 버튼: 배열 순서가 리스트 종류
			for(int i = 0; i < viewBtns.length; i++) {
				// Tab buttons land in the default case; a view that is not in viewBtns matches no
				// index and changes nothing.
				if(v == viewBtns[i]) {
					viewType = i;
					loadList();
				}
			}
			break;
		}
	}
	
	/**
	 * (implements) 이벤트: 리스트 아이템 클릭 이벤트
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Premium rows only toggle a preview; they never start play or open an album.
		if(parent == premiumListView) {
			playPreview(position);
			return;
		}
		
		// A Song plays if purchased and otherwise opens its album; a non-Song item equal to
		// "freeMode" starts free play with the first song of an empty title and composer query.
		Object item = parent.getAdapter().getItem(position);
		if(item instanceof Song) {
			Song song = (Song) item;
			// 자유 연주, 프리, 구매한 곡은 연주하고 구매하지 않은 곡은 앨범을 보여준다.
			if(song.getPurchased() == GlobalUtil.purchased)
				startPlay(song);
			else
				showPremiumList(song.getAlbum());
		}
		else if(item.equals("freeMode")) {
			// 자유 연주 모드 항목 (SongDB의 자유 연주 곡)
			startPlay(miniPianoApp.loadSong(new String[0], new String[0], true).get(0));
		}
		else {
			// Any other item is taken as an album name, as the album list rows give.
			showPremiumList((String) item);
		}
	}
	
	/**
	 * (override) 이벤트: 다이얼로그 생성 (GooglePurchase의 결제 오류)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the two billing-error ids get an OK alert; any other id falls back to the platform
		// default.
		if(id == GooglePurchase.DIALOG_CANNOT_CONNECT_ID)
			return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		else if(id == GooglePurchase.DIALOG_BILLING_NOT_SUPPORTED_ID)
			return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		return super.onCreateDialog(id);
	}
	
	private Dialog createDialog(int titleId, int messageId) {
		return new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).create();
	}
	
	/**
	 * 선택한 탭의 리스트 로드 및 어뎁터 연결
	 */
	private void loadList() {
		// Button selection is recomputed from viewType and sortType on every load, so it always
		// matches the list just built.
		for(int i = 0; i < viewBtns.length; i++)
			viewBtns[i].setSelected(i == viewType);
		verSortBtn.setSelected(sortType == GlobalUtil.versionSort);
		alphabatSortBtn.setSelected(sortType == GlobalUtil.alphabatSort);
		// The simple layout and the shared songListLayout are shown one at a time, and the sort
		// buttons appear only on the SONG_VIEW tab.
		simpleViewLayout.setVisibility(viewType == SIMPLE_VIEW ? View.VISIBLE : View.GONE);
		songListLayout.setVisibility(viewType == SIMPLE_VIEW ? View.GONE : View.VISIBLE);
		sortLayout.setVisibility(viewType == SONG_VIEW ? View.VISIBLE : View.GONE);
		
		// If a load throws IOException, the list being loaded keeps its old adapter, while the tab
		// states and visibility above are already updated.
		try {
			switch(viewType) {
			case SIMPLE_VIEW :
				// The simple view fills four lists at once: album rows, the single free-mode row
				// (null names, true flag), and the new and free songs picked by title and composer
				// arrays.
				albumListView.setAdapter(new AlbumListAdapter(this, GlobalUtil.simpleAlbumNames, false));
				freeModeListView.setAdapter(new AlbumListAdapter(this, null, true));
				newListView.setAdapter(new SongListAdapter(this, miniPianoApp.loadSong(GlobalUtil.newTitles, GlobalUtil.newComposers, false)));
				freeListView.setAdapter(new SongListAdapter(this, miniPianoApp.loadSong(GlobalUtil.freeTitles, GlobalUtil.freeComposers, false)));
				break;
			case RECENT_VIEW :
				// RECENT_VIEW always uses recentSort; SONG_VIEW alone follows the user's sortType.
				songListView.setAdapter(new SongListAdapter(this, miniPianoApp.loadSong(GlobalUtil.songType, GlobalUtil.recentSort, false)));
				break;
			case ALBUM_VIEW :
				songListView.setAdapter(new AlbumListAdapter(this, GlobalUtil.albumNames, false));
				break;
			case SONG_VIEW :
				songListView.setAdapter(new SongListAdapter(this, miniPianoApp.loadSong(GlobalUtil.songType, sortType, true)));
				break;
			case PURCHASE_VIEW :
				songListView.setAdapter(new SongListAdapter(this, miniPianoApp.selectPurchasedSong()));
				break;
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 연주 화면 실행
	 */
	private void startPlay(Song song) {
		// The song reaches the play screen through the application object; the intent carries only
		// SONG_TYPE.
		miniPianoApp.setCurrentSong(song);
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("SONG_TYPE", GlobalUtil.songType);
		startActivity(intent);
	}
	
	/**
	 * 앨범의 프리미엄 리스트 열기
	 */
	private void showPremiumList(String album) {
		// The running preview is stopped before premiumListAdapter is replaced, because
		// stopPreview clears the flag on the current adapter.
		stopPreview();
		premiumAlbum = album;
		premiumList = miniPianoApp.selectAlbumSong(album);
		premiumListAdapter = new PremiumListAdapter(this, premiumList);
		premiumListView.setAdapter(premiumListAdapter);
		albumTextView.setText(album);
		// The album price is shown with the won suffix, e.g. an amount of 1000 reads "1000원".
		amountTextView.setText(GlobalUtil.getAlbumAmount(album) + "원");
		// 앨범 구매 여부는 AlbumListAdapter처럼 첫 곡으로 판단
		buyNowBtn.setVisibility(premiumList.get(0).getPurchased() == GlobalUtil.purchased ? View.GONE : View.VISIBLE);
		premiumListLay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 미리듣기: 재생 중인 곡을 다시 누르면 멈춘다.
	 */
	private void playPreview(int position) {
		// Example: tapping row 2 while row 2 previews sets playing, stops it and returns; tapping
		// row 1 then stops row 2's preview and starts row 1.
		boolean playing = previewManager != null && premiumListAdapter.getPreviewIndex() == position;
		stopPreview();
		if(playing)
			return;
		
		Song song = premiumList.get(position);
		try {
			// The song's notes are loaded before a PlayManager is built; if loading fails, nothing
			// is started and the earlier preview stays stopped.
			miniPianoApp.loadSongData(GlobalUtil.songType, song);
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		PreviewCallback previewCallback = new PreviewCallback();
		// The callback keeps the manager it belongs to, so a late finish from an older preview can
		// be told apart from the current one.
		previewManager = previewCallback.manager = new PlayManager(this, song, previewCallback);
		previewManager.autoPlayStart(true);
		premiumListAdapter.setPreviewPlay(true);
		premiumListAdapter.setPreviewIndex(position);
		premiumListAdapter.notifyDataSetChanged();
	}
	
	private void stopPreview() {
		// With nothing playing this does nothing, so onPause, the close button and showPremiumList
		// can all call it.
		if(previewManager != null) {
			previewManager.autoPlayStop();
			previewManager = null;
			// previewManager is set only in playPreview, after an overlay has given
			// premiumListAdapter a value, so the adapter is non-null here.
			premiumListAdapter.setPreviewPlay(false);
			premiumListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 미리듣기 종료 (15초 또는 곡의 끝): UI 스레드에서 표시를 지운다.
	 */
	class PreviewCallback implements PlayCallback {
		/**
		 * The PlayManager this callback was created with; playPreview sets it right after
		 * construction.
		 */
		PlayManager manager;
		
		@Override
		public void onPlaying(int index) {}
		
		@Override
		public void onPreviewFinished() {
			// previewManager is read and changed on the UI thread, so the comparison with manager
			// is made there as well.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 이미 멈춘 미리듣기의 종료는 무시한다.
					if(previewManager == manager)
						stopPreview();
				}
			});
		}
	}
	
	/**
	 * PurchaseDlg 확인 (구매 요청)
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only PURCHASE_CONFIRM is acted on, asking billing for the item id of the open album;
			// returning false passes the message on to this plain Handler's own handleMessage,
			// which does nothing.
			if(msg.what == PURCHASE_CONFIRM)
				googlePurchase.requestPurchase(GlobalUtil.getAlbumItemId(premiumAlbum));
			return false;
		}
	});
	
	/**
	 * 구매 상태 변경: 리스트를 다시 읽어 곡을 열고 구매 버튼을 감춘다.
	 */
	private PurchaseCallback purchaseCallback = new PurchaseCallback() {
		@Override
		public void onPurchaseState(boolean isPurchased) {
			// A not-purchased state changes nothing; the overlay is rebuilt only if it is still
			// visible, so its buy button reflects the new state.
			if(isPurchased) {
				loadList();
				if(premiumListLay.getVisibility() == View.VISIBLE)
					showPremiumList(premiumAlbum);
			}
		}
	};
}
