/*
 * Parses text in a Prolog-like term syntax into patterns, constraints, clauses, history records
 * and lists of them, using a table-driven lexer and a recursive-descent parser with one token of
 * lookahead. Each public analizar method builds a fresh Analizador_lexico over its string, loads
 * the first token and calls one grammar rule. Rules consume tokens through match and nuevo_token,
 * which share the single lookahead field, and return their results in an Atributos object; where a
 * list is built front to back, the partial list is passed down as a parameter. Every list can be
 * written in bracket form, with an optional '|' tail, or as nested .(Head, Tail) terms, and each
 * list rule accepts both. Any mismatch goes through error, which prints a message and throws
 * AnalisisIncorrecto.
 */
package patron;

import interfaz.ElementoHistorial;

import listas.List;

public class AnalizadorPatrones{

	/**
	 * The lexer of the parse in progress. Each analizar method replaces it, and every rule, match
	 * and error read it, so one instance can run only one parse at a time.
	 */
	private Analizador_lexico lookahead;
	
	/**
	 * Demonstration driver that parses sample patterns, constraints and clauses and prints each
	 * result, plus altura and anchura for patterns. Each try block stops at its first
	 * AnalisisIncorrecto and skips the rest of its samples; error has already printed the message
	 * by then.
	 */
	public static void main(String[] args){
		String s;
		Patron p;
		Constraint ct;
		Clausula c;
		// One parser instance is reused for every sample, and each analizar call replaces its
		// lexer.
		AnalizadorPatrones analsint = new AnalizadorPatrones();
		
		try{
			// Mixes quoted and unquoted forms. '/' and / both lex as RAMA_HIJO, and '//' and //
			// both lex as RAMA_DESC. Quoted 'p' and 'h' become IDENT tokens whose text still
			// equals the reserved words p and h, and match compares PAL_RES by text only.
			s = "p(a,[h(/,'b'),h('//',p(f9,[])),h(//,p('a&',[h('/','p'(da,[])),'h'(/,'va')]))])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
		
			// Each of these samples writes the node list 1, 2, 3 in a different mix of bracket,
			// '|' tail and .(Head, Tail) notation. Each one builds the node from the same three
			// identifiers.
			s = "p(['1','2','3'],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1','2'|['3']],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1','2'|.('3',[])],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1'|['2','3']],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1'|['2'|['3']]],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1'|['2'|.('3',[])]],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1'|.('2',['3'])],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(['1'|.('2',.('3',[]))],[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(.('1',['2','3']),[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(.('1',['2'|['3']]),[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(.('1',['2'|.('3',[])]),[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(.('1',.('2',['3'])),[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			s = "p(.('1',.('2',.('3',[]))),[])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			// Numbers may appear after the first element of a node list, because id accepts NUM
			// while nodo requires the first element to be IDENT.
			s = "p(['a',1,0],[h(/,p(['b',2,0],[])),h(//,p(['c',3,0],[]))])";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
			// A bare p is also a pattern: patron_prima finds no '(' and builds a childless node
			// named p.
			s = "p";
			p = analsint.analizarPatron(s);
			System.out.println(p.toString() + " " + p.altura() + " " + p.anchura());
		}
		catch(AnalisisIncorrecto e){}
		
		try{
			// The unquoted * lexes straight to an IDENT token (state 17), so it can label a node
			// without quotes.
			s = "ct(ct19, v(p([*, 1, 0], [h(//, p([e, 2, 0], []))]), p([*, 1, 0], [h(//, p([e, 2, 0], [])), h(/, p([b, 3, 0], []))])))";
			ct = analsint.analizarConstraint(s);
			System.out.println(ct.toString());
			s = "ct(ct19,e(p))";
			ct = analsint.analizarConstraint(s);
			System.out.println(ct.toString());
		}
		catch(AnalisisIncorrecto e){}
		
		try{
			// These samples write the constraint list in bracket form, in .(Head, Tail) form with
			// a bracket tail, fully nested ending in [], and as a single element.
			s = "c(c1,[ct(ct1,e(p)),ct(ct2,e(p)),ct(ct3,e(p))])";
			c = analsint.analizarClausula(s);
			System.out.println(c.toString());
			s = "c(c1,.(ct(ct1,e(p)),[ct(ct2,e(p)),ct(ct3,e(p))]))";
			c = analsint.analizarClausula(s);
			System.out.println(c.toString());
			s = "c(c1,.(ct(ct1,e(p)),.(ct(ct2,e(p)),.(ct(ct3,e(p)),[]))))";
			c = analsint.analizarClausula(s);
			System.out.println(c.toString());
			s = "c(c1,[ct(ct1,e(p))])";
			c = analsint.analizarClausula(s);
			System.out.println(c.toString());
		}
		catch(AnalisisIncorrecto e){}
	}
	
	/**
	 * Table-driven lexer. It moves through the automaton from state 0 until no transition exists,
	 * then decides by whether it stopped in a final state. It keeps one character of lookahead in
	 * caracter and exposes the last token through tipo_token() and token().
	 */
	private class Analizador_lexico{
		private String patron;
		private int indice;		// Indica la posicion en patron de lookahead.
		/**
		 * The next character not yet consumed into a token, or '!' once the string is exhausted.
		 */
		private char caracter;
		private String tipo_token; // Indica el tipo del token devuelto.
		private String token;  // Indica el token devuelto.
		/**
		 * Current automaton state, reset to 0 at the start of each token.
		 */
		private int estado;
	
