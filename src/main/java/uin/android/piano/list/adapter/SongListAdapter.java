/*
 * Turns a list of Song objects into song_list_item rows, each showing title and composer, an album
 * or purchase icon, a version icon, a five-step difficulty bar and a buy button. Free-play rows
 * also hide the level area, other free or purchased rows show star ratings, and the rest show an
 * enabled buy button. getCount gives zero for a null list, but getItem and getView index the list
 * directly. Rows are recycled through convertView, so each branch resets the visibility of the
 * views it uses.
 */
package uin.android.piano.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uin.android.piano.R;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;

/**
 * 곡 리스트 어뎁터
 * @category List Adapter
 */
public class SongListAdapter extends BaseAdapter {
	/* 전역변수: 컨텍스트 */
	private Context context;
	private LayoutInflater inflater;
	
	/* 전역변수: 곡 리스트 */
	private List<Song> songList;
	
	/**
	 * 생성자: 변수 초기화
	 * @param context
	 * @param songList
	 */
	public SongListAdapter(Context context, List<Song> songList) {
		// Kept so getView can resolve the difficulty and star view ids by name.
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.songList = songList;
	}
	
	/**
	 * (implements) 리스트 길이
	 */
	@Override
	public int getCount() {
		return (songList != null) ? songList.size() : 0;
	}

	/**
	 * (implements) 아이템 추출
	 */
	@Override
	public Object getItem(int position) {
		// No null or range check, so the position must be below getCount.
		return songList.get(position);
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
			convertView = inflater.inflate(R.layout.song_list_item, null);
		}
		
		/* 레이아웃 초기화: 컨텐츠 */
		Song song = songList.get(position);				// 변수 초기화
		ImageView firstIcon = (ImageView) convertView.findViewById(R.id.firstIcon);
		ImageView secondIcon = (ImageView) convertView.findViewById(R.id.secondIcon);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView composerTextView = (TextView) convertView.findViewById(R.id.composerTextView);

		/* 아이콘 설정 */
		/** 첫번째 아이콘 설정 **/
		if(song.getAlbum().equals("free") || song.getAlbum().equals("freeMode")) {
			firstIcon.setBackgroundResource(R.drawable.ic_free_01);
		}
		else {
			if(song.getPurchased() == GlobalUtil.purchased) {
				firstIcon.setBackgroundResource(R.drawable.ic_purchase_01);
			}
			else {
				firstIcon.setBackgroundResource(R.drawable.ic_premium_01);
			}
		}
		/** 두번째 아이콘 설정 **/
		if(song.getVersion() == GlobalUtil.currentSongVersion) {
			secondIcon.setVisibility(View.VISIBLE);
		}
		else {
			secondIcon.setVisibility(View.INVISIBLE);
		}
		
		int difficulty = song.getLevel();				// 변수 초기화
		int identifier;									// 변수 초기화
		ImageView difficultyView;						// 변수 초기화
		// Views difficulty01 to difficulty05 are looked up by name, and view i is shown when i <=
		// level: level 0 shows one, level 2 shows three, level 4 or more shows all five, and level
		// -1 shows none.
		for(int i = 0; i < 5; i++) {
			identifier = context.getResources().getIdentifier("difficulty0" + String.valueOf(i + 1), "id", context.getPackageName());
			difficultyView = (ImageView) convertView.findViewById(identifier);
			
			if(i <= difficulty) {
				difficultyView.setVisibility(View.VISIBLE);
			}
			else {
				difficultyView.setVisibility(View.INVISIBLE);
			}
		}

		Button buyBtn = (Button) convertView.findViewById(R.id.buyBtn);
		// The tag holds the row position, and disabling focus and clicks lets taps reach the list
		// row instead of the button.
		buyBtn.setTag(position);
		buyBtn.setFocusable(false);
		buyBtn.setClickable(false);
		
		LinearLayout levelLay = (LinearLayout) convertView.findViewById(R.id.levelLay);
		// Free-play rows drop the button entirely, free or purchased rows get a disabled button
		// plus stars, and all other rows get an enabled button with the level area hidden.
		if(song.getAlbum().equals("freeMode")) {
			buyBtn.setVisibility(View.GONE);
			levelLay.setVisibility(View.INVISIBLE);
		}
		else if(song.getPurchased() == GlobalUtil.purchased || song.getAlbum().equals("free")) {
			buyBtn.setVisibility(View.VISIBLE);
			buyBtn.setEnabled(false);
			levelLay.setVisibility(View.VISIBLE);
			
			int starCount = song.getStarCount();
			int identifierId;
			ImageView starView;
			// Star i is on when starCount > i, so starCount 2 lights star01 and star02 and leaves
			// star03 off.
			for(int i = 0; i < 3; i++) {
				identifierId = context.getResources().getIdentifier("star0" + String.valueOf(i + 1), "id", context.getPackageName());
				starView = (ImageView) convertView.findViewById(identifierId);
				if(starCount > i) {
					starView.setBackgroundResource(R.drawable.ic_star_on);
				} else {
					starView.setBackgroundResource(R.drawable.ic_star_off);
				}
			}
		}
		else {
			buyBtn.setVisibility(View.VISIBLE);
			buyBtn.setEnabled(true);
			levelLay.setVisibility(View.INVISIBLE);
		}
			
		titleTextView.setText(song.getTitle());
		composerTextView.setText(song.getComposer());
		
		return convertView;
	}
}
