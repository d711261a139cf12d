/*	patrones.pl: razonamiento sobre especificaciones de documentos XML con restricciones de patrones de árbol.
 *	La interfaz (interfaz.Aplicacion) lo consulta al iniciarse y le pregunta a través de JPL.
 *
 *	Patrón: p(Nodo, Hijos). Nodo es una etiqueta ('a', '*' es el comodín) o un nodo numerado [Etiqueta, Id, Id2].
 *	Hijos: lista de h(/, Patrón) (hijo) y h(//, Patrón) (descendiente).
 *	Constraint: ct(Id, e(P)) | ct(Id, ne(P)) | ct(Id, v(Pre, P)). Cláusula: c(Id, [Constraint, ...]).
 */

:- dynamic clausula/2, constraint/2, historial/2.


/*	--- Numeración ---	*/

/*	numerar(P, A): A es P numerado en preorden desde 1, cada nodo [Etiqueta, Id, 0]	*/
numerar(P, A) :-
	numerar(P, 1, A, _).

/*	numerar(P, I, A, Sig): numera desde I; Sig es el primer Id libre. Los nodos o(Etiqueta, Id2) de las uniones
 * conservan su Id2; los demás llevan Id2 0.	*/
numerar(p(N, Hs), I, p([L, I, O], Hs2), Sig) :-
	nodo(N, L, O),
	I1 is I + 1,
	numerarHijos(Hs, I1, Hs2, Sig).

numerarHijos([], I, [], I).
numerarHijos([h(T, P)|Hs], I, [h(T, P2)|Hs2], Sig) :-
	numerar(P, I, P2, I1),
	numerarHijos(Hs, I1, Hs2, Sig).

nodo(o(L, O), L, O) :- !.
nodo(N, L, 0) :-
	etiqueta(N, L).

etiqueta([L, _, _], L) :- !.
etiqueta(L, L).

ident([_, I, _], I).

/*	desnumerar(P, Q): Q es P con etiquetas simples	*/
desnumerar(p(N, Hs), p(L, Hs2)) :-
	etiqueta(N, L),
	maplist(desnumerarHijo, Hs, Hs2).

desnumerarHijo(h(T, P), h(T, P2)) :-
	desnumerar(P, P2).


/*	--- Monomorfismos ---	*/

/*	mon(P, Q, F): F es un monomorfismo del patrón numerado P en el patrón numerado Q, como lista de pares IdP-IdQ:
 * raíz en raíz, etiquetas iguales o '*' en P, hijo en hijo, descendiente en un camino hacia abajo, inyectivo.	*/
mon(P, Q, F) :-
	monNodo(P, Q, [], F).

monNodo(p(N, Hs), p(M, Gs), F0, F) :-
	compatibles(N, M),
	ident(M, J),
	\+ memberchk(_-J, F0),
	ident(N, I),
	monHijos(Hs, p(M, Gs), [I-J|F0], F).

monHijos([], _, F, F).
monHijos([h(T, P)|Hs], Q, F0, F) :-
	destino(T, Q, Q2),
	monNodo(P, Q2, F0, F1),
	monHijos(Hs, Q, F1, F).

destino(/, p(_, Gs), Q) :-
	member(h(/, Q), Gs).
