/*
 * Fetches the sections of an edition, either from the remote service "Get_Secciones" or from the
 * local "seccion" table, and hands the resulting list to the edition. A remote fetch uses a
 * throwaway instance that carries the edition and the dialog flag until the answer arrives. The
 * callback turns each returned child into a new section bound to the same edition, inserts any
 * section whose id is not yet stored, sets the list and then notifies the delegate.
 */
package com.quamelix.visorphone.model;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quamelix.visorphone.core.db.LGOrmLiteManager;
import com.quamelix.visorphone.net.LGRemoteRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "seccion")
public class LGSeccion extends LGLecturaObject {
	/**
	 * Set only on the instance built by retrieveSeccionesForEdicion, and reported through
	 * shouldDisplayLoadingDialog; it is not persisted.
	 */
	private boolean shouldDisplayDialog;
	/**
	 * Foreign field: ORMLite writes only the edition's id into column edicion_id, and
	 * retrieveSeccionesFromDB filters on that column.
	 */
	@DatabaseField(columnName = "edicion_id",foreign = true) private LGEdicion edicionSelected;
	
	/**
	 * No-arg constructor so ORMLite can build rows read from the table.
	 */
	private LGSeccion() {}
	private LGSeccion(SoapObject theFields) {
		super(theFields);
	}	
	public LGSeccion(LGEdicion theEdicion) {
		super();
		edicionSelected = theEdicion; 
	}
	
	public static void retrieveSeccionesForEdicion(LGEdicion theEdicion, LGRemoteObjectDelegate theDelegate, boolean theDisplayDialog) {
		final LGSeccion newSeccion = new LGSeccion(theEdicion);
		newSeccion.shouldDisplayDialog = theDisplayDialog;
		Map<String, String> params = new HashMap<String, String>();
		params.put("idEdicion",String.valueOf(theEdicion.getId()));
		// The request's answer comes back in remoteRequestFinished on this same instance, which
		// still holds the edition.
		newSeccion.performAsyncRequest(params, theDelegate);
	}
	
	public static void retrieveSeccionesFromDB(LGEdicion theEdicion) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("edicion_id", theEdicion.getId());
			List<LGSeccion> seccionList = getDao().queryForFieldValues(params);
			theEdicion.setSeccionList(seccionList);
		} catch (Exception e) {
			Log.e("NewsReader", "LGSeccion - retrieveSeccionsFromDB", e);
			// Any failure from the DAO or the query reaches the caller as an unchecked exception
			// after being logged.
			throw new RuntimeException(e);
		}		
	}	

	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
		SoapObject wrapperObj = (SoapObject)((SoapObject)resultData).getProperty("diffgram");
		List<LGSeccion> seccionList =  new ArrayList<LGSeccion>(); 
		
		// With no "Ediciones" child the edition still receives an empty list and the delegate is
		// still notified.
		if (wrapperObj.hasProperty("Ediciones")) {
			SoapObject seccionesObj = (SoapObject)wrapperObj.getProperty("Ediciones");
			for (int i = 0; i< seccionesObj.getPropertyCount(); i++) {
				LGSeccion newSeccion = new LGSeccion((SoapObject)seccionesObj.getProperty(i));
				// Each parsed section takes the carrier's edition so that its foreign column is
				// filled before it is inserted.
				newSeccion.edicionSelected = edicionSelected;
				seccionList.add(newSeccion);
				newSeccion.insertSeccionInDB();
			}
		}		
		edicionSelected.setSeccionList(seccionList);
		notifyDelegateRequestFinished();		
	}
	
	@Override
	public String getServiceName() {
		return "Get_Secciones";
	}	
	
	@Override
	public boolean shouldDisplayLoadingDialog() {
		return shouldDisplayDialog;
	}
	
	private static Dao<LGSeccion, Integer> getDao() throws SQLException, IOException {
		return LGOrmLiteManager.getDaoByClass(LGSeccion.class);		
	}

	private void insertSeccionInDB() {
		try {
			// Insert only when the id is absent; an existing row is left as it is, not updated
			// with the new server values.
			LGSeccion seccionAux = getDao().queryForId(getId());
			if (seccionAux == null) {			
				getDao().create(this);
			}
		} catch (Exception e) {
			Log.e("NewsReader", "LGEdicion - insertEdicionInDB", e);
			throw new RuntimeException(e);
		}		
	}	
	
}