		/**
		 * States where a token cannot end. 0 is the start, 1 follows an opening quote and 2 is
		 * inside quoted text. 12, 14, 18, 20 and 22 follow a quote plus /, //, *, . or |; these
		 * become tokens only once the closing quote arrives. Every other state is final.
		 */
		private final int[] estado_no_final = {0, 1, 2, 12, 14, 18, 20, 22};
		// Filas: simbolo; columnas: estado.
		private final int[][] automata = {
			 { 6, 2, 2,-1, 4,-1, 6,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 { 4, 2, 2,-1, 4,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 { 1,-1, 3,-1,-1,-1,-1,-1,-1,-1,-1,-1,13,-1,15,-1,-1,-1, 3,-1,19,-1,21},
			 {-1, 2, 2,-1, 4,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 { 7, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 { 8, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 { 9, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {10, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {11, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {16, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,16,-1, 2,-1, 2,-1, 2},
			 { 5,12, 2,-1,-1,15,-1,-1,-1,-1,-1,-1,14,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {17,18, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {-1, 2, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {19,20, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2},
			 {21,22, 2,-1,-1,-1,-1,-1,-1,-1,-1,-1, 2,-1, 2,-1,-1,-1, 2,-1, 2,-1, 2}
		};
		
		/*
		 * Comprueba si existe una transicion desde al estado 'estado' 
		 * con el simbolo 'simbolo'.
		 */
		
		private boolean existe_transicion(int simbolo, int estado){
			// Entry -1 marks a missing transition. The symbol indexes the 15 rows and the state
			// indexes the 23 columns, so simbolo must be 0-14 and estado 0-22.
			if (automata[simbolo][estado] != -1)
				return true;
			else
				return false;
		}
		
		/*
		 * Devuelve el estado al que hay una transicion simbolo desde estado.
		 */
		
		private int transicion(int simbolo, int estado){
			// Called only after existe_transicion has succeeded, so the result is never -1.
			return automata[simbolo][estado];
		}
		
		/*
		 * Indica si estado es o no estado final.
		 */
		
		private boolean es_estado_final(int estado){
			int i;
			
			// Linear search. i reaches the array length only when estado is absent from
			// estado_no_final, and that absence is what makes the state final.
			for (i = 0; i < estado_no_final.length; i++)
				if (estado == estado_no_final[i])
					break;
			
			if (i == estado_no_final.length)
				return true;
			else
				return false;
		}
		
		/*
		 * Devuelve el tipo de token de un estado final.
		 */
		
		private String tipo_token(int estado){
			// States 5 and 13 (bare / and quoted '/') both give RAMA_HIJO, and 4 and 17
			// (identifier and bare *) both give IDENT. obtener_token rewrites IDENT_COMILLAS
			// afterwards. Every final state has a case here.
			switch (estado){
			case  3: return "IDENT_COMILLAS";
			case  4: return "IDENT";
			case  5: return "RAMA_HIJO";
			case  6: return "NUM";
			case  7: return "PAR_ABIERTO";
			case  8: return "PAR_CERRADO";
			case  9: return "CORCH_ABIERTO";
			case 10: return "CORCH_CERRADO";
			case 11: return "COMA";
			case 13: return "RAMA_HIJO";
			case 15: return "RAMA_DESC";
			case 16: return "ESPACIO";
			case 17: return "IDENT";
			case 19: return "PUNTO";
			case 21: return "BARRA";
			default: return "ERROR";
			}
		}
		
		/*
		 * Calcula el simbolo asociado a un caracter (que puede no
		 * pertenecer al alfabeto) segun la clase del caracter.
		 */
		
		private int simbolo(char car){
			char clase;
			
			// Characters are folded into classes first: any digit, any ASCII letter, and tab
			// together with space. One table row then serves each class, and any other character
			// keys the switch by itself.
			if (car >= '0' && car <= '9')
				clase = 'd';
			else if (car >= 'a' && car <= 'z' || car >= 'A' && car <= 'Z')
				clase = 'l';
			else if (car == 0x9)
				clase = ' ';
			else
				clase = car;
			
			// Symbol 12 collects every character without a row of its own. It has no transition
			// from state 0 but is accepted inside quotes. Example: 'a&' lexes as IDENT a&, while a
			// bare & yields an ERROR token.
			switch (clase){
			case ' ' : return  9;
			case '\'': return  2;
			case '(' : return  4;
			case ')' : return  5;
			case '*' : return 11;  // No es parte del alfabeto, pero aun asi
			case ',' : return  8;  // puede aparecer en el programa. Tratar y
			case '.' : return 13;  // tokenizarlo como un token valido.
			case '/' : return 10;
			case '[' : return  6;
			case ']' : return  7;
			case '_' : return  3;
			case 'd' : return  0;
			case 'l' : return  1;
			case '|' : return 14;
			default  : return 12;
			}
		}
		
		/**
		 * indice starts at -1 so that the first siguiente_caracter reads position 0. For an empty
		 * string, caracter is already '!' and hay_mas_tokens is false, so the first token is
		 * FIN_DE_STRING.
		 */
		public Analizador_lexico(String supuestoPatron){
			patron = supuestoPatron;
			indice = -1;
			caracter = siguiente_caracter();
			tipo_token = "";
			token = "";
		}
		
		public String tipo_token(){
			return tipo_token;
		}
		
		public String token(){
			return token;
		}
		
		public int indice(){
			return indice;
		}
		
		public String getPatron(){
			return patron;
		}
		
		/*
		 * Obtiene el siguiente caracter del programa que 
		 * se esta analizando.
		 */
		
		private char siguiente_caracter(){
			// indice advances even past the end, so it equals the length once every character is
			// read; that is the condition hay_mas_tokens tests.
			indice++;
			if (indice >= patron.length())
				return '!';
			else
				return patron.charAt(indice);
		}
		
		/*
		 * Obtiene un token del programa. Solo se pueden 
		 * devolver identificadores, numeros, palabras 
		 * reservadas, caracteres (incluidos parentesis) 
		 * u operadores.
		 */
		
		private void obtener_token(){
			// Each token starts from state 0 with empty text.
			estado = 0;
			String s = "";
			
			// Longest match: the loop consumes characters while the table has a transition, so //
			// becomes one RAMA_DESC and abc12 one IDENT. Example: /// gives // first, because
			// state 15 has no transition on /, and then / as RAMA_HIJO.
			while (hay_mas_tokens() && existe_transicion(simbolo(caracter), estado)){
				estado = transicion(simbolo(caracter), estado);
				s = s.concat(String.valueOf(caracter));
				caracter = siguiente_caracter();
			}
			
			// Stopping in a final state yields a token of that state's type. The character that
			// ended the loop stays in caracter as the start of the next token.
			if (es_estado_final(estado)){
				token = s;
				tipo_token = tipo_token(estado);
				
				// Quoted identifiers lose their surrounding quotes and become plain IDENT, so 'p'
				// and p give the same token. Quoted /, //, . and | keep their quotes in the text;
				// the parser reads only their type.
				if (tipo_token.equals("IDENT_COMILLAS")){
					token = token.substring(1, token.length() - 1);
					tipo_token = "IDENT";
				}
			}
			else{
				// No final state was reached. The error token carries the consumed text plus the
				// character that failed, and that character is skipped so the next call starts
				// after it.
				token = s.concat(String.valueOf(caracter));
				tipo_token = "ERROR";
				if (hay_mas_tokens())
					caracter = siguiente_caracter();  // Error lexico.
			}
		}
		
		public boolean hay_mas_tokens(){
			// True while caracter holds a real character of patron rather than the '!' end marker.
			if (indice < patron.length())
				return true;
			else
				return false;
		}
		
		/**
		 * At the end of the string it reports FIN_DE_STRING with empty text, which no rule
		 * expects, so a rule that meets it reports an error.
		 */
		public void siguiente_token(){
			if (hay_mas_tokens())
				obtener_token();
			else{
				token = "";
				tipo_token = "FIN_DE_STRING";
			}
		}
	}
	
	/**
	 * Attributes that a grammar rule produces. Each rule creates one and fills only its own
	 * fields, leaving the rest null, false or 0, and callers read the field that matches the rule
	 * they called.
	 */
	private class Atributos{
		public Patron patron;
		public Nodo nodo;
		public List<Hijo> hijos;
		public boolean esHijo;
		public String nombre;
		public Constraint constraint;
		public int tipoConstraint;
		public Patron patronPre;
		public Clausula clausula;
		public List<Constraint> constraints;
		public List<Patron> patrones;
		public ElementoHistorial registro;
		public List<String> listaIdent;
		public List<Clausula> lClausulas;
	}
	
	/**
	 * Checked exception thrown by error. As an inner class, it is created through an
	 * AnalizadorPatrones instance.
	 */
	public class AnalisisIncorrecto extends Exception{

		private static final long serialVersionUID = 1L;

		public AnalisisIncorrecto(String s){
			super(s);
		}
	}
	
	/*
	 * Pasa al siguiente token ignorando los ESPACIOS en blanco.
	 */
	
	private void nuevo_token(){
		// Spaces and tabs are real ESPACIO tokens in the lexer. Skipping them here lets every rule
		// see only significant tokens.
		do{
			lookahead.siguiente_token();
		}
		while (lookahead.tipo_token().equals("ESPACIO"));
	}
	
	/**
	 * Works in two modes. For PAL_RES, the lookahead's text must equal token and its type is not
	 * checked, which lets a quoted 'p' stand for p. For any other type only the type is compared
	 * and token is ignored, so match("IDENT", "l") accepts any identifier. On success it advances
	 * past spaces; otherwise the error shows the expected token, the type found and the input
	 * consumed so far.
	 */
	private void match(String tipo_token, String token) throws AnalisisIncorrecto{
		if (!tipo_token.equals("PAL_RES") && lookahead.tipo_token().equals(tipo_token)
				|| tipo_token.equals("PAL_RES") && lookahead.token().equals(token))
			nuevo_token();
		else
			error("Token esperado: " + tipo_token + " " + token + "\n" +
					"Token encontrado: " + 
					lookahead.tipo_token() + " " + lookahead.getPatron().substring(0, lookahead.indice()) + "\n" + 
					lookahead.getPatron());	// Error sintactico.
	}
	
	/**
	 * Prints before throwing, so the message reaches standard output even when the caller swallows
	 * the exception, as main does.
	 */
	private void error(String er) throws AnalisisIncorrecto{
		System.out.println("***error*** indice: " + lookahead.indice() + "\n" + er);
		throw new AnalisisIncorrecto(er);
	}
	
	/**
	 * Every entry point follows the same order: new lexer, then nuevo_token to load the first
	 * token, then one rule. The rules assume the lookahead already holds a token.
	 */
	public List<Clausula> analizarConjuntoClausulas(String supuestoConjuntoClausulas) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestoConjuntoClausulas);
		nuevo_token();
		
		return listaClausulas().lClausulas;
	}
	
	public List<String> analizarListaIdentificadores(String supuestaListaIdentificadores) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestaListaIdentificadores);
		nuevo_token();
		
		return listaIdent().listaIdent;
	}
	
	/**
	 * n is passed unchanged to ElementoHistorial.
	 */
	public ElementoHistorial analizarRegistroHistorial(long n, String supuestoRegistroHistorial) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestoRegistroHistorial);
		nuevo_token();
		
		return registro(n).registro;
	}
	
	public List<Patron> analizarListaPatrones(String supuestaListaPatrones) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestaListaPatrones);
		nuevo_token();
		return listaPatrones().patrones;
	}
	
	public Patron analizarPatron(String supuestoPatron) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestoPatron);
		nuevo_token();
		return patron().patron;
	}
	
