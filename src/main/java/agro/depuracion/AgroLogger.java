/*
 * Wraps a log4j Logger obtained by class or by name and forwards each level method to a private
 * log helper. Calls with a throwable go through a helper that drops NoLoggableException entirely
 * and appends SQL error code and state for SQLException. Calls without one pass the message object
 * unchanged.
 */
package agro.depuracion;

import java.sql.SQLException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class AgroLogger {

    private final Logger logger;

    
    public AgroLogger(Class loggerId){
        this.logger = Logger.getLogger(loggerId);
    }
    public AgroLogger(String loggerId){
        this.logger = Logger.getLogger(loggerId);
    }

  
    public void debug(Object msg, Throwable ex) {
        log(Level.DEBUG, msg, ex);
    }

    public void debug(Object msg) {
        log(Level.DEBUG, msg);
    }

    public void error(Object msg, Throwable ex) {
        log(Level.ERROR, msg, ex);
    }

    public void error(Object msg) {
        log(Level.ERROR, msg);
    }

    public void fatal(Object msg, Throwable ex) {
        log(Level.FATAL, msg, ex);
    }

    public void fatal(Object msg) {
        log(Level.FATAL, msg);
    }

    public void info(Object msg, Throwable ex) {
        log(Level.INFO, msg, ex);
    }

    public void info(Object msg) {
        log(Level.INFO, msg);
    }

    private void log(Priority level, Object msg, Throwable ex) {
        // A null message becomes empty text; for example "Fallo" with error code 942 and state
        // 42000 becomes "Fallo\nSQL Error Code: [942]\nSQL State: [42000]".
        String msg_s = (msg != null) ? msg.toString() : "";
        // isInstance is false for null, so a null throwable is still logged; subclasses of
        // NoLoggableException are also dropped.
        if (NoLoggableException.class.isInstance(ex)) {
            return;
        }
        if (SQLException.class.isInstance(ex)) {
            SQLException SQLe = (SQLException) ex;
            msg_s += "\nSQL Error Code: [" + SQLe.getErrorCode() + "]"
                    + "\nSQL State: [" + SQLe.getSQLState() + "]";
        }
        logger.log(level, msg_s, ex);
    }

    /**
     * The object itself goes to log4j, so a Msg is rendered by its own toString when formatted.
     */
    private void log(Priority level, Object msg) {
        logger.log(level, msg);
    }

    private void log(String id, Priority level, Object msg, Throwable ex) {
        logger.log(id, level, msg, ex);
    }

   
    public void trace(Object msg, Throwable ex) {
        log(Level.TRACE, msg, ex);
    }

    public void trace(Object msg) {
        log(Level.TRACE, msg);
    }

    public void warn(Object msg, Throwable ex) {
        log(Level.WARN, msg, ex);
    }

    public void warn(Object msg) {
        log(Level.WARN, msg);
    }

    /**
     * These checks let callers skip building costly messages when the level is off.
     */
    public boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return this.logger.isTraceEnabled();
    }

}
