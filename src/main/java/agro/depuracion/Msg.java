/*
 * Message object built only through the static format factories and rendered by toString as
 * message, class name, method name and parameter array, separated by spaces.
 */
package agro.depuracion;

import java.util.Arrays;

public class Msg {

    private Class clase = null;
    private String metodo = null;
    private Object[] parametros = null;
    private String mensajeAplicacion = null;

    private Msg(Class clase, String metodo, String mensajeAplicacion, Object... parametros) {
        this.clase = clase;
        this.metodo = metodo;
        this.mensajeAplicacion = mensajeAplicacion;
        this.parametros = parametros;

    }

    public static Msg format(String mensajeAplicacion) {
        // With no parameters the varargs array is empty, so the text ends in "[]".
        return new Msg(null, "", mensajeAplicacion);
    }

    public static Msg format(String mensajeAplicacion, Class clase) {
        return new Msg(clase, "", mensajeAplicacion);
    }

    public static Msg format(String mensajeAplicacion, Class clase, String metodo, Object... parametros) {
        return new Msg(clase, metodo, mensajeAplicacion, parametros);
    }

    @Override
    public String toString() {
        // Null fields print as empty text but the separators stay; format("Alta", a.Foo.class,
        // "guardar", 3, "x") gives "Alta a.Foo guardar [3, x]".
        return (this.mensajeAplicacion != null ? this.mensajeAplicacion : "") + " "
                + (this.clase != null ? this.clase.getName() : "") + " "
                + (this.metodo != null ? this.metodo : "") + " "
                + Arrays.deepToString(this.parametros);
    }
}
