/*
 * Starts the program as main does and checks the menu bar, that no dialog is showing, and that
 * Prolog has historial/2 declared dynamic. A second test loads Aplicacion afresh in an isolated
 * class loader and checks that no frame comes from that loader.
 */
package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.JMenuBar;

import jpl.Query;

import org.junit.Test;

public class AplicacionTest {

	@Test
	public void arrancaConLaVentanaPrincipalYPatronesCargado() throws Exception {
		// arrancar returns only once a showing frame titled "New" is found, polling up to 200
		// times at 50 ms intervals.
		PanelPrincipal p = Pantalla.arrancar();
		JMenuBar barra = p.getJMenuBar();
		String[] menus = {"File", "Visualise", "Execute", "Tools"};
		assertEquals(menus.length, barra.getMenuCount());
		for (int i = 0; i < menus.length; i++)
			assertEquals(menus[i], barra.getMenu(i).getText());
		// Any showing JDialog at this point was raised during startup.
		assertNull("error connecting with Prolog", Pantalla.dialogoVisible());
		assertTrue(new Query("predicate_property(historial(_,_),dynamic)").hasSolution());
	}

	/*	Las ventanas se crean en el hilo de eventos que pide main, no al cargar la clase en el hilo que la carga	*/
	@Test
	public void cargarLaClaseNoAbreVentanas() throws Exception {
		URL clases = Aplicacion.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent stops delegation to the application loader, so Aplicacion is defined again
		// and its static initialisers run again; try-with-resources closes the loader.
		try (URLClassLoader cargador = new URLClassLoader(new URL[] {clases}, null)) {
			// Passing true forces static initialisation, the step that must not create windows.
			Class.forName(Aplicacion.class.getName(), true, cargador);
			for (Frame f : Frame.getFrames())
				assertNotSame(cargador, f.getClass().getClassLoader());
		}
	}
}
