/*
 * Shows the application's history as a scrollable list of numbered rows, exports that history to a
 * .txt file, and opens PanelPrincipal windows for a clause, a constraint or all clauses looked up
 * by identifier. The constructor loads the button icons, then inicializar builds the controls, the
 * top search bar and the history list, in that order. The history list is fetched once from
 * Aplicacion and walked with its own cursor (goFirst, hasNext, get, goNext), both when building
 * rows and when exporting. Closing the window hands the frame to Aplicacion to dispose of.
 */
package interfaz;

import lorriLio.LorriLio;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import listas.List;

import patron.Clausula;
import patron.Constraint;

public class HistorialFrame extends JFrame{

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JPanel panelArriba;
	private JPanel panelHistorial;
	private JScrollPane panelScroll;
	private SpringLayout sl;
	/**
	 * Starting folder for the export chooser: the working directory at first, then the folder last
	 * browsed when the user declined to overwrite a file.
	 */
	private File ruta;
	private JTextField tfclausula;
	private JTextField tfconstraint;
	private JButton botonExportar;
	private JButton botonclausula;
	private JButton botonconstraint;
	private JButton botontodos;
	/**
	 * History records shown in the rows; exportar walks the same list again, moving its cursor.
	 */
	private List<ElementoHistorial> lHistorial;
	
	
	private ImageIcon iconoBuscarUnselected;
	private ImageIcon iconoBuscarSelected;
	private ImageIcon iconoExportarUnselected;
	private ImageIcon iconoExportarSelected;
	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launch on the Swing event thread; pack sizes the frame to its preferred size
		// before it is shown.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					HistorialFrame frame = new HistorialFrame();
					frame.pack();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	public HistorialFrame() {
		
		ruta = new File(System.getProperty("user.dir"));
		// Icons must be loaded before inicializar, because the buttons built there read these
		// fields.
		iconoBuscarUnselected = new ImageIcon(getClass().getResource("/imagenes/buscarUnselected.jpg"));
		iconoBuscarSelected = new ImageIcon(getClass().getResource("/imagenes/buscarSelected.jpg"));
		iconoExportarUnselected = new ImageIcon(getClass().getResource("/imagenes/exportarUnselected.jpg"));
		iconoExportarSelected = new ImageIcon(getClass().getResource("/imagenes/exportarSelected.jpg"));
		
		inicializar();
		
	}
	
