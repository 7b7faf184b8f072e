/*
 * Base for readable items, editions and sections alike. It holds the id, name, page count and
 * date, reads them from a SOAP row, and turns them into page lists, two-page display items and
 * image URLs.
 */
package com.quamelix.visorphone.model;

import com.j256.ormlite.field.DatabaseField;
import com.quamelix.visorphone.utils.LGDateUtils;
import com.quamelix.visorphone.utils.LGStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Un objeto que se lee: una edicion o una seccion (suplemento).
 */
public abstract class LGLecturaObject extends LGRemoteObject {
	private static final int PAGES_PER_ITEM = 2;

	/**
	 * Primary key of the table, so queryForId and createOrUpdate in subclasses match rows by it.
	 */
	@DatabaseField(id = true) protected int id;
	@DatabaseField protected String nombre;
	@DatabaseField protected int paginas;
	@DatabaseField protected long fecha;

	public LGLecturaObject() {}

	public LGLecturaObject(SoapObject theFields) {
		setLecturaFields(theFields);
	}

	protected void setLecturaFields(SoapObject theFields) {
		id = getPropertyAsInt(theFields, "id");
		nombre = getPropertyAsString(theFields, "nombre");
		paginas = getPropertyAsInt(theFields, "paginas");
		// fecha is kept as a long converted from the row's string; getFechaPDFTimestamp later
		// formats it for the image URLs.
		fecha = LGDateUtils.getFechaLong(getPropertyAsString(theFields, "fecha"));
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public int getPaginas() {
		return paginas;
	}

	public long getFechaLong() {
		return fecha;
	}

	public String getFechaPDFTimestamp() {
		return LGDateUtils.getFechaPDFTimestamp(fecha);
	}

	/**
	 * Numbers 1 through paginas; 0 pages gives an empty list.
	 */
	public List<Integer> getPaginaList() {
		List<Integer> paginaList = new ArrayList<Integer>();
		for (int i = 1; i <= paginas; i++) {
			paginaList.add(i);
		}
		return paginaList;
	}

	public int getPagesPerItem() {
		return PAGES_PER_ITEM;
	}

	/**
	 * Item 0 es la pagina 1; el item i son las paginas 2i y 2i+1.
	 */
	public int getItemsCount() {
		// Uses integer division: 5 pages give 5/2+1 = 3 items (1, 2–3, 4–5), and 0 pages still
		// give 1 item.
		return paginas / PAGES_PER_ITEM + 1;
	}

	public String getImagenPagina(int thePage) {
		return LGStringUtils.getImagenPagina(id, getFechaPDFTimestamp(), thePage);
	}

	public String getImagenThumb(int thePage) {
		return LGStringUtils.getImagenTapaThumb(id, getFechaPDFTimestamp(), thePage);
	}
}
