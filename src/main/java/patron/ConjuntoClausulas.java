/*
 * Wraps a List of Clausula and renders it as a bracketed, comma-separated list of each clause's
 * text; rendering leaves the list's cursor at its end.
 */
package patron;

import listas.List;

public class ConjuntoClausulas {

    private List<Clausula> clausulas;

    public ConjuntoClausulas(List<Clausula> l) {
        this.clausulas = l;
    }

    public String toString() {
        String s = "[";
        clausulas.goFirst();
        if (clausulas.hasNext()) {
            s = s.concat(this.clausulas.get().toString());
            clausulas.goNext();
        }
        while (clausulas.hasNext()) {
            s = s.concat("," + this.clausulas.get().toString());
            clausulas.goNext();
        }
        s = s.concat("]");
        return s;
    }
}
