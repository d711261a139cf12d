/*
 * Pairs an identifier with a List of Constraint and renders them as c(id,[...]), with each
 * constraint's text separated by commas. Rendering walks the list with its shared cursor and
 * leaves that cursor at the end.
 */
package patron;

import listas.List;

public class Clausula {

    private String id;
    private List<Constraint> constraints;

    public Clausula(String ident, List<Constraint> l) {
        this.id = ident;
        this.constraints = l;
    }

    public String getId() {
        return this.id;
    }

    public List<Constraint> getConstraints() {
        return this.constraints;
    }

    /**
     * Parses every character after the first as a long, so an id such as x12 gives 12; any other
     * non-digit text throws NumberFormatException.
     */
    public long getIdNum() {
        return Long.parseLong(id.substring(1));
    }

    public void setId(String id) {
        this.id = id;
    }

    public String toString() {
        String s = "c(";
        s = s.concat(this.id);
        s = s.concat(",[");
        constraints.goFirst();
        if (constraints.hasNext()) {
            s = s.concat(this.constraints.get().toString());
            constraints.goNext();
        }
        while (constraints.hasNext()) {
            s = s.concat("," + this.constraints.get().toString());
            constraints.goNext();
        }
        s = s.concat("])");
        return s;
    }
}
