/*
 * Loads editions from the SOAP services and from the local ORMLite table. It keeps the catalog,
 * library and publication lists in static fields and on the shared instance. Each retrieve method
 * sets serviceNameSelected, and listRequest for Get_Ediciones, on the object that will run the
 * request, then calls performAsyncRequest. remoteRequestFinished branches on those two values to
 * store the parsed list and notify the delegate. Offline paths answer from bibliotecaList or the
 * DB and call the delegate at once with LGEdicion.class. Library rows are written to the DB and
 * keep their stored downloaded flag.
 */
package com.quamelix.visorphone.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pririvel.commons.utils.KJFileCache;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGActivity;
import com.quamelix.visorphone.core.LGApplication;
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
 * Una edicion. La instancia compartida (getSharedInstance) guarda el estado del catalogo: la lista
 * mostrada, la edicion seleccionada y el filtro de categoria; solo las llamadas de home, a comprar y
 * detalle corren sobre ella. Mas resultados, categoria y publicacion corren sobre objetos aparte
 * para no cambiar su delegate.
 */
@DatabaseTable(tableName = "edicion")
public class LGEdicion extends LGLecturaObject {
	public static final String GET_EDICION_BY_USER_ID_SERVICE = "Get_Edicion_Usuario";
	public static final String GET_EDICION_DETAIL_SERVICE = "Get_Edicion_Detalle";
	private static final String GET_EDICIONES_SERVICE = "Get_Ediciones";
	private static final String GET_BIBLIOTECA_SERVICE = "Get_Biblioteca";
	private static final String GET_EDICIONES_PUBLICACION_SERVICE = "Get_Ediciones_Publicacion";

	/**
	 * Tells which Get_Ediciones list a response belongs to; remoteRequestFinished and
	 * remoteRequestFailed branch on it, and 0 is also the default value of listRequest.
	 */
	private static final int LIST_HOME = 0;
	private static final int LIST_MORE_RESULTS = 1;
	private static final int LIST_CATEGORIA = 2;

	private static LGEdicion sharedInstance;
	/**
	 * Filled by a Get_Biblioteca response or, offline, from the DB; it is the source for library
	 * category filtering and for offline publication lists.
	 */
	private static List<LGEdicion> bibliotecaList = new ArrayList<LGEdicion>();
	private static List<LGEdicion> edicionesPublicacion = new ArrayList<LGEdicion>();
	private static boolean isBibliotecaDisplayed = false;
	/**
	 * Set by callers through setComingFromCatalogo; when true, retrieveEdicionesDePublicacion asks
	 * the server even while the library is displayed.
	 */
	private static boolean isComingFromCatalogo = false;
	/**
	 * Last catalog page already loaded; retrieveMoreResults asks for currentPage + 1, and only a
	 * non-empty response advances it.
	 */
	private static int currentPage = 1;
	/**
	 * Stops page requests from overlapping; it is cleared when the page response arrives, when it
	 * fails, or when the list is reset to page 1.
	 */
	private static boolean isLoadingMoreResults = false;
	/**
	 * Unfiltered catalog list and page, saved by the first retrieveEdicionesForCategoria call and
	 * restored by resetCategoriaFilter; null while no filter is active.
	 */
	private static List<LGEdicion> edicionesSinFiltro;
	private static int currentPageSinFiltro;

	@DatabaseField private String numero;
	@DatabaseField private String descripcion;
	@DatabaseField private String editorial;
	@DatabaseField(columnName = "editorial_id") private int editorialId;
	@DatabaseField(columnName = "producto_id") private int productoId;
	@DatabaseField private float precio;
	@DatabaseField(columnName = "categoria_id") private int categoriaId;
	@DatabaseField(columnName = "categoria_nombre") private String categoriaNombre;
	@DatabaseField(columnName = "user_id") private int userId;
	/**
	 * Persisted flag that decides whether sections can be read from the DB offline;
	 * insertOrUpdateIntoDB keeps a stored true.
	 */
	@DatabaseField private boolean downloaded;

	private int puntosLector;
	private List<LGSeccion> seccionList;
	private List<LGSuscripcion> suscripcionList;
	private boolean shouldDisplayDialog;
	private int listRequest;

