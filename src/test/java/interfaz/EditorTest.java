/*
 * Feeds patterns to editors through the dialog opened by their "p(N,H)" button and checks what the
 * editor keeps. It also checks that a malformed pattern only shows an error, and how the parser
 * treats quoted asterisks and incomplete text.
 */
package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.FutureTask;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import patron.AnalizadorPatrones;

public class EditorTest {

	private static final String PATRON = "p('a',[h(/,p('b',[])),h(//,p('c',[]))])";

	@BeforeClass
	public static void arrancar() throws Exception {
		Pantalla.arrancar();
	}

	@Test
	public void elPatronEscritoEnPNHEsElDelEditor() throws Exception {
		Editor e = new Editor();
		// Zooming in and out before input must leave the stored pattern untouched.
		Pantalla.boton(e, "Zoom +");
		Pantalla.boton(e, "Zoom -");
		// get waits for the EDT task that pressed the button; that task ends once the input dialog
		// is answered.
		Pantalla.meterPatron(e, PATRON).get();
		assertEquals(1, e.getPatron().getNumElem());
		assertEquals(PATRON, e.getPatron().get(1).toString());
	}

	@Test
	public void unPatronMalFormadoMuestraElErrorYNoCambiaElEditor() throws Exception {
		Editor e = new Editor();
		Pantalla.meterPatron(e, PATRON).get();
		// The second entry blocks in the error dialog, so the task is kept, the error is answered
		// first, and the task is awaited afterwards.
		FutureTask<Void> pulsacion = Pantalla.meterPatron(e, "p('a',[h(/,");
		JDialog error = Pantalla.dialogo();
		assertTrue(Pantalla.mensaje(error).contains("is not correct"));
		Pantalla.pulsar(error, "OK");
		pulsacion.get();
		assertEquals(PATRON, e.getPatron().get(1).toString());
	}

	@Test
	public void elAnalizadorAceptaAsteriscosEntreComillasYRechazaLoIncompleto() throws Exception {
		assertEquals("p('a*b',[h(/,p('/*',[]))])", Pantalla.patron("p('a*b',[h(/,p('/*',[]))])").toString());
		// An unclosed quote and a list with nothing after its bar must both throw
		// AnalisisIncorrecto.
		for (String mal : new String[] {"p(a'b", "p([a,1|],[])"})
			try {
				Pantalla.patron(mal);
				fail(mal);
			} catch (AnalizadorPatrones.AnalisisIncorrecto e) {}
	}
}
