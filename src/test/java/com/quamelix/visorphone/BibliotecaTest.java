package com.quamelix.visorphone;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelix.visorphone.activities.*;
import com.quamelix.visorphone.adapters.LGBaseArrayAdapter;

import host.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BibliotecaTest extends AppCase {

	@Test
	public void filtrosListsACategoryAndBackClearsTheFilter() {
		launch();
		// Without a network the filters button only shows an alert; WiFi is restored before the
		// real attempt.
		setNetwork(null);
		click(R.id.commonFrameFiltrosButton);
		assertEquals(string(R.string.offline_not_available), alertMessage());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		Activity categorias = click(R.id.commonFrameFiltrosButton);
		assertEquals(LGCategoriasActivity.class, categorias.getClass());
		assertEquals(string(R.string.categorias_titulo), Device.title(categorias));
		assertEquals(string(R.string.categorias_catalogo_foot_page), text(R.id.categoriaViewFoot));
		assertNotNull(find(categorias.getWindow().getDecorView(), "Noticias"));
		Activity filtered = pick("Deportes");
		assertEquals(LGCatalogoFilteredActivity.class, filtered.getClass());
		assertEquals("Deportes", Device.title(filtered));
		assertEquals(3, listSize());
		// Going back from a filtered list shows the whole catalogue again: 10 entries against 3
		// for the category.
		assertEquals(LGCatalogoActivity.class, click(R.id.commonFrameBackButton).getClass());
		assertEquals(10, listSize());
		assertEquals(LGCategoriasActivity.class, click(R.id.commonFrameFiltrosButton).getClass());
		assertEquals("Cultura", Device.title(pick("Cultura")));
		assertEquals(3, listSize());
		device.back();
		assertEquals(LGCatalogoActivity.class, device.back().getClass());
		// Logging in afterwards must not bring the filter back.
		login(EMAIL, PASSWORD);
		assertEquals(10, listSize());
	}

	@Test
	public void homeShowsTheOwnedEditionsByCategory() {
		launch();
		click(R.id.commonFrameHomeButton);
		// With nobody logged in, home opens the login dialog instead of the biblioteca.
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing() && login.findViewById(R.id.LoginUserEditText) != null);
		login.dismiss();
		login(EMAIL, PASSWORD);
		click(R.id.commonFrameHomeButton);
		assertEquals("Biblioteca", Device.title(front()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A fresh user owns nothing yet, so the list is empty.
		assertEquals(0, ((ListView) front().findViewById(R.id.categoriaViewListView)).getAdapter().getCount());
		click(R.id.commonFrameBackButton);
		service.recordPurchase(1, 201);
		service.recordPurchase(1, 101);
		service.recordPurchase(1, 203);
		Activity biblioteca = click(R.id.commonFrameHomeButton);
		assertEquals("Biblioteca", Device.title(biblioteca));
		assertEquals(string(R.string.categorias_biblioteca_foot_page), text(R.id.categoriaViewFoot));
		// The biblioteca hides the header's other buttons and the points label, leaving only back.
		for (int id : new int[] { R.id.commonFrameHomeButton, R.id.commonFrameCarritoButton, R.id.commonFrameInfoButton,
				R.id.commonFrameFiltrosButton, R.id.textoPuntosLector }) {
			assertFalse(shown(biblioteca.findViewById(id)));
		}
		assertTrue(shown(biblioteca.findViewById(R.id.commonFrameBackButton)));
		assertEquals("2", count("Deportes"));
		assertEquals("1", count("Noticias"));
		Activity filtered = pick("Deportes");
		assertEquals("Deportes", Device.title(filtered));
		assertEquals(2, listSize());
		assertTrue(shown(filtered.findViewById(R.id.catalogoItemAlphaLayer)));
		assertSame(biblioteca, device.back());
		Activity catalogo = click(R.id.commonFrameBackButton);
		assertEquals("Catálogo", Device.title(catalogo));
		// Back in the catalogue, the points label and the home button show again.
		assertTrue(shown(catalogo.findViewById(R.id.textoPuntosLector)));
		assertTrue(shown(catalogo.findViewById(R.id.commonFrameHomeButton)));
		assertEquals(10, listSize());
	}

	private String text(int theId) {
		return String.valueOf(((TextView) front().findViewById(theId)).getText());
	}

	private String count(String theCategoria) {
		// A category's count sits in the same item as its name, so it is reached through the
		// name's parent.
		View item = (View) find(front().getWindow().getDecorView(), theCategoria).getParent();
		return String.valueOf(((TextView) item.findViewById(R.id.categoriaItemCountText)).getText());
	}

	private int listSize() {
		return ((LGBaseArrayAdapter<?>) ((ListView) front().findViewById(R.id.catalogoItemListView)).getAdapter()).getListSize();
	}
}
