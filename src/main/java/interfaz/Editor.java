/*
 * Provides a Swing panel for drawing and editing tree patterns, with a toolbar above a scrollable
 * drawing pane. Patterns are drawn as circles joined by child edges (one line with an arrow head)
 * and descendant edges (two parallel lines). Mouse events on the inner DrawingPane drive a mode
 * machine (select, new node, child edge, descendant edge, delete, label entry) that edits three
 * shared lists: nodos, relaciones and lNodosSeleccion. Each list is walked through its own cursor,
 * so a loop over one of them must not call code that moves that same cursor; this is why several
 * methods work on copies. Patterns arrive through the constructors, setPatrones or the pattern
 * dialog, become circles in generarNodosYRelacionesNumerado and are placed by organizar.
 * generarPatron rebuilds Patron trees from the drawing.
 */
package interfaz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import listas.List;

import patron.AnalizadorPatrones;
import patron.Hijo;
import patron.Nodo;
import patron.Patron;

/**
 * Mouse events are received from panelMedio, not from the editor itself, so event coordinates
 * share the drawing pane's space with circle positions. A circle's stored x and y are the top-left
 * corner of its width by height box, and its centre is at x + width/2, y + height/2.
 */
public class Editor extends JPanel implements MouseListener, MouseMotionListener {
	
	private static final long serialVersionUID = 1L;
	private JPanel panelArriba;
	private DrawingPane panelMedio;
	private JScrollPane panelScroll;
	
	/**
	 * Paints the relations first, then the circles, then the selection rectangle and the edge
	 * being dragged. In the match read modes it also draws coloured links between partner nodes.
	 * All sizes come from the editor's width and height, which zoom changes.
	 */
	private class DrawingPane extends JPanel {
		
		private static final long serialVersionUID = 1L;

		/**
		 * Finds where the line from centre cP to centre cH crosses the child's circle of radius
		 * width/2, and returns the crossing nearer cP, so the arrow tip sits on the child's
		 * border. Example with width 40: cP (0,0) and cH (100,0) give m 0, n 0, a 1, b -200, c
		 * 9600 and root 40. The crossings are x 120 and x 80, and (80,0) is returned.
		 */
		@SuppressWarnings("null")
		private Point calcularPuntoHijo (Point cP, Point cH) {
			// Calcula la coordenada exacta de la flecha (hijo).
			Point p1, p2;
			double m = ((double) cH.y - cP.y) / ((double) cH.x - cP.x);
			// Equal x values make the slope infinite, and identical centres make it NaN; both
			// cases use a vertical line. For example, cP (20,20) and cH (20,100) give (20,80) and
			// (20,120), and (20,80) is returned.
			if (Double.isInfinite(m) || Double.isNaN(m)) {
				p1 = new Point(cP.x, cH.y - height / 2);
				p2 = new Point(cP.x, cH.y + height / 2);
			} else {
				// Substituting y = m x + n into (x - cH.x)^2 + (y - cH.y)^2 = (width/2)^2 gives
				// the quadratic a x^2 + b x + c = 0. The line passes through the circle's centre,
				// so the quadratic has two real roots.
				double n = cP.y - m * cP.x, x1, x2, d;
				double a = 1 + Math.pow(m, 2);
				double b = - 2 * cH.x + 2 * m * (n - cH.y);
				double c = Math.pow(cH.x, 2) + Math.pow(n - cH.y, 2) - Math.pow(width / 2, 2);
				d = Math.sqrt(Math.pow(b, 2) - 4 * a * c);
				x1 = (-b + d) / (2 * a);
				x2 = (-b - d) / (2 * a);
				double y1 = m * x1 + n;
				double y2 = m * x2 + n;
				p1 = new Point ((int) x1, (int) y1);
				p2 = new Point ((int) x2, (int) y2);
			}
			if (cP.distance(p1) < cP.distance(p2)) {
				return p1;
			} else {
				return p2;
			}
		}
		
		/**
		 * Offsets the parent and child centres by dist to each side along the perpendicular of the
		 * link, giving the two parallel lines o1 to d1 and o2 to d2. Example: p (0,0) and h
		 * (0,100) give m -0.0 and roots x 2.5 and -2.5. After the int casts truncate toward zero,
		 * o1 is (2,0), o2 (-2,0), d1 (2,100) and d2 (-2,100).
		 */
		private void calcularPuntosDescendiente (Point p, Point h,Point o1, Point d1, Point o2, Point d2) {
			// Calcula cuatro puntos a 'dist' distancia del padre y del hijo, en la perpendicular que pasa por
			// el centro del padre y el centro del hijo. Es para dibujar las descendientes.
			double a, b, c, x1, x2, y1, y2, d; //Ecuación 2º grado para calcular una de las coordenadas.
			double dist = 2.5;
			double v1 = h.x - p.x;
			double v2 = h.y - p.y;
			double pp = - v2;
			double pp2 = v1;
			double m = pp2 / pp; //m es la pendiente de la perpendicular a la recta que une a los dos nodos.
			// A horizontal link has v2 equal to 0, so the perpendicular is vertical and its slope
			// infinite; a zero-length link gives NaN. Both cases offset straight up and down by
			// dist.
			if (Double.isInfinite(m) || Double.isNaN(m)) {
				o1.setLocation(p.x, p.y - dist );
				o2.setLocation(p.x, p.y + dist );
				d1.setLocation(h.x, h.y - dist );
				d2.setLocation(h.x, h.y + dist );
			} else {
				// Points on the perpendicular through p at distance dist satisfy (x - p.x)^2 (1 +
				// m^2) = dist^2, so the roots are p.x plus and minus dist / sqrt(1 + m^2).
				a = 1 + Math.pow(m, 2);
				b = -2 * p.x * (1 + Math.pow(m, 2));
				c = Math.pow(p.x, 2) * (1 + Math.pow(m, 2)) - Math.pow(dist, 2);
				d = Math.sqrt(Math.pow(b, 2) - 4 * a * c);
				x1 = (-b + d) / (2 * a);
				x2 = (-b - d) / (2 * a);
				y1 = m * (x1 - p.x) + p.y;
				y2 = m * (x2 - p.x) + p.y;
				o1.setLocation((int)x1, (int)y1); //Origen de flecha.
				o2.setLocation((int)x2, (int)y2); //Origen de flecha.
				
				b = -2 * h.x * (1 + Math.pow(m, 2));
				c = Math.pow(h.x, 2) * (1 + Math.pow(m, 2)) - Math.pow(dist, 2);
				d = Math.sqrt(Math.pow(b, 2) - 4 * a * c);
				x1 = (-b + d) / (2 * a);
				x2 = (-b - d) / (2 * a);
				y1 = m * (x1 - h.x) + h.y;
				y2 = m * (x2 - h.x) + h.y;
				// The child-side roots are paired with the parent-side roots by the order of their
				// x values, so d1 lies on the same side of the link as o1 and the two lines do not
				// cross.
				if ( (o1.x < o2.x && x1 < x2) || (o1.x > o2.x && x1 > x2)) {
					d1.setLocation((int)x1, (int)y1); //Destino de flecha.
					d2.setLocation((int)x2, (int)y2); //Destino de flecha.
				} else {
					d1.setLocation((int)x2, (int)y2); //Destino de flecha.
					d2.setLocation((int)x1, (int)y1); //Destino de flecha.
				}
			}
		}
		
