/*
 * Shows the main menu and turns its two buttons into screen changes: the play button opens the
 * song list and the play-list button opens the record list, each through an explicit intent built
 * from this activity.
 */
package uin.android.piano;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import uin.android.piano.list.RecordListActivity;
import uin.android.piano.list.SongListActivity;

/**
 * 메인 메뉴 액티비티
 * @category Activity
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * (override) 이벤트: on Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		/* 레이아웃 초기화: 버튼 */
		findViewById(R.id.playBtn).setOnClickListener(this);
		findViewById(R.id.playListBtn).setOnClickListener(this);
	}

	/**
	 * (implements) 이벤트: 버튼
	 */
	@Override
	public void onClick(View v) {
		// Both buttons share this activity as listener, so the view id tells them apart; a click
		// from any other view does nothing.
		switch(v.getId()) {
		case (R.id.playBtn) :
			startActivity(new Intent(this, SongListActivity.class));
			break;
		case (R.id.playListBtn) :
			startActivity(new Intent(this, RecordListActivity.class));
			break;
		default :
			break;
		}
	}
}
