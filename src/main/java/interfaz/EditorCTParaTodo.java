/*
 * Swing panel that puts a pre editor and a tree editor side by side, with a mode-dependent accept
 * button below them, and under that a result editor with previous/next arrows for browsing
 * solutions. The accept handler reads the patterns from the two input editors and asks the
 * Aplicacion singleton for a list of [pre, tree] pairs. It stores that list in preArboles and
 * shows the pair under the list cursor in the result editor. The arrow buttons move that cursor,
 * and comprobarBotonesIzqDer re-enables each arrow only when a neighbouring solution exists.
 */
package interfaz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import listas.List;

import patron.AnalizadorPatrones;
import patron.Patron;

public class EditorCTParaTodo extends JPanel{

	private static final long serialVersionUID = 1L;

	// Panel principal
	private JPanel panelArriba, panelAbajo;
	
	// Otros paneles (referencias a los editores)
	private Patron paratodoPre, paratodoArbol;
	private Editor editorPre, editorArbol, editorPreArbol;
	
	// Otros elementos
	private JButton botonAceptar, botonIzq, botonDer;
	private ImageIcon botonIzqSelected = new ImageIcon(this.getClass().getResource("/imagenes/flechaIzqSelected.jpg"));
	private ImageIcon botonIzqUnselected = new ImageIcon(this.getClass().getResource("/imagenes/flechaIzqUnselected.jpg"));
	private ImageIcon botonDerSelected = new ImageIcon(this.getClass().getResource("/imagenes/flechaDerSelected.jpg"));
	private ImageIcon botonDerUnselected = new ImageIcon(this.getClass().getResource("/imagenes/flechaDerUnselected.jpg"));
	
	// Modo
	private int modo;
	
	// Lista de [pre,árbol] del editor resultado
	private List<Patron[]> preArboles = new List<>();


	////////////////////////////////
	////// CONSTRUCTORES ///////////
	////////////////////////////////

	public EditorCTParaTodo(int modoLectura) {

		modo = modoLectura;

		// Operate mode builds the input editors with the chars '1' and '2'; shared-join mode gives
		// the pre editor the pre-tree mode; every other mode uses default editors.
		if (modo == Editor.MODO_OPERAR) {
			editorPre = new Editor('1');
			editorArbol = new Editor('2');
		} else if (modo == Editor.MODO_OPERAR_COMUN) {
			editorPre = new Editor(Editor.MODO_PREARBOL);
			editorArbol = new Editor('1');
		} else {
			editorPre = new Editor();
			editorArbol = new Editor();
		}

		// Must run after both input editors exist, because inicializar adds them to the top row
		// and creates the result editor.
		inicializar();
	}

	public EditorCTParaTodo(Patron pre, Patron arbol, int modoLectura, boolean soloLectura) {

		modo = modoLectura;

		Patron pre1 = null, arbol1 = null;
		// Reparsing the string form gives the input editors their own copies, so desnumerarFalso
		// changes only those copies while the result editor receives the original pre and arbol.
		try {
			pre1 = Aplicacion.getInstance().getAnalizador().analizarPatron(pre.toString());
			arbol1 = Aplicacion.getInstance().getAnalizador().analizarPatron(arbol.toString());
		} catch (AnalizadorPatrones.AnalisisIncorrecto e) {
			e.printStackTrace();
		}
		pre1.desnumerarFalso();
		arbol1.desnumerarFalso();

		editorPre = new Editor(pre1, soloLectura);
		editorArbol = new Editor(arbol1, soloLectura);
		inicializar();
		// editorPreArbol is created inside inicializar, so this call has to follow it.
		editorPreArbol.setPatrones(new Patron[]{pre,arbol});
	}


	///////////////////////////
	///////// SET /////////////
	///////////////////////////

	public void setParaTodo(Patron p1, Patron p2) {
		// These two patterns are what shared-join mode passes to operarComun; until this is called
		// they are null.
		paratodoPre = p1;
		paratodoArbol = p2;
		editorPre.setPatrones(new Patron[]{p1,p2});
	}


