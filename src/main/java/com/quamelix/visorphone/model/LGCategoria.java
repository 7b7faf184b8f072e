/*
 * Category list for the catalogue. It is either fetched by a remote request into a shared static
 * list, or built on the fly from the library's editions while the library is shown.
 * retrieveCategorias sends the request through a throwaway instance. Its remoteRequestFinished
 * replaces the shared list and then notifies the delegate.
 */
package com.quamelix.visorphone.model;

import com.quamelix.visorphone.net.LGRemoteRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

public class LGCategoria extends LGRemoteObject {
	private static final String GET_CATEGORIAS_SERVICE = "Get_Categorias";
	/**
	 * Shared by all callers and replaced as a whole on each response; empty until the first
	 * response arrives.
	 */
	private static List<LGCategoria> categoriaList = new ArrayList<LGCategoria>();

	private int id;
	private String nombre;
	private int cantidad;

	/**
	 * Used only as a request carrier, never as a listed category.
	 */
	private LGCategoria() {}

	private LGCategoria(int theId, String theNombre, int theCantidad) {
		id = theId;
		nombre = theNombre;
		cantidad = theCantidad;
	}

	public static void retrieveCategorias(LGRemoteObjectDelegate theDelegate) {
		LGCategoria newCategoria = new LGCategoria();
		newCategoria.serviceNameSelected = GET_CATEGORIAS_SERVICE;
		newCategoria.performAsyncRequest(new HashMap<String, String>(), theDelegate);
	}

	/**
	 * Con la biblioteca a la vista, sus ediciones agrupadas por categoria; si no, las categorias
	 * pedidas con retrieveCategorias.
	 */
	public static List<LGCategoria> getCategoriaList() {
		if (!LGEdicion.isBibliotecaDisplayed()) {
			// Outside the library, the last fetched list itself is returned, not a copy.
			return categoriaList;
		}
		List<LGCategoria> bibliotecaCategorias = new ArrayList<LGCategoria>();
		// Groups by getCategoriaId in order of first appearance, taking the name from the first
		// edition seen. Editions with ids 3, 5, 3 give category 3 with cantidad 2, then 5 with 1.
		for (LGEdicion edicion : LGEdicion.getBibliotecaList()) {
			LGCategoria categoria = null;
			for (LGCategoria categoriaAux : bibliotecaCategorias) {
				if (categoriaAux.id == edicion.getCategoriaId()) {
					categoria = categoriaAux;
					break;
				}
			}
			if (categoria == null) {
				categoria = new LGCategoria(edicion.getCategoriaId(), edicion.getCategoriaNombre(), 0);
				bibliotecaCategorias.add(categoria);
			}
			// Here cantidad counts the library's editions in the category, not the figure the
			// server sends.
			categoria.cantidad++;
		}
		return bibliotecaCategorias;
	}

	@Override
	public void remoteRequestFinished(LGRemoteRequest request, AttributeContainer resultData) {
		// Built separately and swapped in at once. A result that is not a SoapObject, or has no
		// Ediciones, leaves an empty list.
		List<LGCategoria> newCategoriaList = new ArrayList<LGCategoria>();
		if (resultData instanceof SoapObject) {
			SoapObject wrapperObj = (SoapObject) ((SoapObject) resultData).getProperty("diffgram");
			if (wrapperObj.hasProperty("Ediciones")) {
				SoapObject categoriasObj = (SoapObject) wrapperObj.getProperty("Ediciones");
				for (int i = 0; i < categoriasObj.getPropertyCount(); i++) {
					SoapObject soapAux = (SoapObject) categoriasObj.getProperty(i);
					// Each row maps idCategoria, nombre and cantidad to one category.
					newCategoriaList.add(new LGCategoria(getPropertyAsInt(soapAux, "idCategoria"),
							getPropertyAsString(soapAux, "nombre"),
							getPropertyAsInt(soapAux, "cantidad")));
				}
			}
		}
		categoriaList = newCategoriaList;
		// Notifies only after the shared list is replaced, so the delegate can read it through
		// getCategoriaList.
		notifyDelegateRequestFinished();
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public int getCantidad() {
		return cantidad;
	}
}
