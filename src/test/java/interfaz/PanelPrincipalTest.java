/*
 * Drives the main window and the editors as a user would. It covers saving and reopening
 * specifications with removed items and id counters, rejecting unreadable files, and the Visualise
 * menu. It also covers building a new specification, the save-before-leaving questions, copy and
 * paste, and detaching the result editor. Actions that open a modal dialog are queued on the EDT
 * with Pantalla.luego or pulsarLuego, answered from the test thread, and awaited afterwards.
 */
package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

import listas.List;
import lorriLio.LorriLio;

import org.junit.BeforeClass;
import org.junit.Test;

import patron.Clausula;
import patron.ConjuntoClausulas;

public class PanelPrincipalTest {

	private static final String AB = "p('a',[h(/,p('b',[]))])";
	private static final String AC = "p('a',[h(/,p('c',[]))])";

	/**
	 * The window opened at startup, used by the tests that go through its menus.
	 */
	private static PanelPrincipal principal;

	@BeforeClass
	public static void arrancar() throws Exception {
		principal = Pantalla.arrancar();
	}

	/*	Pulsa el botón "Edit" de la fila "New Clause" o "New Constraint"	*/
	private static void editarNuevo(PanelPrincipal p, String fila) throws Exception {
		// Each "New ..." label shares its parent with the row's Edit button, so the button is
		// searched for in that parent; if no label matches, nothing is pressed.
		for (JLabel l : Pantalla.buscar(p, JLabel.class))
			if (l.getText().equals(fila)) {
				Pantalla.pulsar(l.getParent(), "Edit");
				return;
			}
	}

	private static Editor editorVisible(java.awt.Container c) {
		// Returns the first editor currently on screen, or null.
		for (Editor e : Pantalla.buscar(c, Editor.class))
			if (e.isShowing())
				return e;
		return null;
	}

	private static void pulsarCampo(PanelPrincipal p, String campo) throws Exception {
		// The button is a private field reached by name, so renaming the field makes this fail
		// with NoSuchFieldException.
		Field f = PanelPrincipal.class.getDeclaredField(campo);
		f.setAccessible(true);
		AbstractButton b = (AbstractButton) f.get(p);
		Pantalla.enEdt(b::doClick);
	}

	private static File especificacion(String clausulas, long contadorC, long contadorCT) throws Exception {
		// createTempFile leaves an empty file, which guardarFichero overwrites with the counters
		// and clauses.
		File f = File.createTempFile("espec", ".spec");
		Aplicacion.getInstance().guardarFichero(f.getPath(), contadorC, contadorCT, Pantalla.conjunto(clausulas));
		return f;
	}