	private void inicializar(){
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		setMinimumSize(new Dimension(600,150));
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		sl = new SpringLayout();
		contentPane.setLayout(sl);
		setContentPane(contentPane);
		
		
		// The fields and buttons must exist before panelArriba places them, and panelHistorial
		// anchors its top edge to panelArriba, so these three calls keep this order.
		inicializarTextFieldsBotones();		
		panelArriba();
		panelHistorial();
		
		setTitle("History");
		// Replaces the size from setBounds while keeping its 100,100 position.
		setSize(600, 500);
		// Overrides the earlier DISPOSE_ON_CLOSE, so the close button only fires the listener
		// below, which routes disposal through Aplicacion.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter() {
	  		  public void windowClosing(WindowEvent we) {
	  			  exit();
	  	      }
		});
	}
	
	private void exit(){
		Aplicacion.getInstance().dispose(this);
	}
	
	private void inicializarTextFieldsBotones() {
		
		Dimension dimension = new Dimension(26, 25);
		Dimension dimExportar = new Dimension(34, 34);
		
		botonExportar = new JButton();
		botonExportar.setMinimumSize(dimExportar);
		botonExportar.setMaximumSize(dimExportar);
		botonExportar.setPreferredSize(dimExportar);
		botonExportar.setToolTipText("Exports the history to a text file.");
		botonExportar.setIcon(iconoExportarUnselected);
		botonExportar.setPressedIcon(iconoExportarSelected);
		// Pressing Enter in either text field and clicking its search button run the same search
		// action.
		botonExportar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				accionExportar();		
			}
		});
		
		tfclausula = new JTextField();
		tfclausula.setToolTipText("Enter the identifier of a clause.");
		// Unbounded width with a 23 px cap lets BoxLayout stretch the field sideways without
		// making it taller.
		tfclausula.setMaximumSize(new Dimension(Integer.MAX_VALUE, 23));
		tfclausula.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				accionBotonClausula();
			}
		});
		
		botonclausula = new JButton();
		botonclausula.setMargin(new Insets(2, 4, 2, 4));
		botonclausula.setMaximumSize(dimension);
		botonclausula.setMinimumSize(dimension);
		botonclausula.setPreferredSize(dimension);
		botonclausula.setIcon(iconoBuscarUnselected);
		botonclausula.setPressedIcon(iconoBuscarSelected);
		botonclausula.setToolTipText("Search");
		botonclausula.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accionBotonClausula();
			}
		});
		
		tfconstraint = new JTextField();
		tfconstraint.setToolTipText("Enter the identifier of a constraint");
		tfconstraint.setMaximumSize(new Dimension(Integer.MAX_VALUE, 23));
		tfconstraint.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				accionBotonConstraint();
			}
		});
		
		
		botonconstraint = new JButton();
		botonconstraint.setMargin(new Insets(2, 4, 2, 4));
		botonconstraint.setMaximumSize(dimension);
		botonconstraint.setMinimumSize(dimension);
		botonconstraint.setPreferredSize(dimension);
		botonconstraint.setIcon(iconoBuscarUnselected);
		botonconstraint.setPressedIcon(iconoBuscarSelected);
		botonconstraint.setToolTipText("Search");
		botonconstraint.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				accionBotonConstraint();
			}
		});

		
		botontodos = new JButton("See");
		botontodos.setAlignmentX(JButton.CENTER_ALIGNMENT);
		botontodos.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		botontodos.setMinimumSize(dimension);
		botontodos.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				accionBotonTodos();
			}
		});
	
	}

	private void panelArriba() {
				
		// Each of the three columns is capped at 300 px wide, with a preferred size of 300x50.
		Dimension max = new Dimension(300, Integer.MAX_VALUE);
		Dimension pref = new Dimension(max.width, 50);
		
		panelArriba = new JPanel();
		panelArriba.setLayout(new BoxLayout(panelArriba, BoxLayout.X_AXIS));
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
		panel1.setMaximumSize(max);
		panel1.setPreferredSize(pref);
		
		JPanel panel11 = new JPanel();
		panel11.setLayout(new BoxLayout(panel11,  BoxLayout.X_AXIS));
		JLabel buscarclausula = new JLabel("Search clause:");
		panel11.add(buscarclausula);
		
		JPanel panel12 = new JPanel();
		panel12.setLayout(new BoxLayout(panel12,  BoxLayout.X_AXIS));
		panel12.add(tfclausula);
		panel12.add(Box.createRigidArea(new Dimension(3,0)));
		panel12.add(botonclausula);
		
		panel1.add(panel11);
		panel1.add(Box.createRigidArea(new Dimension(0,3)));
		panel1.add(panel12);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
		panel2.setMaximumSize(max);
		panel2.setPreferredSize(pref);
		
		JPanel panel21 = new JPanel();
		panel21.setLayout(new BoxLayout(panel21,  BoxLayout.X_AXIS));
		JLabel buscarconstraint = new JLabel("Search constraint:");
		panel21.add(buscarconstraint);
		
		JPanel panel22 = new JPanel();
		panel22.setLayout(new BoxLayout(panel22,  BoxLayout.X_AXIS));
		panel22.add(tfconstraint);
		panel22.add(Box.createRigidArea(new Dimension(3,0)));
		panel22.add(botonconstraint);
		
		panel2.add(panel21);
		panel2.add(Box.createRigidArea(new Dimension(0,3)));
		panel2.add(panel22);
		
		JPanel panel3 = new JPanel();
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
		panel3.setMaximumSize(max);
		panel3.setPreferredSize(pref);
		
		JPanel panel31 = new JPanel();
		panel31.setLayout(new BoxLayout(panel31, BoxLayout.X_AXIS));
		JLabel todasclausulas = new JLabel("See all clauses:");
		panel31.add(todasclausulas);
		
		panel3.add(panel31);
		panel3.add(Box.createRigidArea(new Dimension(0,3)));
		panel3.add(botontodos);
		
		// The glue pieces share any spare width evenly between the export button and the three
		// columns, while the rigid areas keep at least 10 px between them.
		panelArriba.add(Box.createHorizontalGlue());
		panelArriba.add(botonExportar);
		panelArriba.add(Box.createRigidArea(new Dimension(10,0)));
		panelArriba.add(Box.createHorizontalGlue());
		panelArriba.add(panel1);
		panelArriba.add(Box.createRigidArea(new Dimension(10,0)));
		panelArriba.add(Box.createHorizontalGlue());
		panelArriba.add(panel2);
		panelArriba.add(Box.createRigidArea(new Dimension(10,0)));
		panelArriba.add(Box.createHorizontalGlue());
		panelArriba.add(panel3);
		panelArriba.add(Box.createHorizontalGlue());
		
		contentPane.add(panelArriba);
		
		// The top bar is pinned to the top, left and right of the content pane; its height comes
		// from its preferred size.
		sl.putConstraint(SpringLayout.NORTH, panelArriba, 0, SpringLayout.NORTH, contentPane);
		sl.putConstraint(SpringLayout.WEST, panelArriba, 0, SpringLayout.WEST, contentPane);
		sl.putConstraint(SpringLayout.EAST, panelArriba, 0, SpringLayout.EAST, contentPane);
		
	}
	
	private void panelHistorial(){
		
		panelHistorial = new JPanel();
		panelHistorial.setLayout(new BoxLayout(panelHistorial, BoxLayout.Y_AXIS));
		
		panelScroll = new JScrollPane(panelHistorial);
		panelScroll.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "History", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Each wheel event moves the view a fixed 15 px, up for negative rotation and down
		// otherwise, whatever the rotation amount. For example, a view at y=30 scrolled up asks
		// for y=15.
		panelScroll.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				JViewport viewPort = panelScroll.getViewport();
	            Point vpp = viewPort.getViewPosition();
	            int dy = 15;
	            if(e.getWheelRotation() < 0) dy = -dy;
	            vpp.translate(0, dy);
	            panelHistorial.scrollRectToVisible(new Rectangle(vpp, viewPort.getSize()));
			}
		});
		
		
		// Rows are built only once, here, so later changes to the history do not appear in this
		// frame.
		lHistorial = Aplicacion.getInstance().historial();
		
		lHistorial.goFirst();
		
		while(lHistorial.hasNext()){
			// Each row holds the record number, a read-only field with the text from generarTexto,
			// and the record's own button; a Swing component has only one parent, so adding that
			// button here takes it out of any container it was in before.
			JPanel panelNuevo = new JPanel();
			panelNuevo.setLayout(new BoxLayout(panelNuevo, BoxLayout.X_AXIS));
			
			panelNuevo.setBorder(new EmptyBorder(5, 5, 5, 5));
			
			ElementoHistorial elemActual = lHistorial.get();
			
			panelNuevo.add(new JLabel(elemActual.getNum()+"."));
			
			JTextField tf = new JTextField();
			tf.setEditable(false);
			tf.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			tf.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			tf.setText(generarTexto(elemActual));
			panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
			panelNuevo.add(tf);
			panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
			panelNuevo.add(elemActual.getBoton());
			
			panelHistorial.add(panelNuevo);
			
			lHistorial.goNext();
		}
			
		contentPane.add(panelScroll);
		
		// The scroll pane fills everything from 10 px below the top bar down to the bottom of the
		// content pane.
		sl.putConstraint(SpringLayout.NORTH, panelScroll, 10, SpringLayout.SOUTH, panelArriba);
		sl.putConstraint(SpringLayout.WEST, panelScroll, 0, SpringLayout.WEST, contentPane);
		sl.putConstraint(SpringLayout.EAST, panelScroll, 0, SpringLayout.EAST, contentPane);
		sl.putConstraint(SpringLayout.SOUTH, panelScroll, 0, SpringLayout.SOUTH, contentPane);
			
	}
	
	/**
	 * Picks a text format from the record's type, and falls back to a fixed message for an unknown
	 * type. For example, a rule record with rule R, clauses c1 and c2, constraints k1 and k2 and
	 * result list [c3] gives "=> (R) c1 and c2 on k1 and k2 => {c3}". The FALSE case shows only
	 * the item returned by get(1) of the clause list.
	 */
	private String generarTexto(ElementoHistorial elem){
		
		String s;
		
		if(elem.getTipo() == ElementoHistorial.TIPO_LISTA){
			s = escribirLista(elem.getListaClausulas());
		}else if(elem.getTipo() == ElementoHistorial.TIPO_SUBSUNCION){
			s = " => (subsumed clauses) "+escribirLista(elem.getListaClausulas());
		}else if(elem.getTipo() == ElementoHistorial.TIPO_REGLA){
			s = "=> ("+elem.getRegla()+") "+elem.getClausula1()+" and "+elem.getClausula2()+" on "+elem.getConstr1()+" and "+elem.getConstr2()+" => "+escribirLista(elem.getListaClausulas());
		}else if(elem.getTipo() == ElementoHistorial.TIPO_FALSE){
			s = " *** "+elem.getListaClausulas().get(1)+" = FALSE ***";
		}else if(elem.getTipo() == ElementoHistorial.TIPO_UNFOLD){
			s = "UNFOLD -> Applied to: "+escribirLista(elem.getListaClausulas());
		}else if(elem.getTipo() == ElementoHistorial.TIPO_SUSTITUCION){
			s = "[Replaced "+escribirLista(elem.getListaClausulas())+" with "+escribirLista(elem.getListaClausulas2())+"]";
		}else {
			s = "-Not compatible history record-";
		}
	
		return s;
	}
	
	/**
	 * Joins the items in braces with ", " separators: [a, b, c] gives "{a, b, c}" and an empty
	 * list gives "{}". The first item is written before the loop so that no separator leads the
	 * text. This leaves the list's cursor past its end.
	 */
	private String escribirLista(List<String> l){
		
		String s = "{";
		
		l.goFirst();
		
		if(l.hasNext()){
			s = s.concat(l.get());
			l.goNext();
		}
		
		while(l.hasNext()){
			s = s.concat(", "+l.get());
			l.goNext();
		}
		
		s = s.concat("}");
		
		return s;
	}
	
	/**
	 * Uses an open dialog relabelled "Save". A path gets ".txt" appended unless it already ends in
	 * exactly ".txt", so "/tmp/a" becomes "/tmp/a.txt" and "x.TXT" becomes "x.TXT.txt". The length
	 * check comes first so that substring never gets a negative index. If the user will not
	 * overwrite an existing file, the browsed folder is remembered and the chooser opens again
	 * through recursion; cancelling ends the recursion.
	 */
	private void accionExportar(){
		
		JFileChooser explorador = new JFileChooser(ruta); 
		explorador.setDialogTitle("Export");
		explorador.setApproveButtonText("Save");
		
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files (*.txt)", "txt");
		explorador.setFileFilter(filter);
		int returnVal = explorador.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String nombreFichero;
			nombreFichero = explorador.getSelectedFile().getAbsolutePath();
			if(nombreFichero.length() <= 4){
				nombreFichero = nombreFichero+".txt";
			}else if(!(nombreFichero.substring(nombreFichero.length()-4)).equals(".txt")){
				nombreFichero = nombreFichero+".txt";
			}
			
			if(LorriLio.getInstance().existe(nombreFichero)){
				int seleccion = JOptionPane.showConfirmDialog(null, "The file already exists. Do you want to overwrite it?", "Save", JOptionPane.YES_NO_OPTION); 
				if(seleccion == JOptionPane.YES_OPTION){
					exportar(nombreFichero);
				}else{
					ruta = explorador.getCurrentDirectory();
					accionExportar();
				}
			}else{
				exportar(nombreFichero);
			}
		}
	}
	
	private void exportar(String nombreFichero){
		
		// Lines use the "number. text" form, the same text as the rows show, and are handed to
		// Aplicacion to write.
		List<String> lExportar = new List<String>();
		
		lHistorial.goFirst();
		while(lHistorial.hasNext()){
			lExportar.addLast(lHistorial.get().getNum()+". "+generarTexto(lHistorial.get()));
			lHistorial.goNext();
		}
		Aplicacion.getInstance().exportarHistorial(nombreFichero, lExportar);
	}

	private void accionBotonClausula(){
		// The identifier is lowercased before the lookup; empty input and identifiers that match
		// nothing are ignored without any message.
		String text = tfclausula.getText().toLowerCase();
		if(text.length()>0){
			Clausula claus = Aplicacion.getInstance().obtenerClausula(text);
			if(claus != null){			
				List<Clausula> lC = new List<Clausula>();
				lC.add(claus);
				// Each search opens a new, separate window registered with Aplicacion, wrapping
				// the single clause in a list.
				PanelPrincipal aux = new PanelPrincipal(lC);
				Aplicacion.getInstance().anadirVentana(aux);
				aux.setVisible(true);	
			}
		}
	}
	
	private void accionBotonConstraint(){
		String text = tfconstraint.getText().toLowerCase();
		if(text.length()>0){
			Constraint constr = Aplicacion.getInstance().obtenerConstraint(text);
			if(constr != null){			
				// The constraint is passed as a one-element array.
				PanelPrincipal aux = new PanelPrincipal(new Constraint[] { constr });
				Aplicacion.getInstance().anadirVentana(aux);
				aux.setVisible(true);	
			}
		}
	}
	
	private void accionBotonTodos(){
		List<Clausula> l = Aplicacion.getInstance().obtenerTodasClausulas();
		PanelPrincipal aux = new PanelPrincipal(l);
		Aplicacion.getInstance().anadirVentana(aux);
		aux.setVisible(true);	
	}
}
