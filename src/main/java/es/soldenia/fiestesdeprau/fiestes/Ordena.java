/*
 * Orders festivals by comparing the text "name - location" of each, and returns 0 only when both
 * arguments are the same object.
 */
package es.soldenia.fiestesdeprau.fiestes;

import es.soldenia.fiestesdeprau.data.Fiesta;

import java.util.Comparator;

class Ordena implements Comparator<Fiesta> {
    @Override
    public int compare(Fiesta f1, Fiesta f2) {
        return f1 == f2 ? 0 :
                ((f1.getNombre() + " - " + f1.getLocalizacion())
                        .compareTo(f2.getNombre() + " - " + f2.getLocalizacion()) > 0 ?
                        1 : -1);
    }
}
