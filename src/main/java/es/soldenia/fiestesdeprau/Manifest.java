/*
 * Holds the custom maps receive permission name as a constant.
 */
package es.soldenia.fiestesdeprau;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="es.soldenia.fiestesdeprau.permission.MAPS_RECEIVE";
    }
}
