/*
 * Receives true or false as the outcome of a purchase flow.
 */
package uin.android.piano.purchase;

public interface PurchaseCallback {
	public void onPurchaseState(boolean isPurchased);
}
