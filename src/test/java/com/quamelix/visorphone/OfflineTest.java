/*
 * Drives the app through the AppCase helpers and the Device harness while the network is cut and
 * restored, checking that only editions read online open offline. downloadAndRestartOffline is the
 * shared setup: it records edition 201 as bought by user 1, logs in online, reads the Deportes
 * edition, then relaunches with no network. The cache is inspected directly through KJFileCache,
 * using page URLs built from PAGE.
 */
package com.quamelix.visorphone;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visorphone.activities.*;
import com.quamelix.visorphone.adapters.LGBaseArrayAdapter;

import host.Device;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OfflineTest extends AppCase {
	/**
	 * Adding a page number and ".png" gives that page's URL for edition 201, in the form the
	 * service's image path pattern accepts.
	 */
	private static final String PAGE = "http://www.visorapp.example:8082/imagenes/201/20240430/pagina";

	@Test
	public void startOfflineShowsTheDownloadedLibrary() throws Exception {
		setNetwork(null);
		launch();
		assertEquals(string(R.string.offline_not_logged), alertMessage());
		downloadAndRestartOffline();
		assertEquals("Biblioteca", Device.title(front()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(LGCatalogoFilteredActivity.class, pick("Deportes").getClass());
		assertEquals(1, listSize());
		click(R.id.catalogoItemAsyncImageView);
		assertEquals(LGLecturaActivity.class, click(R.id.detalleAsyncImageView).getClass());
	}

	@Test
	public void connectionChangeShowsAToastAndGoesOfflineOnce() {
		launch();
		broadcast();
		assertEquals(string(R.string.cargando_versi_n_) + " online", ShadowToast.getTextOfLatestToast());
		setNetwork(null);
		broadcast();
		assertEquals(string(R.string.cargando_versi_n_) + " offline", ShadowToast.getTextOfLatestToast());
		assertEquals("Biblioteca", Device.title(front()));
		assertEquals(string(R.string.offline_not_logged), alertMessage());
		// A second broadcast with the network still off must leave the toast count unchanged.
		int toasts = ShadowToast.shownToastCount();
		broadcast();
		assertEquals(toasts, ShadowToast.shownToastCount());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		broadcast();
		assertEquals(string(R.string.cargando_versi_n_) + " online", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadedEditionReadsFromCacheOthersAreRefused() {
		service.recordPurchase(1, 101);
		service.recordPurchase(1, 201);
		launch();
		login(EMAIL, PASSWORD);
		click(R.id.commonFrameHomeButton);
		pick("Noticias");
		click(R.id.catalogoItemAsyncImageView);
		setNetwork(null);
		// The Noticias edition was never read online, so opening its page offline keeps the detail
		// screen in front and shows the offline_not_downloaded alert.
		assertEquals(LGDetalleActivity.class, click(R.id.detalleAsyncImageView).getClass());
		assertEquals(string(R.string.offline_not_downloaded), alertMessage());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		device.back();
		device.back();
		read("Deportes");
		setNetwork(null);
		device.back();
		device.back();
		device.back();
		assertNull(find(front().getWindow().getDecorView(), "Noticias"));
		Activity lectura = read("Deportes");
		assertEquals(LGLecturaActivity.class, lectura.getClass());
		// A drawable on the right page shows that the page loaded with no network, from the
		// earlier online reading of Deportes.
		assertNotNull(((ImageView) lectura.findViewById(R.id.lecturaItemRightPageImageView)).getDrawable());
	}

	@Test
	public void deleteRemovesTheDownloadedEdition() throws Exception {
		downloadAndRestartOffline();
		pick("Deportes");
		assertTrue(KJFileCache.fileExists(PAGE + "8.png", false));
		// The delete button must empty the list and remove the edition's page files from the
		// cache.
		click(R.id.catalogoItemDeleteButton);
		assertEquals(0, listSize());
		assertFalse(KJFileCache.fileExists(PAGE + "1.png", false));
		relaunch();
		assertEquals(string(R.string.offline_not_logged), alertMessage());
	}

	@Test
	public void aDownloadCutMidwayLeavesNothingInTheCache() {
		InputStream cut = new InputStream() {
			private int left = 2048;

			@Override
			public int read() throws IOException {
				// Reads 1 to 2048 see left go from 2048 down to 1 and return a zero byte, not -1
				// for end of stream; read 2049 sees 0 and throws.
				if (left-- == 0) {
					throw new IOException("connection reset");
				}
				return 0;
			}
		};
		KJFileCache.copyFileToInternalStorage(PAGE + "1.png", cut);
		// The failed copy must leave no partial file under that URL.
		assertFalse(KJFileCache.fileExists(PAGE + "1.png", false));
	}

	@Test
	public void onlineOnlyActionsAreRefusedOffline() {
		launch();
		login(EMAIL, PASSWORD);
		setNetwork(null);
		refused(R.id.commonFrameCarritoButton);
		refused(R.id.commonFrameFirstButton);
		refused(R.id.commonFrameFiltrosButton);
		// The network comes back only to open the detail screen, and is cut again before its share
		// button is tried.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		click(R.id.catalogoItemAsyncImageView);
		setNetwork(null);
		refused(R.id.detalleShareButton);
		assertEquals("Biblioteca", Device.title(device.back()));
		refused(R.id.commonFrameBackButton);
	}

	private void refused(int theId) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Activity activity = click(theId);
		assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(string(R.string.offline_not_available), alertMessage());
		// Dismissed so it no longer covers the screen; the activity in front must still be the one
		// the click left.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertSame(activity, front());
	}

	/** Ana owns 201 and opens it online (the reader downloads it); the app starts again offline. */
	private void downloadAndRestartOffline() throws Exception {
		service.recordPurchase(1, 201);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		relaunch();
		login(EMAIL, PASSWORD);
		click(R.id.commonFrameHomeButton);
		assertEquals(LGLecturaActivity.class, read("Deportes").getClass());
		setNetwork(null);
		relaunch();
	}

	private Activity read(String theCategoria) {
		pick(theCategoria);
		click(R.id.catalogoItemAsyncImageView);
		return click(R.id.detalleAsyncImageView);
	}

	private void broadcast() {
		// settle idles the main looper, where the broadcast is delivered, so the receiver's work
		// and its toast are done before the caller asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		device.settle();
	}

	private int listSize() {
		// Counts through the app's adapter; a front screen without this list gives a
		// NullPointerException, and another adapter type a ClassCastException.
		return ((LGBaseArrayAdapter<?>) ((ListView) front().findViewById(R.id.catalogoItemListView)).getAdapter()).getListSize();
	}
}
