package agro.depuracion;

/*
excepcion que AgroLogger no registra, para que una excepcion ya registrada
no se vuelva a registrar al subir en la pila de llamadas
 */
public class NoLoggableException extends RuntimeException {

    public NoLoggableException(Throwable ex) {
        super(ex);
    }
}
