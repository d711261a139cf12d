package interfaz;

import static org.junit.Assert.assertEquals;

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
		return Aplicacion.getInstance().hacerMonomorfismo(Pantalla.patron(p), Pantalla.patron(q)).getNumElem();
	}

	@Test
	public void preArbolUnaSolucionPorMonomorfismo() throws Exception {
		List<Patron[]> l = Aplicacion.getInstance().numerarPreArbol(Pantalla.patron("p(a,[h(/,p(b,[]))])"),
				Pantalla.patron("p(a,[h(/,p(b,[])),h(/,p(b,[h(/,p(c,[]))]))])"));
		String x = "p(['a',1,0],[h(/,p(['b',2,0],[]))])";
		assertEquals(x + " | p(['a',1,0],[h(/,p(['b',2,0],[])),h(/,p(['b',3,0],[h(/,p(['c',4,0],[]))]))])\n"
				+ x + " | p(['a',1,0],[h(/,p(['b',3,0],[])),h(/,p(['b',2,0],[h(/,p(['c',4,0],[]))]))])\n", soluciones(l));
	}

	@Test
	public void monomorfismoMarcaLasImagenesDeCadaSolucion() throws Exception {
		List<Patron[]> l = Aplicacion.getInstance().hacerMonomorfismo(Pantalla.patron("p(a,[h(/,p(b,[]))])"),
				Pantalla.patron("p(a,[h(/,p(b,[])),h(/,p(b,[]))])"));
		String a = "p(['a',1,0],[h(/,p(['b',2,0],[]))])";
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
		assertEquals(0, Aplicacion.getInstance().numerarPreArbol(Pantalla.patron("p(a,[h(/,p(c,[]))])"),
				Pantalla.patron("p(a,[h(/,p(b,[]))])")).getNumElem());
	}
}
