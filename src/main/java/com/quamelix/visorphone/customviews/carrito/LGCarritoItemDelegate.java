/*
 * Callback a cart item view uses to report a tap on its delete button.
 */
package com.quamelix.visorphone.customviews.carrito;

import com.quamelix.visorphone.model.LGCarritoDetalle;

public interface LGCarritoItemDelegate {
	
	void detalleHasBeenDeleted(LGCarritoDetalle theDetalle);
}
