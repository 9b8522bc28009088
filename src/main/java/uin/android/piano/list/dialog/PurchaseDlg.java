/*
 * Shows a borderless purchase dialog whose text gives the album, its song count and the price.
 * Confirm attaches a message with what 4, aimed at the given handler, as the dismiss message, so
 * the handler gets it only when the user confirms. Cancel and the back key clear the dismiss
 * message and close, so the handler gets nothing.
 */
package uin.android.piano.list.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import uin.android.piano.R;

public class PurchaseDlg extends Dialog {
	private Handler	handler;
	private TextView purchaseMsg;
	private ImageButton confirmBtn;
	private ImageButton cancelBtn;
	public PurchaseDlg(Context context, String album, int songCnt, int amount, Handler handler) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A color of 0 is fully transparent, so only the layout's own drawing shows and the
		// default dialog frame does not.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.purchase_dlg);
		this.handler = handler;
		purchaseMsg = (TextView)findViewById(R.id.purchase_msg);
		confirmBtn = (ImageButton)findViewById(R.id.confirmBtn);
		cancelBtn = (ImageButton)findViewById(R.id.cancelBtn);
		String msg = album + " 앨범은 "+songCnt+"곡으로 구성되어 있습니다.\n"+
				"앨범을 구매하시면 리스트에 "+songCnt+"곡이 모두 추가됩니다.\n"+
				"(결제시 정보이용료 외에 별도의 통화료가 부가될 수 있습니다.)\n"+
				"결제금액:"+amount+"원";
		purchaseMsg.setText(msg);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( PurchaseDlg.this.handler !=null ){
					// delivered to the handler when the dialog is dismissed
					Message msg = new Message();
					msg.setTarget(PurchaseDlg.this.handler);
					// The receiving handler tells a confirmed purchase apart by what value 4; the
					// handler may be null, in which case the dialog just closes.
					msg.what = 4;
					PurchaseDlg.this.setDismissMessage(msg);
				}
				PurchaseDlg.this.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the dismiss message makes sure the handler hears nothing when the user
				// declines.
				PurchaseDlg.this.setDismissMessage(null);
				PurchaseDlg.this.dismiss();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back is treated like cancel: the handler is told nothing before the dialog closes.
		setDismissMessage(null);
		super.onBackPressed();
	}
}
