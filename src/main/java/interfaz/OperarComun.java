/*
 * Runs the "Shared join" operation as a two-step window. The first editor (pre-tree mode) takes
 * the conditional constraint. "Next" reads its patterns, hands the first two to the second editor
 * and swaps which editor is visible, and "Back" swaps them back. The instruction label and the two
 * buttons' enabled states follow the visible step. Closing the window routes through Aplicacion.
 */
package interfaz;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import patron.Patron;

public class OperarComun extends JFrame {
	

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JPanel panelArriba;
	private JPanel panelAbajo;
	private EditorCTParaTodo editor1;
	private EditorCTParaTodo editor2;
	private JButton botonAnterior;
	private JButton botonSiguiente;
	private JLabel label;
	
	/**
	 * Instruction texts for the first and second step, swapped into the label by the buttons.
	 */
	private static String TEXTO_ANTERIOR = "Enter the conditional constraint by indicating the pre-tree relation. By clicking on 'Next' a new screen will appear where the positive constraint will be entered.";
	private static String TEXTO_SIGUIENTE = "Enter the positive constraint and click on 'Shared join' to obtain the result.";

	
	/**
	 * Create the frame.
	 */
	public OperarComun() {
		
		inicializar();
		
	}

	private void inicializar(){
		
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		setMinimumSize(new Dimension(710, 400));
        setTitle("Shared join");
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		setContentPane(contentPane);
		
		// The buttons are built before the editors, but their listeners read editor1 and editor2
		// only when clicked, after inicializar has assigned both.
		inicializarBotones();
		panelArriba();
		
		editor1 = new EditorCTParaTodo(Editor.MODO_PREARBOL);
		editor2 = new EditorCTParaTodo(Editor.MODO_OPERAR_COMUN);
		
		contentPane.add(editor1);
		contentPane.add(editor2);
		
		editor1.setVisible(true);
		// Only one editor is visible at a time; the hidden one takes no space in the BoxLayout.
		editor2.setVisible(false);
		
		panelAbajo();
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		
		addWindowListener(new WindowAdapter() {
	  		  public void windowClosing(WindowEvent we) {
	  			  exit();
	  	      }
		});
		
	}
	
	private void exit() {
		Aplicacion.getInstance().dispose(this);
	}
	
	private void inicializarBotones(){

		botonAnterior = new JButton("Back");
		botonAnterior.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editor2.setVisible(false);
				editor1.setVisible(true);
				botonSiguiente.setEnabled(true);
				botonAnterior.setEnabled(false);
				label.setText(TEXTO_ANTERIOR);
			}
		});
		// Starts disabled because the window opens on the first step.
		botonAnterior.setEnabled(false);
		
		botonSiguiente = new JButton("Next");
		botonSiguiente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Patron[] patrones = editor1.getPatrones();
				// A null result means no pre-tree relation was entered; otherwise entries 0 and 1
				// are passed on, so the array needs at least two.
				if(patrones != null){
					editor2.setParaTodo(patrones[0], patrones[1]);
					editor1.setVisible(false);
					editor2.setVisible(true);
					botonSiguiente.setEnabled(false);
					botonAnterior.setEnabled(true);
					label.setText(TEXTO_SIGUIENTE);
				}else{
					JOptionPane.showMessageDialog(null, "Enter a pre-tree relation","", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
	}
	
	private void panelArriba(){
		
		panelArriba = new JPanel();
		
		label = new JLabel(TEXTO_ANTERIOR);
		
		panelArriba.add(label);
		
		contentPane.add(panelArriba);
		
	}
	
	private void panelAbajo() {
		
		panelAbajo = new JPanel();
		panelAbajo.setLayout(new BoxLayout(panelAbajo, BoxLayout.X_AXIS));
		
		panelAbajo.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		panelAbajo.add(botonAnterior);
		panelAbajo.add(Box.createRigidArea(new Dimension(6,0)));
		panelAbajo.add(botonSiguiente);
		
		contentPane.add(panelAbajo);
		
	}
}
