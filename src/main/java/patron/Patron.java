/*
 * A tree made of a Nodo and a List of Hijo, each leading to a child Patron. Height, width,
 * numbering and printing recurse through the children by moving each list's shared cursor, which
 * ends at the end of the list. Numbering replaces the Nodo object rather than changing it.
 */
package patron;

import listas.List;

public class Patron {

    private Nodo nodo;
    private List<Hijo> hijos;

    public Patron(Nodo n) {
        this.nodo = n;
        this.hijos = new List<Hijo>();
    }

    public Patron(Nodo n, List<Hijo> lh) {
        this.nodo = n;
        this.hijos = lh;
    }

    public Nodo getNodo() {
        return this.nodo;
    }

    public List<Hijo> getHijos() {
        return this.hijos;
    }

    /**
     * A leaf gives 1; any other tree gives one more than its tallest child.
     */
    public  int altura(){
        int alt=0;
        int aux;
        hijos.goFirst();
        while(hijos.hasNext()){
            if((aux=hijos.get().getPatron().altura())>alt)
                alt=aux;
            hijos.goNext();
        }
        return (alt+1);
    }
    
    /**
     * Sums the children's widths and adds 1 when the child count is even, zero included. So a leaf
     * gives 1, one leaf child gives 1, and two leaf children give 3.
     */
    public  int anchura(){
        int anch=0;
        hijos.goFirst();
        while(hijos.hasNext()){
            anch+=hijos.get().getPatron().anchura();
            hijos.goNext();
        }
        if(hijos.getNumElem()%2==0)
        	return (anch+1);
        else return anch;	
    }

    /**
     * Numbers the tree in preorder from i and returns the last number used, keeping the nodes
     * simple. With two leaf children, numerarFalso(1) gives the root 1 and the children 2 and 3,
     * and returns 3.
     */
    public int numerarFalso(int i)  {
        this.nodo = new Nodo(this.nodo.getEtiqueta(), Integer.toString(i), "0", true);
        hijos.goFirst();
        while (hijos.hasNext()) {
            i = i + 1;
            i = hijos.get().getPatron().numerarFalso(i);
            hijos.goNext();
        }
		return i;
    }

    public void desnumerarFalso() {
    	this.nodo = new Nodo(this.nodo.getEtiqueta(), this.nodo.getId(), this.nodo.getId2(), true);
    	hijos.goFirst();
        while (hijos.hasNext()) {
            hijos.get().getPatron().desnumerarFalso();
            hijos.goNext();
        }
    }
	
    /**
     * Uses the same preorder numbering, but the new nodes are non-simple, so toString prints the
     * ids.
     */
    public int numerar(int i) {
        this.nodo = new Nodo(this.nodo.getEtiqueta(), Integer.toString(i), "0");
        hijos.goFirst();
        while (hijos.hasNext()) {
            i = i + 1;
            i = hijos.get().getPatron().numerar(i);
            hijos.goNext();
        }
		return i;
    }

    public String toString() {
        String s = "p(";
        s = s.concat(this.nodo.toString());
        s = s.concat(",[");
        hijos.goFirst();
        if (hijos.hasNext()) {
            s = s.concat(this.hijos.get().toString());
            hijos.goNext();
        }
        while (hijos.hasNext()) {
            s = s.concat("," + this.hijos.get().toString());
            hijos.goNext();
        }
        s = s.concat("])");
        return s;
    }
}