	///////////////////////////
	/////// M. PRIVADOS ///////
	///////////////////////////

	private void inicializar(){

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setName("EditorCTForAll");

		// Creación de los paneles
		panelArriba = new JPanel();
		panelArriba.setLayout(new BoxLayout(panelArriba, BoxLayout.Y_AXIS));
		panelAbajo = new JPanel();
		panelAbajo.setLayout(new BoxLayout(panelAbajo, BoxLayout.Y_AXIS));
		JPanel panelArribaFila = new JPanel();
		panelArribaFila.setLayout(new BoxLayout(panelArribaFila, BoxLayout.X_AXIS));
		JPanel panelArribaBoton = new JPanel();
		panelArribaBoton.setBorder(new EmptyBorder(5,5,5,5));
		panelArribaBoton.setLayout(new BorderLayout(0, 0));
		JPanel panelAbajoBoton = new JPanel();
		panelAbajoBoton.setBorder(new EmptyBorder(5,5,5,5));
		panelAbajoBoton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		// The result editor takes the same mode as this panel.
		editorPreArbol = new Editor(modo);

		// Panel de arriba
		panelArribaFila.add(editorPre);
		panelArribaFila.add(editorArbol);
		if (modo == Editor.MODO_PREARBOL) {
			botonAceptar = new JButton("Generate pre-tree");
		} else if (modo == Editor.MODO_MONOMORFISMO) {
			botonAceptar = new JButton("Generate monomorphism");
		} else if (modo == Editor.MODO_OPERAR) {
			botonAceptar = new JButton("Join");
		} else if (modo == Editor.MODO_OPERAR_COMUN) {
			botonAceptar = new JButton("Shared join");
		} else {
			botonAceptar = new JButton();
		}
		// An unbounded width with a fixed height of 23 lets the button stretch across the row
		// without growing taller.
		botonAceptar.setMaximumSize(new Dimension(Integer.MAX_VALUE,23));
		Dimension dimIzqYDer = new Dimension(50,26);
		botonIzq = new JButton();
		botonIzq.setMinimumSize(dimIzqYDer);
		botonIzq.setMaximumSize(dimIzqYDer);
		botonIzq.setPreferredSize(dimIzqYDer);
		botonIzq.setIcon(botonIzqUnselected);
		botonIzq.setPressedIcon(botonIzqSelected);
		botonIzq.setToolTipText("Previous solution");
		botonDer = new JButton();
		botonDer.setMinimumSize(dimIzqYDer);
		botonDer.setMaximumSize(dimIzqYDer);
		botonDer.setPreferredSize(dimIzqYDer);
		botonDer.setIcon(botonDerUnselected);
		botonDer.setPressedIcon(botonDerSelected);
		botonDer.setToolTipText("Next solution");

		// Listener botón aceptar
		botonAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Patron> pre = editorPre.getPatron(), arbol = editorArbol.getPatron();
				// Each editor has to hold exactly one pattern; get(1) then takes that single
				// pattern.
				if (pre.getNumElem()==1 && arbol.getNumElem()==1) {
					botonAceptar.setBackground(null);
					if (modo == Editor.MODO_PREARBOL) {
						preArboles = Aplicacion.getInstance().numerarPreArbol(pre.get(1), arbol.get(1));
					} else if (modo == Editor.MODO_MONOMORFISMO) {
						preArboles = Aplicacion.getInstance().hacerMonomorfismo(pre.get(1), arbol.get(1));
					} else if (modo == Editor.MODO_OPERAR) {
						preArboles = Aplicacion.getInstance().operar(pre.get(1), arbol.get(1));
					}
					// A non-empty result moves the cursor to the first pair and shows it; an empty
					// one turns the button red, clears the result editor and reports that there is
					// no solution.
					if (!preArboles.isEmpty()) {
						preArboles.goFirst();
						editorPreArbol.setPatrones(preArboles.get());
					} else {
						botonAceptar.setBackground(Color.RED);
						editorPreArbol.eliminarTodo();
						JOptionPane.showMessageDialog(null, "There does not exist any solution.", "", JOptionPane.ERROR_MESSAGE);
					}
				} else if (modo == Editor.MODO_OPERAR_COMUN && arbol.getNumElem() == 1) {
					botonAceptar.setBackground(null);
					preArboles = Aplicacion.getInstance().operarComun(paratodoPre, paratodoArbol, arbol.get(1));
					if (!preArboles.isEmpty()) {
						preArboles.goFirst();
						editorPreArbol.setPatrones(preArboles.get());
					} else {
						botonAceptar.setBackground(Color.RED);
						editorPreArbol.eliminarTodo();
						JOptionPane.showMessageDialog(null, "There does not exist any solution.", "", JOptionPane.ERROR_MESSAGE);
					}
				} else {
					// Emptying the list makes getPatrones return null and lets
					// comprobarBotonesIzqDer disable both arrows.
					preArboles.emptyList();
					botonAceptar.setBackground(Color.RED);
					editorPreArbol.eliminarTodo();
					JOptionPane.showMessageDialog(null, "The information is not correct.", "", JOptionPane.ERROR_MESSAGE);
				}

				// The arrows are re-evaluated after every computation, because the number of
				// solutions changes.
				comprobarBotonesIzqDer();
			}
		});

		// Listener botón izquierda
		botonIzq.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This arrow is enabled only when a previous pair exists, so the step stays inside
				// the list.
				preArboles.goPrevious();
				editorPreArbol.setPatrones(preArboles.get());
				comprobarBotonesIzqDer();
			}
		});

		// Listener botón derecha
		botonDer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				preArboles.goNext();
				editorPreArbol.setPatrones(preArboles.get());
				comprobarBotonesIzqDer();
			}
		});

		// Ensamblado de componentes
		panelArribaBoton.add(botonAceptar);
		panelArribaBoton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 28));
		panelArriba.add(panelArribaFila);
		panelArriba.add(panelArribaBoton);

		panelAbajoBoton.add(botonIzq);
		panelAbajoBoton.add(botonDer);
		editorPreArbol.setPadre(panelAbajo, 0, this);
		panelAbajo.add(editorPreArbol);
		panelAbajo.add(panelAbajoBoton);

		add(panelArriba);
		add(panelAbajo);

		// Inicialmente desactivados
		botonIzq.setEnabled(false);
		botonDer.setEnabled(false);
	}

	/**
	 * Tests for neighbours by stepping the cursor and then restoring it, which relies on hasNext
	 * being false once the cursor has left either end. With three pairs and the cursor on the
	 * second, stepping back still leaves hasNext true, so it steps forward again. Stepping forward
	 * to the third also leaves hasNext true, so it steps back, and both arrows stay enabled. With
	 * the cursor on the third, stepping forward leaves the list, so the right arrow is disabled
	 * and goLast puts the cursor back.
	 */
	private void comprobarBotonesIzqDer() {
		botonIzq.setEnabled(true);
		botonDer.setEnabled(true);

		preArboles.goPrevious();
		if (preArboles.hasNext()) {
			preArboles.goNext();
		} else {
			botonIzq.setEnabled(false);
			preArboles.goFirst();
		}

		preArboles.goNext();
		if (preArboles.hasNext()) {
			preArboles.goPrevious();
		} else {
			botonDer.setEnabled(false);
			preArboles.goLast();
		}
	}

	//////////////////////////////////////////
	////////////////// GET ///////////////////
	//////////////////////////////////////////
	
	public Patron[] getPatrones() {
		// Returns null when no computation has been run or the last one produced nothing;
		// otherwise it returns the pair currently being browsed.
		if (preArboles.isEmpty()) return null;
		else return preArboles.get();
	}

	/**
	 * May hold zero or several patterns; the accept handler only proceeds when it holds exactly
	 * one.
	 */
	public List<Patron> getPatronPre() {
		return editorPre.getPatron();
	}

	public List<Patron> getPatronArbol() {
		return editorArbol.getPatron();
	}
}
