package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuBar;

import jpl.Query;

import org.junit.Test;

public class AplicacionTest {

	@Test
	public void arrancaConLaVentanaPrincipalYPatronesCargado() throws Exception {
		PanelPrincipal p = Pantalla.arrancar();
		JMenuBar barra = p.getJMenuBar();
		String[] menus = {"File", "Visualise", "Execute", "Tools"};
		assertEquals(menus.length, barra.getMenuCount());
		for (int i = 0; i < menus.length; i++)
			assertEquals(menus[i], barra.getMenu(i).getText());
		assertFalse("error connecting with Prolog", Pantalla.hayDialogo());
		assertTrue(new Query("predicate_property(historial(_,_),dynamic)").hasSolution());
	}
}
