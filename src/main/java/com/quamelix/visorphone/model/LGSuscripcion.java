/*
 * Models the purchase options of an edition: subscriptions returned by "Get_Suscripciones" plus a
 * default single-issue option, stored per user in the local "suscripcion" table. A suscripcionId
 * of 0 marks the single-issue option, and numeros above 1 marks a real subscription for the points
 * methods. The field serviceNameSelected drives remoteRequestFinished through a purchase chain:
 * after the invoice, parseFacturaId sends an edition or subscription insert, that answer triggers
 * retrieveShopCode, "Get_editorial" goes to parseShopCode, and "aprobarcompra" finally notifies
 * the delegate. Reader points are fetched by direct synchronous SOAP calls outside that chain.
 */
package com.quamelix.visorphone.model;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.core.db.LGOrmLiteManager;
import com.quamelix.visorphone.net.LGRemoteRequest;
import com.quamelix.visorphone.utils.LGDateUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@DatabaseTable(tableName = "suscripcion")
public class LGSuscripcion extends LGCarritoDetalle {
	private static final String GET_SUSCRIPCION_SERVICE = "Get_Suscripciones";
	private static final String EDICION_INSERT_SERVICE = "LectorEdicionInsert";
	/**
	 * True only on the object returned by getDefaultSuscripcion; not persisted.
	 */
	private boolean isDefaultIndividual = false;
	/**
	 * Not persisted; set only on the instance that carries the request, and read by
	 * parseSuscripcionList, getDefaultSuscripcion and getPricePuntosLector.
	 */
	private LGEdicion edicionSelected;
	/**
	 * Local generated key, distinct from the server's suscripcionId; insertOrUpdateIntoDB compares
	 * it to spot a replaced row.
	 */
	@DatabaseField(generatedId = true) private int id;
	/**
	 * 0 means the single-issue purchase: getTitle, getFecha, getFechaLong and parseFacturaId all
	 * branch on it.
	 */
	@DatabaseField(columnName = "suscripcion_id") private int suscripcionId;
	@DatabaseField private long fecha;
	/**
	 * A value above 1 selects the subscription variants of getPuntosId, getPuntosMethod and
	 * getPuntosFieldName.
	 */
	@DatabaseField private int numeros;
	@DatabaseField private int creditos;	
	@DatabaseField private String descripcion;
	@DatabaseField(columnName = "producto_id") private int productoId;
	@DatabaseField(columnName = "edicion_id") private int edicionId;
	@DatabaseField(columnName = "edicion_title") private String edicionTitle;
	@DatabaseField(columnName = "user_id") private int userId;
	@DatabaseField private float precio;
	/**
	 * Filled from the server's "idCombo"; retrieveSuscripcionesByUserId keeps only rows where it
	 * is 0.
	 */
	@DatabaseField(columnName = "promocion_id") private int promocionId;
	@DatabaseField(columnName = "editorial_id")	 private int editorialId;
	/**
	 * Set true when parseSuscripcionList or getDefaultSuscripcion reuses a stored row instead of
	 * building a new one; not persisted.
	 */
	private boolean isAlreadyInDB;
	
