/*
 * Robolectric tests of how songs are loaded and how song and album rows mark free, premium, new
 * and purchased items. Every test works on the shared app object from TestSupport. Purchases go
 * through purchase(). It opens the song list, feeds a PURCHASED answer to ResponseHandler and then
 * runs the main looper, so the album is marked bought before any rows are built. Rows are built
 * fresh through getView and checked by visibility, enabled state and background drawable.
 */
package uin.android.piano.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uin.android.piano.TestSupport.app;
import static uin.android.piano.TestSupport.background;
import static uin.android.piano.TestSupport.setField;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

import uin.android.piano.R;
import uin.android.piano.billing.Consts;
import uin.android.piano.billing.ResponseHandler;
import uin.android.piano.list.adapter.AlbumListAdapter;
import uin.android.piano.list.adapter.SongListAdapter;
import uin.android.piano.model.Song;
import uin.android.piano.util.GlobalUtil;
import uin.android.piano.xml.SongXmlParser;

@RunWith(RobolectricTestRunner.class)
public class SongRulesTest {
	@Test
	public void syncMarksFreeSongsPurchasedAndSkipsAMalformedFile() throws Exception {
		// Replacing the app's songXmlParser with a subclass makes header parsing fail for
		// song02.xml alone, so loadSong has to handle the failure per file and go on with the
		// other files.
		setField(app(), "songXmlParser", new SongXmlParser() {
			@Override
			public Song parseHeaderXml(Context ctx, String xmlFileName) throws XmlPullParserException, IOException {
				if (xmlFileName.equals("song02.xml"))
					throw new XmlPullParserException("broken");
				return super.parseHeaderXml(ctx, xmlFileName);
			}
		});
		// The test expects seven songs once song02.xml is dropped, and a toast that names the bad
		// file.
		List<Song> songs = app().loadSong(0, GlobalUtil.versionSort, true);
		assertEquals(7, songs.size());
		assertEquals("song02.xml 파일이 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
		// Entry 0 is left out of the checks. In the row test below, three titles with the true
		// flag give four rows led by the free-mode row, so the real songs start at index 1. Each
		// of them must be marked purchased exactly when its album is "free".
		for (Song song : songs.subList(1, songs.size())) {
			assertFalse(song.getXmlFileName().equals("song02.xml"));
			assertEquals(song.getAlbum().equals("free") ? GlobalUtil.purchased : GlobalUtil.unPurchased, song.getPurchased());
		}
		// The test expects a song from the file that failed to parse to be absent, so selectSong
		// gives null.
		assertNull(app().selectSong("Morning Walk", "미니피아노"));
	}

	/** Buys the album through the song list and the billing stand-in, as only a test may. */
	private static void purchase(String album) {
		// Opening the song list first is what gives ResponseHandler an observer.
		// ResponseHandler.post drops answers while no observer is registered.
		SongListTest.songList();
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, GlobalUtil.getAlbumItemId(album));
		// The answer is posted through the observer's handler, so the looper must run before
		// onPurchaseStateChange takes effect.
		ShadowLooper.idleMainLooper();
	}