	@Test
	public void guardarYAbrirConservaLasEliminadasYLosContadores() throws Exception {
		// On opening, an x prefix makes a clause removed and an xx prefix makes a constraint
		// removed; both reappear without the prefix, as the assertions below show.
		File f = especificacion("[c(c1,[ct(ct1,e(" + AB + ")),ct(xx2,ne(" + AC + "))]),c(x2,[ct(ct3,e(" + AC + "))])]", 2, 3);
		Pantalla.enEdt(() -> Aplicacion.getInstance().abrir(f.getPath()));
		PanelPrincipal p = (PanelPrincipal) Pantalla.ventana(f.getPath());
		assertEquals("c(c1,[ct(ct1,e(" + AB + "))])\n", Pantalla.clausulas(p.getLClausulas()));
		// The removed constraint xx2 of c1 reappears as ct2.
		assertEquals("ct(ct2,ne(" + AC + "))", p.getLClausulas().get(1).getLConstrEliminados().get(1).getConstraint().toString());
		assertEquals("c(c2,[ct(ct3,e(" + AC + "))])\n", Pantalla.clausulas(p.getLClausulasEliminadas()));

		// eliminar c1 y guardar con File > Save
		Pantalla.enEdt(() -> p.getLClausulas().get(1).getCheckBoxEliminar().doClick());
		// The window already has a path, so Save writes back to it without asking for a file.
		Pantalla.enEdt(() -> Pantalla.item(p, "Save").doClick());
		LorriLio datos = LorriLio.getInstance();
		datos.leerFichero(f.getPath());
		// With c1 removed, no clause is active: both are saved as removed, c2 first, and c1 keeps
		// its removed constraint as xx2.
		assertEquals("[c(x2,[ct(ct3,e(" + AC + "))]),c(x1,[ct(ct1,e(" + AB + ")),ct(xx2,ne(" + AC + "))])]",
				new ConjuntoClausulas(datos.getLClausulas()).toString());
		assertEquals(2, datos.getContadorC());
		assertEquals(3, datos.getContadorCT());
		// The stored counter 2 is restored, so the next clause id is 3.
		assertEquals("new ids go on after the old ones", 3, p.gensymC());
		p.dispose();

		// en un disco lleno, lo que solo se escribe al vaciar el búfer falla y se dice
		FutureTask<Void> lleno = Pantalla.luego(() -> {
			// Opening /dev/full succeeds but writing to it fails; because the error dialog is
			// modal, the call runs through luego and the test answers the dialog.
			Aplicacion.getInstance().guardarFichero("/dev/full", 2, 3, Pantalla.conjunto("[c(c1,[ct(ct1,e(" + AB + "))])]"));
			return null;
		});
		JDialog error = Pantalla.dialogo();
		assertTrue(Pantalla.mensaje(error).startsWith("There has been an error when writing the file /dev/full."));
		Pantalla.pulsar(error, "OK");
		lleno.get();
	}

	@Test
	public void unFicheroSinCabeceraNoContieneUnaEspecificacion() throws Exception {
		File f = File.createTempFile("texto", ".spec");
		// Only a clause list is written, with nothing before it.
		Files.write(f.toPath(), "[c(c1,[])]".getBytes());
		FutureTask<Void> lectura = Pantalla.luego(() -> {
			LorriLio.getInstance().leerFichero(f.getPath());
			return null;
		});
		JDialog error = Pantalla.dialogo();
		assertTrue(Pantalla.mensaje(error).endsWith("does not contain a specification."));
		Pantalla.pulsar(error, "OK");
		lectura.get();
		// A failed read leaves no clauses loaded.
		assertNull(LorriLio.getInstance().getLClausulas());

		// una especificación cortada antes del '#' de su primer contador
		File cortada = especificacion("[c(c1,[ct(ct1,e(" + AB + "))])]", 12, 3);
		// Cuts the saved file down to its first three bytes; with the first counter being 12, the
		// comment above puts the cut before that counter's '#'.
		Files.write(cortada.toPath(), new String(Files.readAllBytes(cortada.toPath()), "utf-8").substring(0, 3).getBytes("utf-8"));
		lectura = new FutureTask<Void>(() -> {
			LorriLio.getInstance().leerFichero(cortada.getPath());
			return null;
		});
		new Thread(lectura).start();	// fuera del hilo de eventos, que no se queda leyendo si falla
		error = Pantalla.dialogo();
		assertTrue(Pantalla.mensaje(error).endsWith("Unexpected end of file."));
		Pantalla.pulsar(error, "OK");
		lectura.get();
		assertNull(LorriLio.getInstance().getLClausulas());
	}

