package uin.android.piano.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import uin.android.piano.R;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;

/**
 * 프리 레코드 리스트 어뎁터
 * @category List Adapter
 */
public class RecordListAdapter extends BaseAdapter {
	/* 전역변수: 컨텍스트 */
	private LayoutInflater inflater;
	
	/* 전역변수: 연주 기록 리스트 */
	private List<Song> recordList;
	
	/* 전역변수: 삭제 체크 리스트 */
	private boolean[] checkList;
	
	public RecordListAdapter(Context context, List<Song> recordList) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.recordList = recordList;
		
		// Throws on a null list, so callers construct this only with a loaded list; getCount's
		// null check never applies afterward.
		checkList = new boolean[recordList.size()];
	}
	
	/**
	 * Getter: checkList
	 */
	public boolean[] getCheckList() {
		return checkList;
	}
	
	/**
	 * (implements) 리스트 길이
	 */
	@Override
	public int getCount() {
		return (recordList != null) ? recordList.size() : 0;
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
	 * 체크 여부 확인
	 * @return
	 */
	public boolean hasChecked() {
		boolean hasChecked = false;
		
		for(int i = 0; i < checkList.length; i++) {
			if(checkList[i]) {
				hasChecked = true;
				break;
			}
		}
		
		return hasChecked;
	}

	/**
	 * (implements) 리스트 뷰 추출
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 레이아웃 초기화 */
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.record_list_item, null);
		}
		
		/* 레이아웃 초기화: 컨텐츠 */
		Song song = recordList.get(position);	// 변수 초기화
		TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
		CheckBox delCheckBox = (CheckBox) convertView.findViewById(R.id.delCheckBox);
		
		/* 뷰 업데이트: 컨텐츠 */
		/** 제목 업데이트 **/
		if(song.getComposer().equals("")) {
			titleTextView.setText(song.getTitle());
		}
		else{
			titleTextView.setText(song.getTitle() + " - " + song.getComposer());
		}
		/** 저장 시간 업데이트 **/
		timeTextView.setText(GlobalUtil.millisToDateStr(song.getSavedTime()));
		/** 체크 박스 업데이트 **/
		delCheckBox.setFocusable(false);
		// The tag holds the row position because this view is recycled; the listener reads the tag
		// instead of capturing position.
		delCheckBox.setTag(position);
		// The checked state is restored before the new listener is attached, so the old listener
		// from a recycled row writes the restored value back into checkList, which leaves it
		// unchanged.
		delCheckBox.setChecked(checkList[position]);
		delCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkList[(Integer) buttonView.getTag()] = isChecked;
			}
		});
		
		return convertView;
	}
}
