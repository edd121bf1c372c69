package com.galrotec.gva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Plain JUnit tests of Oferta, with no Android runtime: the search text, the follow-up icon and
 * date parsing with sorting.
 */
public class OfertaTest {

	@Test
	public void settersAccumulateTheSearchTextUntilItIsReplaced() {
		Oferta oferta = new Oferta();
		oferta.setCodigo("03000001");
		oferta.setTitulo("CAMARERO");
		oferta.setTitulo("COCINERO");
		// Each setter appends a space and its value, so the text starts with a space and both
		// titles stay.
		assertEquals(" 03000001 CAMARERO COCINERO", oferta.getBusqueda());
		// setBusqueda replaces the text, and later setters keep appending to it.
		oferta.setBusqueda("nueva");
		oferta.setPais("España");
		assertEquals("nueva España", oferta.getBusqueda());
	}

	@Test
	public void followUpStatesMapToTheirIconsIgnoringCaseAndAnUnknownOneKeepsTheLast() {
		Oferta oferta = new Oferta();
		String[] states = { "En proceso", "Descartado", "Aceptado", "Inscrito", "Seguimiento" };
		int[] icons = { R.drawable.enproceso, R.drawable.descartado, R.drawable.aceptado, R.drawable.inscrito,
				R.drawable.seguimiento };
		for (int i = 0; i < states.length; i++) {
			// Upper-case states still map to their icons.
			oferta.setSeguimiento(states[i].toUpperCase());
			assertEquals(icons[i], oferta.getSegui_logo());
		}
		// After "Seguimiento", an empty state leaves R.drawable.seguimiento.
		oferta.setSeguimiento("");
		assertEquals(R.drawable.seguimiento, oferta.getSegui_logo());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void datesParseAsDayMonthYearAndSortBothWays() {
		Oferta enero = new Oferta(), diciembre = new Oferta(), navidad = new Oferta(), mala = new Oferta();
		enero.setFecha("02/01/2026");
		diciembre.setFecha("15/12/2025");
		navidad.setFecha("25/12/2025");
		mala.setFecha("ayer");
		// Text that does not parse as a date gives null.
		assertNull(mala.getFecha_date());

		List<Oferta> ofertas = new ArrayList<Oferta>(Arrays.asList(diciembre, enero, navidad));
		Collections.sort(ofertas, Oferta.COMPARA_FECHAS_DESC);
		// Read as day/month/year, 02/01/2026 is newest and 15/12/2025 oldest, so the descending
		// order is enero, navidad, diciembre, and the ascending order reverses it.
		assertEquals(Arrays.asList(enero, navidad, diciembre), ofertas);
		Collections.sort(ofertas, Oferta.COMPARA_FECHAS_ASC);
		assertEquals(Arrays.asList(diciembre, navidad, enero), ofertas);
	}
}
