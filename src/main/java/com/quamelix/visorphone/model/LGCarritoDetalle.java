/*
 * Base for a cart line that can be bought by card through a chain of remote requests. It keeps the
 * invoice id and shop code those requests return. Subclasses supply prices, ids, points data and
 * storage. A static slot passes the line being bought from one screen to the next.
 */
package com.quamelix.visorphone.model;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Una linea del carrito (LGSuscripcion, LGPromocion). Compra con tarjeta: Insert_factura ->
 * parseFacturaId (la subclase sigue con su insert) -> retrieveShopCode (Get_editorial) ->
 * parseShopCode -> delegate; tras el pago, aprobarCompra (aprobarcompra).
 */
public abstract class LGCarritoDetalle extends LGRemoteObject {
	/**
	 * One-slot handoff of the line being paid. Read it with getDetalleToBuyAndReset so it is
	 * cleared on use.
	 */
	private static LGCarritoDetalle detalleToBuy;

	/**
	 * Zero until parseFacturaId runs; aprobarCompra sends whatever value it holds.
	 */
	protected int facturaId;
	private String codeShop;

	public abstract String getTitle();
	public abstract float getPrecio();
	public abstract String getFecha();
	public abstract String getImagenTapa();
	public abstract boolean shouldSpanText();
	protected abstract long getFechaLong();
	protected abstract int getUserId();
	protected abstract int getEditorialId();
	public abstract void deleteFromDB();
	public abstract int getPuntosId();
	public abstract boolean isSuscripcion();
	public abstract int getPuntosLector();
	public abstract String getPuntosMethod();
	public abstract String getPuntosFieldName();

	public void comprar(LGRemoteObjectDelegate theDelegate) {
		serviceNameSelected = "Insert_factura";
		Map<String, String> params = new HashMap<String, String>();
		params.put("idusuario", String.valueOf(getUserId()));
		// The price is sent as the float's decimal text, e.g. 12.5f becomes "12.5".
		params.put("precio", String.valueOf(getPrecio()));
		params.put("ideditorial", String.valueOf(getEditorialId()));
		performAsyncRequest(params, theDelegate);
	}

	protected void parseFacturaId(SoapObject wrapperObj) {
		// Reads idFactura from the first row under Ediciones.
		facturaId = getPropertyAsInt(getFirstRow(wrapperObj), "idFactura");
	}

	protected void retrieveShopCode() {
		serviceNameSelected = "Get_editorial";
		Map<String, String> params = new HashMap<String, String>();
		params.put("ideditorial", String.valueOf(getEditorialId()));
		// No delegate is passed in: the one returned by the inherited getDelegate receives this
		// request's completion.
		performAsyncRequest(params, getDelegate());
	}

	protected void parseShopCode(SoapObject wrapperObj) {
		codeShop = getPropertyAsString(getFirstRow(wrapperObj), "codigoTienda");
		// The delegate is notified only after codeShop is set, so getCodeShop already has the
		// value when the delegate runs.
		notifyDelegateRequestFinished();
	}

	public String getCodeShop() {
		return codeShop;
	}

	public void aprobarCompra(LGRemoteObjectDelegate theDelegate) {
		serviceNameSelected = "aprobarcompra";
		Map<String, String> params = new HashMap<String, String>();
		params.put("idFactura", String.valueOf(facturaId));
		performAsyncRequest(params, theDelegate);
	}

	public static void setDetalleToBuy(LGCarritoDetalle theDetalle) {
		detalleToBuy = theDetalle;
	}

	/**
	 * A second call returns null until setDetalleToBuy is called again.
	 */
	public static LGCarritoDetalle getDetalleToBuyAndReset() {
		LGCarritoDetalle detalle = detalleToBuy;
		detalleToBuy = null;
		return detalle;
	}

	/**
	 * Returns null when the wrapper is null, has no Ediciones property, or that property has no
	 * rows.
	 */
	private static SoapObject getFirstRow(SoapObject wrapperObj) {
		if (wrapperObj != null && wrapperObj.hasProperty("Ediciones")) {
			SoapObject rowsObj = (SoapObject) wrapperObj.getProperty("Ediciones");
			if (rowsObj.getPropertyCount() > 0) {
				return (SoapObject) rowsObj.getProperty(0);
			}
		}
		return null;
	}
}
