/*
 * Checks the pattern unions that Aplicacion computes: each test parses textual patterns with
 * Pantalla.patron, runs Aplicacion.operar or operarComun, and compares a text rendering of the
 * returned solutions with an expected string. The class-level setup starts Pantalla once, before
 * any test parses a pattern. The helper uniones turns each solution into one line, so each
 * expected string lists its solutions in the order the list returns them.
 */
package interfaz;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import listas.List;

import org.junit.BeforeClass;
import org.junit.Test;

import patron.Patron;

public class UnionesTest {

	/**
	 * Runs once for the whole class, before the first test.
	 */
	@BeforeClass
	public static void arrancar() throws Exception {
		Pantalla.arrancar();
	}

	/*	Las uniones de cada solución, ordenadas y con sus repeticiones, una solución por línea	*/
	private static String uniones(List<Patron[]> l) {
		String s = "";
		// The loop walks the list through its own cursor, so it moves the list's current position.
		for (l.goFirst(); l.hasNext(); l.goNext()) {
			ArrayList<String> t = new ArrayList<String>();
			for (Patron p : l.get())
				t.add(p.toString());
			// Sorting makes each line independent of the order of patterns within one solution;
			// the ArrayList then prints as "[x, y]".
			Collections.sort(t);
			// A list with no solutions leaves s empty, which is what the incompatible-roots case
			// expects.
			s += t + "\n";
		}
		return s;
	}

	private static String operar(String p1, String p2) throws Exception {
		return uniones(Aplicacion.getInstance().operar(Pantalla.patron(p1), Pantalla.patron(p2)));
	}

	@Test
	public void operarDaTodasLasUnionesMarcadasPorOrigen() throws Exception {
		assertEquals("[p(['a',1,0],[h(//,p(['*',2,2],[])),h(//,p(['b',3,1],[]))]), p(['a',1,0],[h(//,p(['b',2,0],[]))])]\n",
				operar("p(a,[h(//,p(b,[]))])", "p(a,[h(//,p('*',[]))])"));
	}

	@Test
	public void operarComunUnaSolucionPorMonomorfismoDeLaCondicion() throws Exception {
		// Takes the entry at index 1 of the list returned by numerarPreArbol; its two patterns
		// become operarComun's first two arguments.
		Patron[] preArbol = Aplicacion.getInstance().numerarPreArbol(Pantalla.patron("p('*',[h(/,p(a,[]))])"),
				Pantalla.patron("p('*',[h(/,p(a,[h(/,p(b,[]))]))])")).get(1);
		List<Patron[]> l = Aplicacion.getInstance().operarComun(preArbol[0], preArbol[1],
				Pantalla.patron("p(c,[h(/,p(a,[])),h(/,p(a,[h(/,p(d,[]))]))])"));
		assertEquals("[p(['c',1,0],[h(/,p(['a',2,0],[h(/,p(['b',3,2],[]))])),h(/,p(['a',4,1],[h(/,p(['d',5,1],[]))]))])]\n"
				+ "[p(['c',1,0],[h(/,p(['a',2,0],[h(/,p(['b',3,2],[])),h(/,p(['d',4,1],[]))])),h(/,p(['a',5,1],[]))])]\n",
				uniones(l));
	}

	@Test
	public void reglasDeLasUniones() throws Exception {
		// An empty string here means the call produced no solutions at all.
		assertEquals("incompatible roots", "", operar("p(a,[])", "p(b,[])"));
		assertEquals("the label that is not '*', no repeats, a child edge stays one",
				"[p(['a',1,0],[h(/,p(['b',2,0],[]))]), p(['a',1,0],[h(/,p(['b',2,1],[])),h(//,p(['*',3,2],[]))])]\n",
				operar("p(a,[h(/,p(b,[]))])", "p(a,[h(//,p('*',[]))])"));
		assertEquals("no repeated join: either b of the first may be the b of the second",
				"[p(['a',1,0],[h(//,p(['b',2,0],[])),h(//,p(['b',3,1],[]))]), "
				+ "p(['a',1,0],[h(//,p(['b',2,1],[])),h(//,p(['b',3,1],[])),h(//,p(['b',4,2],[]))])]\n",
				operar("p(a,[h(//,p(b,[])),h(//,p(b,[]))])", "p(a,[h(//,p(b,[]))])"));
		assertEquals("a//c with a/b/c", "[p(['a',1,0],[h(/,p(['b',2,2],[h(/,p(['c',3,0],[]))]))]), "
				+ "p(['a',1,0],[h(/,p(['b',2,2],[h(/,p(['c',3,2],[]))])),h(//,p(['c',4,1],[]))])]\n",
				operar("p(a,[h(//,p(c,[]))])", "p(a,[h(/,p(b,[h(/,p(c,[]))]))])"));
	}
}
