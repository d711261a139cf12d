/*
 * Builds the main Swing window that edits a specification made of clauses, each holding
 * constraints, in one of three modes: normal editing, read-only clause view or read-only
 * constraint view, plus a "check specification" variant that also edits a document pattern. The
 * window is laid out left to right as a clause column, a column with the selected clause's
 * constraints, and an editor for the selected constraint or for the document. The selection fields
 * decide what repintarPaneles rebuilds, and the row elements report clicks back through
 * setClausulaSeleccionada and setConstraintSeleccionado. Saving flattens live and deleted rows
 * into Clausula objects, marking deleted ones with "x"/"xx" id prefixes that the list constructor
 * turns back into deleted rows on load. The clause and constraint counters are saved with the file
 * and loaded into the application's gensym before a version runs.
 */
package interfaz;

import lorriLio.LorriLio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import listas.List;

import patron.AnalizadorPatrones;
import patron.Clausula;
import patron.ConjuntoClausulas;
import patron.Constraint;
import patron.Patron;

/**
 * Top-level frame for one specification or read-only view; every close path goes through
 * Aplicacion.dispose so the application can track its open windows.
 */
public class PanelPrincipal extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Content pane uses the SpringLayout held in sl, so the three column panels can be anchored to
	 * each other's edges.
	 */
	private JPanel contentPane;
	
	private SpringLayout sl;
	
	// Barra de menú
	private JMenuBar barraMenu;
	/**
	 * Menus exist only in a normal, non-check window, because barraMenu is called only then; in
	 * any other window these fields stay null.
	 */
	private JMenu archivoMenu, visualizarMenu, ejecutarMenu, herramientasMenu;
	private JMenuItem nuevoItem, abrirItem, guardarItem, guardarComoItem, exitItem, visualizarPatronItem, visualizarConstraintItem,
		visualizarClausulaItem, version1Item, version2Item, cumpleEspecificacionItem, cumpleEspecificacionActualItem, monomorfismoItem, operarItem,
		operarComunItem;
	
	// Paneles
	private JPanel panelClausulas, panelClausulasArr, panelClausulasAb, panelConstraints, panelConstraintsArr, panelConstraintsAb,
		panelEditor, panelEditorArr, panelEditorBotones, panelEditorAb;
	/**
	 * Scroll panes around panels whose preferred heights are set by hand during repainting, so
	 * that the scroll range follows the number of rows.
	 */
	private JScrollPane panelScrollClausulas, panelScrollConstraints, panelScrollEditor;
	
	// Otros componentes
	private Editor editor;
	private EditorCTParaTodo editorParaTodo;
	private JButton botonEditarDocumento, botonCumpleEspecificacion, botonVersion1, botonVersion2, botonCerrar, botonExiste, botonNoExiste,
		botonParaTodo, botonCancelar, botonAceptar;
	
	// Listas de clausulas y constraints
	private List<ElementoClausula> lClausulas, lClausulasEliminadas;
	/**
	 * Placeholder row drawn after the real clauses in normal mode, in the last-row colour. It is
	 * not stored in lClausulas and is compared with equals to decide whether it is highlighted.
	 */
	private ElementoClausula ultimaClausula = null;
	/**
	 * Placeholder row drawn after a clause's constraints in normal mode. Its parent clause is
	 * re-pointed to the selected clause on every constraint repaint.
	 */
	private ElementoConstraint ultimoConstraint = null;
	/**
	 * Clause whose constraints the middle column shows. When it is null the column is left empty
	 * and Close is disabled, except in constraint read mode.
	 */
	private ElementoClausula clausulaSeleccionada = null;
	/**
	 * Constraint loaded into the editor column. When it is null and the document is not being
	 * edited, Accept and Cancel are disabled and the editor area stays empty.
	 */
	private ElementoConstraint constraintSeleccionado = null;
	/**
	 * Written only by the accion* methods. Accept reads it to choose whether to take two patterns
	 * from editorParaTodo or one from editor.
	 */
	private int tipoConstraint;	// 1: existe / 2: no existe / 3: para-todo
	/**
	 * Filled only by the Constraint[] constructor. In constraint read mode the middle column shows
	 * this list in place of a clause's constraints.
	 */
	private List<ElementoConstraint> lConstraintsHistorial;
	
	// Documento
	private Patron documento = null;
	
	// Iconos
	private ImageIcon
		existeSelected = new ImageIcon(getClass().getResource("/imagenes/existeSelected.jpg")),
		existeUnselected = new ImageIcon(getClass().getResource("/imagenes/existeUnselected.jpg")),
		noexisteSelected = new ImageIcon(getClass().getResource("/imagenes/noexisteSelected.jpg")),
		noexisteUnselected = new ImageIcon(getClass().getResource("/imagenes/noexisteUnselected.jpg")),
		paraTodoSelected = new ImageIcon(getClass().getResource("/imagenes/paratodoSelected.jpg")),
		paraTodoUnselected = new ImageIcon(getClass().getResource("/imagenes/paratodoUnselected.jpg"));
	
	/**
	 * Background colours for the selected row, the placeholder rows and the deleted-items block.
	 */
	private final Color colorSeleccionado = new Color(126,180,202);
	private final Color colorUltimo = Color.LIGHT_GRAY;
	private final Color colorEliminadas = new Color(213,28,28);
	
	/**
	 * Set in every constructor before inicializar runs, because the menu and panel builders branch
	 * on it.
	 */
	private int modo;
	private static final int MODO_NORMAL = 0;
	private static final int MODO_LECTURA_CLAUSULAS = 1;
	private static final int MODO_LECTURA_CONSTRAINTS = 2;
	
	/**
	 * True for check windows. These get a Document box and a Check button but no menu bar, and
	 * setModificado ignores their changes.
	 */
	private boolean modoCumpleEspecificacion;
	// Para saber si está editando el documento
	private boolean editandoDoc = false;
	
	/**
	 * Also used as the window title: "New" or a fixed label until the first save, and after that
	 * the absolute path of the saved file.
	 */
	private String nombreFichero;	// Nombre del fichero
	/**
	 * Set by setModificado and cleared only after a file is actually written. exit, New and Open
	 * read it again after guardar to learn whether the user cancelled the save.
	 */
	private boolean modificado = false;
	/**
	 * When true, the next save asks for a file name. "Save as" sets it before calling guardar.
	 */
	private boolean esNuevo = false;
	
	/**
	 * Counters for new clause and constraint ids. gensymC and gensymCT advance them, they are
	 * saved with the file, and they are handed to the application before a version runs.
	 */
	private long contadorC;
	private long contadorCT;
	
	/**
	 * Starting directory for the file choosers. It begins at the working directory and changes
	 * only when the user declines to overwrite a file.
	 */
	private File ruta = new File(System.getProperty("user.dir"));
	
	/**
	 * Panel principal vacío (nuevo o para ejecutar Cumple Especificación)
	 * @param modoEspecif
	 */
	public PanelPrincipal(boolean modoEspecif) {
		// Both mode fields must hold their values before inicializar, since it decides from them
		// whether to build the menu bar, the Document box and the bottom buttons.
		this.modoCumpleEspecificacion = modoEspecif;
		esNuevo = true;
		modo = MODO_NORMAL;
		// The title tells a fresh specification apart from an empty check window; either way
		// esNuevo makes the first save ask for a file.
		if (!this.modoCumpleEspecificacion) nombreFichero = "New";
		else nombreFichero = "Check specification";
		contadorC = 0;
		contadorCT = 0;
		// inicializar creates empty clause lists and the panels, and repintarPaneles then draws
		// the placeholder rows into them.
		inicializar();
		repintarPaneles();
	}
	
	/**
	 * Panel principal con un conjunto de clausulas dado
	 * @param listaClausulas
	 * @param contadorC
	 * @param contadorCT
	 * @param nFich
	 */
	public PanelPrincipal(List<Clausula> listaClausulas, long contadorC, long contadorCT, String nFich) {
		// Opens a loaded specification. esNuevo stays false, so Save writes straight back to
		// nFich, and the counters continue from the values stored in the file.
		this.modoCumpleEspecificacion = false;
		this.contadorC = contadorC;
		this.contadorCT = contadorCT;
		modo = MODO_NORMAL;
		nombreFichero = nFich;
		// Must run before the loop, because panelClausulas inside inicializar creates the empty
		// lists the loop fills.
		inicializar();
		Clausula act;
		listaClausulas.goFirst();
		while (listaClausulas.hasNext()) {
			act = listaClausulas.get();
			// guardar marks deleted clauses with an 'x' id prefix. The id is rebuilt as "c" plus
			// its number, so a clause whose number is 7 comes back as "c7", and it is placed in
			// the deleted list with its deleted flag set.
			if (act.getId().charAt(0) == 'x') {
				act.setId("c"+act.getIdNum());
				lClausulasEliminadas.addLast(new ElementoClausula(act,this,true));
			}
			else lClausulas.addLast(new ElementoClausula(act,this,false));
			listaClausulas.goNext();
		}
		repintarPaneles();
	}
	
	/**
	 * Cumple Especificación con lista de clausulas dada
	 * @param contC
	 * @param contCT
	 * @param lC
	 * @param lCE
	 */
	public PanelPrincipal(long contC, long contCT, List<ElementoClausula> lC, List<ElementoClausula> lCE) {
		// Check window started from the current specification, holding copies of its live and
		// deleted clause rows.
		this.modoCumpleEspecificacion = true;
		modo = MODO_NORMAL;
		nombreFichero = "Check specification";
		this.contadorC = contC;
		this.contadorCT = contCT;
		inicializar();
		// The copies are made after inicializar, which would otherwise replace them with the empty
		// lists it creates. Each copy is built with this window as its owner, so row clicks reach
		// the check window and not the source window.
		lClausulas = copiarLElementosClausula(lC,false);
		lClausulasEliminadas = copiarLElementosClausula(lCE,true);
		repintarPaneles();
	}
	
	/**
	 * Panel principal para visualizar clausulas (solo lectura)
	 * @param listaClausulas
	 */
	public PanelPrincipal(List<Clausula> listaClausulas) {
		// Read-only clause window: modo removes the menu bar, the placeholder rows and the reorder
		// and delete controls.
		this.modoCumpleEspecificacion = false;
		this.contadorC = 0;
		this.contadorCT = 0;
		modo = MODO_LECTURA_CLAUSULAS;
		nombreFichero = "Consult clauses";
		inicializar();
		// The rows are wrapped after inicializar has created lClausulas.
		listaClausulas.goFirst();
		while (listaClausulas.hasNext()) {
			lClausulas.addLast(new ElementoClausula(listaClausulas.get(),this,false));
			listaClausulas.goNext();
		}
		// With exactly one clause, it is preselected so its constraints show at once; this List is
		// indexed from 1, so get(1) is the only element.
		if (listaClausulas.getNumElem() == 1) {
			this.clausulaSeleccionada = lClausulas.get(1);
			this.constraintSeleccionado = null;
		}
		repintarPaneles();
	}
	
	/**
	 * Panel principal para visualizar constraints (solo lectura)
	 * @param lConstraints
	 */
	public PanelPrincipal(Constraint[] lConstraints) {
		// Read-only window for constraints not tied to a clause. The clause column is given zero
		// width and the middle column lists lConstraintsHistorial.
		this.modoCumpleEspecificacion = false;
		this.contadorC = 0;
		this.contadorCT = 0;
		modo = MODO_LECTURA_CONSTRAINTS;
		nombreFichero = "Consult constraints";
		// Filled before inicializar, which does not touch this list. A null array leaves it empty.
		lConstraintsHistorial = new List<ElementoConstraint>();
		// Guardar los constraints en la lista lConstraintsHistorial
		if (lConstraints != null) {
			for (Constraint c : lConstraints) {
				lConstraintsHistorial.addLast(new ElementoConstraint(c,this,false));
			}
		}
		// A single constraint is preselected so the editor shows it read-only right away.
		if (lConstraintsHistorial.getNumElem() == 1) this.constraintSeleccionado = lConstraintsHistorial.get(1);
		inicializar();
		repintarPaneles();
	}
	
	/*
	 * Inicializar componentes
	 */
	private void inicializar() {
		
		// The whole layout is rebuilt here, so each constructor calls this exactly once, after its
		// mode fields are set.
		contentPane = new JPanel();
		sl = new SpringLayout();
		contentPane.setLayout(sl);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Preferred size used by pack; the window is maximised right after.
		contentPane.setPreferredSize(new Dimension(1000, 500));
		setContentPane(contentPane);
		
		// Menu bar only for normal editing windows, not for read-only views or check windows.
		if ((modo == MODO_NORMAL) && (!modoCumpleEspecificacion)) barraMenu();
		
		// The buttons are created first, because the panel builders place them.
		inicializarBotones();
		panelClausulas();
		panelConstraints();
		panelEditor();
		
		// Placeholders are created after the panels. clausulaSeleccionada is still null at this
		// point, so the constraint placeholder starts without a parent until the first repaint
		// sets one.
		crearUltimaClausula();
		crearUltimoConstraint();
		
		setTitle(nombreFichero);
		pack();	// Establecer tamaño
		setExtendedState(MAXIMIZED_BOTH);
		
		// Closing is routed through exit instead of disposing directly, so unsaved changes can be
		// saved first.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				exit();
			}
		});
		
	}
	
	/**
	 * Método ejecutado al salir
	 */
	private void exit() {
		// Only normal-mode windows can prompt. Check windows are normal-mode too, but
		// setModificado never marks them, so they close directly.
		if (modo == MODO_NORMAL) {
			if (modificado) {
				// YES saves and NO discards, and either one closes the window; CANCEL, or
				// dismissing the dialog, leaves the window open.
				int seleccion =
						JOptionPane.showConfirmDialog(null,"Save changes?","Save",JOptionPane.YES_NO_CANCEL_OPTION);
				if (seleccion == JOptionPane.YES_OPTION || seleccion == JOptionPane.NO_OPTION) {
					if (seleccion == JOptionPane.YES_OPTION) {
						guardar();
						// guardar leaves modificado true if the file chooser was cancelled, so the
						// window stays open in that case.
						if (modificado) return;	// No se ha guardado
					}	Aplicacion.getInstance().dispose(this);
				}
			}
			else Aplicacion.getInstance().dispose(this);
		}
		else Aplicacion.getInstance().dispose(this);
	}
	
	/**
	 * Método ejecutado al pulsar en Guardar / Guardar como
	 */
	private void guardar() {
		// Flattens the rows into one list of fresh Clausula objects: live clauses first, then the
		// deleted ones.
		List<Clausula> lista = new List<Clausula>();
		lClausulas.goFirst();
		while (lClausulas.hasNext()) {
			lista.addLast(tratarClausula(lClausulas.get()));
			lClausulas.goNext();
		}
		lClausulasEliminadas.goFirst();
		while (lClausulasEliminadas.hasNext()) {
			Clausula c = tratarClausula(lClausulasEliminadas.get());
			// A deleted clause numbered 3 is stored with id "x3"; the list constructor turns it
			// back into "c3" and puts it in the deleted list.
			c.setId("x"+c.getIdNum());	// Indicar que está eliminada
			lista.add(c);
			lClausulasEliminadas.goNext();
		}
		// guardarUltimoPaso writes the list and clears modificado only when a file is actually
		// written.
		guardarUltimoPaso(lista);
	}
	
	/**
	 * 2º y último paso del método guardar(), guardar el conjunto de clausulas
	 */
	private void guardarUltimoPaso(List<Clausula> lista) {
		// Guardar el conjunto de clausulas
		if (esNuevo) {
			// New or "Save as": the user picks a file name before anything is written.
			JFileChooser explorador = new JFileChooser(ruta);
			explorador.setDialogTitle("Save");
			explorador.setApproveButtonText("Save");
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Specifications (*.spec)","spec");
			explorador.setFileFilter(filter);
			// An open dialog is used with its title and approve button relabelled Save. On any
			// result other than approve nothing happens, and esNuevo and modificado keep their
			// values.
			int returnVal = explorador.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				nombreFichero = explorador.getSelectedFile().getAbsolutePath();
				// Names of five characters or fewer always get ".spec" appended; longer names get
				// it unless they already end in it. "/a" becomes "/a.spec", while "/dir/b.spec" is
				// left unchanged.
				if (nombreFichero.length() <= 5) nombreFichero += ".spec";
				else if (!(nombreFichero.substring(nombreFichero.length()-5).equals(".spec"))) nombreFichero += ".spec";
				// Asks LorriLio whether the file exists, so the user must confirm before an
				// existing file is overwritten.
				if (LorriLio.getInstance().existe(nombreFichero)) {
					int seleccion =
						JOptionPane.showConfirmDialog(null,"The file already exists. Do you want to overwrite it?","Save",
								JOptionPane.YES_NO_OPTION);
					if (seleccion == JOptionPane.YES_OPTION) {
						// After writing, the window switches to the chosen path: later saves skip
						// the dialog, and the title loses its "*".
						Aplicacion.getInstance().guardarFichero(nombreFichero, contadorC, contadorCT, new ConjuntoClausulas(lista));
						esNuevo = false;
						modificado = false;
						setTitle(nombreFichero);
					}
					else {
						// Declining to overwrite reopens the chooser in the directory the user was
						// browsing. It does so by recursion, so each refusal adds one nested call.
						ruta = explorador.getCurrentDirectory();
						guardarUltimoPaso(lista);
					}
				}
				else {
					Aplicacion.getInstance().guardarFichero(nombreFichero, contadorC, contadorCT, new ConjuntoClausulas(lista));
					esNuevo = false;
					modificado = false;
					setTitle(nombreFichero);
				}
			}
		}
		else {
			// A file that was already saved or opened is written again without any dialog.
			Aplicacion.getInstance().guardarFichero(nombreFichero, contadorC, contadorCT, new ConjuntoClausulas(lista));
			esNuevo = false;
			modificado = false;
			setTitle(nombreFichero);
		}
	}
	
	/**
	 * 1er paso del método guardar(), generar la lista de constraints de una clausula
	 * @param ec
	 * @return
	 */
	private Clausula tratarClausula(ElementoClausula ec) {
		// Builds the Clausula to save from the element's own constraint rows: live ones first,
		// then deleted ones.
		Clausula c = ec.getClausula();
		Constraint ct;
		List<ElementoConstraint> lec = ec.getLConstraints();
		List<Constraint> lConst = new List<Constraint>();
		lec.goFirst();
		while (lec.hasNext()) {
			ct = lec.get().getConstraint();
			// A new Constraint is built from the id, type, pre-pattern and pattern of the edited
			// one.
			lConst.addLast(new Constraint(ct.getId(),ct.getTipo(),ct.getPrePatron(),ct.getPatron()));
			lec.goNext();
		}
		lec = ec.getLConstrEliminados();
		lec.goFirst();
		while (lec.hasNext()) {
			ct = lec.get().getConstraint();
			// Deleted constraints get the id "xx" plus their number, so a deleted constraint
			// numbered 5 is written as "xx5".
			lConst.addLast(new Constraint("xx"+ct.getIdNum(),ct.getTipo(),ct.getPrePatron(),ct.getPatron()));	// Indicar que están eliminados
			lec.goNext();
		}
		// The clause keeps the id of the element's clause; guardar changes it afterwards for
		// deleted clauses.
		return new Clausula(c.getId(),lConst);
	}
	
	/*
	 * Inicializar barra de menú
	 */
	private void barraMenu() {
		
		// Four menus: File, Visualise, Execute and Tools.
		barraMenu = new JMenuBar();
		
		archivoMenu = new JMenu("File");
		visualizarMenu = new JMenu("Visualise");
		ejecutarMenu = new JMenu("Execute");
		herramientasMenu = new JMenu("Tools");
		
		nuevoItem = new JMenuItem("New");
		nuevoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionNuevoItem();
			}
		});
		
		abrirItem = new JMenuItem("Open...");
		abrirItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionAbrirItem();
			}
		});
		
		guardarItem = new JMenuItem("Save");
		guardarItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				guardar();
			}
		});
		
		guardarComoItem = new JMenuItem("Save as...");
		guardarComoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// "Save as" forces the file chooser by setting esNuevo, even for a file that was
				// already saved.
				esNuevo = true;
				guardar();
			}
		});
		
		exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		
		archivoMenu.add(nuevoItem);
		archivoMenu.add(abrirItem);
		archivoMenu.addSeparator();
		archivoMenu.add(guardarItem);
		archivoMenu.add(guardarComoItem);
		archivoMenu.addSeparator();
		archivoMenu.add(exitItem);
		
		visualizarPatronItem = new JMenuItem("Pattern");
		visualizarPatronItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The pattern is typed in Prolog notation and parsed by the application's
				// analyzer; a parse error shows a message, and a cancelled input dialog (null)
				// does nothing.
				String p = JOptionPane.showInputDialog("Enter the pattern with Prolog notation");
				if (p != null) {
					try {
						Patron patr = Aplicacion.getInstance().getAnalizador().analizarPatron(p);
						// Shows the parsed pattern in a read-only Editor in its own frame,
						// registered with the application and disposed through it on close.
						final JFrame frame = new JFrame();
						Aplicacion.getInstance().anadirVentana(frame);
						frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
						frame.addWindowListener(new WindowAdapter() {
							@Override
							public void windowClosing(WindowEvent we) {
								Aplicacion.getInstance().dispose(frame);
							}
						});
						Editor editor = new Editor(patr,true);
						frame.setContentPane(editor);
						frame.setVisible(true);
						frame.setSize(new Dimension(600,600));
						frame.setLocationRelativeTo(null);
						frame.setTitle("Editor (read only)");
					} catch (AnalizadorPatrones.AnalisisIncorrecto e1) {
						JOptionPane.showMessageDialog(null,"The entered pattern is not correct","",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		visualizarConstraintItem = new JMenuItem("Constraint");
		visualizarConstraintItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String ct = JOptionPane.showInputDialog("Enter the constraint with Prolog notation");
				if(ct != null){
					try {
						Constraint constr = Aplicacion.getInstance().getAnalizador().analizarConstraint(ct);
						// The parsed constraint is shown through the Constraint[] constructor,
						// which opens the read-only constraint view with that constraint
						// preselected.
						PanelPrincipal frame = new PanelPrincipal(new Constraint[]{constr});
						Aplicacion.getInstance().anadirVentana(frame);
						frame.setVisible(true);
					} catch (AnalizadorPatrones.AnalisisIncorrecto e1) {
						JOptionPane.showMessageDialog(null,"The entered constraint is not correct","",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		visualizarClausulaItem = new JMenuItem("Clause");
		visualizarClausulaItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String c = JOptionPane.showInputDialog("Enter the clause with Prolog notation");
				if(c != null){
					try {
						Clausula claus = Aplicacion.getInstance().getAnalizador().analizarClausula(c);
						List<Clausula> l = new List<Clausula>();
						// A one-element list makes the read-only clause constructor preselect the
						// clause.
						l.add(claus);
						PanelPrincipal frame = new PanelPrincipal(l);
						Aplicacion.getInstance().anadirVentana(frame);
						frame.setVisible(true);
					} catch (AnalizadorPatrones.AnalisisIncorrecto e1) {
						JOptionPane.showMessageDialog(null,"The entered clause is not correct","",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		visualizarMenu.add(visualizarPatronItem);
		visualizarMenu.add(visualizarConstraintItem);
		visualizarMenu.add(visualizarClausulaItem);
		
		version1Item = new JMenuItem("Version 1 (without Unfold)");
		version1Item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionVersion1();
			}
		});
		version2Item = new JMenuItem("Version 2 (with Unfold)");
		version2Item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionVersion2();
			}
		});
		ejecutarMenu.add(version1Item);
		ejecutarMenu.add(version2Item);
		
		cumpleEspecificacionItem = new JMenuItem("Check specification");
		cumpleEspecificacionItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens an empty check window that starts with no clauses and no document.
				PanelPrincipal cumpleEspec = new PanelPrincipal(true);
				Aplicacion.getInstance().anadirVentana(cumpleEspec);
				cumpleEspec.setVisible(true);
			}
		});
		
		cumpleEspecificacionActualItem = new JMenuItem("Check current specification");
		cumpleEspecificacionActualItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the current counters and both clause lists; the constructor builds new
				// row elements owned by the new window.
				PanelPrincipal cumpleEspec = new PanelPrincipal(contadorC, contadorCT, lClausulas, lClausulasEliminadas);
				Aplicacion.getInstance().anadirVentana(cumpleEspec);
				cumpleEspec.setVisible(true);
			}
		});
		
		monomorfismoItem = new JMenuItem("Monomorphism");
		monomorfismoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Monomorphism and Join each open a maximised frame around an EditorCTParaTodo in
				// the matching Editor mode, closed through the application.
				final EditorCTParaTodo editorMonomorf = new EditorCTParaTodo(Editor.MODO_MONOMORFISMO);
				final JFrame monomorfismo = new JFrame();
				Aplicacion.getInstance().anadirVentana(monomorfismo);
				monomorfismo.setContentPane(editorMonomorf);
				monomorfismo.setMinimumSize(new Dimension(710, 400));
				monomorfismo.setTitle("Monomorphism");
				monomorfismo.setExtendedState(MAXIMIZED_BOTH);
				monomorfismo.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				monomorfismo.addWindowListener(new WindowAdapter() {
					@Override 
					public void windowClosing(WindowEvent we) {
						Aplicacion.getInstance().dispose(monomorfismo);
					}
				});
				monomorfismo.setVisible(true);
			}
		});
		operarItem = new JMenuItem("Join");
		operarItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final EditorCTParaTodo editorOperar = new EditorCTParaTodo(Editor.MODO_OPERAR);
				final JFrame operar = new JFrame();
				Aplicacion.getInstance().anadirVentana(operar);
				operar.setContentPane(editorOperar);
				operar.setMinimumSize(new Dimension(710, 400));
				operar.setTitle("Join");
				operar.setExtendedState(MAXIMIZED_BOTH);
				operar.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				operar.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent we) {
						Aplicacion.getInstance().dispose(operar);
					}
				});
				operar.setVisible(true);
			}
		});
		operarComunItem = new JMenuItem("Shared join");
		operarComunItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shared join opens an OperarComun window registered with the application.
				OperarComun operar = new OperarComun();
				Aplicacion.getInstance().anadirVentana(operar);
				operar.setVisible(true);
			}
		});
		herramientasMenu.add(cumpleEspecificacionItem);
		herramientasMenu.add(cumpleEspecificacionActualItem);
		herramientasMenu.addSeparator();
		herramientasMenu.add(monomorfismoItem);
		herramientasMenu.add(operarItem);
		herramientasMenu.add(operarComunItem);
		
		barraMenu.add(archivoMenu);
		barraMenu.add(visualizarMenu);
		barraMenu.add(ejecutarMenu);
		barraMenu.add(herramientasMenu);
		setJMenuBar(barraMenu);
		
	}
	
	/**
	 * Copiar una lista de elementos clausula en otra nueva
	 * @param l
	 * @param eliminadas
	 * @return
	 */
	private List<ElementoClausula> copiarLElementosClausula(List<ElementoClausula> l, boolean eliminadas) {
		// Builds a fresh element for each clause with this window as owner and the given deleted
		// flag, and hands over the source element's deleted-constraint list through
		// setConstraintsEliminados.
		List<ElementoClausula> lC = new List<ElementoClausula>();
		l.goFirst();
		while (l.hasNext()) {
			ElementoClausula ec = new ElementoClausula(l.get().getClausula(),this,eliminadas);
			ec.setConstraintsEliminados(l.get().getLConstrEliminados());
			lC.addLast(ec);
			l.goNext();
		}
		return lC;
	}
	
	/**
	 * Método invocado al pulsar en Nuevo
	 */
	private void accionNuevoItem() {
		// Same unsaved-changes protocol as exit. The application opens the new window before this
		// one is disposed.
		if (modificado) {
			int seleccion =
				JOptionPane.showConfirmDialog(null,"Save changes before closing the file?","Save",JOptionPane.YES_NO_CANCEL_OPTION);
			if (seleccion == JOptionPane.YES_OPTION || seleccion == JOptionPane.NO_OPTION) {
				if (seleccion == JOptionPane.YES_OPTION) {
					guardar();
					if (modificado) return;	// No se ha guardado
				}
				Aplicacion.getInstance().nuevo();
				Aplicacion.getInstance().dispose(this);
			}
		}
		else {
			Aplicacion.getInstance().nuevo();
			Aplicacion.getInstance().dispose(this);
		}
	}
	
	/**
	 * Método invocado al pulsar en Abrir
	 */
	private void accionAbrirItem() {
		// The file is chosen first and the unsaved-changes prompt comes afterwards, so cancelling
		// the chooser leaves this window untouched.
		JFileChooser explorador = new JFileChooser();
		explorador.setCurrentDirectory(ruta);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Specifications (*.spec)","spec");
		explorador.setFileFilter(filter);
		int returnVal = explorador.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String fich = explorador.getSelectedFile().getAbsolutePath();
			if (modificado) {
				int seleccion =
					JOptionPane.showConfirmDialog(null,"Save changes before closing the file?","Save",JOptionPane.YES_NO_CANCEL_OPTION);
				if (seleccion == JOptionPane.YES_OPTION || seleccion == JOptionPane.NO_OPTION) {
					if (seleccion == JOptionPane.YES_OPTION) {
						guardar();
						if (modificado) return;	// No se ha guardado
					}
					// The application opens the chosen file in its own window, and this one is
					// then disposed.
					Aplicacion.getInstance().abrir(fich);
					Aplicacion.getInstance().dispose(this);
				}
			}
			else {
				Aplicacion.getInstance().abrir(fich);
				Aplicacion.getInstance().dispose(this);
			}
		}
	}
	
	/**
	 * Método invocado por la pulsación del botón Cumple Especificación
	 */
	private void accionCumpleEspecificacion() {
		// obtenerClausulas returns null as soon as any live clause has no constraints; deleted
		// clauses are not checked or sent.
		List<Clausula> l = obtenerClausulas();
		if (l == null) JOptionPane.showMessageDialog(null,"All clauses must have at least one constraint","",JOptionPane.ERROR_MESSAGE);
		else {
			ConjuntoClausulas cc = new ConjuntoClausulas(l);
			// The document and the clause set are passed as text. The Check button is enabled only
			// while documento is non-null and at least one clause exists.
			Aplicacion.getInstance().cumpleEspecificacion(documento.toString(), cc.toString());
		}
	}
	
	/**
	 * Método invocado al pulsar en Exe. V1
	 */
	private void accionVersion1() {
		// Also reached from the menu, where no button state guards it, so emptiness is checked
		// here.
		if (lClausulas.getNumElem() > 0) {
			List<Clausula> l = obtenerClausulas();
			if (l == null) JOptionPane.showMessageDialog(null,"All clauses must have at least one constraint","",JOptionPane
					.ERROR_MESSAGE);
			else {
				// Pasar el conjunto de clausulas al back-end y ejecutar versión 1
				ConjuntoClausulas cc = new ConjuntoClausulas(l);
				// The counters are loaded into the application's gensym before the run and reset
				// after it, so ids produced by the run continue from this file's counters.
				Aplicacion.getInstance().hacerGensymC(contadorC);
				Aplicacion.getInstance().hacerGensymCT(contadorCT);
				Aplicacion.getInstance().aplicarVersion1(cc.toString());
				Aplicacion.getInstance().resetGensym();
			}
		}
		else JOptionPane.showMessageDialog(null,"There are not any clauses","",JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Método invocado al pulsar en Exe. V2
	 */
	private void accionVersion2() {
		// Same sequence as accionVersion1, but it calls aplicarVersion2.
		if (lClausulas.getNumElem() > 0) {
			List<Clausula> l = obtenerClausulas();
			if(l == null) JOptionPane.showMessageDialog(null,"All clauses must have at least one constraint","",JOptionPane
					.ERROR_MESSAGE);
			else {
				// Pasar el conjunto de clausulas al back-end y ejecutar versión 2
				ConjuntoClausulas cc = new ConjuntoClausulas(l);
				Aplicacion.getInstance().hacerGensymC(contadorC);
				Aplicacion.getInstance().hacerGensymCT(contadorCT);
				Aplicacion.getInstance().aplicarVersion2(cc.toString());
				Aplicacion.getInstance().resetGensym();
			}
		}
		else JOptionPane.showMessageDialog(null,"There are not any clauses","",JOptionPane.ERROR_MESSAGE);
	}
	
	/*
	 * Inicializar botones
	 */
	private void inicializarBotones() {
		
		// Only the check window places this button, in its Document box.
		botonEditarDocumento = new JButton("Edit document");
		botonEditarDocumento.setEnabled(true);
		botonEditarDocumento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clausulaSeleccionada = null;
				constraintSeleccionado = null;
				// Entering document editing clears both selections, so repintarPanelEditor shows
				// the document editor without the type buttons.
				editandoDoc = true;
				repintarPaneles();
			}
		});
		
		botonCumpleEspecificacion = new JButton("Check");
		// Enabled by repintarPanelClausulas once clauses exist and a document has been set.
		botonCumpleEspecificacion.setEnabled(false);
		botonCumpleEspecificacion.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionCumpleEspecificacion();
			}
		});
		
		botonVersion1 = new JButton("Execute Version 1");
		botonVersion1.setEnabled(false);
		botonVersion1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionVersion1();
			}
		});
		// Both version buttons stay hidden, so a normal window runs versions from its Execute
		// menu.
		botonVersion1.setVisible(false);
		
		botonVersion2 = new JButton("Execute Version 2");
		botonVersion2.setEnabled(false);
		botonVersion2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				accionVersion2();
			}
		});
		botonVersion2.setVisible(false);
		
		botonCerrar = new JButton("Close");
		botonCerrar.setEnabled(false);
		botonCerrar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deselecting the clause also clears the constraint selection and empties the
				// editor.
				setClausulaSeleccionada(null);
			}
		});
		
		botonExiste = new JButton();
		botonExiste.setMargin(new Insets(2,4,2,4));
		botonExiste.setMaximumSize(new Dimension(26,25));
		botonExiste.setMinimumSize(new Dimension(26,25));
		// The icons mark the chosen constraint type; the accion* methods swap them as a group.
		botonExiste.setIcon(existeSelected);
		botonExiste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// revalidate is needed because switching the type hides one editor and shows the
				// other.
				accionExiste();
				revalidate();
			}
		});
		
		botonNoExiste = new JButton();
		botonNoExiste.setMargin(new Insets(2,4,2,4));
		botonNoExiste.setMaximumSize(new Dimension(26,25));
		botonNoExiste.setMinimumSize(new Dimension(26,25));
		botonNoExiste.setIcon(noexisteUnselected);
		botonNoExiste.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				accionNoExiste();
				revalidate();
			}
		});
		
		botonParaTodo = new JButton();
		botonParaTodo.setMargin(new Insets(2,4,2,4));
		botonParaTodo.setMaximumSize(new Dimension(26,25));
		botonParaTodo.setMinimumSize(new Dimension(26,25));
		botonParaTodo.setIcon(paraTodoUnselected);
		botonParaTodo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				accionParaTodo();
				revalidate();
			}
		});
		
		botonCancelar = new JButton("Cancel");
		botonCancelar.setEnabled(false);
		botonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Dropping the constraint selection disables Accept and Cancel and empties the
				// editor; in read modes this button is relabelled Close.
				setConstraintSeleccionado(null);
			}
		});
		
		botonAceptar = new JButton("Accept");
		botonAceptar.setEnabled(false);
		botonAceptar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// In document mode the editor must yield exactly one pattern, which becomes
				// documento; the repaint can then enable Check.
				if (editandoDoc) {
					List<Patron> patrones = editor.getPatron();
					if (patrones.getNumElem() == 1) {
						documento = patrones.get(1);
						repintarPaneles();
					}
					else JOptionPane.showMessageDialog(null,"It is not a valid pattern","",JOptionPane.ERROR_MESSAGE);
				}
				else {
					if (tipoConstraint == Constraint.PARATODO) { // Si el tipo es para-todo
						Patron[] patrones = editorParaTodo.getPatrones();
						if (patrones != null) {
							constraintSeleccionado.setConstraint(tipoConstraint,patrones);
							setModificado();
						}
						else JOptionPane.showMessageDialog(null,"It is not a valid constraint","",JOptionPane.ERROR_MESSAGE);
					}
					else {
						List<Patron> patrones = editor.getPatron();
						if (patrones.getNumElem() == 1) {
							// Existe and no-existe take a single pattern from editor, wrapped in a
							// one-element array.
							constraintSeleccionado.setConstraint(tipoConstraint,new Patron[]{patrones.get(1)});
							setModificado();
						}
						else JOptionPane.showMessageDialog(null,"It is not a valid constraint","",JOptionPane.ERROR_MESSAGE);
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Método invocado al seleccionar el botón de tipo existe
	 */
	private void accionExiste() {
		tipoConstraint = Constraint.EXISTE;
		botonExiste.setIcon(existeSelected);
		botonNoExiste.setIcon(noexisteUnselected);
		botonParaTodo.setIcon(paraTodoUnselected);
		editor.setVisible(true);
		editorParaTodo.setVisible(false);
	}
	
	/**
	 * Método invocado al seleccionar el botón de tipo no existe
	 */
	private void accionNoExiste() {
		// Selects no-existe, which uses the same single-pattern editor as existe.
		tipoConstraint = Constraint.NOEXISTE;
		botonExiste.setIcon(existeUnselected);
		botonNoExiste.setIcon(noexisteSelected);
		botonParaTodo.setIcon(paraTodoUnselected);
		editor.setVisible(true);
		editorParaTodo.setVisible(false);
	}
	
	/**
	 * Método invocado al seleccionar el botón de tipo para todo
	 */
	private void accionParaTodo() {
		tipoConstraint = Constraint.PARATODO;
		botonExiste.setIcon(existeUnselected);
		botonNoExiste.setIcon(noexisteUnselected);
		botonParaTodo.setIcon(paraTodoSelected);
		editor.setVisible(false);
		editorParaTodo.setVisible(true);
	}
	
	/**
	 * Método invocado al seleccionar el botón de tipo existe (sólo lectura)
	 */
	private void accionExisteSoloLectura() {
		// The read-only variants enable only the current type's button, so the type cannot be
		// changed.
		botonExiste.setEnabled(true);
		botonNoExiste.setEnabled(false);
		botonParaTodo.setEnabled(false);
		this.tipoConstraint = Constraint.EXISTE;
		botonExiste.setIcon(existeSelected);
		botonNoExiste.setIcon(noexisteUnselected);
		botonParaTodo.setIcon(paraTodoUnselected);
		editor.setVisible(true);
		editorParaTodo.setVisible(false);
	}
	
	/**
	 * Método invocado al seleccionar el botón de tipo no existe (sólo lectura)
	 */
	private void accionNoExisteSoloLectura() {
		// Read-only no-existe: only its own button stays enabled.
		botonExiste.setEnabled(false);
		botonNoExiste.setEnabled(true);
		botonParaTodo.setEnabled(false);
		this.tipoConstraint = Constraint.NOEXISTE;
		botonExiste.setIcon(existeUnselected);
		botonNoExiste.setIcon(noexisteSelected);
		botonParaTodo.setIcon(paraTodoUnselected);
		editor.setVisible(true);
		editorParaTodo.setVisible(false);
	}
	
	/**
	 * Método invocado al seleccionar el botón de tipo para todo (sólo lectura)
	 */
	private void accionParaTodoSoloLectura() {
		botonExiste.setEnabled(false);
		botonNoExiste.setEnabled(false);
		botonParaTodo.setEnabled(true);
		this.tipoConstraint = Constraint.PARATODO;
		botonExiste.setIcon(existeUnselected);
		botonNoExiste.setIcon(noexisteUnselected);
		botonParaTodo.setIcon(paraTodoSelected);
		editor.setVisible(false);
		editorParaTodo.setVisible(true);
	}
	
	/*
	 * Panel de clausulas
	 */
	private void panelClausulas() {
		
		// The lists are created here, so inicializar always starts from empty lists and each
		// constructor fills them afterwards.
		this.lClausulas = new List<ElementoClausula>();
		this.lClausulasEliminadas = new List<ElementoClausula>();
		
		panelClausulas = new JPanel();
		panelClausulas.setLayout(new BoxLayout(panelClausulas, BoxLayout.Y_AXIS));
		panelClausulas.setBorder(new EmptyBorder(5,5,5,5));
		
		// Sólo si estamos en modo para Cumple Especificación
		if (this.modoCumpleEspecificacion) {
			JPanel panelEditarDocumento = new JPanel();
			panelEditarDocumento.setLayout(new BorderLayout());
			panelEditarDocumento.setMaximumSize(new Dimension(Integer.MAX_VALUE,51));
			panelEditarDocumento.setBorder(new TitledBorder(UIManager.getBorder
					("TitledBorder.border"),"Document",TitledBorder.LEADING,TitledBorder.TOP,null,null));
			panelEditarDocumento.add(botonEditarDocumento,BorderLayout.CENTER);
			panelClausulas.add(panelEditarDocumento);
			panelClausulas.add(Box.createRigidArea(new Dimension(0,10)));
		}
		
		panelClausulasArr = new JPanel();
		panelClausulasArr.setLayout(new BoxLayout(panelClausulasArr,BoxLayout.Y_AXIS));
		// The preferred height starts at 0, and repintarPanelClausulas adds to it for every row it
		// draws, so the scroll pane knows how tall the content is.
		panelClausulasArr.setPreferredSize(new Dimension(280,0));
		panelScrollClausulas = new JScrollPane(panelClausulasArr);
		panelScrollClausulas.setBorder(new TitledBorder(UIManager.getBorder
				("TitledBorder.border"),"Clauses",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		panelScrollClausulas.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				JViewport viewPort = panelScrollClausulas.getViewport();
				Point vpp = viewPort.getViewPosition();
				// Each wheel event scrolls a fixed 15 pixels, whatever the rotation amount: a view
				// at y=100 moves to y=85 on wheel-up and to y=115 on wheel-down.
				int dy = 15;
				if (e.getWheelRotation() < 0) dy = -dy;
				vpp.translate(0, dy);
				panelClausulasArr.scrollRectToVisible(new Rectangle(vpp,viewPort.getSize()));
			}
		});
		panelClausulas.add(panelScrollClausulas);
		
		if (modo == MODO_NORMAL) {	// Si estamos en modo normal, añadir panel-botones inferior
			panelClausulasAb = new JPanel();
			panelClausulasAb.setLayout(new BoxLayout(panelClausulasAb,BoxLayout.X_AXIS));
			panelClausulasAb.setBorder(new EmptyBorder(5,5,5,5));
			if (this.modoCumpleEspecificacion) panelClausulasAb.add(botonCumpleEspecificacion);
			else {
				panelClausulasAb.add(botonVersion1);
				panelClausulasAb.add(Box.createRigidArea(new Dimension(6,0)));
				panelClausulasAb.add(botonVersion2);
			}
			panelClausulas.add(panelClausulasAb);
		}
		
		getContentPane().add(panelClausulas);
		sl.putConstraint(SpringLayout.NORTH,panelClausulas,0,SpringLayout.NORTH,contentPane);
		sl.putConstraint(SpringLayout.WEST,panelClausulas,0,SpringLayout.WEST,contentPane);
		sl.putConstraint(SpringLayout.SOUTH,panelClausulas,0,SpringLayout.SOUTH,contentPane);
		// Si es otro que modo ver constraints
		if (modo != MODO_LECTURA_CONSTRAINTS) sl.putConstraint(SpringLayout.EAST,panelClausulas,317,SpringLayout.WEST,
				panelClausulas);
		else sl.putConstraint(SpringLayout.EAST,panelClausulas,0,SpringLayout.WEST,panelClausulas);
		
	}
	
	/*
	 * Panel de constraints
	 */
	private void panelConstraints() {
		
		panelConstraints = new JPanel();
		panelConstraints.setLayout(new BoxLayout(panelConstraints, BoxLayout.Y_AXIS));
		panelConstraints.setBorder(new EmptyBorder(5,5,5,5));
		
		panelConstraintsArr = new JPanel();
		panelConstraintsArr.setLayout(new BoxLayout(panelConstraintsArr,BoxLayout.Y_AXIS));
		panelConstraintsArr.setPreferredSize(new Dimension(280,0));
		panelScrollConstraints = new JScrollPane(panelConstraintsArr);
		panelScrollConstraints.setBorder(new TitledBorder(UIManager.getBorder
				("TitledBorder.border"),"Constraints",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		panelScrollConstraints.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				JViewport viewPort = panelScrollConstraints.getViewport();
				Point vpp = viewPort.getViewPosition();
				int dy = 15;
				if (e.getWheelRotation() < 0) dy = -dy;
				vpp.translate(0,dy);
				panelConstraintsArr.scrollRectToVisible(new Rectangle(vpp,viewPort.getSize()));
			}
		});
		panelConstraints.add(panelScrollConstraints);
		
		if (modo != MODO_LECTURA_CONSTRAINTS) {	// Si estamos en modo normal o en modo ver clausulas, añadir panel-botones inferior
			panelConstraintsAb = new JPanel();
			panelConstraintsAb.setLayout(new BoxLayout(panelConstraintsAb,BoxLayout.X_AXIS));
			panelConstraintsAb.setBorder(new EmptyBorder(5,5,5,5));
			panelConstraintsAb.add(botonCerrar);
			panelConstraints.add(panelConstraintsAb);
		}
		
		getContentPane().add(panelConstraints);
		sl.putConstraint(SpringLayout.NORTH,panelConstraints,0,SpringLayout.NORTH,contentPane);
		// Anchored to the clause column's east edge, so it moves to the left border when that
		// column has zero width.
		sl.putConstraint(SpringLayout.WEST,panelConstraints,0,SpringLayout.EAST,panelClausulas);
		sl.putConstraint(SpringLayout.SOUTH,panelConstraints,0,SpringLayout.SOUTH,contentPane);
		sl.putConstraint(SpringLayout.EAST,panelConstraints,317,SpringLayout.WEST,panelConstraints);
		
	}
	
	/*
	 * Panel del editor
	 */
	private void panelEditor() {
		
		panelEditor = new JPanel();
		panelEditor.setLayout(new BoxLayout(panelEditor, BoxLayout.Y_AXIS));
		panelEditor.setBorder(new EmptyBorder(5,5,5,5));
		
		panelEditorArr = new JPanel();
		panelEditorArr.setLayout(new BoxLayout(panelEditorArr,BoxLayout.Y_AXIS));
		panelScrollEditor = new JScrollPane(panelEditorArr);
		panelScrollEditor.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"Editor",TitledBorder.LEADING,TitledBorder.TOP,null,null));
		panelEditorAb = new JPanel();
		panelEditorAb.setLayout(new BoxLayout(panelEditorAb,BoxLayout.X_AXIS));
		panelEditorAb.setBorder(new EmptyBorder(5,5,5,5));
		
		panelEditorBotones = new JPanel();
		panelEditorBotones.setLayout(new BoxLayout(panelEditorBotones,BoxLayout.X_AXIS));
		panelEditorBotones.setBorder(new EmptyBorder(5,5,5,5));
		panelEditorBotones.add(botonExiste);
		panelEditorBotones.add(Box.createRigidArea(new Dimension(6,0)));
		panelEditorBotones.add(botonNoExiste);
		panelEditorBotones.add(Box.createRigidArea(new Dimension(6,0)));
		panelEditorBotones.add(botonParaTodo);
		
		// Normal mode offers Accept and Cancel; read modes only get Cancel, relabelled Close.
		if (modo == MODO_NORMAL) {
			panelEditorAb.add(botonAceptar);
			panelEditorAb.add(Box.createRigidArea(new Dimension(6,0)));
			panelEditorAb.add(botonCancelar);
		}
		else {
			panelEditorAb.add(botonCancelar);
			botonCancelar.setText("Close");
		}
		
		panelEditor.add(panelScrollEditor);
		panelEditor.add(panelEditorAb);
		
		getContentPane().add(panelEditor);
		sl.putConstraint(SpringLayout.NORTH,panelEditor,0,SpringLayout.NORTH,contentPane);
		sl.putConstraint(SpringLayout.WEST,panelEditor,0,SpringLayout.EAST,panelConstraints);
		sl.putConstraint(SpringLayout.SOUTH,panelEditor,0,SpringLayout.SOUTH,contentPane);
		// The editor column takes whatever width the two 317-pixel columns leave.
		sl.putConstraint(SpringLayout.EAST,panelEditor,0,SpringLayout.EAST,contentPane);
		
	}
	
	/*
	 * Método para repintar todos los paneles
	 */
	public void repintarPaneles() {
		// The clause panel is skipped in constraint read mode, where its column has zero width.
		// The repaint order is clauses, then constraints, then editor.
		if (modo != MODO_LECTURA_CONSTRAINTS) repintarPanelClausulas();
		repintarPanelConstraints();
		repintarPanelEditor();
		
		// Needed because every panel was emptied with removeAll and rebuilt.
		this.revalidate();
		this.repaint();
	}
	
	/*
	 * Método para repintar el panel de clausulas
	 */
	private void repintarPanelClausulas() {
		
		// The preferred height is rebuilt from zero: 36 per row, 36 for the placeholder, 50 for
		// the gap and the height of the deleted block. Three clauses in normal mode with none
		// deleted give 3*36+36 = 144.
		panelClausulasArr.removeAll();
		panelClausulasArr.setPreferredSize(new Dimension(panelClausulasArr.getPreferredSize().width,0));
		// Si hay al menos una clausula, habilitar botones
		if (lClausulas.getNumElem() > 0) {
			botonVersion1.setEnabled(true);
			botonVersion2.setEnabled(true);
			// Check also needs a document; the version buttons need only at least one clause.
			if (this.documento != null) botonCumpleEspecificacion.setEnabled(true);
		}
		else {
			botonVersion1.setEnabled(false);
			botonVersion2.setEnabled(false);
			botonCumpleEspecificacion.setEnabled(false);
		}
		
		ElementoClausula elemClausActual;
		lClausulas.goFirst();
		while (lClausulas.hasNext()) {
			JPanel panelNuevo = new JPanel();
			// The selected clause row is highlighted by comparing it with clausulaSeleccionada
			// using equals.
			if (lClausulas.get().equals(clausulaSeleccionada)) panelNuevo.setBackground(colorSeleccionado);
			panelNuevo.setLayout(new BoxLayout(panelNuevo,BoxLayout.X_AXIS));
			panelNuevo.setBorder(new EmptyBorder(5,5,5,5));
			elemClausActual = lClausulas.get();
			panelNuevo.add(elemClausActual.getLabel());
			panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
			panelNuevo.add(elemClausActual.getTextField());
			panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
			panelNuevo.add(elemClausActual.getBotonEditar());
			
			// Normal mode adds the reorder buttons and the delete checkbox; read-only clause mode
			// shows only the label, the text and the edit button.
			if (modo == MODO_NORMAL) {
				// Añadir el panel-derecha
				panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
				JPanel panelBotonesArrAb = new JPanel();
				panelBotonesArrAb.setLayout(new BoxLayout(panelBotonesArrAb,BoxLayout.Y_AXIS));
				panelBotonesArrAb.add(elemClausActual.getBotonArriba());
				panelBotonesArrAb.add(elemClausActual.getBotonAbajo());
				panelNuevo.add(panelBotonesArrAb);
				panelNuevo.add(Box.createRigidArea(new Dimension(20,0)));
				panelNuevo.add(elemClausActual.getLabelEliminar());
				panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
				panelNuevo.add(elemClausActual.getCheckBoxEliminar());
			}
			
			panelClausulasArr.add(panelNuevo);
			// The caret goes back to 0 so long clause text shows from its start.
			elemClausActual.getTextField().setCaretPosition(0);
			panelClausulasArr.setPreferredSize(new Dimension(panelClausulasArr.getPreferredSize().width,
					panelClausulasArr.getPreferredSize().height+36));
			lClausulas.goNext();
		}
		
		if (modo == MODO_NORMAL) {	// Si estamos en modo normal, añadir último panel
			JPanel panelNuevo = new JPanel();
			panelNuevo.setMaximumSize(new Dimension(Integer.MAX_VALUE,36));
			if (ultimaClausula.equals(clausulaSeleccionada)) panelNuevo.setBackground(colorSeleccionado);
			else panelNuevo.setBackground(colorUltimo);
			panelNuevo.setLayout(new BorderLayout(6,0));
			panelNuevo.setBorder(new EmptyBorder(5,5,5,5));
			panelNuevo.add(ultimaClausula.getLabel(),BorderLayout.WEST);
			panelNuevo.add(ultimaClausula.getBotonEditar(),BorderLayout.CENTER);
			panelClausulasArr.add(panelNuevo);
			panelClausulasArr.setPreferredSize(new Dimension(panelClausulasArr.getPreferredSize().width,
					panelClausulasArr.getPreferredSize().height+36));
		}
		
		// Añadir panel de clausulas eliminadas si lo hubiera
		if (lClausulasEliminadas.getNumElem() > 0) {
			panelClausulasArr.add(Box.createRigidArea(new Dimension(0,50)));
			panelClausulasArr.setPreferredSize(new Dimension(panelClausulasArr.getPreferredSize().width,
					panelClausulasArr.getPreferredSize().height+50));
			JPanel panelEliminadas = new JPanel();
			panelEliminadas.setBackground(colorEliminadas);
			panelEliminadas.setLayout(new BoxLayout(panelEliminadas, BoxLayout.Y_AXIS));
			panelEliminadas.setBorder(new TitledBorder(UIManager.getBorder
					("TitledBorder.border"),"Deleted clauses",TitledBorder.LEADING,TitledBorder.TOP,null,null));
			lClausulasEliminadas.goFirst();
			while (lClausulasEliminadas.hasNext()) {
				JPanel panelNuevo = new JPanel();
				if (lClausulasEliminadas.get().equals(clausulaSeleccionada)) panelNuevo.setBackground(colorSeleccionado);
				panelNuevo.setLayout(new BoxLayout(panelNuevo,BoxLayout.X_AXIS));
				panelNuevo.setBorder(new EmptyBorder(5,5,5,5));
				elemClausActual = lClausulasEliminadas.get();
				panelNuevo.add(elemClausActual.getLabel());
				panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
				panelNuevo.add(elemClausActual.getTextField());
				panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
				panelNuevo.add(elemClausActual.getBotonEditar());
				panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
				
				// Añadir el panel-derecha
				JPanel panelBotonesArrAb = new JPanel();
				panelBotonesArrAb.setLayout(new BoxLayout(panelBotonesArrAb,BoxLayout.Y_AXIS));
				panelBotonesArrAb.add(elemClausActual.getBotonArriba());
				panelBotonesArrAb.add(elemClausActual.getBotonAbajo());
				panelNuevo.add(panelBotonesArrAb);
				panelNuevo.add(Box.createRigidArea(new Dimension(20,0)));
				panelNuevo.add(elemClausActual.getLabelEliminar());
				panelNuevo.add(Box.createRigidArea(new Dimension(6,0)));
				panelNuevo.add(elemClausActual.getCheckBoxEliminar());
				
				panelEliminadas.add(panelNuevo);
				lClausulasEliminadas.goNext();
			}
			panelClausulasArr.add(panelEliminadas);
			panelClausulasArr.setPreferredSize(new Dimension(panelClausulasArr.getPreferredSize().width,
					panelClausulasArr.getPreferredSize().height+panelEliminadas.getPreferredSize().height));
		}
		
	}
	
	/*
	 * Método para repintar el panel de constraints
	 */
	private void repintarPanelConstraints() {
		panelConstraintsArr.removeAll();
		panelConstraintsArr.setPreferredSize(new Dimension(panelConstraintsArr.getPreferredSize().width,0));
		// Si hay una clausula seleccionada o estamos en modo ver constraint, habilitar botón cerrar
		if ((modo == MODO_LECTURA_CONSTRAINTS) || (this.clausulaSeleccionada != null)) {
			botonCerrar.setEnabled(true);
			List<ElementoConstraint> l;
			ElementoConstraint elemConstrActual;
			if (modo != MODO_LECTURA_CONSTRAINTS) {
				// The placeholder's parent is re-pointed on every repaint, so it always belongs to
				// the clause currently shown.
				ultimoConstraint.setClausulaPadre(this.clausulaSeleccionada);
				l = this.clausulaSeleccionada.getLConstraints();
			}
			else l = lConstraintsHistorial;
			l.goFirst();
			while (l.hasNext()) {
				JPanel panelNuevo = new JPanel();
				panelNuevo.setMaximumSize(new Dimension(Integer.MAX_VALUE,36));
				// The selected constraint row is highlighted by comparing it with
				// constraintSeleccionado using equals.
				if (l.get().equals(this.constraintSeleccionado)) panelNuevo.setBackground(colorSeleccionado);
				panelNuevo.setLayout(new BorderLayout(6,0));
				panelNuevo.setBorder(new EmptyBorder(5,5,5,5));
				elemConstrActual = l.get();
				panelNuevo.add(elemConstrActual.getLabel(),BorderLayout.WEST);
				panelNuevo.add(elemConstrActual.getBotonEditar(),BorderLayout.CENTER);
				
				if (modo == MODO_NORMAL) {
					// Añadir el panel-derecha
					JPanel panelDerecha = new JPanel();
					panelDerecha.setLayout(new BoxLayout(panelDerecha,BoxLayout.X_AXIS));
					JPanel panelBotonesArrAb = new JPanel();
					panelBotonesArrAb.setLayout(new BoxLayout(panelBotonesArrAb,BoxLayout.Y_AXIS));
					panelBotonesArrAb.add(elemConstrActual.getBotonArriba());
					panelBotonesArrAb.add(elemConstrActual.getBotonAbajo());
					panelDerecha.add(panelBotonesArrAb);
					panelDerecha.add(Box.createRigidArea(new Dimension(20,0)));
					panelDerecha.add(elemConstrActual.getLabelEliminar());
					panelDerecha.add(Box.createRigidArea(new Dimension(6,0)));
					panelDerecha.add(elemConstrActual.getCheckBoxEliminar());
					panelNuevo.add(panelDerecha,BorderLayout.EAST);
					// The right-hand subpanel is an opaque JPanel, so it is tinted too; without
					// this it would show the default background over a highlighted row.
					if (panelNuevo.getBackground().equals(colorSeleccionado)) panelDerecha.setBackground(colorSeleccionado);
				}
				
				panelConstraintsArr.add(panelNuevo);
				elemConstrActual.getTextField().setCaretPosition(0);
				panelConstraintsArr.setPreferredSize(new Dimension(panelConstraintsArr.getPreferredSize().width,
						panelConstraintsArr.getPreferredSize().height+36));
				l.goNext();
			}
			// Only normal mode shows the placeholder that comes after the constraint rows.
			if (modo == MODO_NORMAL) {	// Si estamos en modo normal, añadir ultimo panel
				JPanel panelNuevo = new JPanel();
				panelNuevo.setMaximumSize(new Dimension(Integer.MAX_VALUE,36));
				if (ultimoConstraint.equals(constraintSeleccionado)) panelNuevo.setBackground(colorSeleccionado);
				else panelNuevo.setBackground(colorUltimo);
				panelNuevo.setLayout(new BorderLayout(6,0));
				panelNuevo.setBorder(new EmptyBorder(5,5,5,5));
				panelNuevo.add(ultimoConstraint.getLabel(),BorderLayout.WEST);
				panelNuevo.add(ultimoConstraint.getBotonEditar(),BorderLayout.CENTER);
				panelConstraintsArr.add(panelNuevo);
				panelConstraintsArr.setPreferredSize(new Dimension(panelConstraintsArr.getPreferredSize().width,
						panelConstraintsArr.getPreferredSize().height+36));
			}
			
			// Deleted constraints belong to a clause, so they are shown only when the middle
			// column lists a clause's constraints.
			if (modo != MODO_LECTURA_CONSTRAINTS) {
				// Añadir panel de constraints eliminadas si lo hubiera
				List<ElementoConstraint> lConstraintsEliminados = clausulaSeleccionada.getLConstrEliminados();
				if (lConstraintsEliminados.getNumElem() > 0) {
					panelConstraintsArr.add(Box.createRigidArea(new Dimension(0,50)));
					panelConstraintsArr.setPreferredSize(new Dimension(panelConstraintsArr.getPreferredSize().width,
							panelConstraintsArr.getPreferredSize().height+50));
					JPanel panelEliminadas = new JPanel();
					panelEliminadas.setBackground(colorEliminadas);
					panelEliminadas.setLayout(new BoxLayout(panelEliminadas, BoxLayout.Y_AXIS));
					panelEliminadas.setBorder(new TitledBorder(UIManager.getBorder
							("TitledBorder.border"),"Deleted constraints",TitledBorder.LEADING,TitledBorder.TOP,null,null));
					lConstraintsEliminados.goFirst();
					while (lConstraintsEliminados.hasNext()) {
						JPanel panelNuevo = new JPanel();
						panelNuevo.setMaximumSize(new Dimension(Integer.MAX_VALUE,36));
						if (lConstraintsEliminados.get().equals(constraintSeleccionado)) panelNuevo.setBackground(colorSeleccionado);
						panelNuevo.setLayout(new BorderLayout(6,0));
						panelNuevo.setBorder(new EmptyBorder(5,5,5,5));
						elemConstrActual = lConstraintsEliminados.get();
						panelNuevo.add(elemConstrActual.getLabel(),BorderLayout.WEST);
						panelNuevo.add(elemConstrActual.getBotonEditar(),BorderLayout.CENTER);
						
						// Añadir el panel-derecha
						JPanel panelDerecha = new JPanel();
						panelDerecha.setLayout(new BoxLayout(panelDerecha,BoxLayout.X_AXIS));
						JPanel panelBotonesArrAb = new JPanel();
						panelBotonesArrAb.setLayout(new BoxLayout(panelBotonesArrAb,BoxLayout.Y_AXIS));
						panelBotonesArrAb.add(elemConstrActual.getBotonArriba());
						panelBotonesArrAb.add(elemConstrActual.getBotonAbajo());
						panelDerecha.add(panelBotonesArrAb);
						panelDerecha.add(Box.createRigidArea(new Dimension(20,0)));
						panelDerecha.add(elemConstrActual.getLabelEliminar());
						panelDerecha.add(Box.createRigidArea(new Dimension(6,0)));
						panelDerecha.add(elemConstrActual.getCheckBoxEliminar());
						panelNuevo.add(panelDerecha,BorderLayout.EAST);
						if (panelNuevo.getBackground().equals(colorSeleccionado)) panelDerecha.setBackground(colorSeleccionado);
						
						panelEliminadas.add(panelNuevo);
						lConstraintsEliminados.goNext();
					}
					panelConstraintsArr.add(panelEliminadas);
					panelConstraintsArr.setPreferredSize(new Dimension(panelConstraintsArr.getPreferredSize().width,
							panelConstraintsArr.getPreferredSize().height+panelEliminadas.getPreferredSize().height));
				}
			}
	
		}
		else botonCerrar.setEnabled(false);
		
	}
	
	/*
	 * Método para repintar el panel del editor
	 */
	private void repintarPanelEditor() {
		
		// The editor column is rebuilt on every repaint, and the editors are recreated each time.
		panelEditorArr.removeAll();
		// With no constraint selected and no document being edited, Accept and Cancel are disabled
		// and the editor stays empty.
		if (!editandoDoc && constraintSeleccionado == null) {
			botonCancelar.setEnabled(false);
			botonAceptar.setEnabled(false);
		}
		else {
			botonCancelar.setEnabled(true);
			botonAceptar.setEnabled(true);
			Constraint c = null;
			// The type buttons appear only for constraints. c stays null while the document is
			// edited, and also when the selected element returns no Constraint.
			if (!editandoDoc) {
				panelEditorArr.add(panelEditorBotones);
				c = constraintSeleccionado.getConstraint();
			}
			if (modo == MODO_NORMAL) {
				// Normal mode with no Constraint: a constraint starts as existe in blank editors.
				if (c == null) {
					editor = new Editor();
					editorParaTodo = new EditorCTParaTodo(Editor.MODO_PREARBOL);
					if (!editandoDoc) accionExiste();
					else {		// Cuando se edita el documento		
						if (this.documento == null) {
							editor.setVisible(true);
							editorParaTodo.setVisible(false);
						}
						else {
							editor = new Editor(documento,false);
							editorParaTodo.setVisible(false);
						}
					}
				}
				else if (c.isExiste()) {
					// The stored pattern is loaded into an editable Editor, and the type buttons
					// are set to match it.
					editor = new Editor(c.getPatron(),false);
					editorParaTodo = new EditorCTParaTodo(Editor.MODO_PREARBOL);
					accionExiste();
				}
				else if (c.isNoExiste()) {
					editor = new Editor(c.getPatron(),false);
					editorParaTodo = new EditorCTParaTodo(Editor.MODO_PREARBOL);
					accionNoExiste();
				}
				else {		// Si es para-todo
					editor = new Editor();
					editorParaTodo = new EditorCTParaTodo(c.getPrePatron(),c.getPatron(),Editor.MODO_PREARBOL,false);
					accionParaTodo();
				}
			}
			else {
				// Es modo-lectura
				if (c.isExiste()) {
					// Read modes build the editors with the read-only flag and lock the type
					// buttons to the constraint's type.
					editor = new Editor(c.getPatron(),true);
					editorParaTodo = new EditorCTParaTodo(Editor.MODO_PREARBOL);
					accionExisteSoloLectura();
				}
				else if (c.isNoExiste()) {
					editor = new Editor(c.getPatron(),true);
					editorParaTodo = new EditorCTParaTodo(Editor.MODO_PREARBOL);
					accionNoExisteSoloLectura();
				}
				else {
					editor = new Editor();
					editorParaTodo = new EditorCTParaTodo(c.getPrePatron(),c.getPatron(),Editor.MODO_PREARBOL,true);
					accionParaTodoSoloLectura();
				}
			}
			
			// Both editors are always added; the visibility that the accion* method just set
			// decides which one the user sees.
			panelEditorArr.add(editor);
			panelEditorArr.add(editorParaTodo);
		}
		
	}
	
	/**
	 * Establecer la clausula seleccionada
	 * @param c
	 */
	public void setClausulaSeleccionada(ElementoClausula c) {
		// Selecting a clause ends document editing and clears the constraint selection, since that
		// constraint belonged to the previous clause.
		editandoDoc = false;
		this.clausulaSeleccionada = c;
		this.constraintSeleccionado = null;
		repintarPaneles();
	}
	
	/**
	 * Establecer el constraint seleccionado
	 * @param c
	 */
	public void setConstraintSeleccionado(ElementoConstraint c) {
		// Keeps the current clause selection and only changes which of its constraints is being
		// edited.
		editandoDoc = false;
		this.constraintSeleccionado = c;
		repintarPaneles();
	}

	/**
	 * Crear la ultima clausula
	 */
	public void crearUltimaClausula() {
		// Replaces the clause placeholder with a new element; the next repaint draws the new one.
		this.ultimaClausula = new ElementoClausula(this);
	}
	
	/**
	 * Crear el ultimo constraint
	 */
	public void crearUltimoConstraint() {
		this.ultimoConstraint = new ElementoConstraint(this);
		// The new placeholder takes the selected clause as its parent, which may be null.
		this.ultimoConstraint.setClausulaPadre(this.clausulaSeleccionada);
	}
	
	/**
	 * Devolver la lista de clausulas
	 * @return
	 */
	public List<ElementoClausula> getLClausulas() {
		// Returns the live list itself, so changes made through it appear at the next repaint.
		return this.lClausulas;
	}
	
	/**
	 * Devolver la lista de clausulas eliminadas
	 * @return
	 */
	public List<ElementoClausula> getLClausulasEliminadas() {
		// Returns the live list of deleted clauses, which guardar writes with "x" ids.
		return this.lClausulasEliminadas;
	}
	
	/*
	 * Devolver una lista de clausulas
	 */
	private List<Clausula> obtenerClausulas() {
		List<Clausula> l = new List<Clausula>();
		lClausulas.goFirst();
		while (lClausulas.hasNext()) {
			// Any live clause whose own constraint list is empty makes the whole result null:
			// clauses with 2, 0 and 1 constraints give null, while 2, 1 and 1 give all three
			// clauses.
			if (lClausulas.get().getClausula().getConstraints().isEmpty()) return null;
			else l.addLast(lClausulas.get().getClausula());
			lClausulas.goNext();
		}
		return l;
	}
	
	/**
	 * Indicar que se ha modificado
	 */
	public void setModificado() {
		// Check windows are never marked, so they close without asking to save; other windows get
		// a "*" after their name.
		if (!modoCumpleEspecificacion) {
			modificado = true;
			setTitle(nombreFichero+"*");
		}
	}
	
	/**
	 * Sumarle 1 al contador de clausulas y devolver el resultado
	 * @return
	 */
	public long gensymC() {
		// Pre-increment: with the counter at 0 the first call returns 1, and the counter keeps
		// that value.
		return ++contadorC;
	}
	
	/**
	 * Sumarle 1 al contador de constraints y devolver el resultado
	 * @return
	 */
	public long gensymCT() {
		// Same pre-increment for constraint ids: at 4, the next call returns 5.
		return ++contadorCT;
	}
	
}
