/*
 * Holds an identifier, a type code and one or two Patron trees, and prints itself as ct(id,...).
 * The wrapper depends on the type: e for EXISTE, ne for NOEXISTE, and v for anything else. Only
 * the four-argument constructor sets the second tree, and the v form prints that tree first.
 */
package patron;

public class Constraint {

    private String id;
    private int tipoConstraint;
    private Patron patronConstraint;
    private Patron preArbol;
    /**
     * These are the codes stored in tipoConstraint; the constructors accept any int without
     * checking it against them.
     */
    public static final int EXISTE = 1;
    public static final int NOEXISTE = 2;
    public static final int PARATODO = 3;

    public Constraint(String ident, int tipo, Patron p) {
        this.id = ident;
        this.tipoConstraint = tipo;
        this.preArbol = null;
        this.patronConstraint = p;
    }

    public Constraint(String ident, int tipo, Patron pre, Patron p) {
        this.id = ident;
        this.tipoConstraint = tipo;
        this.preArbol = pre;
        this.patronConstraint = p;
    }

    public String getId() {
        return this.id;
    }

    public boolean isExiste() {
        if (this.tipoConstraint == Constraint.EXISTE)
            return true;
        else
            return false;
    }

    public boolean isNoExiste() {
        if (this.tipoConstraint == Constraint.NOEXISTE)
            return true;
        else
            return false;
    }

    public boolean isParaTodo() {
        if (this.tipoConstraint == Constraint.PARATODO)
            return true;
        else
            return false;
    }

    public Patron getPatron() {
        return this.patronConstraint;
    }

    public Patron getPrePatron() {
        return this.preArbol;
    }

    /**
     * Skips the first two characters and parses the rest, so ab7 gives 7.
     */
    public long getIdNum() {
        return Long.parseLong(id.substring(2));
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTipo() {
        return tipoConstraint;
    }

    /**
     * Any type value other than EXISTE or NOEXISTE reaches the last branch, which calls toString
     * on preArbol, so such a constraint must be built with the four-argument constructor.
     */
    public String toString() {
        if (this.isExiste()) {
            return "ct(" + this.id + ",e(" + this.patronConstraint.toString() + "))";
        } else if (this.isNoExiste()) {
            return "ct(" + this.id + ",ne(" + this.patronConstraint.toString() + "))";
        } else {
            return "ct(" + this.id + ",v(" + this.preArbol.toString() + "," + this.patronConstraint.toString() + "))";
        }
    }
}
