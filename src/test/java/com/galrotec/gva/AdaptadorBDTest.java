/*
 * Robolectric tests of the favourites table in AdaptadorBD. A row saved through one adapter must
 * read back through a newly opened one. An update by id must change only the arguments it is
 * given. Deleting by code must report whether a row went.
 */
package com.galrotec.gva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdaptadorBDTest {

	/**
	 * Chains open() on a new adapter over the test application and returns its result, which the
	 * tests use as the open adapter.
	 */
	private static AdaptadorBD open() {
		return new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
	}

	@Test
	public void aSavedFavouriteReadsBackThroughANewAdapter() {
		AdaptadorBD bd = open();
		bd.insertarFilaFavorito("03000001", "desc", "01/12/2026", "http://ofertas.example/03000001", "Camareros",
				"España", "Alicante", "CAMARERO", "Seguimiento", "02/12/2026");
		// Closing before reading through a second adapter checks that the row reached the
		// database.
		bd.close();

		AdaptadorBD again = open();
		Oferta oferta = again.devofertafavorita("03000001");
		again.close();
		assertEquals("CAMARERO", oferta.getTitulo());
		assertEquals("Alicante", oferta.getProvincia());
		assertEquals("Camareros", oferta.getOcupacion());
		assertEquals("Seguimiento", oferta.getSeguimiento());
		assertEquals("02/12/2026", oferta.getFecha_cambio_segui());
	}

	@Test
	public void updateWritesOnlyTheGivenFieldsAndDeleteGoesByCode() {
		AdaptadorBD bd = open();
		long id = bd.insertarFilaFavorito("03000001", "desc", "01/12/2026", "link", "Camareros", "España",
				"Alicante", "CAMARERO", "Seguimiento", "02/12/2026");
		bd.insertarFilaFavorito("03000002", "desc", "01/12/2026", "link", "Cocineros", "España", "Alicante",
				"COCINERO", "Seguimiento", "02/12/2026");

		// Only the follow-up state is given. The count of 1 shows that just the row with this id
		// changed, and the asserts below show that the null arguments leave their columns,
		// including the change date, as they were.
		assertEquals(1, bd.actualizarFilaFavoritos(id, null, null, null, null, null, null, null, "Inscrito", null));
		Oferta oferta = bd.devofertafavorita("03000001");
		assertEquals("Inscrito", oferta.getSeguimiento());
		assertEquals("02/12/2026", oferta.getFecha_cambio_segui());
		assertEquals("desc", oferta.getDescripcion());
		assertEquals("Seguimiento", bd.devofertafavorita("03000002").getSeguimiento());

		assertTrue(bd.eliminarFilaFavoritosPorCodigo("03000001"));
		// The second delete of the same code matches nothing, so it returns false.
		assertFalse(bd.eliminarFilaFavoritosPorCodigo("03000001"));
		assertNull(bd.devofertafavorita("03000001"));
		// Deleting one code leaves the other favourite in place.
		assertTrue(bd.existeenfavoritos("03000002"));
		bd.close();
	}
}