	@Test
	public void visualizarPatronConstraintYClausula() throws Exception {
		// The click is queued; the input dialog then holds the task until it is answered.
		FutureTask<Void> pulsacion = Pantalla.pulsarLuego(Pantalla.item(principal, "Pattern"));
		Pantalla.responder(Pantalla.dialogo(), AB);
		pulsacion.get();
		JFrame vista = (JFrame) Pantalla.ventana("Editor (read only)");
		assertEquals(AB, ((Editor) vista.getContentPane()).getPatron().get(1).toString());
		vista.dispose();

		// The second tree of this for-all constraint is shown in the EditorCTParaTodo of the
		// "Consult constraints" window, printed without its numbering.
		String v = "ct(ct7,v(p(['*',1,0],[h(/,p(['a',2,0],[]))]),p(['*',1,0],[h(/,p(['a',2,0],[h(/,p(['b',3,0],[]))]))])))";
		pulsacion = Pantalla.pulsarLuego(Pantalla.item(principal, "Constraint"));
		Pantalla.responder(Pantalla.dialogo(), v);
		pulsacion.get();
		PanelPrincipal constraints = (PanelPrincipal) Pantalla.ventana("Consult constraints");
		assertEquals("p('*',[h(/,p('a',[h(/,p('b',[]))]))])",
				Pantalla.buscar(constraints, EditorCTParaTodo.class).get(0).getPatronArbol().get(1).toString());
		constraints.dispose();

		pulsacion = Pantalla.pulsarLuego(Pantalla.item(principal, "Clause"));
		// Incomplete clause text shows an error, and the menu task only ends after OK.
		Pantalla.responder(Pantalla.dialogo(), "c(c1,[ct(");
		JDialog error = Pantalla.dialogo();
		assertEquals("The entered clause is not correct", Pantalla.mensaje(error));
		Pantalla.pulsar(error, "OK");
		pulsacion.get();
	}

	@Test
	public void editarUnaEspecificacionNuevaYGuardarla() throws Exception {
		PanelPrincipal p = Pantalla.luego(() -> new PanelPrincipal(false)).get();
		Pantalla.enEdt(() -> p.setVisible(true));
		// A clause row first, then a constraint row inside it, each opened through its Edit
		// button.
		editarNuevo(p, "New Clause");
		editarNuevo(p, "New Constraint");
		// No type button is pressed, and the assertion below shows the constraint becomes an e
		// constraint.
		Pantalla.meterPatron(editorVisible(p), AB).get();
		Pantalla.pulsar(p, "Accept");
		editarNuevo(p, "New Constraint");
		// Pressing botonNoExiste makes this second constraint an ne constraint.
		pulsarCampo(p, "botonNoExiste");
		Pantalla.meterPatron(editorVisible(p), AC).get();
		Pantalla.pulsar(p, "Accept");

		editarNuevo(p, "New Clause");
		editarNuevo(p, "New Constraint");
		pulsarCampo(p, "botonParaTodo");
		EditorCTParaTodo paraTodo = Pantalla.buscar(p, EditorCTParaTodo.class).get(0);
		// The for-all editor takes the first pattern in its showing editor and the second in its
		// editor at index 1.
		Pantalla.meterPatron(editorVisible(paraTodo), "p('*',[h(/,p('a',[]))])").get();
		Pantalla.meterPatron(Pantalla.buscar(paraTodo, Editor.class).get(1), "p('*',[h(/,p('a',[h(/,p('b',[]))]))])").get();
		// Generating the pre-tree numbers both patterns, which yields the [label, n, 0] nodes seen
		// in ct3.
		Pantalla.pulsar(paraTodo, "Generate pre-tree");
		Pantalla.pulsar(p, "Accept");
		// Ids c1, c2 and ct1 to ct3 follow the order in which items were created.
		assertEquals("c(c1,[ct(ct1,e(" + AB + ")),ct(ct2,ne(" + AC + "))])\nc(c2,[ct(ct3,v(p(['*',1,0],[h(/,p(['a',2,0],[]))]),"
				+ "p(['*',1,0],[h(/,p(['a',2,0],[h(/,p(['b',3,0],[]))]))])))])\n", Pantalla.clausulas(p.getLClausulas()));

		// subir c2, eliminar ct2, eliminar y restaurar c1
		Pantalla.enEdt(() -> p.getLClausulas().get(2).getBotonArriba().doClick());
		// After c2 moved up, c1 is the element at position 2.
		ElementoClausula c1 = p.getLClausulas().get(2);
		Pantalla.enEdt(() -> c1.getLConstraints().get(2).getCheckBoxEliminar().doClick());
		Pantalla.enEdt(() -> c1.getCheckBoxEliminar().doClick());
		// Removing c1 moves it to the removed clauses; the second click restores it. Its removed
		// ct2 stays removed, so only ct1 shows.
		assertEquals(1, p.getLClausulasEliminadas().getNumElem());
		Pantalla.enEdt(() -> c1.getCheckBoxEliminar().doClick());
		assertEquals("c(c2,[ct(ct3,v(p(['*',1,0],[h(/,p(['a',2,0],[]))]),p(['*',1,0],[h(/,p(['a',2,0],[h(/,p(['b',3,0],[]))]))])))])\n"
				+ "c(c1,[ct(ct1,e(" + AB + "))])\n", Pantalla.clausulas(p.getLClausulas()));

		// File > Save de una especificación nueva: elegir el fichero
		File f = File.createTempFile("nueva", "");
		// Only the unused name is kept, so the chooser is given a file that does not exist yet.
		f.delete();
		// A new specification has no path, so Save opens a file chooser.
		FutureTask<Void> guardar = Pantalla.pulsarLuego(Pantalla.item(p, "Save"));
		JFileChooser elector = Pantalla.buscar(Pantalla.dialogo(), JFileChooser.class).get(0);
		Pantalla.enEdt(() -> {
			elector.setSelectedFile(f);
			elector.approveSelection();
		});
		guardar.get();
		// The chosen name gets ".spec" appended and becomes the window title.
		assertEquals(f.getPath() + ".spec", p.getTitle());
		LorriLio.getInstance().leerFichero(f.getPath() + ".spec");
		List<Clausula> leidas = LorriLio.getInstance().getLClausulas();
		// The file lists c2 first and then c1, whose removed constraint is saved with the xx
		// prefix.
		assertEquals("c(c1,[ct(ct1,e(" + AB + ")),ct(xx2,ne(" + AC + "))])", leidas.get(2).toString());
		// The counter stays 3 even though ct2 is removed.
		assertEquals(3, LorriLio.getInstance().getContadorCT());
		p.dispose();
	}

