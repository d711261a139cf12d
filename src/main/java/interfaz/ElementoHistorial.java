package interfaz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import listas.List;

import patron.Clausula;
import patron.Constraint;

/*****************************************
	Esta clase guarda los datos de un elemento del historial,
	como su número, tipo, etc.
**********************************************/

public class ElementoHistorial {
	
	
	//ATRIBUTOS
	
	private long num;
	/**
	 * Which fields are set depends on tipo. listaClausulas2 is set only for TIPO_SUSTITUCION, and
	 * regla, c1, c2, ct1 and ct2 only for TIPO_REGLA.
	 */
	private List<String> listaClausulas;
	private List<String> listaClausulas2; //para registros de sustitución
	private char tipo;
	private String regla, c1, c2, ct1, ct2; //sólo para registros de regla
	
	private JButton boton;
	
	//constantes:
	public static final char TIPO_LISTA='l';
	public static final char TIPO_SUBSUNCION='s';
	public static final char TIPO_REGLA='r';
	public static final char TIPO_FALSE='f';
	public static final char TIPO_UNFOLD='u';
	public static final char TIPO_SUSTITUCION='t';
	
	
	/********* Crea un nuevo objeto
	 * @param n: el numero al que hace referencia
	 * @param tipoRegistro: LISTA para un registro de historial general, SUSBSUNCION para el subsumidor, etc...
	 * @param lClausulas: lista de identificadores de las clausulas (o constraints si es UNFOLD) relacionadas con este registro
	 * ***************/
	public ElementoHistorial(long n, char tipoRegistro, List<String> lClausulas){
		
		num=n;		
		listaClausulas=lClausulas;
		tipo=tipoRegistro;
		
		// For TIPO_UNFOLD the list holds constraint ids; for every other type it holds clause ids.
		if(tipo!=TIPO_UNFOLD){
			//Creamos un boton para poder ver sus clausulas
			boton=new JButton("See clauses");
			boton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Ids are resolved through Aplicacion on each click, not at construction.
					// Every click opens a new window.
					List<Clausula> l=new List<Clausula>();
					// The list keeps a shared cursor, so it is rewound before each walk.
					listaClausulas.goFirst();
					while(listaClausulas.hasNext()){
						l.addLast(Aplicacion.getInstance().obtenerClausula(listaClausulas.get()));
						listaClausulas.goNext();
					}
					PanelPrincipal aux=new PanelPrincipal(l);
					Aplicacion.getInstance().anadirVentana(aux);
					aux.setVisible(true);
				}
			});
		}
		else{
			//hay que ver todos los constraints
			boton=new JButton("See constraints");
			boton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The array is sized from getNumElem before the walk, so the count must match
					// the number of elements the cursor visits.
					Constraint[]c=new Constraint[listaClausulas.getNumElem()];
					listaClausulas.goFirst();
					int i=0;
					while(listaClausulas.hasNext()){
						c[i]=Aplicacion.getInstance().obtenerConstraint(listaClausulas.get());
						i++;
						listaClausulas.goNext();
					}
					PanelPrincipal aux=new PanelPrincipal(c);
					Aplicacion.getInstance().anadirVentana(aux);
					aux.setVisible(true);
				}
			});
		}
		
	}
	
	
	/********* Crea un nuevo objeto de tipo SUSTITUCION
	 * @param n: el numero al que hace referencia
	 * @param lClausulas: lista de identificadores de las clausulas relacionadas con este registro
	 * @param lClausulas2: segunda lista de identificadores de clausulas relacionadas con este registro
	 * ***************/
	public ElementoHistorial(long n, List<String> lClausulas, List<String> lClausulas2){
		
		num=n;		
		listaClausulas=lClausulas;
		listaClausulas2=lClausulas2;
		tipo=TIPO_SUSTITUCION;
		
		//boton
		boton=new JButton("See clauses");
		boton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				List<Clausula> l=new List<Clausula>();
				listaClausulas.goFirst();
				while(listaClausulas.hasNext()){
					l.addLast(Aplicacion.getInstance().obtenerClausula(listaClausulas.get()));
					listaClausulas.goNext();
				}
				// Clauses from the first list come first, followed by those from the second list.
				listaClausulas2.goFirst();
				while(listaClausulas2.hasNext()){
					l.addLast(Aplicacion.getInstance().obtenerClausula(listaClausulas2.get()));
					listaClausulas2.goNext();
				}
				PanelPrincipal aux=new PanelPrincipal(l);
				Aplicacion.getInstance().anadirVentana(aux);
				aux.setVisible(true);
			}
		});
	}
	
	/********* Crea un nuevo objeto de tipo REGLA
	 * @param n: el numero al que hace referencia
	 * @param r: regla aplicada
	 * @param claus1, constr1: primera clausula y su constraint
	 * @param claus2, constr2: segunda clausula y su constraint
	 * @param lClausulas: lista de identificadores de las clausulas relacionadas con este registro
	 * ***************/
	public ElementoHistorial(long n,String r, String claus1, String constr1, String claus2, String constr2, List<String> lClausulas){
		
		num=n;		
		regla=r;
		c1=claus1;
		c2=claus2;
		ct1=constr1;
		ct2=constr2;
		tipo=TIPO_REGLA;
		listaClausulas=lClausulas; //clausulas resultantes si las tuviera
		
		boton=new JButton("See clauses");
		boton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
					List<Clausula> l=new List<Clausula>();
					// c1 and c2 are always shown first, followed by the resulting clauses.
					// listaClausulas may be empty.
					l.addLast(Aplicacion.getInstance().obtenerClausula(c1));
					l.addLast(Aplicacion.getInstance().obtenerClausula(c2));
					listaClausulas.goFirst();
					while(listaClausulas.hasNext()){
						l.addLast(Aplicacion.getInstance().obtenerClausula(listaClausulas.get()));
						listaClausulas.goNext();
					}
					PanelPrincipal aux=new PanelPrincipal(l);
					Aplicacion.getInstance().anadirVentana(aux);
					aux.setVisible(true);
				}			
		});
	}
	
	
	//CONSULTORAS
	
	public long getNum(){
		return num;
	}
	
	public char getTipo(){
		return tipo;
	}
	
	public List<String> getListaClausulas(){
		return listaClausulas;
	}
	
	public List<String> getListaClausulas2(){
		return listaClausulas2;
	}
	
	public String getRegla(){
		return regla;
	}
	
	public String getClausula1(){
		return c1;
	}
	public String getClausula2(){
		return c2;
	}
	public String getConstr1(){
		return ct1;
	}
	public String getConstr2(){
		return ct2;
	}
	
	public JButton getBoton(){
		return boton;
	}
}
