package interfaz;

import lorriLio.LorriLio;

import java.awt.EventQueue;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jpl.Query;

import listas.List;

import patron.AnalizadorPatrones;
import patron.Clausula;
import patron.ConjuntoClausulas;
import patron.Constraint;
import patron.Patron;

/*	Clase principal, clase que inicia todas las funcionalidades del programa. Implementa el patrón singleton. Es la clase
 * de todas las clases, ya que tendrá el acceso a todas, y recibirá todas las llamadas. Es un punto intermediario entre la 
 * interfaz y el resto de clases.
 */
public final class Aplicacion {

	/*	Clase Aplicación, principal del programa. Implementa e inicia el patrón singleton.	*/
	private static Aplicacion instance;
	
	private AnalizadorPatrones analizador;
	private PanelPrincipal panelPrincipal;
	private List<JFrame> listaVentanas;
	private LorriLio datos = LorriLio.getInstance();
	private List<Editor.CirculoNodo> lCirculos;		//lista auxiliar para copiar un árbol a otro
	private List<Editor.RelacionNodos> lRelaciones;	//lista auxiliar para copiar un árbol a otro

	/*	Main	*/
	public static void main(String[] args) {
		// The singleton is first built on the Swing event thread, because its constructor creates
		// and shows the main panel.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Aplicacion.getInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This is synchronized and lazy. The first call also consults patrones.pl and shows the main
	 * panel, so every later call returns that same initialized object.
	 */
	public static synchronized Aplicacion getInstance() {
		if(instance == null)
			instance = new Aplicacion();
		return instance;
	}

	/*	Constructor	//patrón Singleton	*/
	private Aplicacion() {
		initialize();
	}

	/*	Inicialización de la clase	*/
	private void initialize() {
		//Inicializamos las listas auxiliares con el fin de no tener null todo el rato
		lCirculos = new List<Editor.CirculoNodo>();
		lRelaciones = new List<Editor.RelacionNodos>();
		
		//Inicializamos la interfaz con un panel en blanco
		panelPrincipal = new PanelPrincipal(false);
		
		//Inicializamos variables de lógica de la aplicación
		listaVentanas = new List<JFrame>();
		
		//Variable analizador
		analizador =  new AnalizadorPatrones();
		
		//Variable Query: SWI-Prolog
		Query q = new Query("consult('patrones.pl')");
		// A failed consult only shows a dialog. Construction continues, and every later query
		// against the missing predicates fails with the generic Prolog error dialog.
		if(!q.hasSolution()) {
			JOptionPane.showMessageDialog(null, "There has been an error connecting with Prolog", "", JOptionPane.ERROR_MESSAGE); 
		}

		//Aparecemos el panel
		panelPrincipal.setVisible(true);
	}
	
	/*	Método para copiar un árbol de patrones a otro. Los árboles se guardan en lCirculos y lRelaciones	*/
	public void copiarNodos(List<Editor.CirculoNodo> lC, List<Editor.RelacionNodos> lR) {
		// This stores the caller's lists themselves, not copies, so later changes the caller makes
		// to them show up through getLCirculos and getLRelaciones.
		lCirculos = lC;
		lRelaciones = lR;
	}
	
	/*	Métodos para devolver las listas auxiliares	*/
	public List<Editor.CirculoNodo> getLCirculos() {
		return lCirculos;
	}
	public List<Editor.RelacionNodos> getLRelaciones() {
		return lRelaciones;
	}
	
	/*	Método para destruir ventanas	*/
	public void dispose(JFrame frame) {
		// remove() takes no argument. It runs right after a successful find, so nothing may touch
		// the list between the two calls.
		if(listaVentanas.find(frame)){
			listaVentanas.remove();
			frame.dispose();
		} else
			if(panelPrincipal.equals(frame)) {
				if(listaVentanas.getNumElem() > 0) {
					int seleccion = JOptionPane.showConfirmDialog(null, "There are other windows currently opened. Close all and exit?", "Exit", JOptionPane.YES_NO_OPTION);
					if(seleccion == JOptionPane.YES_OPTION)
						System.exit(0);
				} else{
					System.exit(0);
				}
			}
			else //Si la ventana no está en la lista ni es la principal
				frame.dispose();
	}
	
	/*	Método para abrir ventanas	*/
	public void anadirVentana(JFrame frame) {
		listaVentanas.add(frame);
	}	

	/*	Método que devuelve el analizador	*/
	public AnalizadorPatrones getAnalizador() {
		return analizador;
	}

	/*	Método Nuevo: inicia la interfaz con un panel vacío.	*/
	public void nuevo() {
		// The reference is replaced without disposing the old panel. From then on, dispose()
		// treats only the newest panel as the main one, and an older panel reaching dispose() is
		// simply disposed.
		panelPrincipal = new PanelPrincipal(false);
		panelPrincipal.setVisible(true);
	}
	
	/*	Método Abrir: inicia la interfaz con un panel con datos en su interior. La lectura es realizada desde la capa de datos.	*/
	public void abrir(String nombre) {
		datos.leerFichero(nombre);
		// A null list means the file could not be read or held no specification, so an empty panel
		// is shown instead.
		if(datos.getLClausulas() == null)
			panelPrincipal = new PanelPrincipal(false);
		else
			panelPrincipal = new PanelPrincipal(datos.getLClausulas(), datos.getContadorC(), datos.getContadorCT(), nombre);
		panelPrincipal.setVisible(true);
	}

	/*	Método guardar fichero: guarda el caso de estudio en el fichero indicado	*/
	public void guardarFichero(String nombre, long contadorC, long contadorCT, ConjuntoClausulas cc) {
		datos.escribirFichero(nombre, contadorC, contadorCT, cc);	
	}

	/*	Usa la capa de datos para exportar a texto el historial	*/
	public void exportarHistorial(String nombreFich, List<String> historial) {
		LorriLio.getInstance().escribirHistorial(nombreFich, historial);
	}

	//Numera en Prolog los patrones pre y arbol, devolviendo cada par de resultados
	public List<Patron[]> numerarPreArbol(Patron pre, Patron arbol) {
		// The query text is built from toString(), so each Patron must print as a valid Prolog
		// term. X and Y are the variable names read back below.
		Query q = new Query("numerarPreArbol("+pre.toString()+","+arbol.toString()+",X,Y)"); 
		q.open();
		List<Patron[]> l = new List<Patron[]>();

		try {
			// Each solution becomes one {X, Y} pair. An exception part way through shows a dialog
			// and returns the pairs collected so far.
			while (q.hasMoreSolutions()){
				Hashtable h = q.nextSolution();
				String x = h.get("X").toString();
				String y = h.get("Y").toString();

				Patron[] p = {analizador.analizarPatron(x), analizador.analizarPatron(y)};
				l.addLast(p);
			}
			return l;

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return l;
	}	


	//Busca en Prolog los monomorfismos entre los hijos de pre y arbol
	public List<Patron[]> hacerMonomorfismo(Patron pre, Patron arbol) {
		// Only the numbered pre (A) and the match X are returned. B binds the numbered tree and is
		// not read back.
		Query q = new Query("numerar("+pre.toString()+",A),numerar("+arbol.toString()+",B),hayMonHijo(A,B,X)");
		q.open();
		List<Patron[]> l = new List<Patron[]>();

		try {
			while (q.hasMoreSolutions()){
				Hashtable h = q.nextSolution();
				String a = h.get("A").toString();
				String x = h.get("X").toString();

				Patron[] p = {analizador.analizarPatron(a), analizador.analizarPatron(x)};
				l.addLast(p);
			}
			return l;

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return l;
	}
	
	//Usando Prolog, opera los dos patrones y devuelve los patrones resultantes
	public List<Patron[]> operar(Patron p1, Patron p2) {

		Query q = new Query("operar("+p1.toString()+","+p2.toString()+",PQ),length(PQ,N)");
		q.open();
		List<Patron[]> l = new List<Patron[]>();

		try {
			// Only the first solution is used. N from length(PQ,N) sizes the array, so the parsed
			// list is expected to hold exactly N patterns.
			Hashtable h = q.getSolution();
			int n = Integer.parseInt(h.get("N").toString());
			String pq = h.get("PQ").toString();
			List<Patron> lp = getAnalizador().analizarListaPatrones(pq);
			Patron[] p = new Patron[n];

			lp.goFirst();
			int i = 0;
			while(lp.hasNext()){
				p[i] = lp.get();
				lp.goNext();
				i++;
			}
			
			// An empty returned list means Prolog produced no pattern. Callers cannot tell this
			// apart from an error that already showed a dialog.
			if(n > 0) //si Prolog ha devuelto algún patrón
				l.add(p);
			
		} catch (AnalizadorPatrones.AnalisisIncorrecto e) {
			JOptionPane.showMessageDialog(null, "Data error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return l;
	}

	public List<Patron[]> operarComun(Patron pre, Patron arbol, Patron pat) {
		// F is computed once per solution and passed to operarConComun. Every solution is
		// collected, one array per solution.
		Query q = new Query("calcularF("+pre.toString()+","+arbol.toString()+","+pat.toString()+",F),operarConComun("+pre.toString()+","+arbol.toString()+",F,R),length(R,N)");
		q.open();
		List<Patron[]> l = new List<Patron[]>();

		try {
			while (q.hasMoreSolutions()){
				Hashtable h = q.nextSolution();
				int n = Integer.parseInt(h.get("N").toString());
				String r = h.get("R").toString();
				List<Patron> lp = getAnalizador().analizarListaPatrones(r);
				Patron[] p = new Patron[n];

				lp.goFirst();
				int i = 0;
				while(lp.hasNext()){
					p[i] = lp.get();
					lp.goNext();
					i++;
				}

				if(n > 0) //si Prolog ha devuelto algún patrón
					l.add(p);

			}
			return l;

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return l;
	}
	
	//Actualizar Gensym C
	public void hacerGensymC(long n) {
		// The generated ids are discarded; the loop only advances Prolog's counter. For example, n
		// = 3 consumes c1..c3, so the next gensym("c") gives c4.
		for(int i=0; i < n; i++)
			gensym("c");
	}
	//Actualizar Gensym CT
	public void hacerGensymCT(long n) {
		for(int i=0; i < n; i++)
			gensym("ct");
	}
	//El gensym de Prolog: crea un id que no ha sido usado
	private String gensym(String s) {
		Query q = new Query("gensym("+s+",X)");
		q.open();

		try {
			Hashtable h = q.getSolution();
			return h.get("X").toString();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		// On failure the caller gets an empty string after the dialog.
		return "";
	}
	//Para resetear los gensyms
	public void resetGensym() {
		// reset_gensym with no arguments resets every gensym counter, both "c" and "ct".
		Query q = new Query("reset_gensym");
		q.open();
		try {
			q.getSolution();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//Ejecuta en Prolog el algoritmo principal con refactorings en la versión 1
	public void aplicarVersion1(String conjuntoClausulas) {
		// The elapsed time covers opening the query and finding the first solution.
		long inicio = System.currentTimeMillis();
		Query q = new Query("procRefV1("+conjuntoClausulas+",R)");
		q.open();

		try {
			Hashtable h = q.getSolution();
			long fin = System.currentTimeMillis();

			String result = h.get("R").toString();

			JOptionPane.showMessageDialog(null, "The result is: "+result+"\nElapsed time: "+tiempo(fin - inicio), result.toUpperCase(), JOptionPane.INFORMATION_MESSAGE);
			abrirHistorial();

		} catch(Exception e) {
			// Any failure of procRefV1 falls back to procRef and restarts the timer. If that also
			// fails, the dialog shows the message of the first failure.
			try {
				inicio = System.currentTimeMillis();
				q = new Query("procRef("+conjuntoClausulas+",R)");
				q.open();
				Hashtable h = q.getSolution();
				long fin = System.currentTimeMillis();

				String result = h.get("R").toString();

				JOptionPane.showMessageDialog(null, "The result is: "+result+"\nElapsed time: "+tiempo(fin - inicio), result.toUpperCase(), JOptionPane.INFORMATION_MESSAGE);
				abrirHistorial();

			} catch(Exception e2) {
				JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
			}
		} 
	}

	/*	Ejecuta en Prolog el algoritmo principal con refactorings en la versión 2	*/
	public void aplicarVersion2(String conjuntoClausulas) {
		long inicio = System.currentTimeMillis();
		Query q = new Query("procRefV2("+conjuntoClausulas+",R)");
		q.open();

		try {
			Hashtable h = q.getSolution();
			long fin = System.currentTimeMillis();

			String result = h.get("R").toString();

			JOptionPane.showMessageDialog(null, "The result is: "+result+"\nElapsed time: "+tiempo(fin - inicio), result.toUpperCase(), JOptionPane.INFORMATION_MESSAGE);
			abrirHistorial();

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		} 
	}

	/*	Método que ejecuta en Prolog el algoritmo que comprueba las clausulas y la especificación pasada. Este método
	 * muestra una ventana indicando el resultado. Se asume que conjuntoClausulas son realmente
	 * las clausulas de doc, y no otras.	*/
	public void cumpleEspecificacion(String doc, String conjuntoClausulas) {
		// The argument order is clauses first, then the specification.
		Query q = new Query("cumpleEspecificacion("+conjuntoClausulas+","+doc+",R)");
		q.open();
		
		try {
			Hashtable h = q.getSolution();

			String result = h.get("R").toString();
			JOptionPane.showMessageDialog(null, "The result is: "+result, result.toUpperCase(), JOptionPane.INFORMATION_MESSAGE);

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		} 
	}

	/*	Método que abre el frame historial	*/
	public void abrirHistorial() {
		JFrame historial = new HistorialFrame();
		// The history window is registered so that closing the main panel asks for confirmation
		// while it is open.
		listaVentanas.add(historial);
		historial.setVisible(true);
	}
	
	/*	Método que analiza el historial en prolog de todos los refactorings aplicados. Devuelve una lista con el 
	 * registro de esos refactorings según estén en el fichero prolog con la estructura 'historial'.	*/
	public List<ElementoHistorial> historial() {
		Query q = new Query("historial(A,B)");
		q.open();
		List<ElementoHistorial> l = new List<ElementoHistorial>();

		try {
			while (q.hasMoreSolutions()){
				Hashtable h = q.nextSolution();
				// A must parse as a long. If it doesn't, the whole loop stops with the error
				// dialog, whereas a badly formed record is only printed and skipped.
				long a = Long.parseLong(h.get("A").toString());
				String b = h.get("B").toString();
				try {
					l.addLast(analizador.analizarRegistroHistorial(a,b));
				} catch (AnalizadorPatrones.AnalisisIncorrecto e) {
					e.printStackTrace();
				}
			}
			return l;

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return l;
	}

	/*	Obtiene todas las clausulas de Prolog, y las convierte en objetos de clases del programa, devuelve una lista
	 * de cláusulas			*/
	public List<Clausula> obtenerTodasClausulas() {
		//Sacamos todos los nombres de las clausulas
		Query q;
		List<String> lIdent = new List<String>();
		List<Clausula> lClausulas = new List<Clausula>();
		// All clause ids are gathered before any per-clause query is opened, so this query is
		// exhausted first.
		q = new Query("clausula(C,_)");

		try {
			while (q.hasMoreSolutions()){
				Hashtable h = q.nextSolution();
				lIdent.addLast(h.get("C").toString());
			}

			//convertimos las clausulas
			lIdent.goFirst();
			while(lIdent.hasNext()){
				// obtenerClausula returns null for a missing clause, and that null is added to the
				// list as is.
				lClausulas.addLast(obtenerClausula(lIdent.get()));
				lIdent.goNext();
			}

			return lClausulas;

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return lClausulas;
	}

	/*	Recibe como parámetro el nombre del id de una clausula, devuelve el contenido de la clausula de Prolog 
	 * con el objeto Clausula			*/
	public Clausula obtenerClausula(String c) {
		Query q = new Query("clausula("+c+",C)");
		q.open();
		Clausula claus = null;

		try {
			Hashtable h = q.getSolution();
			//si existe la clausula
			if(h != null) {
				String s = h.get("C").toString();

				List<String> lIdent = analizador.analizarListaIdentificadores(s);
				List<Constraint> lConstraints = new List<Constraint>();
				lIdent.goFirst();
				while(lIdent.hasNext()) {
					lConstraints.addLast(obtenerConstraint(lIdent.get()));
					lIdent.goNext();
				}

				claus = new Clausula(c, lConstraints);
				return claus;
			} else
				JOptionPane.showMessageDialog(null, "There does not exist the clause "+c, "", JOptionPane.ERROR_MESSAGE);

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return claus;
	}
		
	/*	Recibe como parámetro el nombre del id de un constraint, devuelve el contenido de la clausula de Prolog 
	 * con el objeto Constraint
	 */
	public Constraint obtenerConstraint(String ct) {
		Query q = new Query("constraint("+ct+",C)");
		q.open();
		Constraint constr = null;

		try {
			Hashtable h = q.getSolution();
			//si existe el constraint
			if(h != null) {
				String s = h.get("C").toString();
				// The constraint body is wrapped as ct(id, body) so the analyzer sees the id
				// together with its content.
				s = "ct("+ct+","+s+")";
				constr = analizador.analizarConstraint(s);
			} else
				JOptionPane.showMessageDialog(null, "There does not exist the constraint "+ct, "", JOptionPane.ERROR_MESSAGE);

		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Prolog error: "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return constr;
	}

	/*	Dado un tiempo en milisegundos, lo convierte en semanas, días, horas, minutos y segundos.	*/
	private String tiempo(long milis) {
		String s;
		
		// For example, 3723000 ms gives 3723 s, shown as "1h 2m 3s". Weeks get no trailing space
		// ("1w2d "), and zero parts are left out.
		if(milis < 1000)
			return milis+"ms";
		
		long tiempo = milis / 1000; //segundos
		long segundos = tiempo % 60;
		tiempo /= 60; //minutos
		long minutos = tiempo % 60;
		tiempo /= 60; //horas
		long horas = tiempo % 24;
		tiempo /= 24; //dias
		long dias = tiempo % 7;
		long semanas = tiempo / 7; //semanas
		
		s = "";
		if(semanas > 0) 
			s += semanas+"w";
		if(dias > 0) 
			s += dias+"d ";
		if(horas > 0)
			s += horas+"h ";
		if(minutos > 0)
			s += minutos+"m ";
		if(segundos > 0)
			s += segundos+"s";
		return s;
	}
}
