/*
 * Callback through which a promotion row reports the promotion the user chose to buy.
 */
package com.quamelix.visorphone.customviews.promociones;

import com.quamelix.visorphone.model.LGPromocion;

public interface LGPromocionItemDelegate {
	public void promocionSelectedToBuy(LGPromocion thePromocion);
}
