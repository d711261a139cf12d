package interfaz;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import listas.List;

import patron.Clausula;
import patron.Constraint;

/**
 * Componente que representa una cláusula en el panel que contiene las cláusulas de una especificación.
 */
public class ElementoClausula {

	private JLabel label;
	private JTextField tf;

	private JButton boton;
	private JButton botonArriba;
	private JButton botonAbajo;

	private JLabel labelEliminar;
	private JCheckBox cbEliminar;

	private Clausula clausula;

	private List<ElementoConstraint> lConstraints;
	private List<ElementoConstraint> lConstraintsEliminados;
	private PanelPrincipal panelPrincipal;
	private boolean eliminado;

	////////////////////////////////////
	/////////// CONSTRUCTORES //////////
	////////////////////////////////////

	/**
	 * Crea una nueva cláusula introducida por el usuario.
	 */
	public ElementoClausula(PanelPrincipal panel) {
		
		panelPrincipal = panel;

		// Paneles
		label = new JLabel("New Clause");
		tf = new JTextField();
		tf.setEditable(false);
		tf.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		tf.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		boton = new JButton("Edit");

		botonArriba = new JButton("/\\");
		botonArriba.setVisible(false);
		botonAbajo = new JButton("\\/");
		botonArriba.setMargin(new Insets(2, 0, 2, 0));
		botonArriba.setMaximumSize(new Dimension(25, 12));
		botonArriba.setMinimumSize(new Dimension(25, 12));
		botonArriba.setPreferredSize(new Dimension(25, 12));
		botonAbajo.setMargin(new Insets(2, 0, 2, 0));
		botonAbajo.setMaximumSize(new Dimension(25, 12));
		botonAbajo.setMinimumSize(new Dimension(25, 12));
		botonAbajo.setPreferredSize(new Dimension(25, 12));
		botonAbajo.setVisible(false);

		labelEliminar = new JLabel("Delete");
		labelEliminar.setVisible(false);
		cbEliminar = new JCheckBox("");
		cbEliminar.setVisible(false);

		// Resto
		clausula = null;
		lConstraints = new List<>();
		lConstraintsEliminados = new List<>();
		eliminado = false;

		// Listeners
		listenersComun();
		
	}

	/**
	 * Crea una nueva cláusula con clausulaInicial.
	 * @param clausulaInicial Cláusula que quedará representada en este componente.
	 * @param panel Panel principal.
	 * @param eliminado Indica si la cláusula está eliminada.
	 */
	public ElementoClausula(Clausula clausulaInicial, PanelPrincipal panel, boolean eliminado) {

		this.eliminado = eliminado;

		panelPrincipal = panel;

		// Componentes visuales
		label = new JLabel(clausulaInicial.getId().toUpperCase());
		tf = new JTextField();
		tf.setEditable(false);
		tf.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		tf.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		boton = new JButton("Edit");
		
		botonArriba = new JButton("/\\");
		botonArriba.setMargin(new Insets(2, 0, 2, 0));		
		botonArriba.setMaximumSize(new Dimension(25, 12));		
		botonArriba.setMinimumSize(new Dimension(25, 12));		
		botonArriba.setPreferredSize(new Dimension(25, 12));
		botonAbajo = new JButton("\\/");
		botonAbajo.setMargin(new Insets(2, 0, 2, 0));		
		botonAbajo.setMaximumSize(new Dimension(25, 12));
		botonAbajo.setMinimumSize(new Dimension(25, 12));		
		botonAbajo.setPreferredSize(new Dimension(25, 12));
		
		if (eliminado) {
			labelEliminar = new JLabel("Restore");
		} else {
			labelEliminar = new JLabel("Delete");
		}
		cbEliminar = new JCheckBox("");
		
		

		// Listas de constraints
		clausula = clausulaInicial;
		lConstraints = new List<>();
		lConstraintsEliminados = new List<>();
		for (clausulaInicial.getConstraints().goFirst(); clausulaInicial.getConstraints().hasNext(); clausulaInicial.getConstraints().goNext()) {
			Constraint actConst = clausulaInicial.getConstraints().get();
			// Si su id empieza por 'x' es un constraint eliminado
			if (actConst.getId().charAt(0) == 'x') { 
				// This renames the Constraint object inside clausulaInicial itself. The 'x' marker
				// is gone after this, so a later pass over the same clause puts every constraint
				// in the active list.
				actConst.setId("ct" + actConst.getIdNum());
				ElementoConstraint elemento = new ElementoConstraint(actConst,panelPrincipal, true);
				elemento.setClausulaPadre(this);
				lConstraintsEliminados.add(elemento);
			} else {
				ElementoConstraint elemento = new ElementoConstraint(actConst,panelPrincipal, false);
				elemento.setClausulaPadre(this);
				lConstraints.add(elemento);
			}
		}

		// Listeners
		listenersComun();
		listenersOtros();
		
		// clausula is already set here, so generarClausula only rebuilds it from the active
		// constraints, which drops the deleted ones from it, and then fills the text field.
		generarClausula();
		
	}

