package interfaz;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import listas.List;

import patron.Constraint;
import patron.Patron;

/*****************************************
	Esta clase recoge los elementos necesarios para crear o editar un constraint
	dentro de una cláusula.
**********************************************/

public class ElementoConstraint{
	
	//ATRIBUTOS
	
	
	private JLabel label;

	private JTextField tf;
	
	private JButton boton;
	
	private JButton botonArriba;
	
	private JButton botonAbajo;
	
	private JLabel labelEliminar;
	
	private JCheckBox cbEliminar;
	
	private Constraint constraint;
	
	private ElementoClausula clausulaPadre;
	
	private PanelPrincipal panelPrincipal;
	
	private boolean eliminado;
	
	
	//CONSTRUCTORAS

	/**** Crea un nuevo objeto con la infraestructura para crear un constraint nuevo.
	 * @param pp: panel principal al que pertenece
	**********/
	public ElementoConstraint(PanelPrincipal pp){
		panelPrincipal=pp;
		label=new JLabel("New Constraint");
		tf=new JTextField();
		tf.setEditable(false);
		tf.setMaximumSize(new Dimension(Integer.MAX_VALUE,20));
		
		boton=new JButton("Edit");
		
		botonArriba=new JButton("/\\");
		botonArriba.setMargin(new Insets(2,0,2,0));
		botonArriba.setMaximumSize(new Dimension(25,12));
		botonArriba.setMinimumSize(new Dimension(25,12));
		botonArriba.setPreferredSize(new Dimension(25,12));
		// Controls for moving and deleting stay hidden until setConstraint gives this element an
		// id and a place in its clause.
		botonArriba.setVisible(false);
		
		botonAbajo=new JButton("\\/");
		botonAbajo.setMargin(new Insets(2,0,2,0));
		botonAbajo.setMaximumSize(new Dimension(25,12));
		botonAbajo.setMinimumSize(new Dimension(25,12));
		botonAbajo.setPreferredSize(new Dimension(25,12));
		botonAbajo.setVisible(false);
		
		
		labelEliminar = new JLabel("Delete");
		labelEliminar.setVisible(false);
		cbEliminar = new JCheckBox("");
		cbEliminar.setVisible(false);
		
	
		constraint=null;
		eliminado = false;
		// Only the Edit listener is attached here. The move and delete listeners are attached in
		// setConstraint, once the element is in its clause's list.
		listenersComun();
	}
	
	
	/***** Crea un objeto ya con infraestructura de constraint antiguo.
	 * @param c: constraint a representar
	 * @param pp: panelPrincipal al que pertenece
	 * @param eliminado: indica si el constraint está eliminado
	 *******/
	public ElementoConstraint(Constraint c, PanelPrincipal pp, boolean eliminado){
		this.eliminado = eliminado;
		panelPrincipal=pp;
		label=new JLabel(c.getId().toUpperCase());
		tf=new JTextField();
		tf.setEditable(false);
		tf.setMaximumSize(new Dimension(Integer.MAX_VALUE,20));
		tf.setText(c.toString());
		
		boton=new JButton("Edit");
		
		botonArriba=new JButton("/\\");
		botonArriba.setMargin(new Insets(2,0,2,0));
		botonArriba.setMaximumSize(new Dimension(25,12));
		botonArriba.setMinimumSize(new Dimension(25,12));
		botonArriba.setPreferredSize(new Dimension(25,12));
		
		botonAbajo=new JButton("\\/");
		botonAbajo.setMargin(new Insets(2,0,2,0));
		botonAbajo.setMaximumSize(new Dimension(25,12));
		botonAbajo.setMinimumSize(new Dimension(25,12));
		botonAbajo.setPreferredSize(new Dimension(25,12));
		
		// The label follows the deleted state, because the checkbox toggles between deleting and
		// restoring.
		if(eliminado){
			labelEliminar = new JLabel("Restore");
		}
		else
			labelEliminar = new JLabel("Delete");
			
		cbEliminar = new JCheckBox("");
		
		constraint=c;
		
		listenersComun();
		listenersOtros();
	
	}

	
	/****Crea los escuchadores comunes a constraints existentes o nuevos
	 * ****/
	private void listenersComun(){
		
		boton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				accionBotonEditar();
			}
		});
	}
	
	/** Crea los escuchadores propios de los constraints ya existentes ***/
	private void listenersOtros(){
		botonArriba.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moverArriba();
				panelPrincipal.repintarPaneles();
				panelPrincipal.setModificado();
			}
		});
		
		botonAbajo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moverAbajo();
				panelPrincipal.repintarPaneles();
				panelPrincipal.setModificado();
				
			}
		});
		
		cbEliminar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The checkbox works as a toggle trigger. eliminar and restaurar clear its
				// selection, so it is unchecked again after each click.
				if (eliminado == false)
					eliminar();
				else
					restaurar();
				panelPrincipal.repintarPaneles();
				panelPrincipal.setModificado();
			}
		});
	}
	
	private void accionBotonEditar(){
		panelPrincipal.setConstraintSeleccionado(this);
	}
	
	/** Actualiza la referencia a su clausula padre ***/
	public void setClausulaPadre(ElementoClausula padre){
		clausulaPadre=padre;
	}
	
	public JLabel getLabel(){
		return label;
	}
	
	public JTextField getTextField(){
		return tf;
	}
	
	public JButton getBotonEditar(){
		return boton;
	}
	
	public JButton getBotonArriba(){
			return botonArriba;
	}
	
	public JButton getBotonAbajo(){
		return botonAbajo;
	}
	
	public JLabel getLabelEliminar(){
		return labelEliminar;
	}
	
	public JCheckBox getCheckBoxEliminar(){
		return cbEliminar;
	}
	
	public Constraint getConstraint(){
		return constraint;
	}
	
	/**Actualiza este elemento con un constraint nuevo o modificado; si era nuevo,
	 * pasa a ser un elemento con datos previamente introducidos.
	 * @param tipoConstraint: tipo de este nuevo constraint a actualizar
	 * @param p[]: patrones que lo definen (se usan los 2 primeros si su tipo es 3,
	 * 			y solo el primero en otro caso)
	 */
	public void setConstraint(int tipoConstraint, Patron[] p){
		//si este constraint es nuevo
		if (constraint==null){
			// An id is generated only on the first save. Later edits reuse the existing id.
			String id="ct"+panelPrincipal.gensymCT();
			// PARATODO reads p[0] and p[1], so p needs at least two elements. Every other type
			// reads only p[0].
			if(tipoConstraint==Constraint.PARATODO)
				constraint=new Constraint(id, tipoConstraint, p[0],p[1]);
			else
				constraint=new Constraint(id, tipoConstraint, p[0]);
			
			//actualizamos todos los elementos GUI
			clausulaPadre.getLConstraints().addLast(this);
			label.setText(id.toUpperCase());
			botonArriba.setVisible(true);
			botonAbajo.setVisible(true);
			labelEliminar.setVisible(true);
			cbEliminar.setVisible(true);
			// This runs only in the branch where constraint was null, which becomes non-null here.
			// So the listeners are attached once and buttons never fire twice.
			listenersOtros();
			panelPrincipal.crearUltimoConstraint();
		}
		else{ //el constraint ya existia
			if(tipoConstraint==Constraint.PARATODO)
				constraint=new Constraint(constraint.getId(), tipoConstraint, p[0],p[1]);
			else
				constraint=new Constraint(constraint.getId(), tipoConstraint, p[0]);
		}
			
		// clausulaPadre must be set before setConstraint, or this call and the addLast above fail.
		// The clause is regenerated after the Constraint object is replaced, so it shows the new
		// value.
		clausulaPadre.generarClausula(); //actualizamos su clausula padre
		tf.setText(constraint.toString()); //actualizamos el texto del constraint
		panelPrincipal.repintarPaneles();
	}
	
	/*** Mueve este constraint hacia arriba (hacia el principio de la lista)***/
	private void moverArriba(){
		List<ElementoConstraint> l;
		// A deleted constraint is reordered within the deleted list, not the active one.
		if (eliminado == false)
			l = clausulaPadre.getLConstraints();
		else
			l = clausulaPadre.getLConstrEliminados();
		
		l.goFirst();
		// The search stops at this element or when hasNext is false. adelantar acts wherever the
		// cursor ends up.
		while(l.hasNext()&&(!l.get().equals(this)))
			l.goNext();
		
		l.adelantar();
		clausulaPadre.generarClausula();
	}
	
	
	/*** Mueve este constraint hacia abajo (hacia el final de la lista)***/
	private void moverAbajo(){
		List<ElementoConstraint> l;
		if (eliminado == false)
			l = clausulaPadre.getLConstraints();
		else
			l = clausulaPadre.getLConstrEliminados();
		l.goFirst();
		// Same search as moverArriba; atrasar acts on the element under the cursor.
		while(l.hasNext()&&(!l.get().equals(this)))
			l.goNext();
		l.atrasar();
		
		clausulaPadre.generarClausula();
	}

	/** Elimina el constraint actual **/
	private void eliminar(){
		eliminado = true;
		cbEliminar.setSelected(false);
		
		// The element moves to the end of the deleted list. The clause is then regenerated so the
		// constraint drops out of it.
		clausulaPadre.getLConstraints().remove(this);
		clausulaPadre.getLConstrEliminados().addLast(this);
		clausulaPadre.generarClausula();
		labelEliminar.setText("Restore");
	}
	
	private void restaurar(){
		eliminado = false;
		cbEliminar.setSelected(false);
		
		clausulaPadre.getLConstrEliminados().remove(this);
		// A restored constraint goes to the end of the active list, not back to its earlier
		// position.
		clausulaPadre.getLConstraints().addLast(this);
		clausulaPadre.generarClausula();
		labelEliminar.setText("Delete");
	}
}
