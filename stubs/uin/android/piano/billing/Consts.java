// Stand-in for the store's in-app billing constants; the billing service is not rebuilt here.
package uin.android.piano.billing;

public class Consts {
	/**
	 * Fewer values than the real constants, which also have CANCELED and REFUNDED.
	 */
	public enum PurchaseState {
		PURCHASED
	}

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
