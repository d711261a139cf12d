/*
 * STAND-IN for JPL 3's jpl.Query (the Java-Prolog bridge of SWI-Prolog). jpl:jpl:3.1.4-alpha on Maven Central
 * holds only JPL 3's Java half, and no registry serves its native half for any SWI-Prolog it offers, so this class
 * keeps only the members that interfaz.Aplicacion calls and hands each call on to org.jpl7.Query (Debian's
 * swi-prolog-java), which runs the goal in real SWI-Prolog. Solutions come back as JPL 3 did: a Hashtable from
 * variable name to term, and getSolution() gives null where there is no solution.
 */
package jpl;

import java.util.Hashtable;

public class Query {

	private final org.jpl7.Query consulta;

	public Query(String objetivo) {
		consulta = new org.jpl7.Query(objetivo);
	}

	public boolean hasSolution() {
		return getSolution() != null;
	}

	public void open() {
		consulta.open();
	}

	public boolean hasMoreSolutions() {
		return consulta.hasMoreSolutions();
	}

	public Hashtable<String, Object> nextSolution() {
		return new Hashtable<String, Object>(consulta.nextSolution());
	}

	/*	La primera solución (abriendo la consulta si no lo está), o null si no hay ninguna; la consulta queda cerrada	*/
	public Hashtable<String, Object> getSolution() {
		if (!consulta.isOpen())
			consulta.open();
		Hashtable<String, Object> solucion = consulta.hasMoreSolutions() ? nextSolution() : null;
		consulta.close();
		return solucion;
	}
}
