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
