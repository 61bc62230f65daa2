/*
 * Sustituto de sun.reflect.Reflection, clase interna de JDK 8 que Depuracion usa
 * y que Java 9 y posteriores no tienen. Solo tiene el metodo que se llama.
 * Se compila aparte y se carga con --patch-module jdk.unsupported=target/stubs.
 */
package sun.reflect;

public class Reflection {

    /**
     * Clase del marco de la pila a la profundidad dada: 0 es Reflection, 1 quien
     * la llama, 2 quien llama a este, etc. Los marcos de reflexion no cuentan.
     */
    public static Class<?> getCallerClass(int depth) {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(marcos -> marcos.skip(depth).findFirst()
                        .<Class<?>>map(StackWalker.StackFrame::getDeclaringClass).orElse(null));
    }
}
