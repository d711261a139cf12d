/*
 * Builds cumpleEspecificacion goals from parsed clause sets and documents and reads back R as true
 * or false. Every clause must hold, and a clause holds when one of its constraints does.
 * Constraint kinds are e (pattern occurs), ne (pattern does not occur) and v (each match of the
 * first pattern extends to the second).
 */
package interfaz;

import static org.junit.Assert.assertEquals;

import jpl.Query;

import org.junit.BeforeClass;
import org.junit.Test;

public class CumpleEspecificacionTest {

	private static final String AB = "p(a,[h(/,p(b,[]))])";
	private static final String AC = "p(a,[h(/,p(c,[]))])";
	/*	para todo a/b, a/b/c	*/
	private static final String V = "v(p([a,1,0],[h(/,p([b,2,0],[]))]),p([a,1,0],[h(/,p([b,2,0],[h(/,p([c,3,0],[]))]))]))";

	@BeforeClass
	public static void arrancar() throws Exception {
		// Loads Aplicacion and the Prolog engine once for all tests in the class.
		Pantalla.arrancar();
	}

	/*	El objetivo tal como lo manda Aplicacion.cumpleEspecificacion(doc, conjuntoClausulas)	*/
	private static String cumple(String clausulas, String doc) throws Exception {
		// Both arguments are parsed first and printed back with toString, so a malformed term
		// fails in Java before any query is sent.
		Query q = new Query("cumpleEspecificacion(" + Pantalla.conjunto(clausulas) + "," + Pantalla.patron(doc).toString() + ",R)");
		q.open();
		// open then getSolution returns the first solution's bindings; R is bound to the atom true
		// or false.
		return q.getSolution().get("R").toString();
	}

	@Test
	public void compruebaUnDocumentoContraVariasClausulas() throws Exception {
		String spec = "[c(c1,[ct(ct1,e(" + AB + "))]),c(c2,[ct(ct2,ne(" + AC + "))]),c(c3,[ct(ct3," + V + ")])]";
		// In a/b/c the pattern a/b occurs, a has no direct c child, and the single a/b match
		// extends to a/b/c, so all three clauses hold.
		assertEquals("true", cumple(spec, "p(a,[h(/,p(b,[h(/,p(c,[]))]))])"));
		// The extra direct child c of a makes c2's ne constraint fail, so the whole set is false.
		assertEquals("false", cumple(spec, "p(a,[h(/,p(b,[h(/,p(c,[]))])),h(/,p(c,[]))])"));
	}

	@Test
	public void cadaTipoDeConstraintEnAmbosSentidos() throws Exception {
		// e matches whatever the order of the children: here b is a's second child.
		assertEquals("true", cumple("[c(c1,[ct(ct1,e(" + AB + "))])]", "p(a,[h(/,p(c,[])),h(/,p(b,[]))])"));
		assertEquals("false", cumple("[c(c1,[ct(ct1,e(" + AB + "))])]", AC));
		assertEquals("true", cumple("[c(c1,[ct(ct1,ne(" + AB + "))])]", AC));
		assertEquals("false", cumple("[c(c1,[ct(ct1,ne(" + AB + "))])]", "p(a,[h(/,p(c,[])),h(/,p(b,[]))])"));
		String v = "[c(c1,[ct(ct1," + V + ")])]";
		assertEquals("true", cumple(v, "p(a,[h(/,p(b,[h(/,p(c,[]))])),h(/,p(b,[h(/,p(c,[]))]))])"));
		// With no a/b match there is nothing to check, so the v constraint holds.
		assertEquals("true: nothing to extend", "true", cumple(v, AC));
		assertEquals("matches twice, extends once", "false", cumple(v, "p(a,[h(/,p(b,[h(/,p(c,[]))])),h(/,p(b,[]))])"));
	}

	@Test
	public void unaClausulaSeCumpleConUnoDeSusConstraints() throws Exception {
		// ct1 fails on AB but ct2 holds, and that is enough for the clause.
		assertEquals("true", cumple("[c(c1,[ct(ct1,e(" + AC + ")),ct(ct2,e(" + AB + "))])]", AB));
		assertEquals("false", cumple("[c(c1,[ct(ct1,e(" + AC + ")),ct(ct2,ne(" + AB + "))])]", AB));
	}
}