		/**
		 * Builds an arrow head with its tip at p3. It steps dalto back from p3 along the line
		 * toward cH, then spreads dancho to each side along the perpendicular to get the base
		 * corners p4 and p5. Example: cH (100,0) and p3 (80,0) give the candidates (84,0) and
		 * (76,0), and (76,0) is kept. The perpendicular is vertical there, so p4 is (76,2) and p5
		 * is (76,-2).
		 */
		private void calcularExtremosFlecha (Point cH, Point p3, Point p4, Point p5) {
			//Calcula los extremos de la flecha, una enfrente (más cercano al centro del padre) y otros
			// dos a los lados.
			int dalto = 4; //Alto del triángulo.
			int dancho = 2; //Mitad de descomposición de la base del triángulo.
			double a, b, c, x1, x2, y1, y2, d;
			
			final double u1 = cH.x - p3.x;
			double u2 = cH.y - p3.y;
			double n = u2 / u1;
			if (Double.isInfinite(n)|| Double.isNaN(n)) {
				x1 = p3.x;
				x2 = p3.x;
				y1 = p3.y - dalto;
				y2 = p3.y + dalto;
			} else {
				a = 1 + Math.pow(n, 2);
				b = -2 * p3.x * (1 + Math.pow(n, 2));
				c = Math.pow(p3.x, 2) * (1 + Math.pow(n, 2)) - Math.pow(dalto, 2);
				d = Math.sqrt(Math.pow(b, 2) - 4 * a * c);
				x1 = (-b + d) / (2 * a);
				x2 = (-b - d) / (2 * a);
				y1 = n * (x1 - p3.x) + p3.y;
				y2 = n * (x2 - p3.x) + p3.y;
			}
			Point p= new Point();
			// Of the two points at distance dalto from p3, the one farther from the child's centre
			// lies on the parent side of p3, so the head points into the child.
			if (cH.distance(x1, y1) > cH.distance(x2, y2)) {
				p.setLocation(x1, y1);
			} else {
				p.setLocation(x2, y2); //Último punto que forma la recta del centro del nodo hijo.
			}
			
			// The negative reciprocal of the edge slope gives the direction of the base. A
			// horizontal edge (u2 equal to 0) makes it infinite, and the vertical branch is used.
			n = -u1 / u2;
			if (Double.isInfinite(n)|| Double.isNaN(n)) {
				x1 = p.x;
				x2 = p.x;
				y1 = p.y + dancho;
				y2 = p.y - dancho;
			} else {
				a = 1 + Math.pow(n, 2);
				b = -2 * p.x * (1 + Math.pow(n, 2));
				c = Math.pow(p.x, 2) * (1 + Math.pow(n, 2)) - Math.pow(dancho, 2);
				d = Math.sqrt(Math.pow(b, 2) - 4 * a * c);
				x1 = (-b + d) / (2 * a);
				x2 = (-b - d) / (2 * a);
				y1 = n * (x1 - p.x) + p.y;
				y2 = n * (x2 - p.x) + p.y;
			}
			p4.setLocation(x1, y1);
			p5.setLocation(x2, y2); // p3 es el tercer punto de la flecha, los otros (p4 y p5) son los otros dos
			//de la base, uno por cada lado. La base está sobre la perpendicular a la recta del centro del nodo hijo,
			//que pasa por p.
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			// While a label is being typed, the text field is recentred over nodoEtiqueta's
			// circle: its left edge is the circle's centre minus half the field's width, and its
			// top is found the same way.
			if (getModo() == MODO_ESPERA) {
				int x = nodoEtiqueta.getX() + width / 2 - textfield.getWidth() / 2;
				int y = nodoEtiqueta.getY() + height / 2 - textfield.getHeight() / 2;
				textfield.setLocation(x, y);
				this.revalidate();
			}
			// Button state is refreshed on every paint. Copy needs a non-empty selection, and
			// Delete selection also needs an editable editor.
			if (lNodosSeleccion.isEmpty()) {
				botonCopiar.setEnabled(false);
				botonEliminarSeleccion.setEnabled(false);
			} else {
				botonCopiar.setEnabled(true);
				if (soloLectura) {
					botonEliminarSeleccion.setEnabled(false);
				} else {
					botonEliminarSeleccion.setEnabled(true);
				}
			}
			super.paintComponent(g);
			// DIBUJAR RELACIONES:
			relaciones.goFirst();
			// Lines start and end at circle centres or borders. The filled circles are painted
			// afterwards, so they cover any part of a line that reaches inside them.
			while (relaciones.hasNext()) {
				RelacionNodos rnodo = relaciones.get();
				Point cP = new Point(rnodo.getPadre().getX() + width / 2, rnodo.getPadre().getY() + height / 2);
				Point cH = new Point(rnodo.getHijo().getX() + width / 2, rnodo.getHijo().getY() + height / 2);
				// A child edge is a single line from the parent's centre to the child's border.
				// Its head is open, made of two short strokes from the tip to the base corners.
				if (rnodo.esHijo()) {
					Point p1 = calcularPuntoHijo(cP, cH);
					Point p2 = new Point();
					Point p3 = new Point();
					calcularExtremosFlecha(cH, p1, p2, p3);
					g.drawLine(cP.x, cP.y, p1.x, p1.y);
					g.drawLine(p1.x, p1.y, p2.x, p2.y);
					g.drawLine(p1.x, p1.y, p3.x, p3.y);
				} else {
					// A descendant edge is two parallel lines about 2.5 pixels to each side of the
					// link. Each line's end is then moved onto the border of a circle centred on
					// that line's own offset end point.
					Point o1 = new Point();
					Point o2 = new Point();
					Point d1 = new Point();
					Point d2 = new Point();
					calcularPuntosDescendiente(cP, cH, o1, d1, o2, d2);
					
					// now we have two parallel lines
					// we'll calculate the real destination points
					d1 = calcularPuntoHijo(o1, d1);
					d2 = calcularPuntoHijo(o2, d2);
					
					// we've to calculate the proper endings for each
					// line
					// first we calculate the end points for the lines
					Point p1 = new Point();
					Point p2 = new Point();
					Point p3 = new Point();
					Point p4 = new Point();
					calcularExtremosFlecha(cH, d1, p1, p2);
					calcularExtremosFlecha(cH, d2, p3, p4);
					
					// now we check which end point must be
					// connected to each origin point
					// we do so by validating which of the
					// combinations produces the longest line and
					// changing it to the remaining one
					double dp1p3 = p1.distance(p3);
					double dp1p4 = p1.distance(p4);
					double dp2p3 = p2.distance(p3);
					double dp2p4 = p2.distance(p4);
					// Each line keeps a single base corner: the one whose largest distance to the
					// other line's corners is greater, which is its outer corner. The two half
					// heads then open outward.
					if (Math.max(dp1p3, dp1p4) < Math.max(dp2p3, dp2p4)) {
						p1 = p2;
					}
					if (Math.max(dp1p3, dp2p3) < Math.max(dp1p4, dp2p4)) {
						p3 = p4;
					}
					g.drawLine(o1.x, o1.y, d1.x, d1.y);
					g.drawLine(o2.x, o2.y, d2.x, d2.y);
					g.drawLine(d1.x, d1.y, p1.x, p1.y);
					g.drawLine(d2.x, d2.y, p3.x, p3.y);
				}
				relaciones.goNext();
			}
			// DIBUJAR CÍRCULOS:
			nodos.goFirst();
			while (nodos.hasNext()) {
				// CIRCLE
				CirculoNodo cn = nodos.get();
				g.setColor(cn.getColor());
				g.fillOval(cn.getX(), cn.getY(), width, height);
				g.setColor(Color.BLACK);
				int ancho = g.getFontMetrics().stringWidth(cn.getEtiqueta());
				// Ascent minus descent approximates the glyph height above the baseline, and half
				// of it is added to the centre y to centre the text vertically. With ascent 12 and
				// descent 3, the baseline lands 4 pixels below the centre.
				int alto = g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent();
				g.drawString(cn.getEtiqueta(), cn.getX() + width / 2 - ancho / 2, cn.getY() + height / 2 + alto / 2);
				g.drawOval(cn.getX(), cn.getY(), width, height);
				nodos.goNext();
			}
			
			// mouseDragged keeps origenSeleccion at the top-left corner, so the rectangle's width
			// and height are not negative. Right after a press both are zero.
			if(fijoSeleccion!=null){
				int ancho = destinoSeleccion.x - origenSeleccion.x;
				int alto = destinoSeleccion.y - origenSeleccion.y;
				g.drawRect(origenSeleccion.x, origenSeleccion.y, ancho, alto);
			}
			
			// rn stays set from a press on a circle in an edge or delete mode until the release,
			// and this line follows destinoHijo in the meantime. In delete mode the line is red.
			if (rn != null) {
				if (getModo() == MODO_ELIMINAR) {
					g.setColor(colorNodoEliminarRelacion);
				}
				g.drawLine(origenHijo.x, origenHijo.y, destinoHijo.x, destinoHijo.y);
			}
			
			// In the prearbol and monomorphism read modes, each circle whose Nodo belongs to the
			// pattern returned by patrones.get(1) is linked to its partner by a palette-coloured
			// line. Both circles and both labels are then drawn again on top of that line.
			if (modoLectura == MODO_PREARBOL || modoLectura == MODO_MONOMORFISMO) {
				List<CirculoNodo> copia;
				indice = 0;
				nodos.goFirst();
				// equivalente moves the cursor of copia, which leaves the cursor of nodos
				// untouched while it drives this loop. indice counts every circle visited, matched
				// or not, so each colour follows list position.
				copia = nodos.copy();
				while (nodos.hasNext()) {
					// colorArray holds 20 colours, so the 21st circle in the list reuses the first
					// colour.
					int i = indice % colorArray.length;
					CirculoNodo cn = nodos.get();
					if (estaEnP1(cn, patrones.get(1))) {
						CirculoNodo cn2 = equivalente(cn, copia);
				
						Point cP = new Point(cn.getX() + width / 2, cn.getY() + height / 2);
						Point cH = new Point(cn2.getX() + width / 2, cn2.getY()
								+ height / 2);
						g.setColor(colorArray[i]);
						g.drawLine(cP.x, cP.y, cH.x, cH.y);
						// A circle still in the default colorNodo is filled with the palette
						// colour of its link, and a circle with any other colour keeps that
						// colour. The partner circle below follows the same rule.
						if (!cn.getColor().equals(colorNodo)) {
							g.setColor(cn.getColor());
						}
						g.fillOval(cn.getX(), cn.getY(), width, height);
						g.setColor(Color.BLACK);
						g.drawOval(cn.getX(), cn.getY(), width, height);
						if (cn2.getColor().equals(colorNodo)) {
							g.setColor(colorArray[i]);
						} else {
							g.setColor(cn2.getColor());
						}
						g.fillOval(cn2.getX(), cn2.getY(), width, height);
						g.setColor(Color.BLACK);
						g.drawOval(cn2.getX(), cn2.getY(), width, height);
						int ancho = g.getFontMetrics().stringWidth(
								cn.getEtiqueta());
						int alto = g.getFontMetrics().getAscent()
								- g.getFontMetrics().getDescent();
						g.drawString(cn.getEtiqueta(),
								cn.getX() + width / 2 - ancho / 2,
								cn.getY() + height / 2 + alto / 2);
						g.drawString(cn2.getEtiqueta(),
								cn2.getX() + width / 2 - g.getFontMetrics().stringWidth(cn2.getEtiqueta()) / 2,
								cn2.getY() + height / 2 + alto / 2);
					}
					indice++;
					nodos.goNext();
				}
			}
		}
	}
	
	/**
	 * Ties a pattern Nodo to a position and a fill colour. Highlighting uses setColor and
	 * restoreColor undoes it, so saveColor must follow any colour that should last.
	 */
	public class CirculoNodo {
		private Nodo nodo;
		private int xCirculo;
		private int yCirculo;
		private Color color;
		private Color copiaColor;
		
		/**
		 * ultimoIdent is incremented before use, so the new id is one more than the previous
		 * value. The label starts empty and id2 starts as "0".
		 */
		public CirculoNodo(int x, int y) {
			xCirculo = x;
			yCirculo = y;
			color = colorNodo;
			copiaColor = colorNodo;
			ultimoIdent++;
			nodo = new Nodo("", String.valueOf(ultimoIdent), "0", !esNumerado);
		}
		
		public CirculoNodo(Nodo n) {
			xCirculo = 0;
			yCirculo = 0;
			color = colorNodo;
			copiaColor = colorNodo;
			nodo = n;
		}
		
		/**
		 * Leaves both colours null. copy uses this constructor for clipboard circles, which share
		 * the selected circle's Nodo object.
		 */
		public CirculoNodo(Nodo n, int x, int y) {
			nodo = n;
			xCirculo = x;
			yCirculo = y;
			color = null;
			copiaColor = null;
		}
		
		public void setColor(Color c) {
			color = c;
		}
		
		public void saveColor() {
			copiaColor = color;
		}
		
		public void restoreColor() {
			color = copiaColor;
		}
		
		public Color getColor() {
			return color;
		}
		
		public void setLocation(int x, int y) {
			xCirculo = x;
			yCirculo = y;
		}
		
		public int getX() {
			return xCirculo;
		}
		
		public int getY() {
			return yCirculo;
		}
		
		public Nodo getNodo() {
			return nodo;
		}
		
		/**
		 * Swaps in a new Nodo that keeps id and id2, so anything still holding the old Nodo object
		 * keeps the old label. generarPatron reads the new one.
		 */
		public void setLabel(String label) {
			nodo = new Nodo(label, nodo.getId(), nodo.getId2(), !esNumerado);
		}
		
		public String getEtiqueta() {
			return nodo.getEtiqueta();
		}
		
