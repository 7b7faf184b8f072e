/*
 * Builds the cart's line list from stored subscriptions and promotions, and stores subscriptions
 * added to the cart.
 */
package com.quamelix.visorphone.model;

import java.util.ArrayList;
import java.util.List;

/**
 * El carrito del usuario logueado, guardado en la DB.
 */
public class LGCarrito {

	/**
	 * Las suscripciones (y ediciones sueltas) que no son de una promocion, y las promociones.
	 */
	public List<LGCarritoDetalle> getDetalleList() {
		// Subscriptions come first, then promotions, and a fresh list is built on every call.
		List<LGCarritoDetalle> detalleList = new ArrayList<LGCarritoDetalle>();
		detalleList.addAll(LGSuscripcion.retrieveSuscripcionesByUserId());
		detalleList.addAll(LGPromocion.retrievePromocionesByUserId());
		return detalleList;
	}

	public static void addSuscripcionItem(LGSuscripcion theSuscripcion) {
		// Nothing is held in this object; the item goes straight to LGSuscripcion's
		// insert-or-update storage.
		LGSuscripcion.insertOrUpdateIntoDB(theSuscripcion);
	}
}
