/*
 * Holds a label, two identifier strings and a flag that sets the printed form. A simple node
 * prints only the quoted label; any other node prints the label and both ids in brackets.
 */
package patron;

public class Nodo {

    private String etiqueta;
    private String id, id2;
    private boolean esSimple;

    /**
     * Builds a simple node with both ids empty; the three-argument constructor always builds a
     * non-simple node, and the four-argument one takes the flag as given.
     */
    public Nodo(String etiq) {
        this.esSimple = true;
        this.etiqueta = etiq;
        this.id = "";
        this.id2 = "";
    }

    public Nodo(String etiq, String id_1, String id_2) {
        this.esSimple = false;
        this.etiqueta = etiq;
        this.id = id_1;
        this.id2 = id_2;
    }

    public Nodo(String etiq, String id_1, String id_2, boolean simple) {
        this.esSimple = simple;
        this.etiqueta = etiq;
        this.id = id_1;
        this.id2 = id_2;
    }

    public String getEtiqueta() {
        return this.etiqueta;
    }

    public String getId() {
        return this.id;
    }

    public String getId2() {
        return this.id2;
    }

    public boolean isSimple() {
        return this.esSimple;
    }

    public String toString() {
        if (isSimple()) {
            return "'" + this.etiqueta + "'";
        } else {
            return "['" + this.etiqueta + "'," + this.id + "," + this.id2 + "]";
        }
    }

}
