package uin.android.piano.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.R;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;

/**
 * 앨범 리스트 어뎁터
 * @category List Adapter
 */
public class AlbumListAdapter extends BaseAdapter {
	/* 전역변수: 컨텍스트 */
	private MiniPianoApp miniPianoApp;
	private LayoutInflater inflater;
	
	/* 전역변수: 앨범 이름 배열 */
	private String[] albumNames;
	private int[] premiumPurArray;
	
	/* 전역변수: 프리 포함 여부 변수 */
	private boolean plusFree;
	private int albumLength;
	
	/**
	 * 생성자: 변수 초기화
	 * @param context
	 * @param albumNames
	 * @param plusFree
	 */
	public AlbumListAdapter(Context context, String[] albumNames, boolean plusFree) {
		miniPianoApp = (MiniPianoApp) context.getApplicationContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.albumNames = albumNames;
		this.plusFree = plusFree;
		
		if(albumNames == null) {
			albumLength = 0;
		}
		else {
			albumLength = albumNames.length;
			// premiumPurArray is only allocated when albumNames is non-null; getView reads it only
			// for positions below albumLength, which is 0 in that case.
			premiumPurArray = new int[albumLength];
			for(int i = 0; i < albumLength; i++) {
				List<Song> premiumList = miniPianoApp.selectAlbumSong(albumNames[i]); // 변수 초기화
				// Each album's purchase state is taken from its first song, so an album with no
				// songs makes get(0) throw here.
				premiumPurArray[i] = premiumList.get(0).getPurchased();
			}
		}
	}
	
	/**
	 * (implements) 리스트 길이
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(albumNames != null)
			count = albumNames.length;
		// plusFree appends one extra row after the albums; getItem and getView treat any position
		// at or past albumLength as that free-mode row.
		if(plusFree)
			count += 1;
		
		return count;
	}

	/**
	 * (implements) 아이템 추출
	 */
	@Override
	public Object getItem(int position) {
		return (position < albumLength) ? albumNames[position] : "freeMode";
	}

	/**
	 * (implements) 리스트 아이디 추출 (미사용)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * (implements) 리스트 뷰 추출
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 레이아웃 초기화 */
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.album_list_item, null);
		}
		
		/* 레이아웃 초기화: 컨텐츠 */
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titlePrTextView);
		// 라벨 아이콘
		ImageView firstPrIcon = (ImageView) convertView.findViewById(R.id.firstPrIcon);
		ImageView secondPrIcon = (ImageView) convertView.findViewById(R.id.secondPrIcon);
		
		/* 뷰 업데이트 */
		/** 라벨 아이콘 업데이트 **/
		if(position < albumLength) {
			// 프리 레이블 업데이트
			if(albumNames[position].equals("free")) {
				firstPrIcon.setVisibility(View.VISIBLE);
				firstPrIcon.setBackgroundResource(R.drawable.ic_free);
				secondPrIcon.setVisibility(View.INVISIBLE);
			}
			// 일반 라벨 업데이트
			else {
				secondPrIcon.setVisibility(View.VISIBLE);
				// 신규 아이콘 업데이트
				if(GlobalUtil.versions[position] == GlobalUtil.currentSongVersion) {
					firstPrIcon.setVisibility(View.VISIBLE);
					firstPrIcon.setBackgroundResource(R.drawable.ic_new);
				}
				else {
					firstPrIcon.setVisibility(View.INVISIBLE);
					// The background is set even while hidden, so a recycled row never shows a
					// stale icon if it becomes visible later.
					firstPrIcon.setBackgroundResource(R.drawable.ic_new);
				}
			}
			
			// 가격 정보 업데이트
			if(premiumPurArray[position] == GlobalUtil.purchased) {
				secondPrIcon.setBackgroundResource(R.drawable.ic_purchase);
			}
			else {
				secondPrIcon.setBackgroundResource(R.drawable.ic_premium);
			}
		}
		// 자유 모드에 해당하는 라벨 업데이트
		else {
			// Both icons are reset on every branch because convertView may be a recycled row that
			// last showed an album.
			firstPrIcon.setVisibility(View.INVISIBLE);
			secondPrIcon.setVisibility(View.VISIBLE);
			secondPrIcon.setBackgroundResource(R.drawable.ic_free);
		}
		/** 컨텐츠 업데이트 **/
		// 제목 업데이트
		if(position < albumLength) {
			
			if(albumNames[position].equals("free")) {
				titleTextView.setText("추천 클래식 연주곡");
			}
			else {
				titleTextView.setText(GlobalUtil.albumNames[position]);
			}
			
		}
		else {
			titleTextView.setText(R.string.free_mode);
		}
		
		return convertView;
	}
}