destino(//, p(_, Gs), Q) :-
	member(h(_, Q1), Gs),
	(Q = Q1 ; destino(//, Q1, Q)).

compatibles(N, M) :-
	etiqueta(N, L),
	etiqueta(M, L2),
	(L == '*' ; L == L2), !.

/*	hayMon(P, Q): hay un monomorfismo de P en Q (patrones con o sin numerar)	*/
hayMon(P, Q) :-
	numerar(P, A),
	numerar(Q, B),
	once(mon(A, B, _)).

/*	numerarPreArbol(Pre, T, X, Y): una solución por monomorfismo de Pre en T. X es Pre numerado; en Y la imagen del
 * nodo i de X lleva el Id i y los demás nodos de T los Id siguientes al mayor de X, en preorden.	*/
numerarPreArbol(Pre, T, X, Y) :-
	numerar(Pre, 1, X, Sig),
	numerar(T, B),
	mon(X, B, F),
	renumerar(B, F, Sig, _, Y).

renumerar(p([L, J, _], Hs), F, I0, I, p([L, K, 0], Hs2)) :-
	(memberchk(K-J, F) -> I1 = I0 ; K = I0, I1 is I0 + 1),
	renumerarHijos(Hs, F, I1, I, Hs2).

renumerarHijos([], _, I, I, []).
renumerarHijos([h(T, P)|Hs], F, I0, I, [h(T, P2)|Hs2]) :-
	renumerar(P, F, I0, I1, P2),
	renumerarHijos(Hs, F, I1, I, Hs2).

/*	hayMonHijo(A, B, X): una solución por monomorfismo de A en B; X es B con el Id2 de cada imagen igual al Id de
 * su nodo en A, 0 en los demás	*/
hayMonHijo(A, B, X) :-
	mon(A, B, F),
	marcar(B, F, X).

marcar(p([L, J, _], Hs), F, p([L, J, K], Hs2)) :-
	(memberchk(K-J, F) -> true ; K = 0),
	maplist(marcarHijo(F), Hs, Hs2).

marcarHijo(F, h(T, P), h(T, P2)) :-
	marcar(P, F, P2).


/*	--- Uniones ---	*/

/*	operar(P1, P2, PQ): PQ es la lista de todas las uniones de P1 y P2, numeradas en preorden con Id2 0 en los nodos
 * de ambos, 1 en los de P1 y 2 en los de P2	*/
operar(P1, P2, PQ) :-
	numerar(P1, A),
	numerar(P2, B),
	uniones(A, B, [], PQ).

/*	calcularF(Pre, T, P, F): una solución por monomorfismo m de Pre en P; F es P numerado con el Id2 de las imágenes
 * de m igual al Id de su nodo en Pre	*/
calcularF(Pre, _, P, F) :-
	numerar(P, B),
	hayMonHijo(Pre, B, F).

/*	operarConComun(Pre, T, F, R): R es la lista de las uniones de F (Id2 1) y T (Id2 2) que comparten el monomorfismo
 * marcado en F: el nodo de T con el Id de un nodo de Pre se identifica con el nodo de F marcado con ese Id	*/
operarConComun(_, T, F, R) :-
	findall(K-I, nodoMarcado(F, K, I), Fijos),
	uniones(F, T, Fijos, R).

nodoMarcado(p([_, K, I], _), K, I) :-
	I \== 0.
nodoMarcado(p(_, Hs), K, I) :-
	member(h(_, P), Hs),
	nodoMarcado(P, K, I).

/*	uniones(A, B, Fijos, Us): uniones distintas de A (lado 1) y B (lado 2), numeradas. Fijos: pares IdA-IdB de nodos
 * que deben identificarse.	*/
uniones(A, B, Fijos, Us) :-
	findall(C, (union(A, B, Fijos, P), canonica(P, C)), L),
	sort(L, L2),
	maplist(numerar, L2, Us).

/*	Las raíces se identifican; en cada nodo, los pendientes son las aristas de sus orígenes (propias) y las
 * descendientes que bajan desde arriba (heredadas)	*/
union(p(N1, Hs1), p(N2, Hs2), Fijos, p(o(L, 0), Hs)) :-
	identificables(N1, N2, Fijos, L),
	pendientes(1, Hs1, P1),
	pendientes(2, Hs2, P2),
	append(P1, P2, Ps),
	hijosUnion(Ps, Fijos, Hs).

pendientes(Lado, Hs, Ps) :-
	findall(pe(Lado, T, propia, P), member(h(T, P), Hs), Ps).

/*	Cada pendiente forma un hijo, solo o emparejado con uno compatible del otro lado; una descendiente puede en cambio
 * bajar a otro de los hijos	*/
hijosUnion(Ps, Fijos, Hs) :-
	formar(Ps, [], Gs0, Bajan),
	repartir(Bajan, Gs0, Gs),
	maplist(hijoUnion(Fijos), Gs, Hs).

formar([], Gs, Gs, []).
formar([P|Ps], Gs0, Gs, Bajan) :-
	(   Gs1 = [g([P], [])|Gs0], Bajan = Bajan1
	;   P = pe(Lado, _, _, _),
	    select(g([pe(Otro, T, Pr, Q)], []), Gs0, g([pe(Otro, T, Pr, Q), P], []), Gs1),
	    Otro \== Lado,
	    Bajan = Bajan1
	;   P = pe(_, //, _, _), Gs1 = Gs0, Bajan = [P|Bajan1]
	),
	formar(Ps, Gs1, Gs, Bajan1).

repartir([], Gs, Gs).
repartir([P|Ps], Gs0, Gs) :-
	select(g(F, B), Gs0, g(F, [P|B]), Gs1),
	repartir(Ps, Gs1, Gs).

hijoUnion(Fijos, g(F0, Bajan), h(T, p(o(L, O), Hs))) :-
	msort(F0, F),
	formado(F, Fijos, L, O),
	(memberchk(pe(_, /, _, _), F) -> T = (/) ; T = (//)),
	(T == (/) -> true ; append(F, Bajan, Todas), memberchk(pe(_, _, propia, _), Todas)),
	findall(Q, (member(pe(Lado, _, _, p(_, Hs0)), F), pendientes(Lado, Hs0, Q)), Qs),
	findall(pe(Lado, //, heredada, P), member(pe(Lado, _, _, P), Bajan), Heredadas),
	append([Heredadas|Qs], Ps),
	hijosUnion(Ps, Fijos, Hs).

formado([pe(1, _, _, p(N1, _)), pe(2, _, _, p(N2, _))], Fijos, L, 0) :-
	identificables(N1, N2, Fijos, L).
formado([pe(Lado, _, _, p(N, _))], Fijos, L, Lado) :-
	ident(N, I),
	(Lado == 1 -> \+ memberchk(I-_, Fijos) ; \+ memberchk(_-I, Fijos)),
	etiqueta(N, L).

/*	Dos nodos se identifican si sus etiquetas son iguales o una es '*' (toman la otra), y si los pares fijos lo
 * permiten	*/
identificables(N1, N2, Fijos, L) :-
	etiqueta(N1, L1),
	etiqueta(N2, L2),
	(L1 == '*' -> L = L2 ; L2 == '*' -> L = L1 ; L1 == L2, L = L1),
	ident(N1, I1),
	ident(N2, I2),
	(memberchk(I1-I2, Fijos) -> true ; \+ memberchk(I1-_, Fijos), \+ memberchk(_-I2, Fijos)).

canonica(p(N, Hs), p(N, Cs)) :-
	maplist(canonicaHijo, Hs, Cs0),
	msort(Cs0, Cs).

canonicaHijo(h(T, P), h(T, C)) :-
	canonica(P, C).


/*	--- Comprobación de un documento ---	*/

/*	cumpleEspecificacion(Clausulas, Doc, R): R = true si el documento cumple todas las cláusulas (cada una, alguno de
 * sus constraints), false si no	*/
cumpleEspecificacion(Cs, Doc, R) :-
	numerar(Doc, D),
	(   forall(member(c(_, Cts), Cs), (member(ct(_, B), Cts), cumple(B, D)))
	->  R = true
	;   R = false
	).

cumple(e(P), D) :-
	hayMon(P, D).
cumple(ne(P), D) :-
	\+ hayMon(P, D).
cumple(v(Pre, P), D) :-
	forall(mon(Pre, D, M), extiende(P, D, M)).

/*	extiende(P, D, M): algún monomorfismo de P en D coincide con M en los nodos compartidos	*/
extiende(P, D, M) :-
	mon(P, D, G),
	subset(M, G), !.


/*	--- Procedimiento de refutación ---	*/

procRefV1(Cs, R) :-
	iniciar(Cs, Ids),
	refutar(Ids, R).

procRefV2(Cs, R) :-
	iniciar(Cs, Ids0),
	unfold(Ids0, Ids),
	refutar(Ids, R).

iniciar(Cs, Ids) :-
	retractall(clausula(_, _)),
	retractall(constraint(_, _)),
	retractall(historial(_, _)),
	forall(member(c(C, Cts), Cs), guardarClausula(C, Cts)),
	findall(C, member(c(C, _), Cs), Ids),
	registrar(l(Ids)).

guardarClausula(C, Cts) :-
	findall(Ct, member(ct(Ct, _), Cts), CtIds),
	assertz(clausula(C, CtIds)),
	forall(member(ct(Ct, B), Cts), guardarConstraint(Ct, B)).

guardarConstraint(Ct, _) :-
	constraint(Ct, _), !.
guardarConstraint(Ct, B) :-
	assertz(constraint(Ct, B)).

registrar(H) :-
	aggregate_all(count, historial(_, _), N0),
	N is N0 + 1,
	assertz(historial(N, H)).

literales(C, Ls) :-
	clausula(C, Ids),
	findall(ct(Ct, B), (member(Ct, Ids), constraint(Ct, B)), Ls).

/*	nuevaClausula(Ls, C): crea la cláusula C con los literales Ls sin repetir; los nuevos (Id libre) reciben Id	*/
nuevaClausula(Ls0, C) :-
	sinRepetir(Ls0, Ls),
	gensym(c, C),
	maplist(idLiteral, Ls, Ids),
	assertz(clausula(C, Ids)).

sinRepetir([], []).
sinRepetir([ct(Ct, B)|Ls], [ct(Ct, B)|Rs]) :-
	exclude(mismoCuerpo(B), Ls, Ls2),
	sinRepetir(Ls2, Rs).

mismoCuerpo(B, ct(_, B2)) :-
	B == B2.

idLiteral(ct(Ct, B), Ct) :-
	(var(Ct) -> gensym(ct, Ct), assertz(constraint(Ct, B)) ; true).

/*	Unfold: v(Pre, P) con Pre de un solo nodo se sustituye por e(P) si Pre es '*', si no por ne(Pre) y e(P)	*/
unfold(Ids0, Ids) :-
	maplist(unfoldClausula, Ids0, Ids, Us),
	append(Us, U),
	(   U == []
	->  true
	;   registrar(u(U)),
	    pairs_keys_values(Pares, Ids0, Ids),
	    exclude(sinCambio, Pares, Cambios),
	    pairs_keys_values(Cambios, Viejas, Nuevas),
	    registrar(t(Viejas, Nuevas))
	).

sinCambio(C-C).

unfoldClausula(C, N, U) :-
	literales(C, Ls),
	findall(Ct, member(ct(Ct, v(p(_, []), _)), Ls), U),
	(   U == []
	->  N = C
	;   maplist(unfoldLiteral, Ls, Ls2),
	    append(Ls2, Ls3),
	    nuevaClausula(Ls3, N)
	).

unfoldLiteral(ct(_, v(p(Nd, []), P)), Ls) :- !,
	etiqueta(Nd, L),
	desnumerar(P, Q),
	(L == '*' -> Ls = [ct(_, e(Q))] ; Ls = [ct(_, ne(p(L, []))), ct(_, e(Q))]).
unfoldLiteral(Ct, [Ct]).

/*	subsume(C, D): cada constraint de C implica alguno de D	*/
subsume(C, D) :-
	literales(C, Ls),
	literales(D, Ms),
	forall(member(ct(_, B), Ls), (member(ct(_, B2), Ms), implica(B, B2))).

implica(e(P), e(Q)) :-
	hayMon(Q, P).
implica(ne(P), ne(Q)) :-
	hayMon(P, Q).
implica(v(X, Y), v(X2, Y2)) :-
	v(X, Y) == v(X2, Y2).

refutar(Ids, R) :-
	foldl(comprobarSubsumida(Ids), Ids, Ids, Vivas),
	subtract(Ids, Vivas, S),
	(S == [] -> true ; registrar(s(S))),
	bucle(Vivas, [], R).

/*	Se borra una cláusula subsumida por otra viva; de dos equivalentes se queda la más antigua	*/
comprobarSubsumida(Ids, C, V0, V) :-
	(   memberchk(C, V0), member(D, V0), D \== C, subsume(D, C),
	    (\+ subsume(C, D) ; nth1(I, Ids, D), nth1(J, Ids, C), I < J)
	->  delete(V0, C, V)
	;   V = V0
	).

/*	Cada vuelta aplica la primera inferencia no hecha (r1, después r3, después r2) sobre las cláusulas vivas	*/
bucle(Vivas, Hechas, R) :-
	(   once(inferencia(Vivas, Hechas, Clave, Ls))
	->  Clave = i(Regla, C1, Ct1, C2, Ct2, _),
	    nuevaClausula(Ls, C),
	    registrar(r(Regla, C1, Ct1, C2, Ct2, [C])),
	    (   clausula(C, [])
	    ->  registrar(f(C)),
	        R = unsatisfiable
	    ;   member(D, Vivas), subsume(D, C)
	    ->  registrar(s([C])),
	        bucle(Vivas, [Clave|Hechas], R)
	    ;   include(subsume(C), Vivas, S),
	        (S == [] -> true ; registrar(s(S))),
	        subtract(Vivas, S, V),
	        append(V, [C], V2),
	        bucle(V2, [Clave|Hechas], R)
	    )
	;   registrar(l(Vivas)),
	    R = satisfiable
	).

inferencia(Vivas, Hechas, i(Regla, C1, Ct1, C2, Ct2, M), Ls) :-
	member(Regla, [r1, r3, r2]),
	append(_, [C1|Siguientes], Vivas),
	(Regla == r2 -> member(C2, Siguientes) ; member(C2, Vivas), C2 \== C1),
	literales(C1, L1),
	literales(C2, L2),
	select(ct(Ct1, B1), L1, Resto1),
	select(ct(Ct2, B2), L2, Resto2),
	aplicable(Regla, B1, B2, M),
	\+ memberchk(i(Regla, C1, Ct1, C2, Ct2, M), Hechas),
	nuevos(Regla, B1, B2, M, Nuevos),
	append([Nuevos, Resto1, Resto2], Ls).

/*	r1: e(P) y ne(Q) con Q en P. r2: e(P1) y e(P2). r3: e(P) y v(Pre, Q) con un monomorfismo M de Pre en P que no
 * se extiende a Q	*/
aplicable(r1, e(P), ne(Q), -) :-
	hayMon(Q, P).
aplicable(r2, e(_), e(_), -).
aplicable(r3, e(P), v(Pre, Q), M) :-
	numerar(P, A),
	mon(Pre, A, M),
	\+ extiende(Q, A, M).

nuevos(r1, _, _, _, []).
nuevos(r2, e(P1), e(P2), _, Ls) :-
	operar(P1, P2, Us),
	maplist(literalPositivo, Us, Ls).
nuevos(r3, e(P), v(Pre, Q), M, Ls) :-
	numerar(P, A),
	marcar(A, M, F),
	operarConComun(Pre, Q, F, Us),
	maplist(literalPositivo, Us, Ls).

literalPositivo(U, ct(_, e(P))) :-
	desnumerar(U, P).
