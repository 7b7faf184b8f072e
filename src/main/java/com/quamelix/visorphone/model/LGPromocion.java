/*
 * Loads promotions and their cover thumbnails from SOAP services, keeps the last list in a static
 * field, and stores promotions in a per-user cart table. It also answers the cart-line questions
 * inherited from LGCarritoDetalle. remoteRequestFinished branches on serviceNameSelected: list and
 * single lookups fill promocionList, tapas fill tapaList, and the purchase steps chain one request
 * into the next on this same object. parseFacturaId is overridden to continue with the
 * subscription insert, using the stored price, subscription and count.
 */
package com.quamelix.visorphone.model;

import android.graphics.Color;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quamelix.visorphone.core.db.LGOrmLiteManager;
import com.quamelix.visorphone.net.LGRemoteRequest;
import com.quamelix.visorphone.utils.LGDateUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

/**
 * Una promocion: una suscripcion (idSuscripcion) vendida a un precio promocional.
 */
@DatabaseTable(tableName = "promocion")
public class LGPromocion extends LGCarritoDetalle {
	private static final String GET_PROMOCIONES_SERVICE = "Get_Promociones";
	private static final String GET_PROMOCION_SERVICE = "Get_Promocion";
	private static final String GET_TAPAS_SERVICE = "Get_Tapas_Promocion";
	private static final String SUSCRIPCION_INSERT_SERVICE = "LectorSuscripcionInsert";

	/**
	 * Shared by all instances: the latest list or single-promotion response, handed out once
	 * through getAllPromocionesAndReset.
	 */
	private static List<LGPromocion> promocionList = new ArrayList<LGPromocion>();

	/**
	 * Local key generated by the DB; the server id is kept separately in promocion_id, so
	 * insertIntoDB looks up the row by user and promocion_id.
	 */
	@DatabaseField(generatedId = true) private int dbId;
	@DatabaseField(columnName = "promocion_id") private int id;
	@DatabaseField private String titulo;
	@DatabaseField private String descripcion;
	@DatabaseField private float precio;
	@DatabaseField private String color;
	@DatabaseField(columnName = "editorial_id") private int editorialId;
	@DatabaseField(columnName = "suscripcion_id") private int suscripcionId;
	@DatabaseField private int numeros;
	@DatabaseField private int creditos;
	@DatabaseField(columnName = "user_id") private int userId;
	@DatabaseField(columnName = "imagen_tapa") private String imagenTapa;

	/**
	 * Thumbnail URLs of page 1 of each edition in the promotion, filled by a Get_Tapas_Promocion
	 * response; null before that.
	 */
	private List<String> tapaList;

	private LGPromocion() {}

	private LGPromocion(SoapObject theFields) {
		super();
		// Fields absent from the row read as null or 0; userId and imagenTapa are not in the row
		// and are set later.
		id = getPropertyAsInt(theFields, "idCombo");
		titulo = getPropertyAsString(theFields, "titulo");
		descripcion = getPropertyAsString(theFields, "descripcion");
		precio = getPropertyAsFloat(theFields, "precio");
		color = getPropertyAsString(theFields, "color");
		editorialId = getPropertyAsInt(theFields, "ideditorial");
		suscripcionId = getPropertyAsInt(theFields, "idSuscripcion");
		numeros = getPropertyAsInt(theFields, "numeros");
		creditos = getPropertyAsInt(theFields, "creditos");
	}

	/**
	 * Las promociones que incluyen la publicacion; luego getAllPromocionesAndReset().
	 */
	public static void retrievePromociones(int theProductoId, LGRemoteObjectDelegate theDelegate) {
		// Each call uses a fresh object, so concurrent lookups don't share a delegate; the result
		// still lands in the static list.
		LGPromocion newPromocion = new LGPromocion();
		newPromocion.serviceNameSelected = GET_PROMOCIONES_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idproducto", String.valueOf(theProductoId));
		newPromocion.performAsyncRequest(params, theDelegate);
	}

	public static List<LGPromocion> getAllPromocionesAndReset() {
		// Hands over the current list and installs an empty one, so a second call without a new
		// response returns empty.
		List<LGPromocion> promociones = promocionList;
		promocionList = new ArrayList<LGPromocion>();
		return promociones;
	}

	/**
	 * La promocion pedida queda como primera de getAllPromocionesAndReset().
	 */
	public void retrievePromocionById(int theId, LGRemoteObjectDelegate theDelegate) {
		// The result replaces the static promocionList, not this object's fields.
		serviceNameSelected = GET_PROMOCION_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idCombo", String.valueOf(theId));
		performAsyncRequest(params, theDelegate);
	}

	public void retrieveTapas(LGRemoteObjectDelegate theDelegate) {
		serviceNameSelected = GET_TAPAS_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		// Uses this promotion's own id, so the object must come from a parsed promotion.
		params.put("idCombo", String.valueOf(id));
		performAsyncRequest(params, theDelegate);
	}

	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
		SoapObject wrapperObj = null;

		if (resultData instanceof SoapObject) {
			wrapperObj = (SoapObject) ((SoapObject) resultData).getProperty("diffgram");
		}