	private static View row(BaseAdapter adapter, int position) {
		// Passing a null convertView and a null parent means no row is reused between calls.
		return adapter.getView(position, null, null);
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	private static boolean visible(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void songRowsShowFreePremiumAndPurchasedSongsApart() throws Exception {
		// After the album is bought, one of its songs gets two stars. That makes row 3 show stars
		// 1 and 2 on and star 3 off.
		purchase("인기가요 Best");
		Song purchased = app().selectSong("Blue Night", "미니피아노");
		purchased.setStarCount(2);
		app().updateSong(purchased);
		// free mode, 벚꽃엔딩 (premium, new), 젓가락행진곡 (free), Blue Night (purchased)
		List<Song> songs = app().loadSong(new String[] {"벚꽃엔딩", GlobalUtil.freeTitles[0], "Blue Night"},
				new String[] {"버스커버스커", GlobalUtil.freeComposers[0], "미니피아노"}, true);
		SongListAdapter adapter = new SongListAdapter(app(), songs);

		// The free-mode row has no buy button, no level layout and no difficulty marks.
		View freeMode = row(adapter, 0);
		assertEquals(View.GONE, freeMode.findViewById(R.id.buyBtn).getVisibility());
		assertFalse(visible(freeMode, R.id.levelLay));
		assertFalse(visible(freeMode, R.id.difficulty01));

		// A premium song that is not yet bought shows the premium icon and the second icon for a
		// new song. Its buy button is enabled and two of the three difficulty marks show.
		View premium = row(adapter, 1);
		assertEquals(R.drawable.ic_premium_01, background(premium, R.id.firstIcon));
		assertTrue(visible(premium, R.id.secondIcon));
		assertTrue(premium.findViewById(R.id.buyBtn).isEnabled());
		assertFalse(visible(premium, R.id.levelLay));
		assertTrue(visible(premium, R.id.difficulty02));
		assertFalse(visible(premium, R.id.difficulty03));

		// A free song shows the free icon and a disabled buy button. With no stars earned, star 1
		// is off.
		View free = row(adapter, 2);
		assertEquals(R.drawable.ic_free_01, background(free, R.id.firstIcon));
		assertFalse(visible(free, R.id.secondIcon));
		assertFalse(free.findViewById(R.id.buyBtn).isEnabled());
		assertEquals(R.drawable.ic_star_off, background(free, R.id.star01));

		// A bought song shows the purchase icon and its level layout. Its star count of 2 lights
		// star 2 and leaves star 3 off.
		View bought = row(adapter, 3);
		assertEquals(R.drawable.ic_purchase_01, background(bought, R.id.firstIcon));
		assertTrue(visible(bought, R.id.levelLay));
		assertEquals(R.drawable.ic_star_on, background(bought, R.id.star02));
		assertEquals(R.drawable.ic_star_off, background(bought, R.id.star03));
	}

	@Test
	public void albumRowsShowFreeNewPremiumAndPurchasedAlbumsApart() throws Exception {
		purchase("추억의 7080");
		// With true, a free-mode row is added after the albums, so the count is one more than
		// albumNames.
		AlbumListAdapter adapter = new AlbumListAdapter(app(), GlobalUtil.albumNames, true);
		assertEquals(GlobalUtil.albumNames.length + 1, adapter.getCount());

		// The first album is expected to carry both the new mark and the premium mark.
		View latest = row(adapter, 0);
		assertEquals(R.drawable.ic_new, background(latest, R.id.firstPrIcon));
		assertTrue(visible(latest, R.id.firstPrIcon));
		assertEquals(R.drawable.ic_premium, background(latest, R.id.secondPrIcon));

		// Position 3 is expected to be a free album, with no second mark.
		View free = row(adapter, 3);
		assertEquals(R.drawable.ic_free, background(free, R.id.firstPrIcon));
		assertFalse(visible(free, R.id.secondPrIcon));
		assertEquals("추천 클래식 연주곡", ((TextView) free.findViewById(R.id.titlePrTextView)).getText().toString());

		// Position 4 is expected to be the album bought at the start. It hides the first mark and
		// shows the purchase mark in the second slot.
		View bought = row(adapter, 4);
		assertFalse(visible(bought, R.id.firstPrIcon));
		assertEquals(R.drawable.ic_purchase, background(bought, R.id.secondPrIcon));

		// The extra last row is the free-mode item. Its title comes from the free_mode string.
		View freeMode = row(adapter, GlobalUtil.albumNames.length);
		assertEquals("freeMode", adapter.getItem(GlobalUtil.albumNames.length));
		assertEquals(R.drawable.ic_free, background(freeMode, R.id.secondPrIcon));
		assertEquals(app().getString(R.string.free_mode), ((TextView) freeMode.findViewById(R.id.titlePrTextView)).getText().toString());
	}
}
