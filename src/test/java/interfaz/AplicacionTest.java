package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
		assertNull("error connecting with Prolog", Pantalla.dialogoVisible());
		assertTrue(new Query("predicate_property(historial(_,_),dynamic)").hasSolution());
	}
}