	/*	Cierra el diálogo con el botón de la barra de título	*/
	private static void cerrar(JDialog d) throws Exception {
		// WINDOW_CLOSING is the event the title-bar close button sends; dispatchEvent delivers it
		// on the EDT.
		Pantalla.enEdt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
	}

	/*	Contesta Yes a la pregunta y cancela la elección del fichero de la especificación nueva	*/
	private static void siYCancelar(JDialog pregunta) throws Exception {
		// Yes leads to choosing a file, because the window has none; cancelling that choice leaves
		// changes unsaved.
		Pantalla.pulsar(pregunta, "Yes");
		JFileChooser elector = Pantalla.buscar(Pantalla.dialogo(), JFileChooser.class).get(0);
		Pantalla.enEdt(elector::cancelSelection);
	}

	@Test
	public void nuevoYSalirConCambiosPreguntanSiGuardar() throws Exception {
		PanelPrincipal p = Pantalla.luego(() -> new PanelPrincipal(false)).get();
		// Marking the window modified makes Exit, Open and New ask before leaving.
		Pantalla.enEdt(() -> p.setModificado());
		FutureTask<Void> salir = Pantalla.pulsarLuego(Pantalla.item(p, "Exit"));
		JDialog pregunta = Pantalla.dialogo();
		assertEquals("Save changes?", Pantalla.mensaje(pregunta));
		Pantalla.pulsar(pregunta, "Cancel");
		salir.get();
		assertTrue(p.isDisplayable());

		// cerrar la pregunta con la barra de título, o contestar Yes y cancelar el fichero, no cierra sin guardar
		salir = Pantalla.pulsarLuego(Pantalla.item(p, "Exit"));
		cerrar(Pantalla.dialogo());
		salir.get();
		assertTrue(p.isDisplayable());
		salir = Pantalla.pulsarLuego(Pantalla.item(p, "Exit"));
		siYCancelar(Pantalla.dialogo());
		salir.get();
		assertTrue(p.isDisplayable());
		FutureTask<Void> abrir = Pantalla.pulsarLuego(Pantalla.item(p, "Open..."));
		JFileChooser elector = Pantalla.buscar(Pantalla.dialogo(), JFileChooser.class).get(0);
		File f = especificacion("[c(c1,[ct(ct1,e(" + AB + "))])]", 1, 1);
		Pantalla.enEdt(() -> {
			elector.setSelectedFile(f);
			elector.approveSelection();
		});
		// After the file is chosen the save question appears; closing it keeps the modified window
		// open.
		cerrar(Pantalla.dialogo());
		abrir.get();
		assertTrue(p.isDisplayable());
		FutureTask<Void> nuevo = Pantalla.pulsarLuego(Pantalla.item(p, "New"));
		siYCancelar(Pantalla.dialogo());
		nuevo.get();
		assertTrue(p.isDisplayable());

		nuevo = Pantalla.pulsarLuego(Pantalla.item(p, "New"));
		pregunta = Pantalla.dialogo();
		// New asks a different question. Answering No discards the changes, closes this window and
		// leaves an empty "New" one.
		assertEquals("Save changes before closing the file?", Pantalla.mensaje(pregunta));
		Pantalla.pulsar(pregunta, "No");
		nuevo.get();
		assertFalse(p.isDisplayable());
		assertEquals(0, ((PanelPrincipal) Pantalla.ventana("New")).getLClausulas().getNumElem());
	}

