/*
 * Drives the album purchase flow of the song list. premiumList opens the first album's overlay
 * from the new-song list and swaps in a GooglePurchase subclass that notes every requested item id
 * before passing it on. The tests confirm or cancel the purchase dialog, check which ids were
 * requested and whether the album became purchased, and feed a purchase answer straight into
 * ResponseHandler to see the songs unlock.
 */
package uin.android.piano.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uin.android.piano.TestSupport.app;
import static uin.android.piano.TestSupport.field;
import static uin.android.piano.TestSupport.setField;
import static uin.android.piano.list.SongListTest.list;
import static uin.android.piano.list.SongListTest.songList;

import android.app.Dialog;
import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import uin.android.piano.R;
import uin.android.piano.billing.Consts;
import uin.android.piano.billing.ResponseHandler;
import uin.android.piano.model.Song;
import uin.android.piano.purchase.GooglePurchase;
import uin.android.piano.purchase.PurchaseCallback;
import uin.android.piano.util.GlobalUtil;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String ALBUM = GlobalUtil.albumNames[0];
	private final List<String> requested = new ArrayList<String>();

	/** The song list with the first album's premium list open, its purchase requests noted. */
	private SongListActivity premiumList() throws Exception {
		SongListActivity activity = songList().get();
		// The replacement gets the activity's own handler and callback by reflection, so purchase
		// states still reach purchaseCallback while requests are noted.
		setField(activity, "googlePurchase", new GooglePurchase(activity, (Handler) field(activity, "handler"),
				(PurchaseCallback) field(activity, "purchaseCallback")) {
			@Override
			public void requestPurchase(String itemId) {
				requested.add(itemId);
				super.requestPurchase(itemId);
			}
		});
		// Row 0 of the new list is an unbought song of the first album, so tapping it opens that
		// album's overlay.
		shadowOf(list(activity, R.id.newListView)).performItemClick(0);
		return activity;
	}

	private static Dialog purchaseDialog(SongListActivity activity) {
		activity.findViewById(R.id.buyNowBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static boolean albumPurchased() {
		return app().selectAlbumSong(ALBUM).get(0).getPurchased() == GlobalUtil.purchased;
	}

	@Test
	public void confirmRequestsTheAlbumAndTheUnpaidAnswerLeavesItLocked() throws Exception {
		SongListActivity activity = premiumList();
		Dialog dialog = purchaseDialog(activity);
		String message = ((TextView) dialog.findViewById(R.id.purchase_msg)).getText().toString();
		assertTrue(message.startsWith(ALBUM + " 앨범은 1곡") && message.endsWith("결제금액:1000원"));
		dialog.findViewById(R.id.confirmBtn).performClick();
		// Idling the main looper delivers the confirm message to the activity's handler before
		// requested is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(GlobalUtil.getAlbumItemId(ALBUM)), requested);
		// Requesting alone does not mark the album bought, so the buy button stays shown.
		assertFalse(albumPurchased());
		assertTrue(activity.findViewById(R.id.buyNowBtn).isShown());

		// showDialog reaches onCreateDialog, and the billing-error alert is told apart by its
		// title.
		activity.showDialog(GooglePurchase.DIALOG_BILLING_NOT_SUPPORTED_ID);
		assertEquals(activity.getString(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void cancelAndBackRequestNothing() throws Exception {
		SongListActivity activity = premiumList();
		Dialog dialog = purchaseDialog(activity);
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
		// Back on a second dialog must request nothing, just as cancel did on the first.
		purchaseDialog(activity).onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(), requested);
	}

	@Test
	public void aReportedPurchaseUnlocksTheAlbumsSongs() throws Exception {
		SongListActivity activity = premiumList();
		// A PURCHASED state for the album's item id is reported as billing would; after the looper
		// runs, both the database and the open overlay reflect it.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, GlobalUtil.getAlbumItemId(ALBUM));
		ShadowLooper.idleMainLooper();
		assertTrue(albumPurchased());
		assertFalse(activity.findViewById(R.id.buyNowBtn).isShown());

		Song song = (Song) list(activity, R.id.newListView).getAdapter().getItem(0);
		assertEquals(GlobalUtil.purchased, song.getPurchased());
		// The same row that opened the overlay now starts play instead.
		shadowOf(list(activity, R.id.newListView)).performItemClick(0);
		assertEquals(song.getTitle(), app().getCurrentSong().getTitle());
		assertTrue(shadowOf(activity).getNextStartedActivity() != null);
	}
}
