package agro.depuracion;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.log4j.MDC;

/**
 * Gestión de la información de sesión del usuario en el objeto de contexto de
 * depuración.
 *
 */
public class AgroSesion {

    public static final String APLICACION = "APLICACION";
    public static final String ID_USUARIO = "ID_USUARIO";
    public static final String TIEMPO = "TIEMPO";

    /**
     * Elimina la información de sesión del usuario en el objeto de contexto de
     * depuración.
     */
    public static void destruirUsuario() {
        MDC.remove(ID_USUARIO);
    }

    /**
     * Obtiene el identificador del usuario.
     *
     * @return <code>String</code> con el identificador del usuario.
     */
    public static String getIdUsuario() {
        return (String) MDC.get(ID_USUARIO);
    }

    /**
     * Obtiene el identificador del usuario.
     *
     * @return <code>String</code> con el identificador del usuario.
     */
    public static String getUsuario() {
        return getIdUsuario();
    }

    /**
     * Establece el identificador del usuario.
     *
     * @param usuario <code>String</code> con el identificador del usuario.
     */
    public static void setUsuario(String usuario) {
        MDC.put(ID_USUARIO, usuario != null ? usuario : "null");

    }

    /**
     * Obtiene la ruta de la aplicación a la que el usuario accede.
     *
     * @return <code>String</code> con la ruta de la aplicación.
     */
    public static String getAplicacion() {
        return (String) MDC.get(APLICACION);
    }

    /**
     * Establece la ruta de la aplicación a la que el usuario accede.
     *
     * @param aplicacion ruta de la aplicación.
     */
    public static void setAplicacion(String aplicacion) {
        MDC.put(APLICACION, aplicacion != null ? aplicacion : "null");
    }

    /**
     * Establece el momento de acceso del usuario.
     *
     * @param tiempo momento de acceso del usuario.
     */
    public static void setTiempo(Timestamp tiempo) {
        MDC.put(TIEMPO, tiempo != null ? tiempo : "null");
    }

    public static void clear() {
        MDC.clear();
    }

    public static Object get(String key) {
        return MDC.get(key);
    }

    public static Map<String, Object> getContext() {
        return MDC.getContext();
    }

    public static void put(String key, Object value) {
        MDC.put(key, value != null ? value : "null");
    }

    public static void remove(String key) {
        MDC.remove(key);
    }
}
