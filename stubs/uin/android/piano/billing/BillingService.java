// Stand-in for the store's in-app billing service, which is not rebuilt here. It answers unpaid:
// billing is supported, restoring restores nothing, and every purchase request is refused.
package uin.android.piano.billing;

import android.content.Context;

public class BillingService {
	public class RequestPurchase {
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		ResponseHandler.post(new Runnable() {
			public void run() {
				ResponseHandler.observer().onBillingSupported(true);
			}
		});
		return true;
	}

	public void restoreTransactions() {
		ResponseHandler.post(new Runnable() {
			public void run() {
				ResponseHandler.observer().onRestoreTransactionsResponse(new RestoreTransactions(),
						Consts.ResponseCode.RESULT_OK);
			}
		});
	}

	public void requestPurchase(String itemId, String developerPayload) {
		ResponseHandler.post(new Runnable() {
			public void run() {
				ResponseHandler.observer().onRequestPurchaseResponse(new RequestPurchase(),
						Consts.ResponseCode.RESULT_USER_CANCELED);
			}
		});
	}
}
