/*
 * Holds one job offer, and most setters also build busqueda, one search text made of the values
 * joined with spaces in the order the setters were called. setFecha also parses the text date into
 * fecha_date, which the two comparators sort on. setSeguimiento picks a status icon as well as
 * storing the status.
 */
package com.galrotec.gva;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class Oferta {
	String titulo;
	String descripcion;
	Date fecha_date;
	String fecha;
	String link;
	String provincia;
	String ocupacion;
	String pais;
	String codigo;
	String seguimiento;
	String fecha_cambio_segui;

	/**
	 * Drawable resource id chosen by setSeguimiento; stays 0 until a recognised status arrives,
	 * and an unrecognised one keeps the previous value.
	 */
	int segui_logo;
	public int getSegui_logo() {
		return segui_logo;
	}

	public String getSeguimiento() {
		return seguimiento;
	}

	public void setSeguimiento(String seguimiento) {
		this.seguimiento = seguimiento;

		// Matching ignores case, so "aceptado" and "ACEPTADO" both give the aceptado icon;
		// seguimiento must not be null.
		if(seguimiento.equalsIgnoreCase("En proceso"))
        	segui_logo=R.drawable.enproceso;
        else if(seguimiento.equalsIgnoreCase("Descartado"))
    		segui_logo=R.drawable.descartado;
        else if(seguimiento.equalsIgnoreCase("Aceptado"))
    		segui_logo=R.drawable.aceptado;
        else if(seguimiento.equalsIgnoreCase("Inscrito"))
    		segui_logo=R.drawable.inscrito;
        else if(seguimiento.equalsIgnoreCase("Seguimiento"))
    		segui_logo=R.drawable.seguimiento;
        
    	busqueda += " " + seguimiento;
	}

	long id;
	
	/**
	 * Compares the second offer's date to the first's, so a later date sorts first; both offers
	 * need a non-null fecha_date.
	 */
	public static final Comparator COMPARA_FECHAS_DESC = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			 
			Oferta oferta1 = (Oferta)arg0;
			Oferta oferta2 = (Oferta)arg1;
	 
			// Comparación de getFecha_date
			return oferta2.getFecha_date().compareTo(oferta1.getFecha_date());
		}
	};   
	
	/**
	 * Same comparison with the operands in natural order, so the earliest date comes first.
	 */
	public static final Comparator COMPARA_FECHAS_ASC = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			 
			Oferta oferta1 = (Oferta)arg0;
			Oferta oferta2 = (Oferta)arg1;
	 
			// Comparación de getFecha_date
			return oferta1.getFecha_date().compareTo(oferta2.getFecha_date());
		}
	};   
	 

	
	
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
		busqueda += " " + codigo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
		busqueda += " " + titulo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
		busqueda += " " +descripcion;
	}

	public Date getFecha_date() {
		return fecha_date;
	}

	public void setFecha_date(Date fecha_date) {
		this.fecha_date = fecha_date;
	}

	public String getFecha() {
		return fecha;
	}

	/**
	 * The date is parsed before the raw text is appended, so busqueda gets the text even when
	 * parsing fails and fecha_date is left null.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
		setFecha_date(devuelve_fecha_date(fecha));
		busqueda += " " + fecha;
	}

	/**
	 * Builds a new formatter on each call, with the default locale and lenient parsing; on
	 * ParseException it prints the trace and returns null instead of throwing.
	 */
	private Date devuelve_fecha_date(String fecha) {

		SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");
		Date fecha_date = null;
		try {
			fecha_date = formatoDelTexto.parse(fecha);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		return fecha_date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
		busqueda += " " + link;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
		busqueda += " " + provincia;
	}

	public String getOcupacion() {
		return ocupacion;
	}

	public void setOcupacion(String ocupacion) {
		this.ocupacion = ocupacion;
		busqueda += " " + ocupacion;
	}

	public String getPais() {
		return pais;
	}

	public void setPais(String pais) {
		this.pais = pais;
		busqueda += " " + pais;
	}
	
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	
	/**
	 * Replaces the whole text and drops what earlier setters appended; later setters keep
	 * appending to it.
	 */
	public void setBusqueda(String busqueda) {
		this.busqueda = busqueda;
	}

	public String getBusqueda() {
		return busqueda;
	}
	

	
	/**
	 * Starts empty; setting the same field twice appends both values.
	 */
	public String busqueda = "";
	

	public String getFecha_cambio_segui() {
		return fecha_cambio_segui;
	}

	public void setFecha_cambio_segui(String fecha_cambio_segui) {
		this.fecha_cambio_segui = fecha_cambio_segui;
	}
	

	
}