	////////////////////////////////
	/////////// SETS ///////////////
	////////////////////////////////
	
	public void setConstraintsEliminados(List<ElementoConstraint> lista) {
		// Builds new deleted-state wrappers parented to this clause instead of reusing the given
		// ones. addLast keeps the order of the input list.
		lConstraintsEliminados = new List<>();
		for (lista.goFirst(); lista.hasNext(); lista.goNext()) {
			ElementoConstraint elemento = new ElementoConstraint(lista.get().getConstraint(),panelPrincipal, true);
			elemento.setClausulaPadre(this);
			lConstraintsEliminados.addLast(elemento);
		}
	}

	
	////////////////////////////////
	/////////// PRIVADOS ///////////
	////////////////////////////////

	private void listenersComun() {
	
		// Botón editar
		boton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionBotonEditar();
			}
		});
		
	}
	
	/**
	 * Attached once per element, either in the second constructor or when a placeholder first gets
	 * its id. These two paths never run for the same instance, so no listener is added twice.
	 */
	private void listenersOtros() {
		
		// Botón mover arriba
		botonArriba.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moverArriba();
				panelPrincipal.repintarPaneles();
				panelPrincipal.setModificado();
			}
		});
		
		// Botón mover abajo
		botonAbajo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moverAbajo();
				panelPrincipal.repintarPaneles();
				panelPrincipal.setModificado();
			}
		});
		
		// Checkbox eliminar
		cbEliminar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The checkbox toggles between the active and deleted lists according to the
				// current state.
				if (eliminado == false) {
					eliminar();
				} else {
					restaurar();
				}
				panelPrincipal.repintarPaneles();
				panelPrincipal.setModificado();
				
			}
		});
		
	}

	private void accionBotonEditar() {
		panelPrincipal.setClausulaSeleccionada(this);
	}

	/////////////////////////////
	///////// GETTER ////////////
	/////////////////////////////

	public JLabel getLabel() {
		return label;
	}

	public JTextField getTextField() {
		return tf;
	}

	public JButton getBotonEditar() {
		return boton;
	}

	public JButton getBotonArriba() {
		return botonArriba;
	}

	public JButton getBotonAbajo() {
		return botonAbajo;
	}

	public JLabel getLabelEliminar() {
		return labelEliminar;
	}

	public Clausula getClausula() {
		return clausula;
	}

	public JCheckBox getCheckBoxEliminar() {
		return cbEliminar;
	}

	public List<ElementoConstraint> getLConstraints() {
		return lConstraints;
	}

	public List<ElementoConstraint> getLConstrEliminados() {
		return lConstraintsEliminados;
	}

	
	////////////////////////////////
	/////////// METODOS ////////////
	////////////////////////////////

	/**
	 * 1. Obtiene los constraints de sus componentes visuales.<br>
	 * 2. Crea una nueva cláusula con ellos si no tenía una anterior.<br>
	 * 3. Si ya la tenía, la sustituye por una cláusula con el mismo id y los nuevos constraints.<br>
	 * 4. Si es nueva, muestra los dos botones y el label (delete o restore).<br>
	 * 5. Si es nueva, crea en el panel principal la última cláusula vacía.<br>
	 * <b>Importante:</b> panelPrincipal debe no ser null para que añada la nueva cláusula a panelPrincipal.getLClausulas().
	 */
	public void generarClausula() {

		// Obtención de constraints en una lista de constraints
		List<Constraint> constraints = new List<>();
		for (lConstraints.goFirst(); lConstraints.hasNext(); lConstraints.goNext()) {
			ElementoConstraint elemento = lConstraints.get();
			constraints.addLast(elemento.getConstraint());
		}

		// Si no tenía cláusula, se crea una nueva cláusula
		if (clausula == null) {

			// Creación de cláusula
			String id = "c" + panelPrincipal.gensymC();

			// With gensymC giving 3, the id is "c3" and the label reads "C3".
			clausula = new Clausula(id, constraints);
			label.setText(id.toUpperCase());

			// Se muestran los botones y el label de abajo
			botonArriba.setVisible(true);
			botonAbajo.setVisible(true);
			labelEliminar.setVisible(true);
			cbEliminar.setVisible(true);

			listenersOtros();

			// Se añade al panel principal
			panelPrincipal.getLClausulas().addLast(this);

			// Se crea una nueva cláusula
			panelPrincipal.crearUltimaClausula();

			// Si tenía clausula se modifica todo sin volver a añadir
		} else {
			// The id is kept but a new Clausula object replaces the old one. Anyone holding the
			// previous object keeps the old constraints.
			clausula = new Clausula(clausula.getId(), constraints);
		}
		
		rellenarTextField();

	}


	/**
	 * Joins the constraint ids in upper case with " v ". For ct1 and ct2 this gives "CT1 v CT2".
	 * With no constraints the field is left empty.
	 */
	private void rellenarTextField() {
		// Establecimiento de constraints en el textfield
		String texto = "";
		clausula.getConstraints().goFirst();
		if (clausula.getConstraints().hasNext()) {
			texto = clausula.getConstraints().get().getId().toUpperCase();
			clausula.getConstraints().goNext();
		}
		while (clausula.getConstraints().hasNext()) {
			texto = texto.concat(" v " + clausula.getConstraints().get().getId().toUpperCase());
			clausula.getConstraints().goNext();
		}
		tf.setText(texto);
	}

	/**
	 * Searches only the list that matches the deleted state, so a row moves only among clauses in
	 * the same state. adelantar acts on the list's cursor, which the loop leaves on this element.
	 */
	private void moverArriba() {
		List<ElementoClausula> lista;
		if (eliminado == false) {
			lista = panelPrincipal.getLClausulas();
		} else {
			lista = panelPrincipal.getLClausulasEliminadas();
		}
		lista.goFirst();
		while (lista.hasNext() && !lista.get().equals(this)) 
			lista.goNext();
		lista.adelantar();
		
	}

	private void moverAbajo() {
		List<ElementoClausula> lista;
		if (eliminado == false) {
			lista = panelPrincipal.getLClausulas();
		} else {
			lista = panelPrincipal.getLClausulasEliminadas();
		}
		
		lista.goFirst();
		while (lista.hasNext() && !lista.get().equals(this)) 
			lista.goNext();
		lista.atrasar();

	}

	private void eliminar() {
		eliminado = true;
		// The checkbox is unticked again so it works as a one-shot action. The label then names
		// the next action (Restore or Delete).
		cbEliminar.setSelected(false);
		panelPrincipal.getLClausulas().remove(this);
		panelPrincipal.getLClausulasEliminadas().addLast(this);
		labelEliminar.setText("Restore");
		
	}

	private void restaurar() {
		eliminado = false;
		cbEliminar.setSelected(false);
		panelPrincipal.getLClausulasEliminadas().remove(this);
		// A restored clause goes to the end of the active list, not back to its old position.
		panelPrincipal.getLClausulas().addLast(this);
		labelEliminar.setText("Delete");

	}

	@Override
	public String toString() {
		return clausula.getId();
	}

}
