/*
 * Extends the log4j pattern parser with four conversion characters, each mapped in
 * finalizeConverter to an inner converter; any other character goes to the standard parser. The
 * converters read the event or the session context through AgroSesion and quote their text so it
 * can sit inside a single-quoted SQL literal.
 */
package agro.depuracion;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

public class AgroParser extends PatternParser {

   public AgroParser(String pattern) {
        super(pattern);
    }

   

    private class ExcepcionPatternConverter extends PatternConverter {

        public ExcepcionPatternConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }

        protected String convert(LoggingEvent event) {
            // With no throwable, the unquoted text NULL is returned, which in a SQL statement
            // reads as the NULL keyword.
            if (event.getThrowableInformation()==null)
                return "NULL";
            
            String excepcion=null;
            if (event.getThrowableStrRep() != null) {
                excepcion="";
                // Each stack line has single quotes turned into double quotes and is followed by
                // "<br />", and the whole is wrapped in single quotes; lines "E: 'x'" and "at A"
                // give 'E: "x"<br />at A<br />'. A null string form returns null.
                for (int i=0;i <event.getThrowableStrRep().length;i++) {
                    excepcion += event.getThrowableStrRep()[i].replace('\'', '"');
                    excepcion += "<br />";
                }
                excepcion = "'" + excepcion + "'";
            }
            return excepcion;
        }
    }

    private class MensajePatternConverter extends PatternConverter {

        public MensajePatternConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }

        protected String convert(LoggingEvent event) {
            String mensaje = event.getRenderedMessage();
            // Doubling quotes follows SQL literal rules, so O'Neil becomes O''Neil; a null message
            // becomes empty text.
            return mensaje != null ? mensaje.replace("'", "''"): "";
        }
    }

    private class AgroSesionPatternConverter extends PatternConverter {

        public AgroSesionPatternConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }

        protected String convert(LoggingEvent event) {
            Map mdcContext = AgroSesion.getContext();
            if (mdcContext != null) {
                // The copy lets user and application be removed without touching the thread's
                // context, since %u already prints the user; {ID_USUARIO=u1, TIEMPO=t} gives "<br
                // />{TIEMPO=t}", and an empty remainder gives just "<br />".
                Map context = new HashMap();
                context.putAll(mdcContext);
                context.remove(AgroSesion.ID_USUARIO);
                context.remove(AgroSesion.APLICACION);
                return  "<br />" + (context.isEmpty() ? "" : context.toString().replace("'", "''"));
            } else {
                return "";
            }
        }
    }

   

    private class UsuarioPatternConverter extends PatternConverter {

        public UsuarioPatternConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }

        protected String convert(LoggingEvent event) {
            String usuario = AgroSesion.getIdUsuario();
            return (usuario != null) ? usuario.replace("'", "''"): "";
        }
    }

    /**
     * The converter receives the width and alignment parsed just before the character.
     */
    protected void finalizeConverter(char c) {
        PatternConverter pc = null;

        switch (c) {
            case 'T':
                pc = new MensajePatternConverter(this.formattingInfo);
                addConverter(pc);
                break;
            case 'u':
                pc = new UsuarioPatternConverter(this.formattingInfo);
                addConverter(pc);
                break;
            case 'e':
                pc = new ExcepcionPatternConverter(this.formattingInfo);
                addConverter(pc);
                break;
            case 'A':
                pc = new AgroSesionPatternConverter(this.formattingInfo);
                addConverter(pc);
                break;
          default:
                super.finalizeConverter(c);
        }

    }

}
