package listas;

/**
 * Doubly linked list with a cursor, actual; a null cursor means end of list. Most operations move
 * the cursor, so even reading a list changes where it points.
 */
public class List<T> {

	private class Node<Q> {
		public Q elem;
		public Node<Q> next;
		public Node<Q> prev;

		public Node(Q element) {
			this.elem = element;
			this.next = null;
			this.prev = null;
		}
	}

	private Node<T> actual;
	private Node<T> first;
	private Node<T> last;
	private int numElem;

	public List() {
		this.actual = null;
		this.first = null;
		this.last = null;
		this.numElem = 0;
	}

	public void goFirst() { // actual=NULL es el equivalente a FIN DE LISTA
		this.actual = this.first;
	}

	public void goNext() {
		if (this.actual != null)
			this.actual = this.actual.next;
	}

	public void goPrevious() {
		if (this.actual != null)
			this.actual = this.actual.prev;
	}

	public void goLast() {
		this.actual = this.last;
	}

	public boolean hasNext() {
		if (this.actual != null) // cuando estamos en el fin de lista (actual=NULL) devuelve false
			return true;
		else
			return false;
	}

	public boolean find(T elem) { // deja actual en el elemento si lo encuentra, en otro caso lo deja en null
		this.goFirst();
		// Calls equals on the stored elements, so a null element reached before a match throws
		// NullPointerException.
		while (hasNext() && !this.get().equals(elem)) // si elem está el el primero el bucle no se ejecuta
			this.goNext();
		return hasNext(); // el bucle solo se detendra cuando el elemento sea encontrado o
							// cuando nos salgamos de la lista
	}

	public void add(T elem) { // inserta detrás del actual. Si actual=NULL (FIN DE LISTA) inserta al
								// principio
		Node<T> node = new Node<T>(elem);
		if (this.isEmpty()) {
			this.first = node;
			this.last = node;
		} else {
			if (this.actual == null) {
				node.next = this.first;
				this.first.prev = node;
				this.first = node;
			} else {
				node.next = this.actual.next;
				node.prev = this.actual;
				this.actual.next = node;
				if (node.next != null)
					node.next.prev = node;
				else
					this.last = node;
			}
		}
		this.actual = node;
		this.numElem++;
	}
	
	public void addFirst(T elem) { // igual a add pero lo inserta siempre el primero de toda la lista
		Node<T> node = new Node<T>(elem);
		if (this.isEmpty()) {
			this.first = node;
			this.last = node;
		} else {
			node.next = this.first;
			this.first.prev = node;
			this.first = node;
		}
		this.actual = node;
		this.numElem++;
	}

	public void addLast(T elem) { // siempre inserta al final de la lista
		this.goLast();
		add(elem);
	}

	public void remove(T elem) { // borra el elem buscado
		if (find(elem))
			remove();
		this.goFirst();
	}

	/**
	 * With two or more elements the cursor must be on an element. Afterwards the cursor is on the
	 * following element, or null when the last one was removed.
	 */
	public void remove() { // borra el elemento actual
		if (this.first == this.last) {
			this.emptyList();
		} else {
			if (this.first == this.actual) { // elimino el primero si existen varios
				this.first = this.first.next;
				this.actual = this.first;
				this.first.prev = null;
				this.numElem--;
			} else if (this.actual == this.last) {
				this.last = this.last.prev;
				this.actual = null;
				this.last.next = null;
				this.numElem--;
			} else {
				this.actual.prev.next = this.actual.next;
				this.actual.next.prev = this.actual.prev;
				this.actual = this.actual.next;
				this.numElem--;

			}
		}
	}

	/**
	 * Positions count from 1, and an index of 1 or less removes the first element. The cursor ends
	 * back on the first element.
	 */
	public T remove(int index) { // borra segun la posición y devuelve el elemento borrado
		T t;
		this.goFirst();
		for (int i = 1; i < index; i++)
			this.goNext();
		t = this.get();
		this.remove();
		this.goFirst();
		return t;

	}

	public void emptyList() {
		this.first = null;
		this.last = null;
		this.actual = null;
		this.numElem = 0;
	}

	public int getNumElem() {
		return numElem;
	}

	public T get() {
		return this.actual.elem;
	}

	/**
	 * Positions count from 1 and the cursor stays on the element read. An index past getNumElem()
	 * throws NullPointerException.
	 */
	public T get(int index) {
		this.goFirst();
		for (int i = 1; i < index; i++)
			this.goNext();
		return this.actual.elem;
	}

	public boolean isEmpty() {
		if (this.first == null) // consideramos que la lista esta vacia es first=NULL
			return true;
		else
			return false;
	}

	/**
	 * The new list holds the same element references. Its cursor ends on its last element, and
	 * this list's cursor is not moved.
	 */
	public List<T> copy() {
		Node<T> current;
		List<T> l = new List<T>();
		for (current = this.first; current != null; current = current.next) {
			l.addLast(current.elem);
		}
		return l;
	}

	/**
	 * Swaps the current element with its predecessor and keeps the cursor on it, so A B C with the
	 * cursor on C becomes A C B.
	 */
	public void adelantar() { // adelanta un lugar el elemento actual
		if (this.actual != null && this.actual != this.first) {
			this.actual.prev.next = this.actual.next;
			// The old successor was already saved into prev.next above; from here actual.next is
			// the old predecessor.
			this.actual.next = this.actual.prev;
			if (this.actual.prev.prev == null)
				this.first = this.actual;
			else
				this.actual.prev.prev.next = this.actual;
			// actual.prev changes only now because the checks above still need it as the old
			// predecessor.
			this.actual.prev = this.actual.prev.prev;
			this.actual.next.prev = this.actual;
			// actual.next.next is the old successor, linked in at the start of the swap.
			if (this.actual.next.next == null)
				this.last = this.actual.next;
			else
				this.actual.next.next.prev = this.actual.next;
		}
	}

	/**
	 * Moves the next element in front of the current one, and the cursor ends on that element. On
	 * the last element the cursor becomes null and nothing moves.
	 */
	public void atrasar() { // atrasa un lugar el elemento actual
		this.goNext();
		this.adelantar();
	}

	/**
	 * Leaves the cursor at end of list.
	 */
	public void write() {
		System.out.print(this.numElem + " [");
		this.goFirst();
		if (hasNext()) {
			System.out.print(this.get().toString());
			goNext();
		}
		while (hasNext()) {
			System.out.print(", " + this.get().toString());
			goNext();
		}
		System.out.println("]\n");
	}
}
