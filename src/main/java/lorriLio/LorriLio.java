package lorriLio;

import interfaz.Aplicacion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.JOptionPane;

import listas.List;

import patron.AnalizadorPatrones;
import patron.Clausula;
import patron.ConjuntoClausulas;

/* 
 * La capa de datos se encarga de la comunicación con ficheros, codificando para ello
 * cada carácter de las especificaciones que se leen y se escriben.
 */
public final class LorriLio {

	/* Implementa el patrón Singleton para esta clase.
	 */
	private static LorriLio instance = new LorriLio(); //patrón Singleton para el lector y escritor de ficheros
	
	/* Variables para manejar los ficheros.
	 */
	private BufferedReader br = null;
	private BufferedWriter bw = null;
	/**
	 * A character c is stored as c*2+800; for example, 'A' (65) becomes 930, and (930-800)/2 gives
	 * 65 back. Only characters up to 32367 round-trip, since larger ones overflow char.
	 */
	private final int cod = 800; //valor a sumar en la codificación
	
	//Contadores, los cuales se leen y se escriben
	private long contadorC;
	private long contadorCT;
	private List<Clausula> l = null; //lista de cláusulas leídas del fichero
	
	//Caracteres que sirven para indicar datos al principio del fichero
	private static char ESPECIFICACION = 1000;

	/* 
	 * Constructor privado
	 */
	private LorriLio() {} //Patrón Singleton

	
	public static LorriLio getInstance() {
		return instance;
	}

	/* Codificamos el carácter multiplicando su valor por dos y sumándole cod; decodificar
	 * realiza la operación inversa.
	 */
	private char codificar(char c) {
		return (char)((c*2) + cod);
	}
	
	private char decodificar(char c) {
		return (char)((c-cod)/2);
	}
	
	//Usando los métodos previos, codificamos una cadena carácter a carácter
	private String codificar(String s) {
		String cod = "";
		for(int i=0; i < s.length(); i++)
			cod = cod + codificar(s.charAt(i));
		return cod;
	}
	
	private String decodificar(String s) {
		String decod = "";
		for(int i=0; i < s.length(); i++)
			decod = decod + decodificar(s.charAt(i));
		return decod;
	}

	/* Método para leer un fichero con una especificación. El fichero empieza con el carácter ESPECIFICACION,
	 * seguido de los dos contadores terminados en '#' y de la línea con el conjunto de cláusulas.
	 */
	public void leerFichero(String nombre)  {
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(nombre), "utf-8"));
						
			String s = "";
			char c;
						
			// The first character alone decides whether the file is accepted.
			c = decodificar((char)br.read());	
				
			if(c == ESPECIFICACION) { //cabecera: el fichero contiene una especificación
				
				// Digits are read up to '#'. Two '#' in a row give an empty string, and parseLong
				// throws, which the generic catch reports.
				do { int i = br.read(); if(i == -1) throw new IOException("Unexpected end of file."); c = decodificar((char)i); if(c != '#') s = s + c; }
				while(c != '#');
				contadorC = Long.parseLong(s);
				s = "";
						
				do { int i = br.read(); if(i == -1) throw new IOException("Unexpected end of file."); c = decodificar((char)i); if(c != '#') s = s + c; }
				while(c != '#');
				contadorCT = Long.parseLong(s);
				
				// Encoded characters are at least 800, so they are never line terminators, and
				// readLine returns the whole remainder. The writer adds no newline.
				s = decodificar(br.readLine());
				// This needs the Aplicacion singleton, which is built on first use if it does not
				// exist yet.
				l = Aplicacion.getInstance().getAnalizador().analizarConjuntoClausulas(s);
				
			} else {
				JOptionPane.showMessageDialog(null, "The file " + nombre + " does not contain a specification.", "", JOptionPane.ERROR_MESSAGE);
				// Every failure sets l to null, which is what abrir() checks. contadorC and
				// contadorCT keep whatever values were last read.
				l = null;
			}			
		} catch(UnsupportedEncodingException e) {
			JOptionPane.showMessageDialog(null, "There has been an error with the file "+nombre+". "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
			l = null;
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "The file " + nombre + " does not exist.", "", JOptionPane.ERROR_MESSAGE);
			l = null;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "There has been an error when reading the file "+nombre+". "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
			l = null;
		} catch (AnalizadorPatrones.AnalisisIncorrecto e) {
			JOptionPane.showMessageDialog(null, "There has been an error when reading the file "+nombre+". "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
			l = null;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "There has been an error when reading the file "+nombre+". "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			l = null;
		}
		try
		{
			// The reader is closed whatever the outcome, and errors on close are ignored.
			if(br != null)
				br.close();
		} catch(IOException e) {}
	}
	
	public void escribirFichero(String nombre, long contadorC, long contadorCT, ConjuntoClausulas cc) {

		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nombre), "utf-8"));
			
			// The layout is marker, contadorC, '#', contadorCT, '#', clauses, all encoded, with no
			// line terminator. This must stay in step with leerFichero.
			bw.write(codificar(ESPECIFICACION) + codificar(Long.toString(contadorC)) + codificar("#") 
					+ codificar(Long.toString(contadorCT)) + codificar("#") + codificar(cc.toString()));
			bw.flush();
		
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "There has been an error when writing the file "+nombre+". "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
				
		try
		{
			if(bw != null) {
				bw.flush();
				bw.close();
			}
		} catch(IOException e) {}
	}
	
	public void escribirHistorial(String nombre, List<String> s) {
		try {
			// FileWriter uses the platform default charset, and the history is written as plain
			// text, not encoded.
			FileWriter fw = new FileWriter(nombre);
			bw = new BufferedWriter(fw);
			
			s.goFirst();
			while(s.hasNext()){
				bw.write(s.get() + System.lineSeparator());
				s.goNext();
			}
			bw.flush();
			fw.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "There has been an error when writing the file "+nombre+". "+e.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}	
		
		try
		{
			if(bw != null)
				bw.close();
		} catch(IOException e) {}
	}
	
	/*	Método que devuelve si existe el fichero 'nombre'.	*/
	public boolean existe(String nombre) {
		File f = new File(nombre);
		return f.exists();
	}

	/*	Acciones GET	*/
	public long getContadorC() {
		return contadorC;
	}
	public long getContadorCT() {
		return contadorCT;
	}
	public List<Clausula> getLClausulas() {
		return l;
	}
}
