/*
 * Checks the monomorphisms Aplicacion computes between patterns. Each solution is a pair of
 * patterns whose labels become [label, number, image mark]. The tests cover child versus
 * descendant edges, '*' labels, root-to-root mapping and injectivity. The last test paints a
 * monomorphism editor into an image and checks that each label sits at the centre of its circle.
 */
package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import listas.List;

import org.junit.BeforeClass;
import org.junit.Test;

import patron.Patron;

public class MonomorfismoTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		Pantalla.arrancar();
	}

	/*	Las soluciones como texto, "X | Y" cada una	*/
	private static String soluciones(List<Patron[]> l) {
		String s = "";
		for (l.goFirst(); l.hasNext(); l.goNext())
			s += l.get()[0] + " | " + l.get()[1] + "\n";
		return s;
	}

	private static int monomorfismos(String p, String q) throws Exception {
		// The number of solutions; 0 means no monomorphism exists.
		return Aplicacion.getInstance().hacerMonomorfismo(Pantalla.patron(p), Pantalla.patron(q)).getNumElem();
	}

	@Test
	public void preArbolUnaSolucionPorMonomorfismo() throws Exception {
		List<Patron[]> l = Aplicacion.getInstance().numerarPreArbol(Pantalla.patron("p(a,[h(/,p(b,[]))])"),
				Pantalla.patron("p(a,[h(/,p(b,[])),h(/,p(b,[h(/,p(c,[]))]))])"));
		// The pattern a/b is numbered a=1, b=2 in both solutions. In the target, the b that
		// receives the match takes number 2, so the two lines differ only in which b child is 2.
		String x = "p(['a',1,0],[h(/,p(['b',2,0],[]))])";
		assertEquals(x + " | p(['a',1,0],[h(/,p(['b',2,0],[])),h(/,p(['b',3,0],[h(/,p(['c',4,0],[]))]))])\n"
				+ x + " | p(['a',1,0],[h(/,p(['b',3,0],[])),h(/,p(['b',2,0],[h(/,p(['c',4,0],[]))]))])\n", soluciones(l));
	}

	@Test
	public void monomorfismoMarcaLasImagenesDeCadaSolucion() throws Exception {
		List<Patron[]> l = Aplicacion.getInstance().hacerMonomorfismo(Pantalla.patron("p(a,[h(/,p(b,[]))])"),
				Pantalla.patron("p(a,[h(/,p(b,[])),h(/,p(b,[]))])"));
		String a = "p(['a',1,0],[h(/,p(['b',2,0],[]))])";
		// The third number marks images: in the target, a gets 1 and the matched b gets 2, while
		// the unmatched b keeps 0.
		assertEquals(a + " | p(['a',1,1],[h(/,p(['b',2,2],[])),h(/,p(['b',3,0],[]))])\n"
				+ a + " | p(['a',1,1],[h(/,p(['b',2,0],[])),h(/,p(['b',3,2],[]))])\n", soluciones(l));
	}

	@Test
	public void reglasDeLosMonomorfismos() throws Exception {
		assertEquals("child edge onto a descendant edge", 0, monomorfismos("p(a,[h(/,p(b,[]))])", "p(a,[h(//,p(b,[]))])"));
		assertEquals("descendant edge onto a path", 1, monomorfismos("p(a,[h(//,p(c,[]))])",
				"p(a,[h(/,p(b,[h(//,p(c,[]))]))])"));
		assertEquals("'*' matches any label", 1, monomorfismos("p('*',[h(/,p(b,[]))])", "p(a,[h(/,p(b,[]))])"));
		assertEquals("a label does not match '*'", 0, monomorfismos("p(a,[h(/,p(b,[]))])", "p('*',[h(/,p(b,[]))])"));
		assertEquals("root to root", 0, monomorfismos("p(b,[])", "p(a,[h(/,p(b,[]))])"));
		assertEquals("injective", 0, monomorfismos("p(a,[h(//,p(b,[])),h(//,p(b,[]))])", "p(a,[h(/,p(b,[]))])"));
		// numerarPreArbol also returns an empty list when the first pattern does not embed in the
		// second.
		assertEquals(0, Aplicacion.getInstance().numerarPreArbol(Pantalla.patron("p(a,[h(/,p(c,[]))])"),
				Pantalla.patron("p(a,[h(/,p(b,[]))])")).getNumElem());
	}

	/*	'*' y 'www' emparejados: cada etiqueta se centra en su círculo con su propio ancho	*/
	@Test
	public void cadaEtiquetaDelMonomorfismoVaCentradaEnSuCirculo() throws Exception {
		Patron[] par = Aplicacion.getInstance().hacerMonomorfismo(Pantalla.patron("p('*',[])"), Pantalla.patron("p(www,[])")).get(1);
		// Painting into an off-screen RGB image lets the test read pixels directly.
		BufferedImage imagen = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// All Swing work runs on the EDT; showing the frame first gives the editor a size before
		// it paints.
		Pantalla.enEdt(() -> {
			JFrame v = new JFrame();
			Editor e = new Editor(Editor.MODO_MONOMORFISMO);
			v.setContentPane(e);
			v.setSize(400, 300);
			v.setVisible(true);
			e.setPatrones(par);
			e.paint(imagen.getGraphics());
			v.dispose();
		});
		int relleno = new Color(255, 73, 73).getRGB(), circulos = 0;
		// Columns are scanned left to right. Each run of adjacent columns with at least 10
		// fill-coloured pixels is taken as one circle, and ya..yb records its vertical extent.
		for (int xa = 0; xa < 400; xa++) {
			// columnas [xa, xb) del círculo, las que tienen al menos 10 píxeles de su relleno, y sus filas [ya, yb]
			int xb = xa, ya = 300, yb = 0;
			for (; xb < 400; xb++) {
				int n = 0;
				for (int y = 0; y < 300; y++)
					if (imagen.getRGB(xb, y) == relleno) {
						n++;
						ya = Math.min(ya, y);
						yb = Math.max(yb, y);
					}
				// The first column with fewer than 10 fill pixels ends the run, so the run covers
				// columns xa to xb-1.
				if (n < 10)
					break;
			}
			// Runs narrower than 20 columns are skipped and not counted as circles.
			if (xb - xa < 20)
				continue;
			// Black pixels within 6 rows of the run's vertical centre are taken as the label.
			int cy = (ya + yb) / 2, suma = 0, negros = 0;
			// Three columns at each side are left out, so only the inside of the run is searched.
			for (int x = xa + 3; x < xb - 3; x++)
				for (int y = cy - 6; y <= cy + 6; y++)
					if (imagen.getRGB(x, y) == Color.BLACK.getRGB()) {
						suma += x;
						negros++;
					}
			// The comparison uses doubled values to avoid halving. For xa=100 and xb=141, xa+xb-1
			// is 240, so 2*suma/negros must lie between 236 and 244: a mean x of 118 to 122,
			// around the centre column 120.
			assertTrue("label off the centre of its circle", negros > 0 && Math.abs(2 * suma / negros - (xa + xb - 1)) <= 4);
			circulos++;
			// The search resumes at xb; the loop's xa++ then moves one column past it.
			xa = xb;
		}
		// One circle for each pattern of the pair.
		assertEquals(2, circulos);
	}
}
