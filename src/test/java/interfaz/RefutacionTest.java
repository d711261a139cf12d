/*
 * Runs the Prolog refutation procedures procRefV1 and procRefV2 on small specifications. It checks
 * the answer, the history as the History window exports it, and the clauses and constraints
 * derived. Id counters are advanced before each run so derived ids follow the specification's, and
 * reset afterwards; version 2 also unfolds for-all constraints.
 */
package interfaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;

import jpl.Query;

import listas.List;

import org.junit.BeforeClass;
import org.junit.Test;

import patron.Clausula;

public class RefutacionTest {

	private static final String AB = "p(a,[h(/,p(b,[]))])";
	private static final String AC = "p(a,[h(/,p(c,[]))])";
	private static final String ABC = "p(a,[h(/,p(b,[])),h(/,p(c,[]))])";
	private static final String EA = "p('*',[h(/,p(a,[]))])";
	private static final String EAB = "p('*',[h(/,p(a,[h(/,p(b,[]))]))])";

	@BeforeClass
	public static void arrancar() throws Exception {
		Pantalla.arrancar();
	}

	/*	Como accionVersion1/2: adelanta los gensym con los contadores, manda el objetivo de aplicarVersion1/2 y los
	 * reinicia	*/
	private static String refutar(String version, String clausulas, long contadorC, long contadorCT) throws Exception {
		Aplicacion a = Aplicacion.getInstance();
		// Derived ids continue from these counters: with 3 and 3, the first derived clause is c4
		// and its constraint ct4.
		a.hacerGensymC(contadorC);
		a.hacerGensymCT(contadorCT);
		Query q = new Query(version + "(" + Pantalla.conjunto(clausulas) + ",R)");
		q.open();
		String r = q.getSolution().get("R").toString();
		// The counters are reset after each run, so one run's ids do not carry into the next.
		a.resetGensym();
		return r;
	}

