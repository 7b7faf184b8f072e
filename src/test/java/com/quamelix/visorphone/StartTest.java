/*
 * Checks the first launch against the service: while it runs, the launcher ends on the Catálogo
 * screen, lists at least one edition and sends nothing to other apps; once it is stopped, the
 * splash screen stays in front with the request_error alert.
 */
package com.quamelix.visorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.quamelix.visorphone.activities.LGCatalogoActivity;
import com.quamelix.visorphone.activities.LGSplashActivity;

import host.Device;

import org.junit.Test;

public class StartTest extends AppCase {

	@Test
	public void launcherEndsOnCatalogueWithServiceEditions() {
		Activity catalogo = launch();

		assertEquals(LGCatalogoActivity.class, catalogo.getClass());
		assertEquals("Catálogo", Device.title(catalogo));
		ListView list = catalogo.findViewById(R.id.catalogoItemListView);
		assertTrue(list.getAdapter().getCount() > 0);
		assertTrue(device.externalIntents.isEmpty());
	}

	@Test
	public void serviceDownShowsRequestErrorOnSplash() {
		service.stop();

		assertEquals(LGSplashActivity.class, launch().getClass());
		assertEquals(string(R.string.request_error), alertMessage());
	}
}