		/**
		 * Tests the ellipse equation, with semi-axes width/2 and height/2, against 1.01 to allow a
		 * slight margin past the border. With width 40, a point 20 pixels right of the centre
		 * scores 1.0 and counts as inside, while 21 pixels scores 1.1025 and does not.
		 */
		public boolean estaDentro(int x, int y) {
			
			int a = width / 2; // semi diametro X
			int b = height / 2; // semi diámetro Y
			Point centro = new Point(xCirculo + a, yCirculo + b);
			double f;
			f = Math.pow(x - centro.x, 2) / Math.pow(a, 2) + Math
					.pow(y - centro.y, 2) / Math.pow(b, 2);
			if (f < 1.01) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Links a parent circle to a child circle; esHijo true means a direct child edge and false a
	 * descendant edge. Copy and paste also use it as an old-to-new pair, with padre the old circle
	 * and hijo the new one.
	 */
	public class RelacionNodos {
		private CirculoNodo padre;
		private CirculoNodo hijo;
		private boolean esHijo;
		
		/**
		 * Leaves hijo null while an edge is being dragged; anadirRelacion sets the child on
		 * release.
		 */
		public RelacionNodos(CirculoNodo padre, boolean esHijo) {
			this.padre = padre;
			this.esHijo = esHijo;
		}
		
		public RelacionNodos(CirculoNodo padre, CirculoNodo hijo, boolean esHijo){
			this.padre = padre;
			this.esHijo = esHijo;
			this.hijo = hijo;
		}
		
		public CirculoNodo getPadre() {
			return padre;
		}
		
		public CirculoNodo getHijo() {
			return hijo;
		}
		
		public boolean esHijo() {
			return esHijo;
		}
		
		public void setHijo(CirculoNodo hijo) {
			this.hijo = hijo;
		}
		
	}
	
	/*
	 * VARIABLES DE CLASE GUI
	 */
	private JTextField textfield = new JTextField();
	private final int tfDefaultWidth = 5;
	private String text = "";
	/**
	 * The circle whose label is being edited. It is set before MODO_ESPERA is entered and cleared
	 * when a label is accepted.
	 */
	private CirculoNodo nodoEtiqueta;
	/**
	 * The mode restored when label entry ends: MODO_SELECCION after a right-click rename,
	 * MODO_NODO after a new circle is placed.
	 */
	private int modoAnterior;
	
	//Para mostrar la ventana flotante:
	private JPanel panelPadre;
	/**
	 * The index at which accionReattach reinserts the editor into panelPadre, so it returns to its
	 * original place among its siblings.
	 */
	private int indicePadre;
	private JPanel framePadre;
	private boolean estaDetached = false;
	private JFrame ventana;
	
	//Botones:
	private JButton botonSeleccion = new JButton();
	private JButton botonNodo = new JButton();
	private JButton botonHijo = new JButton();
	private JButton botonDescendiente = new JButton();
	private JButton botonEliminar = new JButton();
	private JButton botonEliminarTodo = new JButton();
	private JButton botonOrganizar = new JButton();
	private JButton botonZoomMas = new JButton();
	private JButton botonZoomMenos = new JButton();
	private JButton botonMeterPatron = new JButton();
	private JButton botonDetach = new JButton("Detach");
	private JButton botonCopiar = new JButton();
	private JButton botonPegar = new JButton();
	private JButton botonEliminarSeleccion = new JButton();
	
	//Imagenes para los botones:
	private ImageIcon seleccionSelected = new ImageIcon(getClass().getResource("/imagenes/seleccionSelected.jpg"));
	private ImageIcon seleccionUnselected = new ImageIcon(
			getClass().getResource("/imagenes/seleccionUnselected.jpg"));
	private ImageIcon nodoSelected = new ImageIcon(getClass().getResource("/imagenes/nodoSelected.jpg"));
	private ImageIcon nodoUnselected = new ImageIcon(getClass().getResource("/imagenes/nodoUnselected.jpg"));
	private ImageIcon hijoSelected = new ImageIcon(getClass().getResource("/imagenes/hijoSelected.jpg"));
	private ImageIcon hijoUnselected = new ImageIcon(getClass().getResource("/imagenes/hijoUnselected.jpg"));
	private ImageIcon descendienteSelected = new ImageIcon(
			getClass().getResource("/imagenes/descendienteSelected.jpg"));
	private ImageIcon descendienteUnselected = new ImageIcon(getClass().getResource(
			"/imagenes/descendienteUnselected.jpg"));
	private ImageIcon eliminarSelected = new ImageIcon(getClass().getResource("/imagenes/eliminarSelected.jpg"));
	private ImageIcon eliminarUnselected = new ImageIcon(
			getClass().getResource("/imagenes/eliminarUnselected.jpg"));
	private ImageIcon eliminarTodo = new ImageIcon(getClass().getResource("/imagenes/eliminarTodo.jpg"));
	private ImageIcon eliminarTodoClicked = new ImageIcon(
			getClass().getResource("/imagenes/eliminarTodoClicked.jpg"));
	private ImageIcon ordenarClicked = new ImageIcon(getClass().getResource("/imagenes/ordenarClicked.jpg"));
	private ImageIcon meterPatron = new ImageIcon(getClass().getResource("/imagenes/meterPatron.jpg"));
	private ImageIcon meterPatronClicked = new ImageIcon(getClass().getResource("/imagenes/meterPatronClicked.jpg"));
	private ImageIcon copiarUnselected = new ImageIcon(getClass().getResource("/imagenes/copiarUnselected.jpg"));
	private ImageIcon copiarSelected = new ImageIcon(getClass().getResource("/imagenes/copiarSelected.jpg"));
	private ImageIcon pegarUnselected = new ImageIcon(getClass().getResource("/imagenes/pegarUnselected.jpg"));
	private ImageIcon pegarSelected = new ImageIcon(getClass().getResource("/imagenes/pegarSelected.jpg"));
	private ImageIcon elimSelUnselected = new ImageIcon(
			getClass().getResource("/imagenes/eliminarSeleccionUnselected.jpg"));
	private ImageIcon elimSelSelected = new ImageIcon(
			getClass().getResource("/imagenes/eliminarSeleccionSelected.jpg"));

	// Geometría:
	private int width = 40; //Ancho del círculo del editor
	private int height = 40; //Alto del círculo del editor
	/**
	 * Spacing used by organizarPatron, one and a half circle sizes: 60 for the default size of 40.
	 * These values are derived only here and in the zoom handlers, so any other change to width or
	 * height must recompute them.
	 */
	private int separacionAncho = width + width / 2;
	private int separacionAlto = height + height / 2;
	private final Color colorGrupo1 = new Color(150, 150, 255);
	private final Color colorGrupo2 = new Color(255, 150, 150);
	private Color colorNodo;
	private final Color colorNodoFijo = new Color(224, 224, 254);
	private final Color colorNodoSeleccion = Color.GRAY;
	private final Color colorNodoEliminar = Color.ORANGE;
	private final Color colorNodoEliminarRelacion = Color.RED;

	//Estructuras de datos:
	private int xAnterior;
	private int yAnterior;
	/**
	 * Decides whether patterns are handled as numbered. New Nodo objects receive its negation as
	 * their last argument, and the pattern dialog renumbers its input according to it.
	 */
	private boolean esNumerado;
	private int ultimoIdent; //Para saber cual es el último id (nunca se reusan)
	private List<Patron> patrones; //Lista con las raices de todos los patrones del editor.
	private List<CirculoNodo> nodos; //Lista con todos los nodos del editor.
	private List<RelacionNodos> relaciones; //Lista con todas las relaciones del editor.
	private List<CirculoNodo> lNodosSeleccion; //Lista con los nodos seleccionados.
	/**
	 * Preferred size of the drawing pane, which drives the scroll bars. comprobarArea(x, y) only
	 * grows it, while comprobarArea() recomputes it from the circles.
	 */
	private Dimension area; //area de todo lo que se ha ido dibujando e insertando en el editor, se usa para las
	//barras de scroll.
	private int indice;
	private final Color[] colorArray = {
			new Color(255, 73, 73),
			new Color(73, 255, 73),
			new Color(73, 73, 255),
			new Color(73, 255, 255),
			new Color(255, 73, 255),
			new Color(255, 255, 73),
			new Color(179, 84, 84),
			new Color(84, 179, 84),
			new Color(84, 84, 179),
			new Color(84, 179, 179),
			new Color(179, 84, 179),
			new Color(179, 179, 84),
			new Color(25, 84, 68),
			new Color(68, 25, 84),
			new Color(84, 68, 25),
			new Color(255, 0, 0),
			new Color(0, 255, 0),
			new Color(0, 0, 255),
			new Color(255, 127, 0),
			new Color(127, 0, 255)
			};
	
	//Variables para la selección múltiple:
	private Point fijoSeleccion; //El punto fijo al comenzar la selección, se mantiene fijo durante todo el
	//arrastre.
	private Point origenSeleccion; //El punto origen de la selección múltiple.
	/**
	 * mouseDragged keeps origenSeleccion at the top-left and destinoSeleccion at the bottom-right
	 * of the rectangle spanned by fijoSeleccion and the pointer.
	 */
	private Point destinoSeleccion; //El punto destino de la selección múltiple.
	
	//Para crear la relación:
	private Point origenHijo;
	private Point destinoHijo;
	private RelacionNodos rn;
	
	//Modo lectura del editor:
	private int modoLectura;
	/**
	 * Read modes are set only by the Editor(int) constructor; the other constructors leave 0
	 * (MODO_NORMAL). PREARBOL and MONOMORFISMO add the match overlay, and the OPERAR modes colour
	 * circles from id2.
	 */
	public final static int MODO_NORMAL=0;
	public final static int MODO_PREARBOL=1;
	public final static int MODO_MONOMORFISMO=2;
	public final static int MODO_OPERAR=3;
	public final static int MODO_OPERAR_COMUN=4;
	
	/*
	 * FLAGS
	 */
	private boolean soloLectura;
	private int modo; //Modo de edición. Ver las constantes MODO de abajo.
	private static final int MODO_SELECCION = 1;
	private static final int MODO_NODO = 2;
	private static final int MODO_HIJO = 3;
	private static final int MODO_DESCENDIENTE = 4;
	private static final int MODO_ELIMINAR = 5;
	/**
	 * During label entry the mouse handlers do nothing, and Detach is the only toolbar button left
	 * usable until a label is accepted.
	 */
	private static final int MODO_ESPERA = 6;

	/**
	 * @wbp.parser.constructor 
	 */
	public Editor() {
		// colorNodo and soloLectura must be set before inicializar, which reads soloLectura when
		// it wires the buttons.
		colorNodo = colorNodoFijo;
		soloLectura = false;
		esNumerado = false;
		ultimoIdent = 0;
		nodos = new List<CirculoNodo>();
		relaciones = new List<RelacionNodos>();
		area = new Dimension(0, 0);
		patrones = new List<Patron>();
		inicializar();
	}

	/**
	 * Shows one pattern, read-only or editable. A pattern whose root Nodo is not simple is treated
	 * as numbered; otherwise numerarFalso(1) is applied before circles are built from it.
	 */
	public Editor(Patron p, boolean soloLectura) {
		colorNodo = colorNodoFijo;
		this.soloLectura = soloLectura;
		esNumerado = !p.getNodo().isSimple();
		ultimoIdent = 0;
		nodos = new List<CirculoNodo>();
		relaciones = new List<RelacionNodos>();
		area = new Dimension(0, 0);
		patrones = new List<Patron>();
		patrones.add(p);
		inicializar();
		if (esNumerado) {
			generarNodosYRelacionesNumerado(p);
		} else {
			p.numerarFalso(1);
			generarNodosYRelacionesNumerado(p);
		}
		organizar();
	}
	
	/**
	 * Builds a read-only, numbered editor for a read mode. It starts empty and receives its
	 * patterns through setPatrones.
	 */
	public Editor(int modo) {
		modoLectura=modo;
		colorNodo = colorNodoFijo;
		soloLectura = true;
		esNumerado = true;
		ultimoIdent = 0;
		nodos = new List<CirculoNodo>();
		relaciones = new List<RelacionNodos>();
		area = new Dimension(0, 0);
		patrones = new List<Patron>();
		inicializar();
	}

	/**
	 * Builds an editable operand editor. '1' and '2' pick the group colours for new circles, and
	 * any other character picks the fixed colour.
	 */
	public Editor(char grupoOperar) {
		if (grupoOperar == '1') {
			colorNodo = colorGrupo1;
		} else {
			if (grupoOperar == '2') {
				colorNodo = colorGrupo2;
			} else {
				colorNodo = colorNodoFijo;
			}
		}
		soloLectura = false;
		esNumerado = false;
		ultimoIdent = 0;
		nodos = new List<CirculoNodo>();
		relaciones = new List<RelacionNodos>();
		area = new Dimension(0, 0);
		patrones = new List<Patron>();
		inicializar();
	}
	
	/**
	 * Replaces the patterns and discards every circle, relation, selection and pending drag, then
	 * rebuilds and lays out the circles. ultimoIdent is reset to 0 so that
	 * generarNodosYRelacionesNumerado can raise it to the largest id in the new patterns.
	 */
	public void setPatrones(Patron[] p) {
		patrones.emptyList();
		for (Patron i : p) {
			patrones.addLast(i);
		}
		nodos.emptyList();
		relaciones.emptyList();
		lNodosSeleccion.emptyList();
		fijoSeleccion = null;
		origenSeleccion = null;
		destinoSeleccion = null;
		origenHijo = null;
		destinoHijo = null;
		rn = null;
		ultimoIdent = 0;
		for (Patron i : p) {
			generarNodosYRelacionesNumerado(i);
		}
		organizar();
	}

	/**
	 * Builds the toolbar and the drawing pane before the selection state. lNodosSeleccion must
	 * exist before setModo runs, because setModo empties it.
	 */
	private void inicializar() {

		setLayout(new BorderLayout(0, 0));
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setName("Editor");

		panelArriba();
		panelMedio();

		lNodosSeleccion = new List<CirculoNodo>();
		fijoSeleccion = null;
		origenSeleccion = null;
		destinoSeleccion = null;
		origenHijo = null;
		destinoHijo = null;
		rn = null;
		setModo(MODO_SELECCION);
	}

	/**
	 * Creates a circle for each pattern node, parent before children, plus a relation from each
	 * node to each of its children's circles, and returns the root's circle. Children are visited
	 * from last to first. Each recursive call walks only its own child list, so the cursor of p's
	 * list stays where it was between calls.
	 */
	private CirculoNodo generarNodosYRelacionesNumerado(Patron p) {
		CirculoNodo cn = new CirculoNodo(p.getNodo());
		// In the operate modes a circle takes its group colour from id2 and saves it, so
		// restoreColor after a highlight returns to that colour instead of colorNodo.
		if (modoLectura==MODO_OPERAR || modoLectura==MODO_OPERAR_COMUN){
			cn.setColor(devolverColor(cn.getNodo().getId2()));
			cn.saveColor();
		}
		nodos.addLast(cn);
		// Keeps ultimoIdent at the largest id read, so circles created later get larger ids.
		// Integer.parseInt throws NumberFormatException for an id that is not a decimal integer.
		int aux=Integer.parseInt(p.getNodo().getId());
		if (ultimoIdent<aux) {
			ultimoIdent=aux;
		}
		p.getHijos().goLast();
		while (p.getHijos().hasNext()) {
			CirculoNodo hijo = generarNodosYRelacionesNumerado(p.getHijos().get().getPatron());
			relaciones.add(new RelacionNodos(cn, hijo, p.getHijos().get().isHijo()));
			p.getHijos().goPrevious();
		}
		return cn;
	}
	
	/**
	 * Maps id2 "0", "1" and "2" to the fixed colour and the two group colours; any other value
	 * gives null.
	 */
	private Color devolverColor(String id2){
		if (id2.equals("0"))
			return colorNodoFijo;
		else if (id2.equals("1"))
			return colorGrupo1;
		else if (id2.equals("2"))
			return colorGrupo2;
		else
			return null;
	}

	/**
	 * Lays the toolbar out left to right: mode buttons and Delete selection; then Copy and Paste;
	 * then Detach, pattern input, zoom, Organise and Remove all. Glue pushes the three groups
	 * apart, and Detach stays hidden until setPadre.
	 */
	@SuppressWarnings("unused")
	private void panelArriba() {

		panelArriba = new JPanel();
		panelArriba.setLayout(new BoxLayout(panelArriba, BoxLayout.X_AXIS));
		Dimension dimension = new Dimension(26, 25);
		Dimension dimMeterPatron = new Dimension(45, 25);

		botonSeleccion.setMargin(new Insets(2, 4, 2, 4));
		botonSeleccion.setMaximumSize(dimension);
		botonSeleccion.setMinimumSize(dimension);
		botonSeleccion.setPreferredSize(dimension);
		botonSeleccion.setIcon(seleccionUnselected);
		botonSeleccion.setToolTipText("Select");
		botonNodo.setMargin(new Insets(2, 4, 2, 4));
		botonNodo.setMaximumSize(dimension);
		botonNodo.setMinimumSize(dimension);
		botonNodo.setPreferredSize(dimension);
		botonNodo.setIcon(nodoUnselected);
		botonNodo.setToolTipText("New node");
		botonHijo.setMargin(new Insets(2, 4, 2, 4));
		botonHijo.setMaximumSize(dimension);
		botonHijo.setMinimumSize(dimension);
		botonHijo.setPreferredSize(dimension);
		botonHijo.setIcon(hijoUnselected);
		botonHijo.setToolTipText("Child edge (/)");
		botonDescendiente.setMargin(new Insets(2, 4, 2, 4));
		botonDescendiente.setMaximumSize(dimension);
		botonDescendiente.setMinimumSize(dimension);
		botonDescendiente.setPreferredSize(dimension);
		botonDescendiente.setIcon(descendienteUnselected);
		botonDescendiente.setToolTipText("Descendant edge (//)");
		botonEliminar.setMargin(new Insets(2, 4, 2, 4));
		botonEliminar.setMaximumSize(dimension);
		botonEliminar.setMinimumSize(dimension);
		botonEliminar.setPreferredSize(dimension);
		botonEliminar.setIcon(eliminarUnselected);
		botonEliminar.setToolTipText("Delete");
		
		botonEliminarSeleccion.setMargin(new Insets(2, 4, 2, 4));
		botonEliminarSeleccion.setMaximumSize(dimension);
		botonEliminarSeleccion.setMinimumSize(dimension);
		botonEliminarSeleccion.setPreferredSize(dimension);
		botonEliminarSeleccion.setIcon(elimSelUnselected);
		botonEliminarSeleccion.setPressedIcon(elimSelSelected);
		botonEliminarSeleccion.setToolTipText("Delete selection");
		
		botonCopiar.setMargin(new Insets(2, 4, 2, 4));
		botonCopiar.setMaximumSize(dimension);
		botonCopiar.setMinimumSize(dimension);
		botonCopiar.setPreferredSize(dimension);
		botonCopiar.setIcon(copiarUnselected);
		botonCopiar.setPressedIcon(copiarSelected);
		botonCopiar.setToolTipText("Copy");
		
		botonPegar.setMargin(new Insets(2, 4, 2, 4));
		botonPegar.setMaximumSize(dimension);
		botonPegar.setMinimumSize(dimension);
		botonPegar.setPreferredSize(dimension);
		botonPegar.setIcon(pegarUnselected);
		botonPegar.setPressedIcon(pegarSelected);
		botonPegar.setToolTipText("Paste");
		
		botonDetach.setMargin(new Insets(2,4,2,4));
		botonDetach.setToolTipText("Detaches the editor to a new window");
		botonDetach.setVisible(false);
		
		botonMeterPatron.setMargin(new Insets(0, 0, 0, 0));
		botonMeterPatron.setMinimumSize(dimMeterPatron);
		botonMeterPatron.setMaximumSize(dimMeterPatron);
		botonMeterPatron.setPreferredSize(dimMeterPatron);
		botonMeterPatron.setIcon(meterPatron);
		botonMeterPatron.setPressedIcon(meterPatronClicked);
		botonMeterPatron.setText("p(N,H)");
		// The negative gap draws the p(N,H) text over the icon rather than beside it.
		botonMeterPatron.setIconTextGap(-40);
		botonMeterPatron.setToolTipText("Enter the pattern's information with Prolog notation");
		
		botonZoomMas.setMargin(new Insets(2, 4, 2, 4));
		botonZoomMas.setText("Zoom +");
		botonZoomMas.setToolTipText("Enlarges the size of the nodes");
		botonZoomMenos.setMargin(new Insets(2, 4, 2, 4));
		botonZoomMenos.setText("Zoom -");
		botonZoomMenos.setToolTipText("Diminishes the size of the nodes");
		botonOrganizar.setMargin(new Insets(2, 4, 2, 4));
		botonOrganizar.setText("Organise");
		botonOrganizar.setPressedIcon(ordenarClicked);
		botonOrganizar.setToolTipText("Reorganises the patterns");

		botonEliminarTodo.setMargin(new Insets(2, 4, 2, 4));
		botonEliminarTodo.setMaximumSize(dimension);
		botonEliminarTodo.setMinimumSize(dimension);
		botonEliminarTodo.setPreferredSize(dimension);
		botonEliminarTodo.setSize(dimension);
		botonEliminarTodo.setIcon(eliminarTodo);
		botonEliminarTodo.setPressedIcon(eliminarTodoClicked);
		botonEliminarTodo.setToolTipText("Remove all");

		listenersBotones();
		
		panelArriba.add(botonSeleccion);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonNodo);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonHijo);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonDescendiente);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonEliminar);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonEliminarSeleccion);
		
		panelArriba.add(Box.createRigidArea(new Dimension(15, 0)));
		panelArriba.add(Box.createHorizontalGlue());
		panelArriba.add(botonCopiar);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonPegar);
		
		panelArriba.add(Box.createRigidArea(new Dimension(15, 0)));
		panelArriba.add(Box.createHorizontalGlue());
		panelArriba.add(botonDetach);
		
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonMeterPatron);
		panelArriba.add(botonZoomMas);
		panelArriba.add(botonZoomMenos);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonOrganizar);
		panelArriba.add(Box.createRigidArea(new Dimension(6, 0)));
		panelArriba.add(botonEliminarTodo);
		add(panelArriba, BorderLayout.NORTH);
		
		panelArriba.setPreferredSize(new Dimension(300,30));
	}

	/**
	 * Copy, Organise, the zoom buttons and Detach get handlers in every editor. The mode buttons,
	 * Delete selection, Remove all, pattern input and Paste get handlers only when the editor is
	 * editable.
	 */
	private void listenersBotones() {

		botonOrganizar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Rebuilds patrones from the drawing first, so the layout reflects edits made
				// since the patterns were last generated.
				generarPatron();
				organizar();
			}
		});

		botonZoomMas.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Grows circles by 5 pixels in each direction and recomputes the spacing.
				// Positions stay the same, so circles grow from their top-left corners.
				width = width + 5;
				height = height + 5;
				separacionAncho = width + width / 2;
				separacionAlto = height + height / 2;
				repaint();
			}
		});

		botonZoomMenos.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Shrinking stops at width 20: from 40 it goes 35, 30, 25, 20, and further clicks
				// are ignored.
				if (width > 20) {
					width = width - 5;
					height = height - 5;
					separacionAncho = width + width / 2;
					separacionAlto = height + height / 2;
					repaint();
				}
			}
		});
		
		botonDetach.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				accionBotonDetach();
			}
		});
		
		botonCopiar.addActionListener(new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent e){
				// Builds a clipboard. Each selected circle gets a copy at the same place that
				// shares its Nodo, and each relation between two selected circles is copied. xmin
				// and ymin track the selection's top-left extent.
				int xmin=Integer.MAX_VALUE, ymin=xmin;
				List<CirculoNodo> copiaSeleccion = lNodosSeleccion.copy();
				List<RelacionNodos> nodoViejoYNuevo = new List<RelacionNodos>();
				List<CirculoNodo> l = new List<CirculoNodo>();
				List<RelacionNodos> r = new List<RelacionNodos>();
				
				lNodosSeleccion.goFirst();
				while (lNodosSeleccion.hasNext()) {
					CirculoNodo cn = lNodosSeleccion.get();
					CirculoNodo cnuevo = new CirculoNodo(cn.getNodo(), cn.getX(), cn.getY());
					l.add(cnuevo);
					nodoViejoYNuevo.add(new RelacionNodos(cn, cnuevo, true));
					if (cn.getX() < xmin) {
						xmin = cn.getX();
					}
					if (cn.getY() < ymin) {
						ymin = cn.getY();
					}
					relaciones.goFirst();
					while (relaciones.hasNext()) {
						RelacionNodos rn = relaciones.get();
						// Only relations whose child is also selected are copied. find runs on
						// copiaSeleccion so that it leaves alone the cursor of lNodosSeleccion,
						// which drives the outer loop.
						if (rn.getPadre().equals(cn) && copiaSeleccion.find(rn.getHijo())) {
							RelacionNodos rnueva = new RelacionNodos(cnuevo, rn.getHijo(), rn.esHijo());
							r.add(rnueva);
						}
						relaciones.goNext();
					}
					lNodosSeleccion.goNext();
				}
				// Each copied relation still points at an old child circle and is switched to that
				// circle's new pair. The search stops only on a match; the find filter above makes
				// sure every child has a pair.
				r.goFirst();
				while (r.hasNext()) {
					nodoViejoYNuevo.goFirst();
					while (!nodoViejoYNuevo.get().getPadre().equals(r.get().getHijo())) {
						nodoViejoYNuevo.goNext();
					}
					r.get().setHijo(nodoViejoYNuevo.get().getHijo());
					r.goNext();
				}
				// Shifts the copies so the selection's top-left corner sits at (10,10). Example:
				// circles at (100,50) and (160,120) give xmin 90 and ymin 40 after the
				// subtraction, so the copies land at (10,10) and (70,80).
				xmin = xmin - 10;
				ymin = ymin - 10;
				l.goFirst();
				while (l.hasNext()) {
					l.get().setLocation(l.get().getX() - xmin, l.get().getY() - ymin);
					l.goNext();
				}
				
				Aplicacion.getInstance().copiarNodos(l, r);
			}
		});

		if (soloLectura) {
			botonNodo.setEnabled(false);
			botonHijo.setEnabled(false);
			botonDescendiente.setEnabled(false);
			botonEliminar.setEnabled(false);
			botonEliminarTodo.setEnabled(false);
			botonMeterPatron.setEnabled(false);
			botonPegar.setEnabled(false);

		} else {

			botonSeleccion.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setModo(MODO_SELECCION);
				}
			});

			botonNodo.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setModo(MODO_NODO);
				}
			});

			botonHijo.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setModo(MODO_HIJO);
				}
			});

			botonDescendiente.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setModo(MODO_DESCENDIENTE);
				}
			});

			botonEliminar.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setModo(MODO_ELIMINAR);
				}
			});

			botonEliminarSeleccion.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					// Each pass deletes the circle returned by get(1), together with its
					// relations, then removes the selection element at the cursor and resizes the
					// area. The loop continues until no element remains.
					lNodosSeleccion.goFirst();
					while (lNodosSeleccion.hasNext()) {
						eliminarNodoYRelaciones();
						lNodosSeleccion.remove();
						comprobarArea();
					}
					repaint();
				}
			});

			botonEliminarTodo.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					eliminarTodo();
				}
			});
		
			botonMeterPatron.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancelling the dialog returns null and changes nothing. The reset runs only
					// after analizarPatron succeeds, so a rejected pattern leaves the drawing as
					// it was.
					String p = JOptionPane.showInputDialog("Enter the pattern");
					if (p != null) {
						Patron patr;
						try {
							patr = Aplicacion.getInstance().getAnalizador().analizarPatron(p);

							patrones.emptyList();
							patrones.add(patr);
							nodos.emptyList();
							relaciones.emptyList();
							lNodosSeleccion.emptyList();
							fijoSeleccion = null;
							origenSeleccion = null;
							destinoSeleccion = null;
							origenHijo = null;
							destinoHijo = null;
							rn = null;
							ultimoIdent = 0;
							// Matches the pattern's numbering to the editor. A simple root gets
							// numerarFalso(1) or numerar(1), depending on esNumerado. A non-simple
							// root gets desnumerarFalso() in an unnumbered editor and is kept as
							// it is in a numbered one.
							if (patr.getNodo().isSimple() && !esNumerado) {
								patr.numerarFalso(1);
							} else if (patr.getNodo().isSimple() && esNumerado) {
								patr.numerar(1);
							} else if (!patr.getNodo().isSimple() && !esNumerado) {
								patr.desnumerarFalso();
							}
							generarNodosYRelacionesNumerado(patr);
							organizar();
						} catch (AnalizadorPatrones.AnalisisIncorrecto e1) {
							JOptionPane.showMessageDialog(null, "The entered pattern is not correct", "",
									JOptionPane.ERROR_MESSAGE);
						}

					}
				}

			});
		
			botonPegar.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Pastes the circles and relations held by Aplicacion. The pasted circles
					// become the new selection, coloured gray.
					setModo(Editor.MODO_SELECCION);
					lNodosSeleccion.goFirst();
					while (lNodosSeleccion.hasNext()) {
						lNodosSeleccion.get().restoreColor();
						lNodosSeleccion.goNext();
					}
					lNodosSeleccion.emptyList();
					List<CirculoNodo> l = Aplicacion.getInstance().getLCirculos();
					List<RelacionNodos> r = Aplicacion.getInstance().getLRelaciones();
					List<RelacionNodos> rnuevos = new List<RelacionNodos>();
					List<RelacionNodos> nodoViejoYNuevo = new List<RelacionNodos>();
					l.goFirst();
					while (l.hasNext()) {
						CirculoNodo cn = l.get();
						// A new circle is created instead of reusing the clipboard circle, so each
						// paste gets fresh ids from CirculoNodo(int, int); only the label and the
						// position are carried over.
						CirculoNodo cnuevo = new CirculoNodo(cn.getX(), cn.getY());
						cnuevo.setLabel(cn.getEtiqueta());
						comprobarArea(cn.getX(), cn.getY());
						nodos.addLast(cnuevo);
						// The selection colour is set without saveColor, so restoreColor later
						// returns the circle to colorNodo.
						cnuevo.setColor(colorNodoSeleccion);
						lNodosSeleccion.add(cnuevo);
						nodoViejoYNuevo.add(new RelacionNodos(cn, cnuevo, true));
						r.goFirst();
						while (r.hasNext()) {
							RelacionNodos rn = r.get();
							if (rn.getPadre().equals(cn)) {
								RelacionNodos rnueva = new RelacionNodos(cnuevo, rn.getHijo(), rn.esHijo());
								rnuevos.add(rnueva);
							}
							r.goNext();
						}
						l.goNext();
					}
					// Each clipboard relation is pointed at the new circle paired with its child
					// and then added. The search assumes every child in the clipboard relations is
					// one of the clipboard circles.
					rnuevos.goFirst();
					while (rnuevos.hasNext()) {
						nodoViejoYNuevo.goFirst();
						while (!nodoViejoYNuevo.get().getPadre().equals(rnuevos.get().getHijo())) {
							nodoViejoYNuevo.goNext();
						}
						rnuevos.get().setHijo(nodoViejoYNuevo.get().getHijo());
						relaciones.addLast(rnuevos.get());
						rnuevos.goNext();
					}
					repaint();
				}
			});

		}
	}
	/**
	 * Records where the editor sits, so it can be detached into its own window and later put back
	 * at the same index. The Detach button appears only after this call.
	 */
	public void setPadre(JPanel padre, int indice, JPanel frame) {
		panelPadre = padre;
		indicePadre = indice;
		botonDetach.setVisible(true);
		framePadre = frame;
	}
	
	/**
	 * Makes the editor the content pane of a new window and revalidates the former screen. If the
	 * editor is already detached, or no parent was set, it reattaches instead.
	 */
	private void accionBotonDetach() {
		if (estaDetached || panelPadre == null) {
			accionReattach();
		} else {
			ventana = new JFrame();
			ventana.setContentPane(this);
			ventana.setSize(new Dimension(600,600));
			ventana.setTitle("Detached editor");
			ventana.setVisible(true);
			ventana.setLocationRelativeTo(null);
			// The window is not disposed directly when it is closed; the listener reattaches,
			// which disposes the window and puts the editor back.
			ventana.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			ventana.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent we) {
					accionReattach();
				}
			});
			estaDetached = true;
			framePadre.revalidate();
			botonDetach.setText("Reattach");
			botonDetach.setToolTipText("Reattaches the editor to its original screen");
		}
	}
	
	/**
	 * Expects ventana to have been created by a detach. Disposes it and reinserts the editor into
	 * panelPadre at indicePadre.
	 */
	private void accionReattach() {
		ventana.dispose();
		panelPadre.add(this, indicePadre);
		panelPadre.revalidate();
		botonDetach.setText("Detach");
		botonDetach.setToolTipText("Detaches the editor to a new window");
		estaDetached = false;
	}
	
	/**
	 * Clears everything, so the next new circle gets id 1. Shrinks the drawing area to zero and
	 * scrolls back to the origin.
	 */
	public void eliminarTodo() {
		ultimoIdent = 0;
		patrones.emptyList();
		nodos.emptyList();
		relaciones.emptyList();
		lNodosSeleccion.emptyList();
		area = new Dimension(0, 0);
		panelMedio.setPreferredSize(area);
		panelMedio.scrollRectToVisible(new Rectangle(0,0,0,0));
		panelMedio.revalidate();
		repaint();
	}
	
	/**
	 * Puts the drawing pane in a scroll pane and registers the editor for its mouse events. The
	 * wheel scrolls 15 pixels per event in the direction of the rotation's sign, whatever the
	 * rotation amount.
	 */
	private void panelMedio() {
		panelMedio = new DrawingPane();
		panelMedio.setSize(new Dimension(500, 500));
		panelMedio.setBackground(Color.white);
		panelMedio.addMouseListener(this);
		panelMedio.addMouseMotionListener(this);
		panelScroll = new JScrollPane(panelMedio);
		panelScroll.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				JViewport viewPort = panelScroll.getViewport();
				Point vpp = viewPort.getViewPosition();
				int dy = 15;
				if (e.getWheelRotation() < 0) {
					dy = -dy;
				}
				vpp.translate(0, dy);
				panelMedio.scrollRectToVisible(new Rectangle(vpp, viewPort.getSize()));
			}
		});
		add(panelScroll, BorderLayout.CENTER);

		textfield.setToolTipText("The character single-quote (') is not allowed. It is also recommended not to use special characters.");
		textfield.setColumns(tfDefaultWidth);
		textfield.setVisible(false);
		textfield.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Enter accepts a non-empty label with no single quote and returns to
				// modoAnterior. An empty entry ends label entry only when the circle already has a
				// label, which it then keeps. Otherwise, or when the text contains a quote, the
				// field stays open.
				text = textfield.getText();
				if (!text.equals("") && !text.contains("'")) {
					nodoEtiqueta.setLabel(text);
					setModo(modoAnterior);
					nodoEtiqueta = null;
					textfield.setText("");
				} else if (!nodoEtiqueta.getEtiqueta().equals("") && !text.contains("'")) {
					setModo(modoAnterior);
					nodoEtiqueta = null;
					textfield.setText("");
				}
			}
		});
		panelMedio.add(textfield);
	}
	
	/**
	 * Moves the circle whose Nodo equals nodo. The search stops only on a match, so nodo must
	 * belong to a circle in nodos.
	 */
	private void colocar(Nodo nodo, int x, int y) {
		nodos.goFirst();
		while (!nodos.get().getNodo().equals(nodo)) {
			nodos.goNext();
		}
		nodos.get().setLocation(x, y);
	}
	
	/**
	 * Places the patterns side by side starting at (10,10). Each pattern starts 10 pixels beyond
	 * the x returned for the previous one.
	 */
	private void organizar() {
		int x0 = 10;
		patrones.goFirst();
		while (patrones.hasNext()) {
			x0 = organizarPatron(patrones.get(), x0, 10) + 10;
			patrones.goNext();
		}
		comprobarArea();
		repaint();
	}
	
	/**
	 * Lays out a tree bottom-up. Leaves take successive columns separacionAncho apart, and each
	 * inner node sits one level above its children. Returns the next free x. Example with width
	 * 40: a root with two leaves, starting at x0 10, puts the leaves at (10,70) and (70,70), puts
	 * the root at (40,10) and returns 130.
	 */
	private int organizarPatron(Patron p, int x0, int y0) {
		int x = x0;
		List<Hijo> l = p.getHijos();
		if (!l.isEmpty()) {
			l.goFirst();
			while (l.hasNext()) {
				x = organizarPatron(l.get().getPatron(), x, y0 + separacionAlto);
				l.goNext();
			}
			l.goLast();
			// Averages the x of the last child, which is at the cursor, and of the child at
			// position 1, so the parent is centred over its outer children.
			colocar(p.getNodo(), (obtenerX(l.get().getPatron().getNodo()) + obtenerX(l.get(1).getPatron().getNodo()))/2, y0);
		} else {
			colocar(p.getNodo(), x, y0);
			x += separacionAncho;
		}
		return x;
		
	}
	
	private int obtenerX(Nodo n) {
		nodos.goFirst();
		while (!nodos.get().getNodo().equals(n)) {
			nodos.goNext();
		}
		return nodos.get().getX();
	}
	
	/**
	 * Rebuilds patrones from the drawing. Each circle with no parent relation becomes a root, and
	 * crearPatron grows a Patron tree from it. With no circles the list stays empty.
	 */
	private void generarPatron() {
		patrones.emptyList();
		// First, let's get all the nodes with no parents (roots!)
		List<CirculoNodo> l = new List<CirculoNodo>();
		nodos.goFirst();
		while (nodos.hasNext()) {
			if (obtenerPadreDe(nodos.get(), relaciones) == null) {
				l.addLast(nodos.get());
			}
			nodos.goNext();
		}
		
		l.goFirst();
		while (l.hasNext()) {
			patrones.addLast(crearPatron(l.get()));
			l.goNext();
		}
	}
	
	/**
	 * Builds the Patron for padre and, recursively, for every circle it links to. Each level loops
	 * over its own copy of relaciones because the recursive calls also walk the relations. The
	 * recursion relies on the relations forming no cycle.
	 */
	private Patron crearPatron(CirculoNodo padre) {
		Patron p = new Patron(padre.getNodo());
		List<RelacionNodos> copiaRelaciones = relaciones.copy();
		copiaRelaciones.goFirst();
		while (copiaRelaciones.hasNext()) {
			if (copiaRelaciones.get().getPadre().equals(padre)) {
				// addFirst reverses the order in which relations are met, so children end up in
				// the reverse of their order in relaciones.
				p.getHijos().addFirst(new Hijo(copiaRelaciones.get().esHijo(), crearPatron(copiaRelaciones.get().getHijo())));
			}
			copiaRelaciones.goNext();
		}
		return p;
	}
	
	/**
	 * Regenerates the patterns on every call and returns the editor's own list, so later edits and
	 * calls change what the caller holds.
	 */
	public List<Patron> getPatron() {
		generarPatron();
		return patrones;
	}
	
	/**
	 * Changes the mode, empties the selection and restores every circle's saved colour. An
	 * editable editor also re-enables its buttons and hides the label field before the mode's
	 * icons are set.
	 */
	private void setModo(int m) {
		modo = m;
		lNodosSeleccion.emptyList();
		nodos.goFirst();
		while (nodos.hasNext()) {
			nodos.get().restoreColor();
			nodos.goNext();
		}
		if (!soloLectura) {
			botonSeleccion.setEnabled(true);
			botonNodo.setEnabled(true);
			botonHijo.setEnabled(true);
			botonDescendiente.setEnabled(true);
			botonEliminar.setEnabled(true);
			botonOrganizar.setEnabled(true);
			botonEliminarTodo.setEnabled(true);
			botonZoomMas.setEnabled(true);
			botonZoomMenos.setEnabled(true);
			botonMeterPatron.setEnabled(true);
			botonPegar.setEnabled(true);
			textfield.setVisible(false);
		}
		
		switch (m) {
		case MODO_SELECCION:
			botonSeleccion.setIcon(seleccionSelected);
			botonNodo.setIcon(nodoUnselected);
			botonHijo.setIcon(hijoUnselected);
			botonDescendiente.setIcon(descendienteUnselected);
			botonEliminar.setIcon(eliminarUnselected);
			break;
		
		case MODO_NODO:
			botonSeleccion.setIcon(seleccionUnselected);
			botonNodo.setIcon(nodoSelected);
			botonHijo.setIcon(hijoUnselected);
			botonDescendiente.setIcon(descendienteUnselected);
			botonEliminar.setIcon(eliminarUnselected);
			break;
		case MODO_HIJO:
			botonSeleccion.setIcon(seleccionUnselected);
			botonNodo.setIcon(nodoUnselected);
			botonHijo.setIcon(hijoSelected);
			botonDescendiente.setIcon(descendienteUnselected);
			botonEliminar.setIcon(eliminarUnselected);
			break;
		case MODO_DESCENDIENTE:
			botonSeleccion.setIcon(seleccionUnselected);
			botonNodo.setIcon(nodoUnselected);
			botonHijo.setIcon(hijoUnselected);
			botonDescendiente.setIcon(descendienteSelected);
			botonEliminar.setIcon(eliminarUnselected);
			break;
		case MODO_ELIMINAR:
			botonSeleccion.setIcon(seleccionUnselected);
			botonNodo.setIcon(nodoUnselected);
			botonHijo.setIcon(hijoUnselected);
			botonDescendiente.setIcon(descendienteUnselected);
			botonEliminar.setIcon(eliminarSelected);
			break;
		case MODO_ESPERA:
			//Se desactivan los botones y se enfoca en el campo de texto para renombrar un nodo.
			botonSeleccion.setEnabled(false);
			botonNodo.setEnabled(false);
			botonHijo.setEnabled(false);
			botonDescendiente.setEnabled(false);
			botonEliminar.setEnabled(false);
			botonOrganizar.setEnabled(false);
			botonEliminarTodo.setEnabled(false);
			botonZoomMas.setEnabled(false);
			botonZoomMenos.setEnabled(false);
			botonMeterPatron.setEnabled(false);
			botonPegar.setEnabled(false);
			textfield.setVisible(true);
			textfield.requestFocusInWindow();
		default:
			break;
		}
		
		repaint();
	}
	
	private int getModo() {
		return modo;
	}

	/**
	 * Moves every circle by (x, y) and grows the area to cover each new position. Callers use it
	 * to keep coordinates non-negative when something crosses the left or top edge.
	 */
	private void sumarATodosLosDemas(int x, int y){
		nodos.goFirst();
		while (nodos.hasNext()) {
			nodos.get().setLocation(nodos.get().getX() + x, nodos.get().getY() + y);
			comprobarArea(nodos.get().getX(), nodos.get().getY());
			nodos.goNext();
		}
	}
	
	/**
	 * Picks what a press at (x, y) acts on. A point inside a selected circle keeps the selection,
	 * which lets a group be dragged. Otherwise the old selection is uncoloured and dropped, and
	 * the circle under the point, if there is one, becomes the only selection. Returns whether a
	 * circle was hit.
	 */
	private boolean estaDentro(int x, int y) {
		lNodosSeleccion.goFirst();
		while (lNodosSeleccion.hasNext() && !lNodosSeleccion.get().estaDentro(x, y)) {
			lNodosSeleccion.goNext();
		}
		if (lNodosSeleccion.hasNext()) {
			return true;
		} else {
			lNodosSeleccion.goFirst();
			while (lNodosSeleccion.hasNext()) {
				lNodosSeleccion.get().restoreColor();
				lNodosSeleccion.goNext();
			}
			lNodosSeleccion.emptyList();
			// Searching from the end finds the circle painted last, which is the one on top where
			// circles overlap.
			nodos.goLast();
			while (nodos.hasNext() && !nodos.get().estaDentro(x, y)) {
				nodos.goPrevious();
			}
			if (nodos.hasNext()) {
				nodos.get().setColor(colorNodoSeleccion);
				lNodosSeleccion.add(nodos.get());
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Searches the tree of p depth-first for cn's Nodo. It moves the cursors of the child lists it
	 * visits.
	 */
	private boolean estaEnP1(CirculoNodo cn, Patron p){
		if (cn.getNodo().equals(p.getNodo())) {
			return true;
		} else {
			if (p.getHijos().isEmpty()) {
				return false;
			} else {
				p.getHijos().goFirst();
				while (p.getHijos().hasNext()) {
					if (estaEnP1(cn, p.getHijos().get().getPatron())) {
						return true;
					} else {
					p.getHijos().goNext();
					}
				}
				return false;
			}
		}
	}
	
	/**
	 * Finds cn's partner for the match overlay. In prearbol mode the partner has the same id but a
	 * different Nodo; otherwise its id2 equals cn's id and its Nodo is not cn's. The loop stops
	 * only on a match, so a partner must exist.
	 */
	private CirculoNodo equivalente(CirculoNodo cn, List<CirculoNodo> copiaNodos) {
		copiaNodos.goFirst();
		if (modoLectura == MODO_PREARBOL){
			while (!copiaNodos.get().getNodo().getId().equals(cn.getNodo().getId()) || copiaNodos.get().getNodo().equals(cn.getNodo()))
				copiaNodos.goNext();
		}else{
			while (!copiaNodos.get().getNodo().getId2().equals(cn.getNodo().getId()) || copiaNodos.get().getNodo().equals(cn.getNodo()))
				copiaNodos.goNext();
		}
		return copiaNodos.get();
	}

	/**
	 * Grows the area, if needed, to include a circle at (x, y) plus a 2-pixel margin. It does not
	 * shrink the area.
	 */
	private void comprobarArea(int x, int y) {
		int this_width = x + width + 2;
		area.width = Math.max(area.width, this_width);
		int this_height = y + height + 2;
		area.height = Math.max(area.height, this_height);
		panelMedio.setPreferredSize(area);
		panelMedio.revalidate();
	}

	/**
	 * Recomputes the area from the largest circle corner plus a 10-pixel margin, so the area can
	 * shrink. Example with width 40: circles reaching x 300 and y 200 give 350 by 250, and with no
	 * circles the area is 50 by 50.
	 */
	private void comprobarArea() {
		int xmax = 0, ymax = 0;
		nodos.goFirst();
		while (nodos.hasNext()) {
			CirculoNodo cn = nodos.get();
			if (cn.getX() > xmax) {
				xmax = cn.getX();
			}
			if (cn.getY() > ymax) {
				ymax = cn.getY();
			}
			nodos.goNext();
		}
		area.width = xmax + width + 10;
		area.height = ymax + height + 10;
		panelMedio.setPreferredSize(area);
		panelMedio.revalidate();
	}
	
	/**
	 * El punto del rectángulo de selección múltiple se encuentra fuera de un nodo entonces se entra en esta función
	 * para seleccionar todos los nodos contenidos en la selección, conforme arrastramos con el ratón para hacer el
	 * área vamos invocando esta función para colorear y añadir a la lista de nodos de selección.
	 */
	private void seleccionMultiple() {
		// A circle counts only if its centre lies strictly inside the rectangle, so the zero-size
		// rectangle made on press selects nothing. Circles outside it return to their saved
		// colour.
		lNodosSeleccion.emptyList();
		nodos.goFirst();
		while (nodos.hasNext()) {
			CirculoNodo cn = nodos.get();
			int xCentro = cn.getX() + width/2;
			int yCentro = cn.getY() + height/2;
			
			if (origenSeleccion.x < xCentro && xCentro < destinoSeleccion.x && origenSeleccion.y < yCentro && yCentro < destinoSeleccion.y ) {
				cn.setColor(colorNodoSeleccion);
				lNodosSeleccion.addLast(cn);
			} else {
				cn.restoreColor();
			}
			nodos.goNext();
		}
	}
	
	private boolean seleccionando(){
		if(fijoSeleccion!=null){
			return true;
		}
		else{
			return false;
		}
	}
	
	private void decolorear(){
		nodos.goFirst();
		while (nodos.hasNext()) {
			nodos.get().restoreColor();
			nodos.goNext();
		}
	}

	/**
	 * Returns the padre of the first relation in l whose child is hijo, or null for a root. It
	 * moves l's cursor, so callers that are iterating relaciones pass a copy.
	 */
	private CirculoNodo obtenerPadreDe(CirculoNodo hijo, List<RelacionNodos> l) {
		l.goFirst();
		while (l.hasNext() && !l.get().getHijo().equals(hijo)) {
			l.goNext();
		}
		if (l.hasNext()) {
			return l.get().getPadre();
		} else {
			return null;
		}
	}
	
	/**
	 * Climbs parents from descendiente until it reaches ascendiente or a root, and returns true
	 * only for a proper ancestor. It uses a copy because anadirRelacion calls it while iterating
	 * relaciones.
	 */
	private boolean esAscendiente(CirculoNodo ascendiente, CirculoNodo descendiente) {
		List<RelacionNodos> l = relaciones.copy();
		CirculoNodo descend = descendiente;
		CirculoNodo padre;
		while ((padre = obtenerPadreDe(descend, l)) != null && !padre.equals(ascendiente)) {
			descend = padre;
		}
		if (padre != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Completes the dragged edge onto the circle just selected, unless that circle is the start
	 * circle. Example: with A to B to C, a drag from C to A removes A to B and adds C to A,
	 * leaving B to C and C to A.
	 */
	private boolean anadirRelacion() {
		if (!lNodosSeleccion.get(1).equals(rn.getPadre())) {
			rn.setHijo(lNodosSeleccion.get(1)); // set the proper endpoint
			relaciones.goFirst();
			// Removing every relation whose child is the new child leaves that circle a single
			// parent, and removing the reverse link prevents a two-circle cycle.
			while (relaciones.hasNext()) {
				if (relaciones.get().getHijo().equals(rn.getHijo())) {
					relaciones.remove();
				} else if (relaciones.get().getPadre().equals(rn.getHijo()) && relaciones.get().getHijo().equals(rn.getPadre())) {
					relaciones.remove();
				} else {
					relaciones.goNext();
				}
			}
			// If the new child is an ancestor of the parent, the child's relation whose end is an
			// ancestor of the parent leads into the parent's branch. Removing it breaks the cycle
			// the new edge would close, and such a relation exists whenever this test holds.
			if (esAscendiente(rn.getHijo(), rn.getPadre())) {
				relaciones.goFirst();
				while (! relaciones.get().getPadre().equals(rn.getHijo()) || ! esAscendiente(relaciones.get().getHijo(), rn.getPadre())) {
					relaciones.goNext();
				}
				relaciones.remove();
			}
			relaciones.add(rn); // finally, we're adding the
			// relationship
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes the circle returned by lNodosSeleccion.get(1) and every relation touching it, so its
	 * children become roots. The circle must be in nodos, and lNodosSeleccion itself is not
	 * changed.
	 */
	private void eliminarNodoYRelaciones() {
		CirculoNodo cn = lNodosSeleccion.get(1);
		nodos.goFirst();
		while (!nodos.get().equals(cn)) {
			nodos.goNext();
		}
		nodos.remove();
		relaciones.goFirst();
		while (relaciones.hasNext()){
			if (relaciones.get().getPadre().equals(cn) || relaciones.get().getHijo().equals(cn)) {
				relaciones.remove();
			} else {
				relaciones.goNext();
			}
		}
	}
	
	private boolean sonLosNodos(CirculoNodo c1, CirculoNodo c2, RelacionNodos rn) {
		if ((rn.getPadre().equals(c1) && rn.getHijo().equals(c2)) || (rn.getPadre().equals(c2) && rn.getHijo().equals(c1))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes the first relation between c1 and c2 in either direction, and does nothing if there
	 * is none.
	 */
	private void eliminarRelacion(CirculoNodo c1, CirculoNodo c2) {
		relaciones.goFirst();
		while (relaciones.hasNext() && !sonLosNodos(c1, c2, relaciones.get())) {
			relaciones.goNext();
		}
		if (relaciones.hasNext()) {
			relaciones.remove();
		}
	}
	
	/**
	 * Press and release on the same circle in delete mode remove no relation, so the click that
	 * follows them deletes the circle.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		switch (getModo()) {
		case MODO_ELIMINAR:
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (estaDentro(e.getX(), e.getY())) {
					eliminarNodoYRelaciones();
					lNodosSeleccion.emptyList();
					comprobarArea();
				}
			}
			break;
		default:
				break;
		}
		
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		
		switch (getModo()) {
			case MODO_SELECCION:
				if (SwingUtilities.isLeftMouseButton(e)) {
					// A press on a circle records the drag anchor, and a press on empty space
					// starts a rubber-band selection at that point.
					if (estaDentro(e.getX(), e.getY())) {
						xAnterior = e.getX();
						yAnterior = e.getY();
					} else {
						fijoSeleccion = new Point(e.getX(), e.getY());
						origenSeleccion = fijoSeleccion;
						destinoSeleccion = fijoSeleccion;
						seleccionMultiple();
					}
				} else if (SwingUtilities.isRightMouseButton(e) && !soloLectura) {
					// In an editable editor a right-click empties the selection and, if it lands
					// on a circle, opens label entry for that circle, then returns to selection
					// mode.
					lNodosSeleccion.goFirst();
					while (lNodosSeleccion.hasNext()) {
						lNodosSeleccion.get().restoreColor();
						lNodosSeleccion.goNext();
					}
					lNodosSeleccion.emptyList();
					if (estaDentro(e.getX(), e.getY())) {
						nodoEtiqueta = lNodosSeleccion.get(1);
						modoAnterior = MODO_SELECCION;
						setModo(MODO_ESPERA);
					}
				}
				break;
			case MODO_NODO:
				if (SwingUtilities.isLeftMouseButton(e)) {
					// The click becomes the new circle's centre. If the circle's corner would fall
					// left of or above 0, every circle is shifted by the overflow and the new one
					// is clamped to 0. Example with width 40: a click at (5,30) gives (-15,10),
					// shifts all circles right by 15 and places the new one at (0,10).
					int x = e.getX() - width / 2;
					int y = e.getY() - height / 2;
					
					if (x < 0 && y < 0) {
						sumarATodosLosDemas(-x, -y);
						x = 0;
						y = 0;
					} else if (x < 0) {
						sumarATodosLosDemas(-x, 0);
						x = 0;
					} else if (y < 0) {
						sumarATodosLosDemas(0, -y);
						y = 0;
					}
					CirculoNodo cn = new CirculoNodo(x, y);
					nodos.addLast(cn);
					comprobarArea(cn.getX(), cn.getY());
					panelMedio.scrollRectToVisible(new Rectangle(cn.getX(), cn.getY(), width, height));
				}
				break;
			case MODO_HIJO:
				if (SwingUtilities.isLeftMouseButton(e)) {
					// Starts a child edge. The selection is emptied so the next estaDentro
					// searches every circle, while the start circle keeps its gray.
					if (estaDentro(e.getX(), e.getY())) {
						origenHijo = new Point(e.getX(), e.getY());
						destinoHijo = origenHijo;
						rn = new RelacionNodos(lNodosSeleccion.get(1), true);
						lNodosSeleccion.emptyList();
					}
				}
				break;
			case MODO_DESCENDIENTE:
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (estaDentro(e.getX(), e.getY())) {
						origenHijo = new Point(e.getX(), e.getY());
						destinoHijo = origenHijo;
						rn = new RelacionNodos(lNodosSeleccion.get(1), false);
						lNodosSeleccion.emptyList();
					}
				}
				break;
			case MODO_ELIMINAR:
				if (SwingUtilities.isLeftMouseButton(e)) {
					if (estaDentro(e.getX(), e.getY())) {
						// The pressed circle turns orange and becomes rn's parent. The release
						// then decides whether a relation is removed, or the click removes the
						// circle.
						origenHijo = new Point(e.getX(), e.getY());
						destinoHijo = origenHijo;
						rn = new RelacionNodos(lNodosSeleccion.get(1), false);
						rn.getPadre().setColor(colorNodoEliminar);
						lNodosSeleccion.emptyList();
					}
				}
			default:
				break;
		}
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		switch (getModo()) {
		case MODO_SELECCION: 
			// A single circle picked by a click or drag is deselected on release, while a
			// rubber-band selection stays, even one of a single circle.
			if (lNodosSeleccion.getNumElem() == 1 && !seleccionando()) {
				lNodosSeleccion.get(1).restoreColor();
				lNodosSeleccion.emptyList();
			}
			
			fijoSeleccion = null;
			origenSeleccion = null;
			destinoSeleccion = null;
			break;
		case MODO_NODO:
			// Opens label entry for the last circle in nodos, which is the one just created, and
			// returns to node mode afterwards.
			if (SwingUtilities.isLeftMouseButton(e)) {
				nodos.goLast();
				nodoEtiqueta = nodos.get();
				modoAnterior = MODO_NODO;
				setModo(MODO_ESPERA);
			}
		case MODO_HIJO:
			if (SwingUtilities.isLeftMouseButton(e)) {
				// A release on a circle adds the edge through anadirRelacion and clears the
				// child's highlight. In every case the start circle is restored and the pending
				// edge is dropped.
				if (rn != null) {
					if (estaDentro(e.getX(), e.getY())) {
						if(anadirRelacion()){ // we attempt to add the relationship
							rn.getHijo().restoreColor();
						}
					}
					lNodosSeleccion.emptyList();
					rn.getPadre().restoreColor();
					rn = null;
					origenHijo = null;
					destinoHijo = null;
				}
			}
			break;
		case MODO_DESCENDIENTE:
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (rn != null) {
					if (estaDentro(e.getX(), e.getY())) {
						if(anadirRelacion()){ // we attempt to add the relationship
							rn.getHijo().restoreColor();
						}
					}
					lNodosSeleccion.emptyList();
					rn.getPadre().restoreColor();
					rn = null;
					origenHijo = null;
					destinoHijo = null;
				}
			}
			break;
		case MODO_ELIMINAR:
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (rn != null) {
					CirculoNodo cnodo;
					// Releasing on another circle removes the relation between the two circles in
					// either direction. Releasing on the start circle leaves that circle to
					// mouseClicked.
					if (estaDentro(e.getX(), e.getY()) && !rn.getPadre().equals((cnodo = lNodosSeleccion.get(1)))) {
						eliminarRelacion(rn.getPadre(), cnodo);
						lNodosSeleccion.emptyList();
						cnodo.restoreColor();
					}
					rn.getPadre().restoreColor();
					rn = null;
					origenHijo = null;
					destinoHijo = null;
				}
			}
		default:
			break;
		}
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		switch (getModo()) {
		case MODO_SELECCION:
			if (SwingUtilities.isLeftMouseButton(e)) {
				if(!seleccionando()){
					int incrementoX = e.getX() - xAnterior;
					int incrementoY = e.getY() - yAnterior;
					xAnterior = e.getX();
					yAnterior = e.getY();
					int minx = Integer.MAX_VALUE;
					int miny = Integer.MAX_VALUE;
					int xmax = 0;
					int ymax = 0;
					lNodosSeleccion.goFirst();
					while (lNodosSeleccion.hasNext()) {
						CirculoNodo cn = lNodosSeleccion.get();
						int x = cn.getX() + incrementoX;
						int y = cn.getY() + incrementoY;
						
						// Within half a circle of the left or top edge, movement right or down on
						// that axis is ignored for the selected circles.
						if (e.getX() < width / 2 && incrementoX > 0) {
							x = cn.getX();
						}
						if (e.getY() < height / 2 && incrementoY > 0) {
							y = cn.getY();
						}
						cn.setLocation(x, y);
						if (x < minx) {
							minx = x;
						}
						if (y < miny) {
							miny = y;
						}
						if (x > xmax) {
							xmax = x;
						}
						if (y > ymax) {
							ymax = y;
						}
						lNodosSeleccion.goNext();
					}
					// If a selected circle crossed the left or top edge, every circle is shifted
					// by the overflow so coordinates stay non-negative. The area is then
					// recomputed and the moved circles' box scrolled into view.
					if (minx < 0 & miny < 0) {
						sumarATodosLosDemas(-minx, -miny);
					} else if (minx < 0) {
						sumarATodosLosDemas(-minx, 0);
					} else if (miny < 0) {
						sumarATodosLosDemas(0, -miny);
					}
					comprobarArea();
					panelMedio.scrollRectToVisible(new Rectangle(minx, miny, xmax - minx + width, ymax - miny + height));
				}else{
					// Normalises the rubber band so origenSeleccion is its top-left corner
					// whichever way the pointer leaves fijoSeleccion. Example: fijo at (100,100)
					// and the pointer at (60,140) give origin (60,100) and destination (100,140).
					if(e.getX()>=fijoSeleccion.x && e.getY()>=fijoSeleccion.y){
						origenSeleccion = fijoSeleccion;
						destinoSeleccion = new Point(e.getX(), e.getY());
					}else if(e.getX()>=fijoSeleccion.x){
						origenSeleccion = new Point(fijoSeleccion.x, e.getY());
						destinoSeleccion = new Point(e.getX(), fijoSeleccion.y);
					}else if(e.getY()>=fijoSeleccion.y){
						origenSeleccion = new Point(e.getX(), fijoSeleccion.y);
						destinoSeleccion = new Point(fijoSeleccion.x, e.getY());
					}else{
						origenSeleccion = new Point(e.getX(), e.getY());
						destinoSeleccion = fijoSeleccion;
					}
					panelMedio.scrollRectToVisible(new Rectangle(e.getX(),e.getY(),0,0));
					seleccionMultiple();
				}
			}
			break;
		case MODO_NODO:
			if (SwingUtilities.isLeftMouseButton(e)) {
				// Drags the just-placed circle, the last one in nodos, with the same centring and
				// edge shifting as the press.
				int x = e.getX() - width/2;
				int y = e.getY() - height/2;
				if (x < 0 & y < 0) {
					sumarATodosLosDemas(-x, -y);
					x = 0;
					y = 0;
				} else if (x < 0) {
					sumarATodosLosDemas(-x, 0);
					x = 0;
				} else if (y < 0) {
					sumarATodosLosDemas(0, -y);
					y = 0;
				}
				nodos.goLast();
				nodos.get().setLocation(x, y);
				comprobarArea(x, y);
				panelMedio.scrollRectToVisible(new Rectangle(x, y, width, height));
			}
			break;
		case MODO_HIJO:
			if (rn != null) {
				// Resets colours, lets estaDentro grey the circle under the pointer, then empties
				// the selection so the next event searches afresh. The start circle is greyed
				// again.
				decolorear();
				if (estaDentro(e.getX(), e.getY())) { //if it's inside a circle
					lNodosSeleccion.emptyList();
				}
				rn.getPadre().setColor(colorNodoSeleccion);
				destinoHijo = new Point(e.getX(), e.getY());
			}
			break;
		case MODO_DESCENDIENTE:
			if (rn != null) {
				decolorear();
				if (estaDentro(e.getX(), e.getY())) { //if it's inside a circle
					lNodosSeleccion.emptyList();
				}
				rn.getPadre().setColor(colorNodoSeleccion);
				destinoHijo = new Point(e.getX(), e.getY());
			}
			break;
		case MODO_ELIMINAR:
			if (rn != null) {
				decolorear();
				if (estaDentro(e.getX(), e.getY())) { //if it's inside a circle
					// In delete mode both the start circle and the circle under the pointer turn
					// red.
					lNodosSeleccion.get(1).setColor(colorNodoEliminarRelacion);
					lNodosSeleccion.emptyList();
				}
				rn.getPadre().setColor(colorNodoEliminarRelacion);
				destinoHijo = new Point(e.getX(), e.getY());
			}
		case MODO_ESPERA:
			break;
		default:
			break;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {}
}
