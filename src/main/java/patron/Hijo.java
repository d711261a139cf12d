/*
 * Links a child Patron with a flag that sets how it prints: h(/,...) when the flag is true and
 * h(//,...) when it is false; isDescendiente is the negated flag.
 */
package patron;

public class Hijo {

    private boolean esHijo;
    private Patron patron;

    public Hijo(boolean eH, Patron p) {
        this.esHijo = eH;
        this.patron = p;
    }

    public boolean isHijo() {
        return this.esHijo;
    }

    public boolean isDescendiente() {
        return !this.esHijo;
    }

    public Patron getPatron() {
        return this.patron;
    }

    public String toString() {
        if (isHijo())
            return "h(/," + this.patron.toString() + ")";
        else
            return "h(//," + this.patron.toString() + ")";
    }
}
