/*
 * Connects the app to in-app billing and keeps each album's purchase flag in the song store in
 * step with billing results. The constructor builds a BillingService bound to the application,
 * registers an inner observer with ResponseHandler and checks for billing support. A supported
 * result triggers a transaction restore. Purchase state changes flip the purchased flag on every
 * song of the album mapped from the item id, then notify the PurchaseCallback. Failed purchase
 * requests notify it with false.
 */
package uin.android.piano.purchase;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.List;

import uin.android.piano.MiniPianoApp;
import uin.android.piano.billing.BillingService;
import uin.android.piano.billing.Consts;
import uin.android.piano.billing.PurchaseObserver;
import uin.android.piano.billing.ResponseHandler;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;

public class GooglePurchase {
	private Activity activity;
	private GooglePurchaseObserver googleInAppObserver; //구글 인앱결제 관찰자
	private BillingService mBillingService;
	/**
	 * May be null; every use of it is guarded by a null check.
	 */
	private PurchaseCallback purchaseCallback;
	/**
	 * Taken from the activity's application context, so that application must be a MiniPianoApp or
	 * the cast in the constructor fails.
	 */
	private MiniPianoApp miniPianoApp;
	
    /** A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class GooglePurchaseObserver extends PurchaseObserver {
        public GooglePurchaseObserver(Handler handler) {
            super(activity, handler);
        }

            
        @Override
        public void onBillingSupported(boolean supported) {
            if (supported) {
            	mBillingService.restoreTransactions();
            } else {
            	if(activity != null){
            		activity.showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            	}
            }
        }
        
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        	// Only PURCHASED marks the album bought; every other state sets it back to
        	// unPurchased. The callback then receives true in both cases.
        	if(purchaseState == Consts.PurchaseState.PURCHASED){ //결제 승인
        		albumStateChage(itemId, GlobalUtil.purchased);
        	}else{ //결제 취소
        		albumStateChage(itemId, GlobalUtil.unPurchased);
        	}
        	
            Log.e("InApp", "onPurchaseStateChange");
            if(purchaseCallback != null)
            	purchaseCallback.onPurchaseState(true);
		}

		/**
		 * Maps the item id to an album name through GlobalUtil's parallel arrays, then rewrites
		 * and saves every song of that album one at a time.
		 */
		private void albumStateChage(String itemId, int purchaseState){
        	String albumName = GlobalUtil.getAlbumName(itemId);
        	List<Song> songs = miniPianoApp.selectAlbumSong(albumName);
        	Song song = null;
        	for(int i = 0 ; i < songs.size() ; i++){
        		song = songs.get(i);
        		song.setPurchased(purchaseState);
        		miniPianoApp.updateSong(song);
        	}
		}
		
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// RESULT_OK is not reported here; success reaches the callback only through
			// onPurchaseStateChange.
			if(responseCode != Consts.ResponseCode.RESULT_OK){
				if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED){
					if(purchaseCallback != null)
						purchaseCallback.onPurchaseState(false);
				}else{
					if(purchaseCallback != null)
						purchaseCallback.onPurchaseState(false);
				}
			}
		}

		@Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
			if(responseCode == Consts.ResponseCode.RESULT_OK){
            }
        }
    }
    
    public GooglePurchase(Activity activity, Handler handler, PurchaseCallback purchaseCallback){
    	this.activity = activity;
    	this.purchaseCallback = purchaseCallback;
    	
    	miniPianoApp = (MiniPianoApp) activity.getApplicationContext();
    	googleInAppObserver = new GooglePurchaseObserver(handler);
    	
    	mBillingService = new BillingService();
        mBillingService.setContext(miniPianoApp);
        
        // Registered before the support check so the observer is in place when billing replies
        // arrive.
        ResponseHandler.register(googleInAppObserver);
        if (!mBillingService.checkBillingSupported()) {
        	activity.showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
    }
    
    public void requestPurchase(String itemId){
    	// Sends no developer payload with the request.
    	mBillingService.requestPurchase(itemId, null);
    }

    /**
     * Dialog ids passed to Activity.showDialog, so the activity's onCreateDialog must handle 2 and
     * 3.
     */
    public static final int DIALOG_CANNOT_CONNECT_ID = 2;
    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 3;
}