	@Test
	public void copiarYPegarEntreEditores() throws Exception {
		// Editors are built on the EDT but never shown; their buttons are still pressed directly.
		Editor origen = Pantalla.luego(() -> new Editor()).get();
		Editor destino = Pantalla.luego(() -> new Editor()).get();
		Pantalla.meterPatron(origen, AB).get();
		Pantalla.enEdt(() -> {
			// A press at (1,1), a drag to (900,900) and a release draw a selection rectangle
			// around the whole pattern; the release has no button held, so its modifiers are 0.
			int boton = MouseEvent.BUTTON1_DOWN_MASK;
			origen.mousePressed(new MouseEvent(origen, MouseEvent.MOUSE_PRESSED, 0, boton, 1, 1, 1, false, MouseEvent.BUTTON1));
			origen.mouseDragged(new MouseEvent(origen, MouseEvent.MOUSE_DRAGGED, 0, boton, 900, 900, 0, false, MouseEvent.BUTTON1));
			origen.mouseReleased(new MouseEvent(origen, MouseEvent.MOUSE_RELEASED, 0, 0, 900, 900, 1, false, MouseEvent.BUTTON1));
		});
		Pantalla.pulsar(origen, "Copy");
		Pantalla.pulsar(destino, "Paste");
		assertEquals(AB, destino.getPatron().get(1).toString());
	}

	@Test
	public void separarYVolverAUnirElEditorDeResultados() throws Exception {
		// In monomorphism mode the EditorCTParaTodo contains three editors, and index 2 is the
		// result editor.
		JFrame ventana = Pantalla.luego(() -> {
			JFrame v = new JFrame("Monomorphism");
			v.setContentPane(new EditorCTParaTodo(Editor.MODO_MONOMORFISMO));
			v.setVisible(true);
			return v;
		}).get();
		Editor resultado = Pantalla.buscar(ventana, Editor.class).get(2);
		Pantalla.pulsar(resultado, "Detach");
		// Detach moves the editor object itself into a new frame as its content pane.
		assertEquals(resultado, ((JFrame) Pantalla.ventana("Detached editor")).getContentPane());
		Pantalla.pulsar(resultado, "Reattach");
		assertEquals(3, Pantalla.buscar(ventana, Editor.class).size());
		// The button is found by its tooltip, because its text changes while detached and goes
		// back to "Detach" after reattaching.
		assertEquals("Detach", Pantalla.boton(resultado, "Detaches the editor to a new window").getText());
		ventana.dispose();
	}
}
