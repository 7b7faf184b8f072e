/*
 * Checks the edition detail screen reached from the catalogue or from the library: its texts,
 * cover and edition gallery, the share dialog with its outgoing intents and results, and the cart
 * button's login gate. Rows are built straight from a list adapter and clicked to move between
 * activities. `LGEdicion.isComingFromCatalogo()` records which route led to the detail. Network
 * and login state are changed between steps, so the order within each test matters.
 */
package com.quamelix.visorphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelix.visorphone.activities.*;
import com.quamelix.visorphone.dialogs.*;
import com.quamelix.visorphone.model.LGEdicion;

import host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetalleTest extends AppCase {

	/**
	 * Builds row 0 through the adapter with no view to reuse, rather than taking a laid-out child,
	 * and clicks the chosen view inside it. Returns the activity that `device.click` reports after
	 * the click.
	 */
	private Activity open(int theListId, int theViewId) {
		ListView list = front().findViewById(theListId);
		return device.click(list.getAdapter().getView(0, null, list).findViewById(theViewId));
	}

	private Activity openFirst() {
		return open(R.id.catalogoItemListView, R.id.catalogoItemAsyncImageView);
	}

	private String text(int theId) {
		return String.valueOf(((TextView) front().findViewById(theId)).getText());
	}

	@Test
	public void catalogueEditionOpensDetailWithGallery() {
		launch();
		// Opening from the catalogue sets the coming-from-catalogue flag, and leaving with the
		// detail back button clears it again.
		Activity detalle = openFirst();
		assertEquals(LGDetalleActivity.class, detalle.getClass());
		assertTrue(LGEdicion.isComingFromCatalogo());
		assertEquals("Pista Deportiva", Device.title(detalle));
		assertTrue(text(R.id.detalleDescripcionTextView).contains("Mundial de atletismo: la seleccion"));
		assertEquals("Editorial: Grupo Austral", text(R.id.detalleEditorialTextView));
		assertEquals("Fecha: 28 de mayo de 2024", text(R.id.detalleFechaTextView));
		assertEquals("Número: 89", text(R.id.detalleNumeroTextView));
		ImageView cover = detalle.findViewById(R.id.detalleAsyncImageView).findViewById(R.id.imageViewContainer);
		assertNotNull(cover.getDrawable());
		Gallery gallery = detalle.findViewById(R.id.detalleEdicionesGallery);
		assertEquals(3, gallery.getCount());
		// Picking gallery position 2 swaps the shown edition inside the same activity, so the
		// number becomes 87 without a new screen.
		gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
		device.settle();
		assertSame(detalle, front());
		assertEquals("Número: 87", text(R.id.detalleNumeroTextView));
		assertTrue(text(R.id.detalleDescripcionTextView).contains("La final de la copa"));
		assertEquals(LGCatalogoActivity.class, click(R.id.detalleBackButton).getClass());
		assertFalse(LGEdicion.isComingFromCatalogo());
	}

	@Test
	public void libraryEditionOpensDetailDirectly() {
		// The purchase is recorded before launch, so edition 102 is already in user 1's library at
		// login.
		service.recordPurchase(1, 102);
		launch();
		login(EMAIL, PASSWORD);
		click(R.id.commonFrameHomeButton);
		// A category row's background opens the filtered catalogue, and from there the detail
		// opens with the flag false and a gallery of just the one owned edition.
		assertEquals(LGCatalogoFilteredActivity.class, open(R.id.categoriaViewListView, R.id.categoriaItemBackground).getClass());
		Activity detalle = openFirst();
		assertEquals(LGDetalleActivity.class, detalle.getClass());
		assertFalse(LGEdicion.isComingFromCatalogo());
		assertEquals("Diario del Norte", Device.title(detalle));
		assertEquals("Número: 1202", text(R.id.detalleNumeroTextView));
		assertEquals(1, ((Gallery) detalle.findViewById(R.id.detalleEdicionesGallery)).getCount());
	}

	@Test
	public void shareDialogStartsSharesAndTellsResults() {
		launch();
		Activity detalle = openFirst();
		String subject = "Pista Deportiva - 28 de mayo de 2024";
		int[] buttons = { R.id.shareFacebookButton, R.id.shareTwitterButton, R.id.shareEmailButton };
		// The share dialog closes after each button, so it is opened again for every network. Each
		// choice leaves one outgoing intent in `device.externalIntents`, in button order.
		for (int button : buttons) {
			click(R.id.detalleShareButton);
			assertTrue(ShadowDialog.getLatestDialog() instanceof LGShareDialog);
			clickInDialog(button);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(3, device.externalIntents.size());
		// The first two intents carry the URI-encoded subject in their data string. The email
		// intent carries the plain subject and the description as extras.
		assertTrue(device.externalIntents.get(0).getDataString().contains(android.net.Uri.encode(subject)));
		assertTrue(device.externalIntents.get(1).getDataString().contains(android.net.Uri.encode(subject)));
		Intent mail = device.externalIntents.get(2);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Mundial de atletismo"));

		// Results are fed back using the intent that was sent, which is how the detail tells the
		// networks apart: OK gives the first network's success toast, and CANCELED gives the
		// second network's failure toast.
		shadowOf(detalle).receiveResult(device.externalIntents.get(0), Activity.RESULT_OK, null);
		assertEquals(string(R.string.share_facebook_success), ShadowToast.getTextOfLatestToast());
		shadowOf(detalle).receiveResult(device.externalIntents.get(1), Activity.RESULT_CANCELED, null);
		assertEquals(string(R.string.share_twitter_fail), ShadowToast.getTextOfLatestToast());

		click(R.id.detalleShareButton);
		Dialog share = ShadowDialog.getLatestDialog();
		clickInDialog(R.id.shareCloseButton);
		assertFalse(share.isShowing());
		// Offline, the share button shows the offline alert and no share dialog.
		setNetwork(null);
		click(R.id.detalleShareButton);
		assertFalse(ShadowDialog.getLatestDialog() instanceof LGShareDialog);
		assertEquals(string(R.string.offline_not_available), alertMessage());
	}

	@Test
	public void cartButtonAsksLoginThenOpensCart() {
		launch();
		openFirst();
		click(R.id.detalleCarritoButton);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LGLoginDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The login dialog is dismissed and the back press returns to the catalogue, where `login`
		// can run. The detail is then reopened for the logged-in user.
		ShadowDialog.getLatestDialog().dismiss();
		device.back();
		login(EMAIL, PASSWORD);
		openFirst();
		assertEquals(LGCarritoActivity.class, click(R.id.detalleCarritoButton).getClass());
	}
}
