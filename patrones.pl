/*	patrones.pl: razonamiento sobre especificaciones de documentos XML con restricciones de patrones de árbol.
 *	La interfaz (interfaz.Aplicacion) lo consulta al iniciarse y le pregunta a través de JPL.
 *
 *	Patrón: p(Nodo, Hijos). Nodo es una etiqueta ('a', '*' es el comodín) o un nodo numerado [Etiqueta, Id, Id2].
 *	Hijos: lista de h(/, Patrón) (hijo) y h(//, Patrón) (descendiente).
 *	Constraint: ct(Id, e(P)) | ct(Id, ne(P)) | ct(Id, v(Pre, P)). Cláusula: c(Id, [Constraint, ...]).
 */

:- dynamic clausula/2, constraint/2, historial/2.
