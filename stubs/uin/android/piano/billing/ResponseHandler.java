// Stand-in for the store's in-app billing response handler: passes answers to the registered
// observer through its handler. Only a test's own call to purchaseResponse reports a purchase.
package uin.android.piano.billing;

public class ResponseHandler {
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	static synchronized void post(Runnable answer) {
		if (observer != null)
			observer.handler.post(answer);
	}

	static synchronized PurchaseObserver observer() {
		return observer;
	}

	public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String itemId) {
		post(new Runnable() {
			public void run() {
				observer().onPurchaseStateChange(purchaseState, itemId, 1,
						System.currentTimeMillis(), null);
			}
		});
	}
}