	// estado del catalogo (instancia compartida)
	private List<LGEdicion> ediciones = new ArrayList<LGEdicion>();
	private LGEdicion edicionSelected;
	private LGCategoria categoriaFilter;

	private LGEdicion() {}

	/**
	 * Builds an edition from one row of the SOAP result: the base constructor reads id, nombre,
	 * paginas and fecha, then the edition fields are read.
	 */
	private LGEdicion(SoapObject theFields) {
		super(theFields);
		setEdicionFields(theFields);
	}

	/**
	 * Absent properties become null or 0, as in getPropertyAsInt; Get_Edicion_Usuario also uses
	 * this to refill an existing instance.
	 */
	private void setEdicionFields(SoapObject theFields) {
		numero = getPropertyAsString(theFields, "numero");
		descripcion = getPropertyAsString(theFields, "descripcion");
		editorial = getPropertyAsString(theFields, "editorial");
		editorialId = getPropertyAsInt(theFields, "idEditorial");
		productoId = getPropertyAsInt(theFields, "idProducto");
		precio = getPropertyAsFloat(theFields, "precio");
		categoriaId = getPropertyAsInt(theFields, "idCategoria");
		categoriaNombre = getPropertyAsString(theFields, "categoria");
	}

	public static LGEdicion getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new LGEdicion();
		}
		return sharedInstance;
	}

	// ****************************** Catalogo / biblioteca

	/**
	 * Catalogo (Get_Ediciones, pagina 1) o biblioteca (Get_Biblioteca). Sin conexion la biblioteca son
	 * las ediciones descargadas del ultimo usuario, leidas de la DB, y el delegate se llama enseguida.
	 */
	public static void retrieveCatalogoHome(LGRemoteObjectDelegate theDelegate, boolean theBiblioteca) {
		LGEdicion shared = getSharedInstance();
		// Clears the selection before the new list loads; a later Get_Edicion_Detalle response
		// sets it again.
		shared.edicionSelected = null;

		if (theBiblioteca) {
			isBibliotecaDisplayed = true;
			if (LGApplication.isOnline()) {
				shared.serviceNameSelected = GET_BIBLIOTECA_SERVICE;
				// Library loads never show the loading dialog, because shouldDisplayLoadingDialog
				// reads this flag when the request starts.
				shared.shouldDisplayDialog = false;
				Map<String, String> params = new HashMap<String, String>();
				params.put("idusuario", String.valueOf(LGUser.getSharedInstance().getUserId()));
				shared.performAsyncRequest(params, theDelegate);
			} else {
				// Offline, the library is only what was marked downloaded for the current user;
				// with user id 0 the list is empty and the alert below is shown.
				bibliotecaList = retrieveDownloadedFromDB(LGUser.getSharedInstance().getUserId());
				if (bibliotecaList.size() == 0) {
					LGActivity.showAlertDialog(LGApplication.getAppContext().getString(R.string.offline_not_logged));
				}
				if (theDelegate != null) {
					theDelegate.asyncTaskFinished(LGEdicion.class);
				}
			}
		} else {
			retrieveEdicionesAComprarAndResetPage(LGUser.getSharedInstance().getUserId(), theDelegate);
		}
	}

	public static void retrieveEdicionesAComprarAndResetPage(int theUserId, LGRemoteObjectDelegate theDelegate) {
		LGEdicion shared = getSharedInstance();
		shared.edicionSelected = null;
		isBibliotecaDisplayed = false;
		// A new home list starts at page 1 and clears any pending page guard, so the next end of
		// list asks for page 2.
		currentPage = 1;
		isLoadingMoreResults = false;

		shared.serviceNameSelected = GET_EDICIONES_SERVICE;
		shared.listRequest = LIST_HOME;
		shared.shouldDisplayDialog = false;
		// Category 0 means no filter; the response replaces the shared list in the LIST_HOME
		// branch.
		shared.performAsyncRequest(getEdicionesParams(theUserId, 0, 1), theDelegate);
	}

	/**
	 * Siguiente pagina de la lista actual. Mientras se llama al delegate, getEdiciones() de la
	 * instancia compartida tiene solo la pagina nueva.
	 */
	public static void retrieveMoreResults(LGRemoteObjectDelegate theDelegate) {
		// There is nothing to page in the library, while a page is in flight, or offline; in these
		// cases the delegate is not called.
		if (isBibliotecaDisplayed || isLoadingMoreResults || !LGApplication.isOnline()) {
			return;
		}
		isLoadingMoreResults = true;
		// Paging continues in the active category, or in category 0 when no filter is set.
		LGCategoria categoria = getSharedInstance().categoriaFilter;

		// A separate object runs the request, so the shared instance keeps its own delegate and
		// serviceNameSelected; its response swaps the shared list in only for the notification.
		LGEdicion request = new LGEdicion();
		request.serviceNameSelected = GET_EDICIONES_SERVICE;
		request.listRequest = LIST_MORE_RESULTS;
		request.performAsyncRequest(getEdicionesParams(LGUser.getSharedInstance().getUserId(),
				categoria == null ? 0 : categoria.getId(), currentPage + 1), theDelegate);
	}

	public static void retrieveEdicionDetail(int theEdicionId, LGRemoteObjectDelegate theDelegate, boolean theDisplayDialog) {
		LGEdicion shared = getSharedInstance();
		// This runs on the shared instance, so the response sets shared.edicionSelected to the
		// first returned row, or to null when none came.
		shared.serviceNameSelected = GET_EDICION_DETAIL_SERVICE;
		shared.shouldDisplayDialog = theDisplayDialog;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idedicion", String.valueOf(theEdicionId));
		shared.performAsyncRequest(params, theDelegate);
	}

	/**
	 * Fija el filtro. En la biblioteca filtra la lista guardada y llama al delegate enseguida; en el
	 * catalogo pide Get_Ediciones de esa categoria. Luego getEdiciones() de la instancia compartida
	 * tiene esas ediciones (hasta resetCategoriaFilter).
	 */
	public static void retrieveEdicionesForCategoria(LGCategoria theCategoria, LGRemoteObjectDelegate theDelegate) {
		LGEdicion shared = getSharedInstance();
		// Saves the unfiltered list only when no filter is active, so switching between categories
		// still restores the original list. For example, all → A → B → reset gives back the full
		// list and its page.
		if (shared.categoriaFilter == null) {
			edicionesSinFiltro = shared.ediciones;
			currentPageSinFiltro = currentPage;
		}
		shared.categoriaFilter = theCategoria;

		// Library mode filters locally by categoriaId and leaves currentPage alone; the filtered
		// result is a new list, so bibliotecaList stays complete.
		if (isBibliotecaDisplayed) {
			List<LGEdicion> filteredList = new ArrayList<LGEdicion>();
			for (LGEdicion edicion : bibliotecaList) {
				if (edicion.categoriaId == theCategoria.getId()) {
					filteredList.add(edicion);
				}
			}
			shared.ediciones = filteredList;
			if (theDelegate != null) {
				theDelegate.asyncTaskFinished(LGEdicion.class);
			}
		} else {
			// Catalog mode restarts paging for the new category; retrieveMoreResults then asks for
			// page 2 with this category id.
			currentPage = 1;
			isLoadingMoreResults = false;
			LGEdicion request = new LGEdicion();
			request.serviceNameSelected = GET_EDICIONES_SERVICE;
			request.listRequest = LIST_CATEGORIA;
			request.performAsyncRequest(getEdicionesParams(LGUser.getSharedInstance().getUserId(), theCategoria.getId(), 1), theDelegate);
		}
	}

	public static void resetCategoriaFilter() {
		LGEdicion shared = getSharedInstance();
		// Restores only when a filter was set and a saved list exists; both are always cleared, so
		// a second call does nothing.
		if (shared.categoriaFilter != null && edicionesSinFiltro != null) {
			shared.ediciones = edicionesSinFiltro;
			currentPage = currentPageSinFiltro;
		}
		edicionesSinFiltro = null;
		shared.categoriaFilter = null;
	}

	/**
	 * Las otras ediciones de la publicacion de la edicion; luego getEdicionesPublicacion(). En la
	 * biblioteca o sin conexion son las de la biblioteca, y el delegate se llama enseguida.
	 */
	public static void retrieveEdicionesDePublicacion(LGEdicion theEdicion, LGRemoteObjectDelegate theDelegate) {
		// Answers locally when offline, or when browsing the library without coming from the
		// catalog; it matches productoId, so theEdicion itself is included if it is in
		// bibliotecaList.
		if (!LGApplication.isOnline() || (isBibliotecaDisplayed && !isComingFromCatalogo)) {
			List<LGEdicion> publicacionList = new ArrayList<LGEdicion>();
			for (LGEdicion edicion : bibliotecaList) {
				if (edicion.productoId == theEdicion.productoId) {
					publicacionList.add(edicion);
				}
			}
			edicionesPublicacion = publicacionList;
			if (theDelegate != null) {
				theDelegate.asyncTaskFinished(LGEdicion.class);
			}
		} else {
			// A separate request object leaves the shared instance's delegate untouched; its
			// response replaces the static edicionesPublicacion.
			LGEdicion request = new LGEdicion();
			request.serviceNameSelected = GET_EDICIONES_PUBLICACION_SERVICE;
			Map<String, String> params = new HashMap<String, String>();
			params.put("idproducto", String.valueOf(theEdicion.productoId));
			request.performAsyncRequest(params, theDelegate);
		}
	}

	public static List<LGEdicion> getEdicionesPublicacion() {
		return edicionesPublicacion;
	}

	public static List<LGEdicion> getBibliotecaList() {
		return bibliotecaList;
	}

	public static boolean isBibliotecaDisplayed() {
		return isBibliotecaDisplayed;
	}

	public static void setComingFromCatalogo(boolean theComingFromCatalogo) {
		isComingFromCatalogo = theComingFromCatalogo;
	}

	public static boolean isComingFromCatalogo() {
		return isComingFromCatalogo;
	}

	/**
	 * All three values are sent as strings; for example, user 7, category 0 and page 2 give
	 * idusuario=7, idcategoria=0, pagina=2.
	 */
	private static Map<String, String> getEdicionesParams(int theUserId, int theCategoriaId, int thePage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idusuario", String.valueOf(theUserId));
		params.put("idcategoria", String.valueOf(theCategoriaId));
		params.put("pagina", String.valueOf(thePage));
		return params;
	}

	// ****************************** Instancia

	public List<LGEdicion> getEdiciones() {
		return ediciones;
	}

	public LGEdicion getEdicionSelected() {
		return edicionSelected;
	}

	public void setEdicionSelected(LGEdicion theEdicion) {
		edicionSelected = theEdicion;
	}

	public LGCategoria getCategoriaFilter() {
		return categoriaFilter;
	}

	public void retrieveEdicionByUserIdAndEdicionId(LGRemoteObjectDelegate theDelegate) {
		// Uses this instance's id, which must be set before the call; the response refills this
		// same object from the first row.
		serviceNameSelected = GET_EDICION_BY_USER_ID_SERVICE;
		shouldDisplayDialog = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idusuario", String.valueOf(LGUser.getSharedInstance().getUserId()));
		params.put("idedicion", String.valueOf(id));
		performAsyncRequest(params, theDelegate);
	}

	/**
	 * Con conexion pide las secciones (LGSeccion avisa al delegate); sin conexion las lee de la DB si
	 * la edicion esta descargada y avisa al delegate con LGSeccion.class.
	 */
	public void retrieveSecciones(LGRemoteObjectDelegate theDelegate, boolean theDisplayDialog) {
		// Online, the work always goes to LGSeccion, which notifies the delegate; offline, only a
		// downloaded edition can read sections, otherwise an alert is shown and the delegate is
		// never called.
		if (LGApplication.isOnline()) {
			LGSeccion.retrieveSeccionesForEdicion(this, theDelegate, theDisplayDialog);
		} else if (downloaded) {
			LGSeccion.retrieveSeccionesFromDB(this);
			if (theDelegate != null) {
				theDelegate.asyncTaskFinished(LGSeccion.class);
			}
		} else {
			LGActivity.showAlertDialog(LGApplication.getAppContext().getString(R.string.offline_not_downloaded));
		}
	}

	@Override
	public boolean shouldDisplayLoadingDialog() {
		return shouldDisplayDialog;
	}

	/** Una pagina que no llego se vuelve a pedir en el proximo fin de lista. */
	@Override
	public void remoteRequestFailed() {
		// Only a failed page request clears the guard, so the same page (currentPage + 1) is asked
		// for again later; currentPage does not change.
		if (listRequest == LIST_MORE_RESULTS) {
			isLoadingMoreResults = false;
		}
	}

	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
		// Rows sit under diffgram/Ediciones; a result that is not a SoapObject, or has no
		// Ediciones, yields an empty list.
		SoapObject wrapperObj = null;
		if (resultData instanceof SoapObject) {
			wrapperObj = (SoapObject) ((SoapObject) resultData).getProperty("diffgram");
		}
		List<LGEdicion> edicionList = parseEdiciones(wrapperObj);

		if (serviceNameSelected == GET_EDICIONES_SERVICE) {
			// A page response arrives on the separate request object: the shared list holds only
			// the new page while the delegate runs and is restored afterwards. For example, page 2
			// with 10 rows moves currentPage from 1 to 2; an empty page leaves it at 1.
			if (listRequest == LIST_MORE_RESULTS) {
				isLoadingMoreResults = false;
				if (edicionList.size() > 0) {
					currentPage++;
				}
				LGEdicion shared = getSharedInstance();
				List<LGEdicion> currentList = shared.ediciones;
				shared.ediciones = edicionList;
				notifyDelegateRequestFinished();
				shared.ediciones = currentList;
			} else if (listRequest == LIST_CATEGORIA) {
				getSharedInstance().ediciones = edicionList;
				notifyDelegateRequestFinished();
			} else {
				// LIST_HOME runs on the shared instance, so this field is the shared list.
				ediciones = edicionList;
				notifyDelegateRequestFinished();
			}
		} else if (serviceNameSelected == GET_BIBLIOTECA_SERVICE) {
			// Every library row is stored under the current user, keeping any downloaded flag
			// already in the DB, before bibliotecaList is replaced.
			int userId = LGUser.getSharedInstance().getUserId();
			for (LGEdicion edicion : edicionList) {
				edicion.insertOrUpdateIntoDB(userId);
			}
			bibliotecaList = edicionList;
			notifyDelegateRequestFinished();
		} else if (serviceNameSelected == GET_EDICION_BY_USER_ID_SERVICE) {
			// Only the first row is used; with no rows the fields stay as they were, and the
			// delegate is still notified.
			SoapObject row = getFirstRow(wrapperObj);
			if (row != null) {
				setLecturaFields(row);
				setEdicionFields(row);
			}
			notifyDelegateRequestFinished();
		} else if (serviceNameSelected == GET_EDICION_DETAIL_SERVICE) {
			edicionSelected = edicionList.size() > 0 ? edicionList.get(0) : null;
			notifyDelegateRequestFinished();
		} else if (serviceNameSelected == GET_EDICIONES_PUBLICACION_SERVICE) {
			edicionesPublicacion = edicionList;
			notifyDelegateRequestFinished();
		}
	}

	/**
	 * Returns null when there is no wrapper, no Ediciones property or no rows.
	 */
	private static SoapObject getFirstRow(SoapObject wrapperObj) {
		if (wrapperObj != null && wrapperObj.hasProperty("Ediciones")) {
			SoapObject edicionesObj = (SoapObject) wrapperObj.getProperty("Ediciones");
			if (edicionesObj.getPropertyCount() > 0) {
				return (SoapObject) edicionesObj.getProperty(0);
			}
		}
		return null;
	}

	private static List<LGEdicion> parseEdiciones(SoapObject wrapperObj) {
		List<LGEdicion> edicionList = new ArrayList<LGEdicion>();
		if (wrapperObj != null && wrapperObj.hasProperty("Ediciones")) {
			SoapObject edicionesObj = (SoapObject) wrapperObj.getProperty("Ediciones");
			for (int i = 0; i < edicionesObj.getPropertyCount(); i++) {
				edicionList.add(new LGEdicion((SoapObject) edicionesObj.getProperty(i)));
			}
		}
		return edicionList;
	}

	// ****************************** DB

	private static Dao<LGEdicion, Integer> getDao() throws SQLException, IOException {
		return LGOrmLiteManager.getDaoByClass(LGEdicion.class);
	}

	private static List<LGEdicion> retrieveDownloadedFromDB(int theUserId) {
		if (theUserId == 0) {
			return new ArrayList<LGEdicion>();
		}
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", theUserId);
			params.put("downloaded", true);
			// ORMLite returns the rows whose user_id and downloaded columns equal these values.
			return getDao().queryForFieldValues(params);
		} catch (Exception e) {
			Log.e("NewsReader", "LGEdicion - retrieveDownloadedFromDB", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Guarda una edicion de la biblioteca; conserva la marca de descargada si ya estaba.
	 */
	private void insertOrUpdateIntoDB(int theUserId) {
		try {
			// Keeps a stored downloaded flag, since rows parsed from the server always have it
			// false; a new row stays false.
			LGEdicion edicionAux = getDao().queryForId(id);
			if (edicionAux != null) {
				downloaded = edicionAux.downloaded;
			}
			userId = theUserId;
			getDao().createOrUpdate(this);
		} catch (Exception e) {
			Log.e("NewsReader", "LGEdicion - insertOrUpdateIntoDB", e);
			throw new RuntimeException(e);
		}
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	/**
	 * Stamps the current user when none is set, so offline queries by user_id find this row.
	 */
	public void markAsDownloaded() {
		downloaded = true;
		if (userId == 0) {
			userId = LGUser.getSharedInstance().getUserId();
		}
		try {
			getDao().createOrUpdate(this);
		} catch (Exception e) {
			Log.e("NewsReader", "LGEdicion - markAsDownloaded", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Borra las paginas guardadas de la edicion y de sus secciones, las secciones y la edicion.
	 */
	public void deleteFromDB() {
		try {
			// Page images are removed first, for page numbers 1 to paginas as in getPaginaList.
			for (Integer pagina : getPaginaList()) {
				KJFileCache.deleteFile(getImagenPagina(pagina));
			}
			// The section list is read from seccionList after asking LGSeccion to load this
			// edition's sections from the DB.
			LGSeccion.retrieveSeccionesFromDB(this);
			List<LGSeccion> secciones = seccionList;
			if (secciones != null && secciones.size() > 0) {
				for (LGSeccion seccion : secciones) {
					for (Integer pagina : seccion.getPaginaList()) {
						KJFileCache.deleteFile(seccion.getImagenPagina(pagina));
					}
				}
				Dao<LGSeccion, Integer> seccionDao = LGOrmLiteManager.getDaoByClass(LGSeccion.class);
				seccionDao.delete(secciones);
			}
			// The edition row goes last; the flag is then cleared in memory and this object is
			// removed from bibliotecaList.
			getDao().delete(this);
			downloaded = false;
			bibliotecaList.remove(this);
		} catch (Exception e) {
			Log.e("NewsReader", "LGEdicion - deleteFromDB", e);
			throw new RuntimeException(e);
		}
	}

	// ****************************** Getters / setters

	public List<LGSeccion> getSeccionList() {
		return seccionList;
	}

	public void setSeccionList(List<LGSeccion> theSeccionList) {
		seccionList = theSeccionList;
	}

	public List<LGSuscripcion> getSuscripcionList() {
		return suscripcionList;
	}

	public void setSuscripcionList(List<LGSuscripcion> theSuscripcionList) {
		suscripcionList = theSuscripcionList;
	}

	public String getNumero() {
		return numero;
	}

	public String getFechaLarga() {
		return LGDateUtils.getFechaLarga(fecha);
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getEditorial() {
		return editorial;
	}

	public int getEditorialId() {
		return editorialId;
	}

	public int getProductoId() {
		return productoId;
	}

	public float getPrecio() {
		return precio;
	}

	public int getPuntosLector() {
		return puntosLector;
	}

	public void setPuntosLector(int thePuntosLector) {
		puntosLector = thePuntosLector;
	}

	public String getImagenTapaLarge() {
		return LGStringUtils.getImagenTapaLarge(id, getFechaPDFTimestamp());
	}

	public int getCategoriaId() {
		return categoriaId;
	}

	public String getCategoriaNombre() {
		return categoriaNombre;
	}
}