	public Constraint analizarConstraint(String supuestoConstraint) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestoConstraint);
		nuevo_token();
		return constraint().constraint;
	}
	
	public Clausula analizarClausula(String supuestaClausula) throws AnalisisIncorrecto{
		lookahead = new Analizador_lexico(supuestaClausula);
		nuevo_token();
		return clausula().clausula;
	}
	
	/**
	 * Both notations give the same list. Anything other than '[' is taken as the dot form, and
	 * match reports it if it is not a PUNTO. In the dot form the tail is parsed first and the head
	 * is then added with addFirst, so .(c1,.(c2,[])) gives c1, c2 in text order.
	 */
	private Atributos listaClausulas() throws AnalisisIncorrecto{
		Atributos c1, c2, listaClausulas = new Atributos();
		
		// listaClausulas -> [ ListaClausulas' | .(Clausula, ListaClausulas)
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			c1 = listaClausulas_prima();
			listaClausulas.lClausulas = c1.lClausulas;
		}
		else{
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			c1 = clausula();
			match("COMA", "");
			c2 = listaClausulas();
			match("PAR_CERRADO", "");
			c2.lClausulas.addFirst(c1.clausula);
			listaClausulas.lClausulas = c2.lClausulas;
		}
		
		return listaClausulas;
	}
	
	/**
	 * The closing ']' is matched after the rest of the list, so a '|' tail such as [c1|[c2]] needs
	 * the inner list's own brackets plus this one.
	 */
	private Atributos listaClausulas_prima() throws AnalisisIncorrecto{
		Atributos c1, c2, ListaClausulas_prima = new Atributos();
		
		// listaClausulas' -> ] | Clausula RestoListaClausulas ]
		if (lookahead.tipo_token().equals("CORCH_CERRADO")){
			match("CORCH_CERRADO", "");
			ListaClausulas_prima.lClausulas = new List<Clausula>();
		}
		else{
			c1 = clausula();
			c2 = restoListaClausulas();
			match("CORCH_CERRADO", "");
			c2.lClausulas.addFirst(c1.clausula);
			ListaClausulas_prima.lClausulas = c2.lClausulas;
		}
		
		return ListaClausulas_prima;
	}
	
	/**
	 * The empty branch consumes nothing, and the caller's match of ']' checks what follows. After
	 * '|' the tail is a full list in either notation, for example [c1|.(c2,[])].
	 */
	private Atributos restoListaClausulas() throws AnalisisIncorrecto{
		Atributos c1, c2, restoListaClausulas = new Atributos();
		
		// RestoListaClausulas -> , Clausula RestoListaClausulas | '|' ListaClausulas | <vacio>
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			c1 = clausula();
			c2 = restoListaClausulas();
			c2.lClausulas.addFirst(c1.clausula);
			restoListaClausulas.lClausulas = c2.lClausulas;
		}
		else if (lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			c1 = listaClausulas();
			restoListaClausulas.lClausulas = c1.lClausulas;
		}
		else
			restoListaClausulas.lClausulas = new List<Clausula>();
		
		return restoListaClausulas;
	}
	
	/**
	 * Dispatches on the text of the first token, which must lex as IDENT. l, s and u take one
	 * identifier list, f takes one identifier wrapped into a one-element list, t takes two lists,
	 * and r takes five identifiers followed by a list. Example: f(x) builds ElementoHistorial(n,
	 * 'f', list holding x).
	 */
	private Atributos registro(long n) throws AnalisisIncorrecto{
		Atributos i1, i2, restoRegistro = new Atributos();
		String ident, ident1, ident2, ident3, ident4;
		String declaracion;
		List<String> l;
		
		if (lookahead.token().equals("l")){
			declaracion = "l";
			// IDENT is checked by type only here; the if has already tested the text.
			match("IDENT", declaracion);
			match("PAR_ABIERTO", "");
			i1 = listaIdent();
			match("PAR_CERRADO", "");
			restoRegistro.registro = new ElementoHistorial(n, declaracion.charAt(0), i1.listaIdent);
		}
		else if (lookahead.token().equals("s")){
			declaracion = "s";
			match("IDENT", declaracion);
			match("PAR_ABIERTO", "");
			i1 = listaIdent();
			match("PAR_CERRADO", "");
			restoRegistro.registro = new ElementoHistorial(n, declaracion.charAt(0), i1.listaIdent);
		}
		else if (lookahead.token().equals("r")){
			declaracion = "r";
			match("IDENT", declaracion);
			match("PAR_ABIERTO", "");
			ident = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			ident1 = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			ident2 = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			ident3 = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			ident4 = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			i1 = listaIdent();
			match("PAR_CERRADO", "");
			// The r form passes its five identifiers and its list to ElementoHistorial without a
			// declaration character.
			restoRegistro.registro = new ElementoHistorial(n, ident, ident1, ident2, ident3, ident4, i1.listaIdent);
		}
		else if (lookahead.token().equals("f")){
			declaracion = "f";
			match("IDENT", declaracion);
			match("PAR_ABIERTO", "");
			ident = lookahead.token();
			match("IDENT", "");
			match("PAR_CERRADO", "");
			l = new List<String>();
			l.addFirst(ident);
			restoRegistro.registro = new ElementoHistorial(n, declaracion.charAt(0), l);
		}
		else if (lookahead.token().equals("u")){
			declaracion = "u";
			match("IDENT", declaracion);
			match("PAR_ABIERTO", "");
			i1 = listaIdent();
			match("PAR_CERRADO", "");
			restoRegistro.registro = new ElementoHistorial(n, declaracion.charAt(0), i1.listaIdent);
		}
		else if(lookahead.token().equals("t")){
			declaracion = "t";
			match("IDENT", declaracion);
			match("PAR_ABIERTO", "");
			i1 = listaIdent();
			match("COMA", "");
			i2 = listaIdent();
			match("PAR_CERRADO", "");
			// The t form likewise passes no declaration character, only the two lists in order.
			restoRegistro.registro = new ElementoHistorial(n, i1.listaIdent, i2.listaIdent);
		}
		else
			error("Se esperaba un registro de historial.");
		
		return restoRegistro;
	}
	
	/**
	 * The same two notations as the other list rules, with identifiers as elements.
	 */
	private Atributos listaIdent() throws AnalisisIncorrecto{
		Atributos i1, listaIdent = new Atributos();
		String ident;
		
		// listaIdent -> [ listaIdent' | .(ID, listaIdent)
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			i1 = listaIdent_prima();
			listaIdent.listaIdent = i1.listaIdent;
		}
		else{
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			// The token text must be captured before match, because match advances the lookahead.
			ident = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			i1 = listaIdent();
			match("PAR_CERRADO", "");
			i1.listaIdent.addFirst(ident);
			listaIdent.listaIdent = i1.listaIdent;
		}
		
		return listaIdent;
	}
	
	private Atributos listaIdent_prima() throws AnalisisIncorrecto{
		Atributos i1, ListaIdent_prima = new Atributos();
		String ident;
		
		// listaIdent' -> ] | ID RestoListaIdent ]
		if (lookahead.tipo_token().equals("CORCH_CERRADO")){
			match("CORCH_CERRADO", "");
			ListaIdent_prima.listaIdent = new List<String>();
		}else{
			ident = lookahead.token();
			match("IDENT", "");
			i1 = restoListaIdent();
			match("CORCH_CERRADO", "");
			i1.listaIdent.addFirst(ident);
			ListaIdent_prima.listaIdent = i1.listaIdent;
		}
		
		return ListaIdent_prima;
	}
	
	private Atributos restoListaIdent() throws AnalisisIncorrecto{
		Atributos i1, restoListaIdent = new Atributos();
		String ident;
		
		// RestoListaIdent -> , ID RestoListaIdent | '|' ListaIdent | <vacio>
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			ident = lookahead.token();
			match("IDENT", "");
			i1 = restoListaIdent();
			i1.listaIdent.addFirst(ident);
			restoListaIdent.listaIdent = i1.listaIdent;
		}else if (lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			i1 = listaIdent();
			restoListaIdent.listaIdent = i1.listaIdent;
		}
		else
			restoListaIdent.listaIdent = new List<String>();
		
		return restoListaIdent;
	}
	
	/**
	 * Elements are full patterns, so each one may be p(...), a bare p or a bare node.
	 */
	private Atributos listaPatrones() throws AnalisisIncorrecto{	
		Atributos p1, p2, listaPatrones = new Atributos();
		
		// listaPatrones -> [ listaPatrones' | .(Patron, ListaPatrones)
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			p1 = listaPatrones_prima();
			listaPatrones.patrones = p1.patrones;
		}
		else{
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			p1 = patron();
			match("COMA", "");
			p2 = listaPatrones();
			match("PAR_CERRADO", "");
			p2.patrones.addFirst(p1.patron);
			listaPatrones.patrones = p2.patrones;
		}
		
		return listaPatrones;
	}
	
	private Atributos listaPatrones_prima() throws AnalisisIncorrecto{
		Atributos p1, p2, ListaPatrones_prima = new Atributos();
		
		// listaPatrones' -> ] | Patron RestoListaPatrones ]
		if (lookahead.tipo_token().equals("CORCH_CERRADO")){
			match("CORCH_CERRADO", "");
			ListaPatrones_prima.patrones = new List<Patron>();
		}else{
			p1 = patron();
			p2 = restoListaPatrones();
			match("CORCH_CERRADO", "");
			p2.patrones.addFirst(p1.patron);
			ListaPatrones_prima.patrones = p2.patrones;
		}
		
		return ListaPatrones_prima;
	}
	
	private Atributos restoListaPatrones() throws AnalisisIncorrecto{
		Atributos p1, p2, restoListaPatrones = new Atributos();
		
		// RestoListaPatrones -> , Patron RestoListaPatrones | '|' ListaPatrones | <vacio>
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			p1 = patron();
			p2 = restoListaPatrones();
			p2.patrones.addFirst(p1.patron);
			restoListaPatrones.patrones = p2.patrones;
		}
		else if (lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			p1 = listaPatrones();
			restoListaPatrones.patrones = p1.patrones;
		}
		else
			restoListaPatrones.patrones = new List<Patron>();
		
		return restoListaPatrones;
	}
	
	/**
	 * Reads the lexer's token field directly and compares by text, so a quoted 'c' also starts a
	 * clause. The Clausula is built from the identifier and the constraint list.
	 */
	private Atributos clausula() throws AnalisisIncorrecto{
		Atributos id, l, clausula = new Atributos();
		
		// Clausula -> c(ID,LConstraints)
		if (lookahead.token.equals("c")){
			match("PAL_RES", "c");
			match("PAR_ABIERTO", "");
			id = id();
			match("COMA", "");
			l = listaConstraints();
			match("PAR_CERRADO", "");
			clausula.clausula = new Clausula(id.nombre, l.constraints);
		}
		else
			error("Se esperaba una cl\u00e1usula.");		
		
		return clausula;
	}
	
	/**
	 * The dot form recurses like the other lists, prepending each head. The bracket form goes to
	 * listaConstraints_prima, which builds front to back instead.
	 */
	private Atributos listaConstraints() throws AnalisisIncorrecto{
		Atributos c1, c2, listaConstraints = new Atributos();
		
		// LConstraints -> [ LConstraints' | .(Constraint, LConstraints)
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			c1 = listaConstraints_prima();
			listaConstraints.constraints = c1.constraints;
		}
		else{
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			c1 = constraint();
			match("COMA", "");
			c2 = listaConstraints();
			match("PAR_CERRADO", "");
			c2.constraints.addFirst(c1.constraint);
			listaConstraints.constraints = c2.constraints;
		}
		
		return listaConstraints;
	}
	
	/**
	 * Elements are collected front to back: the first constraint starts hConstraints, and
	 * restoConstraints appends the rest with addLast and returns that same list object. Any token
	 * other than ct must be ']', so [] gives an empty list.
	 */
	private Atributos listaConstraints_prima() throws AnalisisIncorrecto{
		Atributos c1, c2, ListaConstraints_prima = new Atributos();
		List<Constraint> hConstraints;
		
		// LConstraints' -> ct(ID, ElemConstraint) RestoConstraints ] | ]
		if (lookahead.token().equals("ct")){
			hConstraints = new List<Constraint>();
			c1 = constraint();
			hConstraints.add(c1.constraint);
			c2 = restoConstraints(hConstraints);
			match("CORCH_CERRADO", "");
			ListaConstraints_prima.constraints = c2.constraints;
		}
		else{
			match("CORCH_CERRADO", "");
			ListaConstraints_prima.constraints = new List<Constraint>();
		}
		
		return ListaConstraints_prima;
	}
	
	/**
	 * hConstraints is the list built so far and is mutated in place. After '|' the tail list is
	 * appended onto it by concatenarConstraints. Example: [ct(a,e(p)), ct(b,e(p)) | [ct(c,e(p))]]
	 * gives a, b, then c.
	 */
	private Atributos restoConstraints(List<Constraint> hConstraints) throws AnalisisIncorrecto{
		Atributos c1, c2, restoConstraints = new Atributos();
		
		// RestoConstraints -> ',' ct(ID, ElemConstraint) RestoConstraints | '|' LConstraints | <vacio>
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			c1 = constraint();
			hConstraints.addLast(c1.constraint);
			c2 = restoConstraints(hConstraints);
			restoConstraints.constraints = c2.constraints;
		}
		else if(lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			c1 = listaConstraints();
			restoConstraints.constraints = concatenarConstraints(hConstraints, c1.constraints);
		}
		else
			restoConstraints.constraints = hConstraints;
		
		return restoConstraints;
	}
	
	/**
	 * The kind and its one or two patterns come from elemConstraint; patronPre is null unless the
	 * kind is v.
	 */
	private Atributos constraint() throws AnalisisIncorrecto{
		Atributos id, c1, constraint = new Atributos();
		
		//Constraint -> ct(ID, ElemConstraint)
		if (lookahead.token.equals("ct")){
			match("PAL_RES", "ct");
			match("PAR_ABIERTO", "");
			id = id();
			match("COMA", "");
			c1 = elemConstraint();
			match("PAR_CERRADO", "");
			constraint.constraint = new Constraint(id.nombre, c1.tipoConstraint, c1.patronPre, c1.patron);
		}
		else
			error("Se esperaba un constraint.");
		
		return constraint;
	}
	
	/**
	 * Selects by the keyword's text. e gives EXISTE with one pattern and ne gives NOEXISTE with
	 * one. v gives PARATODO, where the first pattern becomes patronPre and the second becomes
	 * patron. Example: v(p(a,[]), p(b,[])) yields patronPre a and patron b.
	 */
	private Atributos elemConstraint() throws AnalisisIncorrecto{
		Atributos p1, p2, elemConstraint = new Atributos();
		
		//ElemConstraint -> e(Patron) | ne(Patron) | v(Patron, Patron)
		if (lookahead.token.equals("e")){
			match("PAL_RES", "e");
			match("PAR_ABIERTO", "");
			p1 = patron();
			match("PAR_CERRADO", "");
			elemConstraint.tipoConstraint = Constraint.EXISTE;
			elemConstraint.patron = p1.patron;
			elemConstraint.patronPre = null;	// no importa
		}else if (lookahead.token.equals("ne")){
			match("PAL_RES", "ne");
			match("PAR_ABIERTO", "");
			p1 = patron();
			match("PAR_CERRADO", "");
			elemConstraint.tipoConstraint = Constraint.NOEXISTE;
			elemConstraint.patron = p1.patron;
			elemConstraint.patronPre = null;	// no importa
		}else if (lookahead.token.equals("v")){
			match("PAL_RES", "v");
			match("PAR_ABIERTO", "");
			p1 = patron();
			match("COMA", "");
			p2 = patron();
			match("PAR_CERRADO", "");
			elemConstraint.tipoConstraint = Constraint.PARATODO;
			elemConstraint.patron = p2.patron;
			elemConstraint.patronPre = p1.patron;
		}
		else
			error("Se esperaba un constraint.");
		
		return elemConstraint;
	}
	
	/**
	 * The text p is checked first, so an identifier p is always read as the pattern keyword. Other
	 * identifiers, numbers, and nodes starting with [ or . become a childless pattern around that
	 * node.
	 */
	private Atributos patron() throws AnalisisIncorrecto{
		Atributos p1, patron = new Atributos();
		
		// Patron -> p PatronPrima | Nodo
		// p es variable libre.
		if (lookahead.token().equals("p")){
			match("PAL_RES", "p");
			p1 = patron_prima();
			patron.patron = p1.patron;
		}
		else if (lookahead.tipo_token().equals("IDENT") || lookahead.tipo_token().equals("CORCH_ABIERTO") || lookahead.tipo_token().equals("NUM") || lookahead.tipo_token().equals("PUNTO")){
			// Only the four token types that can start a node reach this branch.
			p1 = nodo();
			// Si no hay hijos (x|[])
			patron.patron = new Patron(p1.nodo);
		}
		else
			error("Se esperaba un patr\u00f3n.");
		
		return patron;
	}
	
	/**
	 * Without '(' the p itself becomes the node label, giving a leaf named p. With '(' the node
	 * and its child list follow; for example, p(a,[]) gives node a with no children.
	 */
	private Atributos patron_prima() throws AnalisisIncorrecto{
		Atributos n, h, patron_prima = new Atributos();
		
		// PatronPrima -> (Nodo, HLIst) | <vacio>
		if (lookahead.tipo_token().equals("PAR_ABIERTO")){
			match("PAR_ABIERTO", "");
			n = nodo();
			match("COMA", "");
			h = hijos();
			match("PAR_CERRADO", "");
			patron_prima.patron = new Patron(n.nodo, h.hijos);
		}else
			patron_prima.patron = new Patron(new Nodo("p"));
		
		return patron_prima;
	}
	
	/**
	 * Each element is h(Rama, Patron), and in the dot form the tail is another HList. A token that
	 * is neither '[' nor '.' is reported here, not by match.
	 */
	private Atributos hijos() throws AnalisisIncorrecto{
		Atributos patron, rama, h1, h2, hijos = new Atributos();
		
		// HList -> [ HList' | .(h(Rama, Patron),HList)
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			h1 = hijos_prima();
			hijos.hijos = h1.hijos;
		}
		else if (lookahead.tipo_token().equals("PUNTO")){
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			match("PAL_RES", "h");
			match("PAR_ABIERTO", "");
			rama = rama();
			match("COMA", "");
			patron = patron();
			match("PAR_CERRADO", "");
			match("COMA", "");
			h2 = hijos();
			match("PAR_CERRADO", "");
			hijos.hijos = h2.hijos;
			// The head child is added to the front after the tail is parsed, which keeps text
			// order.
			hijos.hijos.addFirst(new Hijo(rama.esHijo, patron.patron));
		}
		else
			error("Se esperaba una lista de hijos.");
		
		return hijos;
	}
	
	/**
	 * The first child seeds hHijos, and restoHijos extends it in place. Example: [h(/,a), h(//,b)]
	 * gives child a with esHijo true, then b with esHijo false.
	 */
	private Atributos hijos_prima() throws AnalisisIncorrecto{
		Atributos h0, patron0, rama0, hijos_prima = new Atributos();
		List<Hijo> hHijos;
		
		// HList' -> h(Rama, Patron) RestoHijos ] | ]
		if (lookahead.token().equals("h")){
			match("PAL_RES", "h");
			match("PAR_ABIERTO", "");
			rama0 = rama();
			match("COMA", "");
			patron0 = patron();
			match("PAR_CERRADO", "");
			hHijos = new List<Hijo>();
			hHijos.add(new Hijo(rama0.esHijo, patron0.patron));
			h0 = restoHijos(hHijos);
			match("CORCH_CERRADO", "");
			hijos_prima.hijos = h0.hijos;
		}
		else if (lookahead.tipo_token().equals("CORCH_CERRADO")){
			match("CORCH_CERRADO", "");
			hijos_prima.hijos = new List<Hijo>();
		}
		else
			error("Se esperaba un hijo");
		
		return hijos_prima;
	}
	
	/**
	 * hHijos is mutated: further children are appended, and after '|' the tail list is added to
	 * its end by concatenar. The same list object is returned.
	 */
	private Atributos restoHijos(List<Hijo> hHijos) throws AnalisisIncorrecto{
		Atributos h0, h1, patron0, rama0, restoHijos = new Atributos();
		
		// RestoHijos -> , h(Rama, Patron) RestoHijos | '|' Hijos | <vacio>
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			match("PAL_RES", "h");
			match("PAR_ABIERTO", "");
			rama0 = rama();
			match("COMA", "");
			patron0 = patron();
			match("PAR_CERRADO", "");
			hHijos.addLast(new Hijo(rama0.esHijo, patron0.patron));
			h0 = restoHijos(hHijos);
			restoHijos.hijos = h0.hijos;
		}else if (lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			h1 = hijos();
			restoHijos.hijos = concatenar(hHijos, h1.hijos);
		}else
			restoHijos.hijos = hHijos;
		
		return restoHijos;
	}
	
	/**
	 * The lexer gives / or '/' as RAMA_HIJO and // or '//' as RAMA_DESC. esHijo is true only for
	 * the single slash.
	 */
	private Atributos rama() throws AnalisisIncorrecto{
		Atributos rama = new Atributos();
		
		// Rama -> 'hijo' | 'descendiente'
		if (lookahead.tipo_token().equals("RAMA_HIJO")){
			match("RAMA_HIJO", "");
			rama.esHijo = true;
		}
		else if (lookahead.tipo_token().equals("RAMA_DESC")){
			match("RAMA_DESC", "");
			rama.esHijo = false;
		}
		else
			error("Se esperaba una rama hijo o descendiente.");
		
		return rama;
	}
	
	/**
	 * A node is either a bare identifier or number, or a list of exactly three elements in any mix
	 * of bracket and dot notation whose first element must be IDENT. The first element is passed
	 * down as hIdent and the second as hId, and the rule that reads the third builds the Nodo.
	 * Example: ['a',1,0] reads a here, 1 in restoNodo and 0 in restoNodo2, giving Nodo(a, 1, 0).
	 */
	private Atributos nodo() throws AnalisisIncorrecto{
		Atributos p1, nodo = new Atributos();
		String id0;
		
		// Nodo -> id | num | [id RestoNodo] | .(id, Nodo2)
		if (lookahead.tipo_token().equals("IDENT")){
			id0 = lookahead.token();
			match("IDENT", "");
			nodo.nodo = new Nodo(id0);
		}
		else if (lookahead.tipo_token().equals("NUM")){
			id0 = lookahead.token();
			match("NUM", "");
			nodo.nodo = new Nodo(id0);
		}
		else if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			id0 = lookahead.token();
			match("IDENT", "");
			p1 = restoNodo(id0);
			match("CORCH_CERRADO", "");
			nodo.nodo = p1.nodo;
		}else if (lookahead.tipo_token().equals("PUNTO")){
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			id0 = lookahead.token();
			match("IDENT", "");
			match("COMA", "");
			p1 = nodo2(id0);
			match("PAR_CERRADO", "");
			nodo.nodo = p1.nodo;
		}
		else
			error("Se esperaba un nodo.");
		
		return nodo;
	}
	
	/**
	 * After '[' and the first element, ',' continues the same bracket list, while '|' hands the
	 * remaining two elements to nodo2 as a list of their own. nodo matches the enclosing ']'.
	 */
	private Atributos restoNodo(String hIdent) throws AnalisisIncorrecto{
		Atributos p1, p2, restoNodo = new Atributos();
		
		// RestoNodo -> , Id RestoNodo2 | '|' Nodo2
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			p1 = id();
			p2 = restoNodo2(hIdent, p1.nombre);	// en principio sin puntos
			restoNodo.nodo = p2.nodo;
		}else if (lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			p1 = nodo2(hIdent);	// con puntos
			restoNodo.nodo = p1.nodo;
		}
		else
			error("Se esperaba un nodo.");
		
		return restoNodo;
	}
	
	/**
	 * Reads the second element from a two-element tail list in either notation, then passes both
	 * names to restoNodo2 or nodo3, which reads the third.
	 */
	private Atributos nodo2(String hIdent) throws AnalisisIncorrecto{
		Atributos p1, p2, nodo2 = new Atributos();
		
		// Nodo2 -> [ Id RestoNodo2 ] | .(Id, Nodo3)
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			p1 = id();
			p2 = restoNodo2(hIdent, p1.nombre);	// 'ident'
			match("CORCH_CERRADO", "");
			nodo2.nodo = p2.nodo;
		}else if (lookahead.tipo_token().equals("PUNTO")){
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			p1 = id();
			match("COMA", "");
			p2 = nodo3(hIdent, p1.nombre);	// 'ident'(...)
			match("PAR_CERRADO", "");
			nodo2.nodo = p2.nodo;
		}
		else
			error("Se esperaba un nodo.");
		
		return nodo2;
	}
	
	/**
	 * ',' ends the list with a third id, while '|' expects the last element as a one-element list.
	 * The closing brackets are left to the callers.
	 */
	private Atributos restoNodo2(String hIdent, String hId) throws AnalisisIncorrecto{
		Atributos p1, restoNodo2 = new Atributos();
		
		// RestoNodo2 -> , id2 | '|' Nodo3
		if (lookahead.tipo_token().equals("COMA")){
			match("COMA", "");
			p1 = id();
			restoNodo2.nodo = new Nodo(hIdent, hId, p1.nombre);	// 'ident'(id*)
		}else if (lookahead.tipo_token().equals("BARRA")){
			match("BARRA", "");
			p1 = nodo3(hIdent, hId);	// con elipsis
			restoNodo2.nodo = p1.nodo;
		}
		else
			error("Se esperaba un nodo.");
		
		return restoNodo2;
	}
	
	/**
	 * The tail must hold exactly one element, written [x] or .(x, []). The empty list after it is
	 * matched literally as '[' then ']'.
	 */
	private Atributos nodo3(String hIdent, String hId) throws AnalisisIncorrecto{
		Atributos p1, nodo3 = new Atributos();
		
		// Nodo3 -> [ id2 ] | .(id2, [])
		if (lookahead.tipo_token().equals("CORCH_ABIERTO")){
			match("CORCH_ABIERTO", "");
			p1 = id();
			match("CORCH_CERRADO", "");
			nodo3.nodo = new Nodo(hIdent, hId, p1.nombre);	// solo hijo. Sin elipsis.
		}else if (lookahead.tipo_token().equals("PUNTO")){
			match("PUNTO", "");
			match("PAR_ABIERTO", "");
			p1 = id();
			match("COMA", "");
			match("CORCH_ABIERTO", "");
			match("CORCH_CERRADO", "");
			match("PAR_CERRADO", "");
			nodo3.nodo = new Nodo(hIdent, hId, p1.nombre);	// solo hijo. Sin elipsis.
		}
		else
			error("Se esperaba un nodo.");
		
		return nodo3;
	}
	
	/**
	 * Accepts an identifier or a number and returns its text in nombre.
	 */
	private Atributos id() throws AnalisisIncorrecto{
		Atributos id = new Atributos();
		String id0;
		
		// Id -> id | num
		if (lookahead.tipo_token().equals("IDENT")){
			id0 = lookahead.token();
			match("IDENT", "");
			id.nombre = id0;
		}else if (lookahead.tipo_token().equals("NUM")){
			id0 = lookahead.token();
			match("NUM", "");
			id.nombre = id0;
		}
		else
			error("Se esperaba el ID/ID2 de un nodo.");
		
		return id;
	}

	/**
	 * Moves b's cursor to its start and appends each element to a through the cursor calls. a
	 * itself is modified and returned.
	 */
	private List<Hijo> concatenar(List<Hijo> a, List<Hijo> b){
		b.goFirst();
		while (b.hasNext()){
			a.addLast(b.get());
			b.goNext();
		}
		return a;
	}
	
	/**
	 * The same walk as concatenar, for constraints.
	 */
	private List<Constraint> concatenarConstraints(List<Constraint> a, List<Constraint> b){
		b.goFirst();
		while (b.hasNext()){
			a.addLast(b.get());
			b.goNext();
		}
		return a;
	}
}
