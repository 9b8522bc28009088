package uin.android.piano.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uin.android.piano.R;
import uin.android.piano.model.Song;

/**
 * 프리미엄 리스트 어뎁터
 * @category List Adapter
 */
public class PremiumListAdapter extends BaseAdapter {
	/* 전역변수: 변수 */
	private boolean previewPlay = false;
	private int previewIndex;
	
	/* 전역변수: 컨텍스트 */
	private Context context;
	private LayoutInflater inflater;
	
	/* 전역변수: 프리미엄 리스트 */
	private List<Song> premiumList;
	
	/**
	 * 생성자: 변수 초기화
	 * @param context
	 * @param premiumList
	 */
	public PremiumListAdapter(Context context, List<Song> premiumList) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.premiumList = premiumList;
	}
	
	/**
	 * (implements) 리스트 길이
	 */
	@Override
	public int getCount() {
		return (premiumList != null) ? premiumList.size() : 0;
	}

	/**
	 * (implements) 아이템 추출 (미사용)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * (implements) 리스트 아이디 추출 (미사용)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Getter: previewPlay
	 */
	public boolean isPreviewPlay() {
		return previewPlay;
	}

	/**
	 * Setter: previewPlay
	 */
	public void setPreviewPlay(boolean previewPlay) {
		this.previewPlay = previewPlay;
	}

	/**
	 * Getter: previewIndex
	 */
	public int getPreviewIndex() {
		return previewIndex;
	}
	
	/**
	 * Setter: previewIndex
	 */
	public void setPreviewIndex(int previewIndex) {
		this.previewIndex = previewIndex;
	}

	/**
	 * (implements) 리스트 뷰 추출
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 레이아웃 초기화 */
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.premium_list_item, null);
		}
		
		/* 레이아웃 초기화: 컨텐츠 */
		Song song = premiumList.get(position); // 변수 초기화
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		
		/* 뷰 업데이트 */
		/** 컨텐츠 업데이트 **/
		titleTextView.setText((position + 1) + ". " + song.getTitle() + "-" + song.getComposer());
		/** 버튼 업데이트 **/
		ImageView previewPlayImageView = (ImageView) convertView.findViewById(R.id.previewPlay);
		// Only one row can show the preview as selected, and only while previewPlay is true;
		// callers must call notifyDataSetChanged after changing either value.
		if(previewPlay && position == previewIndex )
			previewPlayImageView.setSelected(true);
		else
			previewPlayImageView.setSelected(false);
		/** 난이도 업데이트 **/
		int difficulty = song.getLevel();	// 변수 초기화
		int identifier;
		ImageView difficultyView;
		// Looks up ids difficulty01 to difficulty05 by name; icons 0 through level are shown, so
		// level 0 shows one icon, level 2 shows three, and a negative level shows none.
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
		
		return convertView;
	}
}