	private LGSuscripcion() {}
	private LGSuscripcion(final LGEdicion theEdicion) {
		super();
		edicionSelected = theEdicion;
		// AsyncTask runs its tasks in order: the points are in before the subscriptions' request answers.
		if (theEdicion != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... theVoids) {
					getPricePuntosLector(theEdicion.getId());
					return null;
				}
			}.execute();
		}
	}
	/**
	 * Fills only the server fields; edicionId, userId and fecha are left for the caller to set, as
	 * parseSuscripcionList does.
	 */
	public LGSuscripcion(SoapObject theFields) {
		super();
		suscripcionId = getPropertyAsInt(theFields,"idSuscripcion");
		descripcion = getPropertyAsString(theFields,"descripcion");
		productoId = getPropertyAsInt(theFields,"idProducto");
		precio = getPropertyAsFloat(theFields,"precio");
		numeros = getPropertyAsInt(theFields,"numeros");
		promocionId = getPropertyAsInt(theFields,"idCombo");
		editorialId = getPropertyAsInt(theFields,"ideditorial");
		creditos = getPropertyAsInt(theFields,"creditos");
	}
	
	/**
	 * Blocking network call, so it must run off the main thread, as the constructor does. A
	 * timeout is replaced by a placeholder object so parsing still runs, while parse and I/O
	 * errors are rethrown unchecked. The result is written into the edition, where
	 * getDefaultSuscripcion later reads it; unlike getPuntosLector, a negative number is stored as
	 * is.
	 */
	protected void getPricePuntosLector(int id) {
		SoapObject request = new SoapObject("http://reader.example/", "get_creditos_edicion");
		request.addProperty("idedicion", id);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE("http://www.reader.example:8082/LGWS.asmx");
		
		AttributeContainer responseObj = null;
		
		try {
			Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: ");
			transport.call("http://reader.example/get_creditos_edicion", envelope);
			responseObj = (AttributeContainer) envelope.getResponse();
		} catch (SocketTimeoutException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			responseObj = new SoapObject("http://reader.example/", "ConnectionTimeout");
		
		} catch (XmlPullParserException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		// A timeout or a non-numeric response leaves the points at 0
		int puntos = 0;
		try {
			puntos = Integer.valueOf(String.valueOf(responseObj));
		} catch (NumberFormatException e) {
			Log.e("NewsReader", "LGSuscripcion - getPricePuntosLector", e);
		}
		edicionSelected.setPuntosLector(puntos);
	}
	
	public static void retrieveSuscripcionesForEdicion(LGEdicion theEdicion, LGRemoteObjectDelegate theDelegate) {
		final LGSuscripcion newSuscripcion = new LGSuscripcion(theEdicion);
		// The service name is what routes the answer to parseSuscripcionList in
		// remoteRequestFinished.
		newSuscripcion.serviceNameSelected = GET_SUSCRIPCION_SERVICE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idproducto",String.valueOf(theEdicion.getProductoId()));
		newSuscripcion.performAsyncRequest(params, theDelegate);
	}
	
	public String getDescripcion() {
		return descripcion;
	}

	public boolean isAlreadyInDB() {
		return isAlreadyInDB;
	}

	public int getSuscripcionId() {
		return suscripcionId;
	}
	
	public int getNumeros() {
		return numeros;
	}
	
	@Override
	public String getTitle() {
		String title;
		// The single-issue option shows the stored edition title, e.g. the edition name, the "n_"
		// string and the number.
		if (suscripcionId == 0) {
			title = edicionTitle;
		} else {
			title = descripcion;
		}
		return title;
	}
	
	@Override
	public float getPrecio() {
		return precio;
	}
	
	@Override
	public String getFecha() {
		return suscripcionId == 0 ? LGDateUtils.getFechaLarga(fecha) : null;
	}
	
	@Override
	public String getImagenTapa() {
		// Cover thumbnail derived from the edition id and the stored date.
		return LGStringUtils.getImagenTapaThumb(edicionId, LGDateUtils.getFechaPDFTimestamp(fecha), 1);
	}
	
	@Override
	public boolean shouldSpanText() {
		return suscripcionId != 0; 
	}
	
	@Override
	protected long getFechaLong() {
		return suscripcionId == 0 ? fecha : 0;
	}
	
	@Override
	protected int getUserId() {
		return userId;
	}
	
	@Override
	protected int getEditorialId() {
		return editorialId;
	}
	
	public void setUserId(int theUserId) {
		userId = theUserId;
	}
	
	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
		// Stays null when the answer is not a SoapObject; only the insert and approval branches do
		// not read it.
		SoapObject wrapperObj = null;
		
		if (resultData instanceof SoapObject) {
			wrapperObj = (SoapObject)((SoapObject)resultData).getProperty("diffgram");
		} 
		
		if (serviceNameSelected == GET_SUSCRIPCION_SERVICE) {
			parseSuscripcionList(wrapperObj);
		} else if (serviceNameSelected == "Insert_factura") {
			parseFacturaId(wrapperObj);
		} else if (serviceNameSelected == EDICION_INSERT_SERVICE 
						|| serviceNameSelected == "LectorSuscripcionInsert") {

			// The insert step has succeeded, so the chain moves on to fetching the shop code.
			retrieveShopCode();
		} else if (serviceNameSelected == "Get_editorial") {
			parseShopCode(wrapperObj);
		} else if (serviceNameSelected == "aprobarcompra") {
			notifyDelegateRequestFinished();
		}
	}
	
	private void parseSuscripcionList(SoapObject wrapperObj) {
		List<LGSuscripcion> suscripcionList =  new ArrayList<LGSuscripcion>(); 
		// Only the first stored row for this edition and the current user is considered.
		LGSuscripcion suscripcionFromDB = retrieveSuscripcionByEdicionId(edicionSelected.getId());
		
		if (wrapperObj.hasProperty("Ediciones")) {
			SoapObject suscripcionesObj = (SoapObject)wrapperObj.getProperty("Ediciones");
			for (int i = 0; i< suscripcionesObj.getPropertyCount(); i++) {
				SoapObject soapAux = (SoapObject)suscripcionesObj.getProperty(i);
				final int newSuscripcionId = getPropertyAsInt(soapAux, "idSuscripcion");
				
				LGSuscripcion newSuscripcion;
				// A server option whose id matches the stored row reuses that stored object,
				// keeping its local id and values. Example: stored suscripcionId 12, server
				// returns 12 and 15 gives the stored 12, a new 15, then the default.
				if (suscripcionFromDB != null && newSuscripcionId == suscripcionFromDB.suscripcionId) {
					newSuscripcion = suscripcionFromDB;
					newSuscripcion.isAlreadyInDB = true;
				} else {
					newSuscripcion = new LGSuscripcion(soapAux);
					newSuscripcion.edicionId = edicionSelected.getId();
					newSuscripcion.userId = LGUser.getSharedInstance().getUserId();
					newSuscripcion.fecha = edicionSelected.getFechaLong();
				}
				suscripcionList.add(newSuscripcion);
			}
		}
		// The default single-issue option is always appended last, even when the server returns no
		// options.
		suscripcionList.add(getDefaultSuscripcion(suscripcionFromDB));
		edicionSelected.setSuscripcionList(suscripcionList);
		notifyDelegateRequestFinished();		
	}
	
	
	@Override
	protected void parseFacturaId(SoapObject wrapperObj) {
		// The parent call fills facturaId, which is needed below.
		super.parseFacturaId(wrapperObj);

		Map<String, String> params = new HashMap<String, String>();
		params.put("idFactura", String.valueOf(facturaId));
		params.put("precio",String.valueOf(precio));
				
		// Example: suscripcionId 0 and edicionId 42 sends "LectorEdicionInsert" with idEdicion 42;
		// otherwise the subscription id and its numeros are sent.
		if (suscripcionId == 0) {
			serviceNameSelected = EDICION_INSERT_SERVICE;
			params.put("idEdicion", String.valueOf(edicionId));
			params.put("observacion", "Compra desde mi android");
		} else {
			serviceNameSelected = "LectorSuscripcionInsert";
			params.put("idSuscripcion", String.valueOf(suscripcionId));
			params.put("numeroDesde", String.valueOf(numeros));
		}
		// The same delegate is reused so the end of the chain reaches the original caller.
		performAsyncRequest(params, getDelegate());
	}
	
	private LGSuscripcion getDefaultSuscripcion(LGSuscripcion theSuscripcionFromDB) {
		LGSuscripcion defaultSuscripcion;
		// A stored single-issue row is reused; a stored subscription row is not, and a new default
		// is built.
		if (theSuscripcionFromDB != null && theSuscripcionFromDB.suscripcionId == 0) {
			defaultSuscripcion = theSuscripcionFromDB;
			defaultSuscripcion.isAlreadyInDB = true;
		} else {
			defaultSuscripcion = new LGSuscripcion();
			// Example: price 3.5 and 20 points give the default label, " 3.50", a line break, "o
			// 20 " and the points label. The points come from the edition, so they are only set
			// once getPricePuntosLector has run.
			defaultSuscripcion.descripcion = String.format("%1$s %2$.2f\no %3$d %4$s", 
					LGApplication.getAppContext().getString(R.string.suscripcion_default),
					edicionSelected.getPrecio(), 
					edicionSelected.getPuntosLector(),
					LGApplication.getAppContext().getString(R.string.suscripcion_default_puntos_lector));			
			defaultSuscripcion.precio = edicionSelected.getPrecio();
			defaultSuscripcion.productoId = edicionSelected.getProductoId();
			defaultSuscripcion.edicionId = edicionSelected.getId();
			defaultSuscripcion.userId = LGUser.getSharedInstance().getUserId();
			defaultSuscripcion.fecha = edicionSelected.getFechaLong();			
			defaultSuscripcion.edicionTitle = edicionSelected.getNombre()+LGApplication.getAppContext().getResources().getString(R.string.n_)+edicionSelected.getNumero();
			defaultSuscripcion.editorialId = edicionSelected.getEditorialId();
		}
		defaultSuscripcion.setDefaultIndividual(true);		
		return defaultSuscripcion;
	} 
	
	protected static Dao<LGSuscripcion, Integer> getDao() throws SQLException, IOException {
		return LGOrmLiteManager.getDaoByClass(LGSuscripcion.class);		
	}
	
	/**
	 * createOrUpdate matches on the local id; if the current user's earlier row for this edition
	 * has another id, it is deleted afterwards so that only the new row remains.
	 */
	public static void insertOrUpdateIntoDB(LGSuscripcion theSuscripcion) {
		try {
			LGSuscripcion previousSuscripcion = retrieveSuscripcionByEdicionId(theSuscripcion.edicionId);
			getDao().createOrUpdate(theSuscripcion);
			
			if (previousSuscripcion != null && previousSuscripcion.id != theSuscripcion.id) {
				getDao().delete(previousSuscripcion);
			}
		} catch (Exception e) {
			Log.e("NewsReader", "LGSuscripcion - insertEdicionInDB", e);
			throw new RuntimeException(e);
		}		
	}
	
	public static List<LGSuscripcion> retrieveSuscripcionesByUserId() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			// Promotion id 0 keeps only purchases not bought through a promotion.
			params.put("promocion_id", 0);
			return getDao().queryForFieldValues(params);			
		} catch (Exception e) {
			Log.e("NewsReader", "LGSuscripcion - retrieveSuscripcionesByUserId", e);
			throw new RuntimeException(e);
		}		
	}	
	
	public static List<LGSuscripcion> retrieveSuscripcionesByPromocionId(int thePromocionId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			params.put("promocion_id", thePromocionId);
			return getDao().queryForFieldValues(params);			
		} catch (Exception e) {
			Log.e("NewsReader", "LGSuscripcion - retrieveSuscripcionesByPromocionId", e);
			throw new RuntimeException(e);
		}		
	}
	
	private static LGSuscripcion retrieveSuscripcionByEdicionId(int theEdicionId) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LGUser.getSharedInstance().getUserId());
			params.put("edicion_id", theEdicionId);
			List<LGSuscripcion> suscripcionList = getDao().queryForFieldValues(params);			
			// Returns the first match or null when nothing is stored.
			return suscripcionList != null && suscripcionList.size() > 0 ? suscripcionList.get(0) : null;
		} catch (Exception e) {
			Log.e("NewsReader", "LGSuscripcion - retrieveSuscripcionByEdicionId", e);
			throw new RuntimeException(e);
		}		
	}
	
	@Override
	public void deleteFromDB() {
		try {
			getDao().delete(this);
		} catch (Exception e) {
			Log.e("NewsReader", "LGSuscripcion - deleteFromDB", e);
			throw new RuntimeException(e);
		}			
	}
	
	public int getEdicionId() {
		return edicionId;
	}
	
	@Override
	public int getPuntosId() {
		// Example: numeros 12 gives suscripcionId, while numeros 1 gives the edition id.
		return numeros > 1 ? suscripcionId : getEdicionId();
	}
	
	@Override
	public boolean isSuscripcion() {
		return numeros > 1;
	}
	
	public boolean isDefaultIndividual() {
		return isDefaultIndividual;
	}
	
	public void setDefaultIndividual(boolean isDefaultIndividual) {
		this.isDefaultIndividual = isDefaultIndividual;
	}
	
	/**
	 * Blocking SOAP call made on every invocation, using this object's edicionId; the value is
	 * returned, not stored. Any parse failure, including the timeout placeholder, and any negative
	 * value yield 0.
	 */
	@Override
	public int getPuntosLector() {

		SoapObject request = new SoapObject("http://reader.example/", "get_creditos_edicion");
		request.addProperty("idedicion", edicionId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE("http://www.reader.example:8082/LGWS.asmx");
		
		AttributeContainer responseObj = null;
		
		try {
			Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: ");
			transport.call("http://reader.example/get_creditos_edicion", envelope);
			responseObj = (AttributeContainer) envelope.getResponse();
		} catch (SocketTimeoutException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			responseObj = new SoapObject("http://reader.example/", "ConnectionTimeout");
		
		} catch (XmlPullParserException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			Log.e("NewsReader", "LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		// Non-numeric or negative responses count as 0 points
		int response = 0;
		try {
			response = Integer.valueOf(responseObj.toString());
			if (response<0) {
				response = 0;
			}
			
		} catch (Exception e) {
			e.getMessage();
		}
		return response;
		
	}
	
	public int getPuntosSuscripcion() {
		// Credit price of the subscription as sent by the server in "creditos".
		return creditos;
	}
	
	@Override
	public String getPuntosMethod() {
		// Chosen by the same numeros test as getPuntosFieldName, so the method and its id field
		// always match.
		return numeros > 1 ? "creditos_suscripcion_ins" : "creditos_edicion_ins";
	}
	
	@Override
	public String getPuntosFieldName() {
		return numeros > 1 ? "idsuscripcion" : "idedicion";
	}


}
