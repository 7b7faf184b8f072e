/*
 * Checks the edition reader: opening an owned edition, page pairs and swipes, the frame toggled by
 * taps, the preview bar and section switch, downloading every page with the progress bar, the
 * mobile data-plan dialog, and sharing. Each test buys an edition through `service`, then opens it
 * through library, category, edition and cover. Touch input is made of raw MotionEvents, with the
 * main looper idled so animations end before asserting. Network type is set before `open` when the
 * data-plan dialog must appear.
 */
package com.quamelix.visorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visorphone.activities.LGDetalleActivity;
import com.quamelix.visorphone.activities.LGLecturaActivity;
import com.quamelix.visorphone.dialogs.LGDataPlanDialog;
import com.quamelix.visorphone.dialogs.LGShareDialog;
import com.quamelix.visorphone.model.LGEdicion;

import host.Device;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LecturaTest extends AppCase {

	/** Buys the edition, then library, its category, the edition and its cover. */
	private Activity open(int theEdicionId) {
		launch();
		login(EMAIL, PASSWORD);
		service.recordPurchase(1, theEdicionId);
		click(R.id.commonFrameHomeButton);
		return openFromLibrary();
	}

	private Activity openFromLibrary() {
		// Clicks the first edition of the first category, then that edition's cover in the
		// catalogue row, and last the detail cover, which opens the reader.
		ListView categorias = front().findViewById(R.id.categoriaViewListView);
		View row = categorias.getAdapter().getView(0, null, categorias);
		device.click(((ViewGroup) row.findViewById(R.id.categoriaItemListLayout)).getChildAt(0));
		device.click(edicionRow().findViewById(R.id.catalogoItemAsyncImageView));
		return click(R.id.detalleAsyncImageView);
	}

	private View edicionRow() {
		ListView list = front().findViewById(R.id.catalogoItemListView);
		return list.getAdapter().getView(0, null, list);
	}

	/** A fling of theDx pixels across the page; 0 is a tap. */
	private void swipe(int theDx) {
		View page = front().findViewById(R.id.lecturaItemView);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 240 + theDx * i / 2, 400, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		device.settle();
	}

	private void choose(Gallery theBar, int thePosition) {
		// Passes a null view, so only the position and id reach the bar's listener.
		theBar.performItemClick(null, thePosition, thePosition);
		device.settle();
	}

	private String page() {
		return String.valueOf(((TextView) front().findViewById(R.id.commonFramePageNumberTextView)).getText());
	}

	private static LGEdicion edicion() {
		return LGEdicion.getSharedInstance().getEdicionSelected();
	}

	@Test
	public void coverOfOwnedEditionOpensReaderOnPageOneAndRotationKeepsPage() {
		// One forward swipe moves from 1/10 to 3/10. After rotating, the new activity must still
		// show page 3.
		Activity lectura = open(104);

		assertEquals(LGLecturaActivity.class, lectura.getClass());
		assertEquals("Diario del Norte", Device.title(lectura));
		assertEquals("1/10", page());
		swipe(-200);
		assertNotSame(lectura, device.rotate());
		assertEquals("3/10", page());
	}

	@Test
	public void pagesShowInPairsSwipeTurnsTapTogglesFrameBackCloses() {
		open(104);
		ImageView left = front().findViewById(R.id.lecturaItemLeftPageImageView);
		ImageView right = front().findViewById(R.id.lecturaItemRightPageImageView);
		View frame = front().findViewById(R.id.commonFrameInclude);

		// Page 1 shows only on the right. After a swipe both halves are filled and top-aligned, so
		// pages after the first come in pairs.
		assertNull(left.getDrawable());
		assertNotNull(right.getDrawable());
		swipe(-200);
		assertEquals("3/10", page());
		assertNotNull(left.getDrawable());
		assertTrue(left.getTop() > 0 && left.getTop() == right.getTop());
		swipe(200);
		// Two backward swipes from page 3 end on page 1. The frame is hidden there, and each tap
		// flips it.
		swipe(200);
		assertEquals("1/10", page());
		assertFalse(shown(frame));
		swipe(0);
		assertTrue(shown(frame));
		swipe(0);
		assertFalse(shown(frame));
		assertEquals(LGDetalleActivity.class, device.back().getClass());
	}

	@Test
	public void previewBarTogglesAndShowsChosenPageOrSection() {
		open(104);
		Gallery bar = front().findViewById(R.id.lecturaPreviewBarGallery);

		// The bar starts shown, so the first press hides it and the second shows it again.
		click(R.id.commonFrameThumbnailsBarButton);
		assertFalse(shown(bar));
		click(R.id.commonFrameThumbnailsBarButton);
		// Ten pages give six bar entries, and entry 4 opens page 9.
		assertEquals(6, bar.getAdapter().getCount());
		choose(bar, 4);
		assertEquals("9/10", page());
		choose(bar, 5);
		swipe(-200);
		assertEquals("10/10", page());
		// The section button switches to the second section, whose bar has two entries and whose
		// label becomes `lectura_suplementos`. Entry 1 is chosen twice, and the reader ends on
		// page 3 of 6.
		assertEquals(string(R.string.lectura_suplementos), click(R.id.lecturaSeccionButton)
				.<TextView>findViewById(R.id.lecturaSeccionButton).getText().toString());
		assertEquals(2, bar.getAdapter().getCount());
		choose(bar, 1);
		choose(bar, 1);
		assertEquals("3/6", page());
	}

	@Test
	public void openingDownloadsEveryPageMarksEditionAndClearsTempFilesOnReturn() {
		open(104);
		ProgressBar progress = front().findViewById(R.id.lecturaPreviewBarLoadingProgressBar);
		// Page 6 of the second section, used as a sample of a page that was downloaded.
		String last = edicion().getSeccionList().get(1).getImagenPagina(6);

		// A progress bar at its maximum of 22 that is hidden means the download has ended.
		assertEquals(22, progress.getMax());
		assertEquals(22, progress.getProgress());
		assertFalse(shown(progress));
		assertTrue(KJFileCache.fileExists(last, false) && KJFileCache.fileExists(last, true));
		// Two backs leave the reader and the detail. The page is then gone from the `true` cache
		// while the edition row loses its alpha layer. The library reopens offline, on page 1,
		// with sections still shown.
		device.back();
		device.back();
		assertFalse(KJFileCache.fileExists(last, true));
		assertFalse(shown(edicionRow().findViewById(R.id.catalogoItemAlphaLayer)));
		setNetwork(null);
		device.back();
		openFromLibrary();
		assertEquals("1/10", page());
		assertTrue(shown(front().findViewById(R.id.lecturaSeccionButton)));
	}

	@Test
	public void dataPlanCancelSkipsDownloadAndItsCheckboxIsHonoured() {
		// On mobile data, opening shows the data-plan dialog. Ticking its checkbox before
		// cancelling means the next open downloads without asking, which the last step relies on
		// because it clicks no dialog button.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		open(104);
		Dialog plan = ShadowDialog.getLatestDialog();

		assertTrue(plan instanceof LGDataPlanDialog && plan.isShowing());
		device.click(plan.findViewById(R.id.dataPlanCheckbox));
		clickInDialog(R.id.dataPlanCancelButton);
		assertFalse(KJFileCache.fileExists(edicion().getImagenPagina(10), false));
		device.back();
		setNetwork(null);
		// Offline, a cancelled download means the cover only alerts `offline_not_downloaded`.
		click(R.id.detalleAsyncImageView);
		assertEquals(string(R.string.offline_not_downloaded), alertMessage());
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		click(R.id.detalleAsyncImageView);
		assertTrue(edicion().isDownloaded());
	}

	@Test
	public void closingReaderStopsDownloadAndAcceptDownloads() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		open(104);
		// The accept button is clicked directly, with no settle before the back press, so the
		// reader closes while the download has not finished and the edition stays not downloaded.
		ShadowDialog.getLatestDialog().findViewById(R.id.dataPlanAcceptButton).performClick();
		front().onBackPressed();
		device.settle();

		assertFalse(edicion().isDownloaded());
		click(R.id.detalleAsyncImageView);
		clickInDialog(R.id.dataPlanAcceptButton);
		assertTrue(edicion().isDownloaded());
	}

	@Test
	public void shareOnlineOnlyAndNoSectionButtonWithoutSections() {
		// Edition 103 has no sections, so the reader hides the section button. The share button
		// opens the dialog only while online.
		open(103);

		assertFalse(shown(front().findViewById(R.id.lecturaSeccionButton)));
		click(R.id.commonFrameSecondButton);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LGShareDialog);
		ShadowDialog.getLatestDialog().dismiss();
		setNetwork(null);
		click(R.id.commonFrameSecondButton);
		assertEquals(string(R.string.offline_not_available), alertMessage());
	}
}