	/*	El historial tal como lo exporta la ventana History	*/
	private static String historial() throws Exception {
		File f = File.createTempFile("historial", ".txt");
		Pantalla.enEdt(() -> {
			HistorialFrame h = new HistorialFrame();
			// exportar is private and reached by reflection; checked exceptions are wrapped
			// because the Runnable cannot throw them.
			try {
				Method exportar = HistorialFrame.class.getDeclaredMethod("exportar", String.class);
				exportar.setAccessible(true);
				exportar.invoke(h, f.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			h.dispose();
		});
		// Platform line separators become \n, so the expected text is the same on every system.
		return new String(Files.readAllBytes(f.toPath())).replace(System.lineSeparator(), "\n");
	}

	@Test
	public void version1YSuHistorial() throws Exception {
		String spec = "[c(c1,[ct(ct1,e(" + AB + "))]),c(c2,[ct(ct2,e(" + AC + "))]),c(c3,[ct(ct3,ne(" + ABC + "))])]";
		// r2 merges c1 and c2 into c4, with a having children b and c. r1 then refutes c4 against
		// c3's ne of the same pattern, giving the empty clause c5.
		assertEquals("unsatisfiable", refutar("procRefV1", spec, 3, 3));
		assertEquals("1. {c1, c2, c3}\n"
				+ "2. => (r2) c1 and c2 on ct1 and ct2 => {c4}\n"
				+ "3.  => (subsumed clauses) {c1, c2}\n"
				+ "4. => (r1) c4 and c3 on ct4 and ct3 => {c5}\n"
				+ "5.  *** c5 = FALSE ***\n", historial());
		Aplicacion a = Aplicacion.getInstance();
		assertEquals("c(c4,[ct(ct4,e(p('a',[h(/,p('b',[])),h(/,p('c',[]))])))])", a.obtenerClausula("c4").toString());
		// Five clauses: the three given, c4 and c5.
		assertEquals(5, a.obtenerTodasClausulas().getNumElem());

		// "See clauses" del registro de la regla r1
		List<ElementoHistorial> registros = a.historial();
		// Entry 4 is the r1 line; its button opens "Consult clauses" showing both premises and the
		// result.
		Pantalla.enEdt(() -> registros.get(4).getBoton().doClick());
		PanelPrincipal vista = (PanelPrincipal) Pantalla.ventana("Consult clauses");
		assertEquals("c(c4,[ct(ct4,e(p('a',[h(/,p('b',[])),h(/,p('c',[]))])))])\nc(c3,[ct(ct3,ne(p('a',[h(/,p('b',[])),"
				+ "h(/,p('c',[]))])))])\nc(c5,[])\n", Pantalla.clausulas(vista.getLClausulas()));
		vista.dispose();

		// buscar un id que no existe
		FutureTask<Clausula> busqueda = Pantalla.luego(() -> a.obtenerClausula("c99"));
		// An unknown id shows an error dialog, and after OK the call returns null.
		JDialog error = Pantalla.dialogo();
		assertEquals("There does not exist the clause c99", Pantalla.mensaje(error));
		Pantalla.pulsar(error, "OK");
		assertNull(busqueda.get());
	}

	@Test
	public void version2DespliegaYDifiereDeLaVersion1() throws Exception {
		String spec = "[c(c1,[ct(ct1,v(p(['*',1,0],[]),p(['*',1,0],[h(/,p([a,2,0],[]))])))]),c(c2,[ct(ct2,ne(" + EA + "))])]";
		// Version 1 applies no rule to the for-all c1, so the answer is satisfiable and the
		// initial set repeats. Version 2 unfolds ct1 into ct3, which r1 refutes against c2.
		assertEquals("satisfiable", refutar("procRefV1", spec, 2, 2));
		assertEquals("1. {c1, c2}\n2. {c1, c2}\n", historial());
		assertEquals("unsatisfiable", refutar("procRefV2", spec, 2, 2));
		assertEquals("1. {c1, c2}\n"
				+ "2. UNFOLD -> Applied to: {ct1}\n"
				+ "3. [Replaced {c1} with {c3}]\n"
				+ "4. => (r1) c3 and c2 on ct3 and ct2 => {c4}\n"
				+ "5.  *** c4 = FALSE ***\n", historial());
		assertEquals("ct(ct3,e(p('*',[h(/,p('a',[]))])))", Aplicacion.getInstance().obtenerConstraint("ct3").toString());
	}

	@Test
	public void reglasR1R3YSatisfacible() throws Exception {
		assertEquals("unsatisfiable", refutar("procRefV1", "[c(c1,[ct(ct1,e(" + AB + "))]),c(c2,[ct(ct2,ne(" + AB + "))])]",
				2, 2));
		assertTrue(historial().endsWith("2. => (r1) c1 and c2 on ct1 and ct2 => {c3}\n3.  *** c3 = FALSE ***\n"));

		String v = "v(p(['*',1,0],[h(/,p([a,2,0],[]))]),p(['*',1,0],[h(/,p([a,2,0],[h(/,p([b,3,0],[]))]))]))";
		// r3 combines c1's e constraint with c2's for-all into c4, and only c1 is subsumed. r1
		// then refutes c4 against c3.
		assertEquals("unsatisfiable", refutar("procRefV1", "[c(c1,[ct(ct1,e(" + EA + "))]),c(c2,[ct(ct2," + v + ")]),"
				+ "c(c3,[ct(ct3,ne(" + EAB + "))])]", 3, 3));
		assertEquals("1. {c1, c2, c3}\n"
				+ "2. => (r3) c1 and c2 on ct1 and ct2 => {c4}\n"
				+ "3.  => (subsumed clauses) {c1}\n"
				+ "4. => (r1) c4 and c3 on ct4 and ct3 => {c5}\n"
				+ "5.  *** c5 = FALSE ***\n", historial());

		// e of a/b and ne of a/c do not clash, so after the initial set the history has only the
		// repeated set.
		assertEquals("satisfiable", refutar("procRefV1", "[c(c1,[ct(ct1,e(" + AB + "))]),c(c2,[ct(ct2,ne(" + AC + "))])]",
				2, 2));
		assertTrue(historial().endsWith("2. {c1, c2}\n"));
	}

	@Test
	public void unaClausulaDerivadaSubsumidaSeBorraYLosIdsSiguenALosDeLaEspecificacion() throws Exception {
		String spec = "[c(c1,[ct(ct1,e(" + AB + ")),ct(ct2,e(p(c,[])))]),c(c2,[ct(ct5,e(" + AB + ")),ct(ct6,e(p(d,[])))])]";
		// Counters 7 and 9 make derived ids start at c8 and ct10.
		assertEquals("satisfiable", refutar("procRefV1", spec, 7, 9));
		String h = historial();
		// The clause c8 derived by r2 is subsumed at once and removed, and the answer remains
		// satisfiable.
		assertTrue(h, h.startsWith("1. {c1, c2}\n"
				+ "2. => (r2) c1 and c2 on ct1 and ct5 => {c8}\n"
				+ "3.  => (subsumed clauses) {c8}\n"));
		// Even after subsumption, c8 can still be retrieved by its id. It holds the two
		// constraints derived from ct1 and ct5 plus the untouched ct2 and ct6.
		assertEquals("c(c8,[ct(ct10,e(p('a',[h(/,p('b',[]))]))),ct(ct11,e(p('a',[h(/,p('b',[])),h(/,p('b',[]))]))),"
				+ "ct(ct2,e(p('c',[]))),ct(ct6,e(p('d',[])))])", Aplicacion.getInstance().obtenerClausula("c8").toString());
	}
}
