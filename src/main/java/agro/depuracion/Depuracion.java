package agro.depuracion;

import sun.reflect.Reflection;

/**
 * Clase de utilidad para depurar información y excepciones.
 *
 */
@Deprecated
public class Depuracion {

    @Deprecated
    public static void informar(String msg) {
        informarExcepcion(null, msg);
    }

    /**
     * Registra la información o la excepción en el logger de la clase llamante.
     * @param originalException excepcion
     * @param informacionExtendidaOriginal mensaje a registrar
     */
    @Deprecated
    public static void informarExcepcion(Exception originalException, String informacionExtendidaOriginal) {
        try {
            AgroLogger logger = new AgroLogger(getClaseLlamante());
            if (originalException == null) {
                if (logger.isInfoEnabled()) {
                    logger.info(informacionExtendidaOriginal);
                }
            } else {
                logger.error(informacionExtendidaOriginal, originalException);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("\nError en agro.depuracion.Depuracion.informarExcepcion(): " + e);
        }
    }

    /**
     * Obtiene la clase llamante.
     *
     */
    private static Class getClaseLlamante() {
        // se saltan los marcos de la propia clase Depuracion
        int ix = 2;
        Class clz = Reflection.getCallerClass(ix);
        while (clz != null && clz.equals(Depuracion.class)) {
            ix++;
            clz = Reflection.getCallerClass(ix);
        }
        return clz;
    }
}
