/*
 * Runs a demonstration of agro.depuracion logging into a database table. It loads log4j settings
 * from a properties file, creates the LOG table at the URL those settings give, and binds an H2
 * connection pool under the JNDI name they give, so a configured appender can reach the table
 * either way. It then stores the session data in AgroSesion, logs messages, errors and Depuracion
 * reports, and prints every stored row in insertion order. At least two arguments are needed,
 * because args[0] and args[1] are read without a check.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.log4j.PropertyConfigurator;
import org.h2.jdbcx.JdbcConnectionPool;

import agro.depuracion.AgroLogger;
import agro.depuracion.AgroSesion;
import agro.depuracion.Depuracion;
import agro.depuracion.Msg;
import agro.depuracion.NoLoggableException;

/**
 * Ejemplo de una aplicacion que registra en una base de datos con agro.depuracion.
 * Uso: Ejemplo usuario mensaje [mensaje...]
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        Properties configuracion = new Properties();
        try (InputStream entrada = new FileInputStream("ejemplo/log4j.properties")) {
            configuracion.load(entrada);
        }

        // la tabla de registro, en una base de datos H2 en memoria
        String url = configuracion.getProperty("log4j.appender.BDURL.URL");
        // This connection stays open until the end of the run. With an in-memory H2 URL, that
        // keeps the database and its table alive for the final query.
        Connection bd = DriverManager.getConnection(url);
        // The table is created before log4j is configured, so it exists when the first event is
        // logged.
        bd.createStatement().execute("CREATE TABLE LOG (ID BIGINT AUTO_INCREMENT, APPENDER VARCHAR(10), NIVEL VARCHAR(10),"
                + " LOGGER VARCHAR(200), USUARIO VARCHAR(50), MENSAJE VARCHAR(1000), EXCEPCION VARCHAR(10000), CONTEXTO VARCHAR(1000))");

        // lo que hace el servidor de aplicaciones: publicar el pool de conexiones en JNDI
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
        // With a shared Simple-JNDI memory context, every InitialContext in the JVM sees the same
        // bindings. The appender's lookup can then find the pool bound below.
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        JdbcConnectionPool pool = JdbcConnectionPool.create(url, "", "");
        // The binding must come before PropertyConfigurator.configure, because the appender looks
        // its datasource up when it is configured.
        new InitialContext().bind(configuracion.getProperty("log4j.appender.BDPOOL.datasource"), pool);

        PropertyConfigurator.configure(configuracion);

        // These per-thread session values are read back when each event is laid out, for the user
        // and context columns.
        AgroSesion.setUsuario(args[0]);
        AgroSesion.setAplicacion("/ejemplo");
        AgroSesion.setTiempo(new Timestamp(System.currentTimeMillis()));
        AgroSesion.put("origen", "linea de ordenes");

        AgroLogger logger = new AgroLogger(Ejemplo.class);
        // Msg.format joins the text, the class name, the method name and the parameter list. For
        // arguments "ana hola", this stores "hola Ejemplo main [ana]".
        logger.info(Msg.format(args[1], Ejemplo.class, "main", args[0]));
        for (int i = 2; i < args.length; i++) {
            logger.info(args[i]);
        }
        // The stored message gets the SQL error code and SQL state appended, each on its own line.
        logger.error("No se ha podido guardar", new SQLException("Tabla no encontrada", "42S02", 42102));
        // Events that carry a NoLoggableException are not written, so this call adds no row.
        logger.error("Ya registrada", new NoLoggableException(new Exception("no aparece")));
        // Depuracion logs under the calling class's logger, here Ejemplo, at INFO for informar and
        // at ERROR for informarExcepcion.
        Depuracion.informar("Aviso por Depuracion");
        Depuracion.informarExcepcion(new IllegalStateException("Estado no valido"), "Error por Depuracion");

        try (ResultSet rs = bd.createStatement().executeQuery(
                "SELECT APPENDER, NIVEL, LOGGER, USUARIO, MENSAJE, EXCEPCION, CONTEXTO FROM LOG ORDER BY ID")) {
            while (rs.next()) {
                // EXCEPCION is NULL for events without a throwable.
                String excepcion = rs.getString(6);
                // Newlines in the message become spaces, and only the text before the first "<br
                // />" of the exception is shown. That text is the exception class and its message,
                // such as "java.sql.SQLException: Tabla no encontrada".
                System.out.println(rs.getString(1) + " | " + rs.getString(2) + " | " + rs.getString(3) + " | " + rs.getString(4)
                        + " | " + rs.getString(5).replace('\n', ' ')
                        + " | " + (excepcion != null ? excepcion.split("<br />")[0] : "NULL")
                        + " | " + rs.getString(7));
            }
        }
        pool.dispose();
    }
}
