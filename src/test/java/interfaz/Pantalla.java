package interfaz;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import listas.List;

import patron.AnalizadorPatrones;
import patron.ConjuntoClausulas;
import patron.Patron;

/*	Ayudas de las pruebas: arrancar el programa como lo hace main, buscar componentes y contestar los diálogos
 * modales desde el hilo de la prueba mientras el de eventos los muestra.	*/
final class Pantalla {

	private Pantalla() {}

	/*	Arranca el programa como main y devuelve su ventana principal	*/
	static PanelPrincipal arrancar() throws Exception {
		// main can return before the window shows, so it is waited for by title.
		Aplicacion.main(new String[0]);
		return (PanelPrincipal) ventana("New");
	}

	static void enEdt(Runnable r) throws Exception {
		// invokeAndWait throws if called on the event thread, so the tests call this only from
		// their own thread.
		SwingUtilities.invokeAndWait(r);
	}

	/*	Ejecuta en el hilo de eventos sin esperar: los diálogos que abra los contesta la prueba, que espera después
	 * a que acabe	*/
	static <T> FutureTask<T> luego(Callable<T> c) {
		FutureTask<T> t = new FutureTask<T>(c);
		// Queued without waiting, so the test thread stays free to answer a modal dialog this task
		// opens. get() then rethrows anything the task threw.
		SwingUtilities.invokeLater(t);
		return t;
	}

	static FutureTask<Void> pulsarLuego(AbstractButton b) {
		return luego(() -> {
			b.doClick();
			return null;
		});
	}

	private static <T> T esperar(Supplier<T> s, String error) throws Exception {
		// Polls every 50 ms, 200 times, so it gives up after about 10 seconds.
		for (int i = 0; i < 200; i++) {
			T t = s.get();
			if (t != null)
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError(error);
	}

	/*	El diálogo que se muestra, o null	*/
	static JDialog dialogoVisible() {
		// If several dialogs show, it takes the first one Window.getWindows lists.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	static JDialog dialogo() throws Exception {
		return esperar(Pantalla::dialogoVisible, "No dialog shows");
	}

	static String mensaje(JDialog d) {
		return String.valueOf(buscar(d, JOptionPane.class).get(0).getMessage());
	}

	/*	Escribe el texto en el diálogo de entrada y pulsa OK	*/
	static void responder(JDialog d, String texto) throws Exception {
		// Changed on the event thread, like every other Swing call made from the tests.
		enEdt(() -> buscar(d, JTextField.class).get(0).setText(texto));
		pulsar(d, "OK");
	}

	static void pulsar(Container c, String texto) throws Exception {
		enEdt(() -> boton(c, texto).doClick());
	}

	/*	Escribe el patrón en el diálogo que abre el botón "p(N,H)" del editor	*/
	static FutureTask<Void> meterPatron(Editor e, String patron) throws Exception {
		FutureTask<Void> t = pulsarLuego(boton(e, "p(N,H)"));
		responder(dialogo(), patron);
		return t;
	}

	/*	El primer botón con ese texto o esa ayuda	*/
	static AbstractButton boton(Container c, String texto) {
		for (AbstractButton b : buscar(c, AbstractButton.class))
			if (texto.equals(b.getText()) || texto.equals(b.getToolTipText()))
				return b;
		throw new AssertionError("No button " + texto);
	}

	static Frame ventana(String titulo) throws Exception {
		return esperar(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals(titulo))
					return f;
			return null;
		}, "No window " + titulo);
	}

	static JMenuItem item(PanelPrincipal p, String texto) {
		return (JMenuItem) boton(p.getJMenuBar(), texto);
	}

	static <T> ArrayList<T> buscar(Container c, Class<T> tipo) {
		ArrayList<T> l = new ArrayList<T>();
		for (Component h : c.getComponents()) {
			if (tipo.isInstance(h))
				l.add(tipo.cast(h));
			if (h instanceof Container)
				l.addAll(buscar((Container) h, tipo));
		}
		// Menu items hang off the popup menu, not off the menu's components, so the popup is
		// searched too.
		if (c instanceof javax.swing.JMenu)
			l.addAll(buscar(((javax.swing.JMenu) c).getPopupMenu(), tipo));
		return l;
	}

	static Patron patron(String s) throws AnalizadorPatrones.AnalisisIncorrecto {
		return Aplicacion.getInstance().getAnalizador().analizarPatron(s);
	}

	static ConjuntoClausulas conjunto(String clausulas) throws AnalizadorPatrones.AnalisisIncorrecto {
		return new ConjuntoClausulas(Aplicacion.getInstance().getAnalizador().analizarConjuntoClausulas(clausulas));
	}

	/*	Las cláusulas de los elementos, una por línea	*/
	static String clausulas(List<ElementoClausula> l) {
		String s = "";
		for (l.goFirst(); l.hasNext(); l.goNext())
			s += l.get().getClausula() + "\n";
		return s;
	}
}
