/*
 * Plain holder of what is shared from an edition: the text, the edition id and PDF date stamp that
 * build the cover thumbnail URL, and a description treated as HTML in e-mail.
 */
package com.quamelix.visorphone.share;

/**
 * Lo que se comparte de una edicion.
 */
public class LGShareItem {

	private String text;
	private int idEdicion;
	private String description;
	private String fechaPDFTimestamp;

	public String getText() {
		return text;
	}

	public void setText(String theText) {
		this.text = theText;
	}

	public int getIdEdicion() {
		return idEdicion;
	}

	public void setIdEdicion(int theIdEdicion) {
		this.idEdicion = theIdEdicion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String theDescription) {
		this.description = theDescription;
	}

	public String getFechaPDFTimestamp() {
		return fechaPDFTimestamp;
	}

	public void setFechaPDFTimestamp(String theFechaPDFTimestamp) {
		this.fechaPDFTimestamp = theFechaPDFTimestamp;
	}
}