		if (serviceNameSelected == GET_PROMOCIONES_SERVICE || serviceNameSelected == GET_PROMOCION_SERVICE) {
			List<LGPromocion> newPromocionList = new ArrayList<LGPromocion>();
			// Promotions come under the same Ediciones property as editions; a missing wrapper
			// gives an empty list that still replaces the old one.
			if (wrapperObj != null && wrapperObj.hasProperty("Ediciones")) {
				SoapObject promocionesObj = (SoapObject) wrapperObj.getProperty("Ediciones");
				for (int i = 0; i < promocionesObj.getPropertyCount(); i++) {
					newPromocionList.add(new LGPromocion((SoapObject) promocionesObj.getProperty(i)));
				}
			}
			promocionList = newPromocionList;
			notifyDelegateRequestFinished();
		} else if (serviceNameSelected == GET_TAPAS_SERVICE) {
			List<String> newTapaList = new ArrayList<String>();
			if (wrapperObj != null && wrapperObj.hasProperty("Ediciones")) {
				SoapObject tapasObj = (SoapObject) wrapperObj.getProperty("Ediciones");
				for (int i = 0; i < tapasObj.getPropertyCount(); i++) {
					SoapObject soapAux = (SoapObject) tapasObj.getProperty(i);
					// Each row gives a thumbnail of page 1, built from its id and its date
					// timestamp.
					long fecha = LGDateUtils.getFechaLong(getPropertyAsString(soapAux, "fecha"));
					newTapaList.add(LGStringUtils.getImagenTapaThumb(getPropertyAsInt(soapAux, "id"),
							LGDateUtils.getFechaPDFTimestamp(fecha), 1));
				}
			}
			tapaList = newTapaList;
			notifyDelegateRequestFinished();
		} else if (serviceNameSelected == "Insert_factura") {
			parseFacturaId(wrapperObj);
		} else if (serviceNameSelected == SUSCRIPCION_INSERT_SERVICE) {
			retrieveShopCode();
		} else if (serviceNameSelected == "Get_editorial") {
			parseShopCode(wrapperObj);
		} else if (serviceNameSelected == "aprobarcompra") {
			notifyDelegateRequestFinished();
		}
	}

	@Override
	protected void parseFacturaId(SoapObject wrapperObj) {
		super.parseFacturaId(wrapperObj);

		// Continues on this object with the inherited facturaId, the stored price, the
		// subscription id, and numeros as numeroDesde, passing the same delegate on.
		serviceNameSelected = SUSCRIPCION_INSERT_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idFactura", String.valueOf(facturaId));
		params.put("precio", String.valueOf(precio));
		params.put("idSuscripcion", String.valueOf(suscripcionId));
		params.put("numeroDesde", String.valueOf(numeros));
		performAsyncRequest(params, getDelegate());
	}

	// ****************************** DB

	private static Dao<LGPromocion, Integer> getDao() throws SQLException, IOException {
		return LGOrmLiteManager.getDaoByClass(LGPromocion.class);
	}

	/**
	 * Guarda la promocion en el carrito del usuario logueado (una vez por promocion).
	 */
	public static void insertIntoDB(LGPromocion thePromocion) {
		try {
			// Stamps the logged-in user on the passed object before the lookup.
			thePromocion.userId = LGUser.getSharedInstance().getUserId();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", thePromocion.userId);
			params.put("promocion_id", thePromocion.id);
			List<LGPromocion> previousList = getDao().queryForFieldValues(params);
			// Reusing the existing dbId makes createOrUpdate update that row, instead of inserting
			// a second one for the same user and promotion.
			if (previousList != null && previousList.size() > 0) {
				thePromocion.dbId = previousList.get(0).dbId;
			}
			getDao().createOrUpdate(thePromocion);
		} catch (Exception e) {
			Log.e("NewsReader", "LGPromocion - insertIntoDB", e);
			throw new RuntimeException(e);
		}
	}

	public static List<LGPromocion> retrievePromocionesByUserId() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			// Returns all promotions saved for the current user; failures are logged and rethrown
			// unchecked.
			return getDao().queryForFieldValues(params);
		} catch (Exception e) {
			Log.e("NewsReader", "LGPromocion - retrievePromocionesByUserId", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteFromDB() {
		try {
			// Deletes by the dbId primary key.
			getDao().delete(this);
		} catch (Exception e) {
			Log.e("NewsReader", "LGPromocion - deleteFromDB", e);
			throw new RuntimeException(e);
		}
	}

	// ****************************** Getters

	public int getId() {
		return id;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public int getColor() {
		// Color.parseColor accepts strings such as #RRGGBB and throws IllegalArgumentException for
		// other text; null gives transparent.
		return color == null ? Color.TRANSPARENT : Color.parseColor(color);
	}

	public List<String> getTapaList() {
		return tapaList;
	}

	public void setImagenTapa(String theImagenTapa) {
		imagenTapa = theImagenTapa;
	}

	@Override
	public String getTitle() {
		return titulo;
	}

	@Override
	public float getPrecio() {
		return precio;
	}

	/**
	 * Promotions carry no date: getFecha is null and getFechaLong is 0.
	 */
	@Override
	public String getFecha() {
		return null;
	}

	@Override
	public String getImagenTapa() {
		return imagenTapa;
	}

	@Override
	public boolean shouldSpanText() {
		return false;
	}

	@Override
	protected long getFechaLong() {
		return 0;
	}

	@Override
	protected int getUserId() {
		return userId;
	}

	@Override
	protected int getEditorialId() {
		return editorialId;
	}

	/**
	 * The points lookup is keyed by the subscription id, matching the idsuscripcion field name
	 * below.
	 */
	@Override
	public int getPuntosId() {
		return suscripcionId;
	}

	/**
	 * false: LGCarritoActivity casts every isSuscripcion() line to LGSuscripcion to read its points;
	 * a promotion's points come from getPuntosLector().
	 */
	@Override
	public boolean isSuscripcion() {
		return false;
	}

	/**
	 * A promotion's reader points are its creditos.
	 */
	@Override
	public int getPuntosLector() {
		return creditos;
	}

	@Override
	public String getPuntosMethod() {
		return "creditos_suscripcion_ins";
	}

	@Override
	public String getPuntosFieldName() {
		return "idsuscripcion";
	}
}
