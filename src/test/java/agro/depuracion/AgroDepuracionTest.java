/*
 * Tests check what the agro.depuracion logger, layout, appender, session and Msg helpers write to
 * an H2 table. Each test configures log4j in code with an AgroAppender whose SQL template fills
 * the table, then reads the rows back. The table is created once per class. After every test, the
 * log4j configuration, the thread's session and the table rows are reset, so no test depends on
 * the rows or session left by another. The arguments passed to configurar choose whether the
 * appender connects by URL or by a JNDI datasource name.
 */
package agro.depuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cada prueba configura log4j como lo hace una aplicacion, con un AgroAppender
 * que escribe en una tabla de H2 en memoria, y lee las filas escritas.
 */
public class AgroDepuracionTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs. The table then
     * survives every connection, including those the pool opens.
     */
    private static final String URL = "jdbc:h2:mem:agro;DB_CLOSE_DELAY=-1";
    /**
     * These are property-name and value pairs for configurar. User and password are a single
     * space, and the appender treats them as absent.
     */
    private static final String[] POR_URL = {"URL", URL, "user", " ", "password", " "};
    private static Connection bd;

    @BeforeClass
    public static void crearTabla() throws SQLException {
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        bd = DriverManager.getConnection(URL);
        bd.createStatement().execute("CREATE TABLE LOG (ID BIGINT AUTO_INCREMENT, NIVEL VARCHAR(10), LOGGER VARCHAR(200),"
                + " USUARIO VARCHAR(50), MENSAJE VARCHAR(1000), EXCEPCION VARCHAR(10000), CONTEXTO VARCHAR(1000), APLICACION VARCHAR(100))");
    }

    /**
     * Resetting the configuration drops the BD appender, so the next configurar starts without it.
     * Deleting rows leaves only the current test's rows for filas.
     */
    @After
    public void limpiar() throws SQLException {
        LogManager.resetConfiguration();
        AgroSesion.clear();
        bd.createStatement().execute("DELETE FROM LOG");
    }

    /**
     * Pairs are read two at a time, so an odd number of arguments throws
     * ArrayIndexOutOfBoundsException. For example, POR_URL sets BD.URL, BD.user and BD.password.
     */
    private static void configurar(String... conexion) {
        Properties propiedades = new Properties();
        propiedades.setProperty("log4j.rootLogger", "TRACE, BD");
        propiedades.setProperty("log4j.appender.BD", AgroAppender.class.getName());
        propiedades.setProperty("log4j.appender.BD.layout", AgroLayout.class.getName());
        // Every placeholder except %e is quoted. The exception text can be NULL, and it is stored
        // as NULL when an event has no throwable.
        propiedades.setProperty("log4j.appender.BD.sql", "INSERT INTO LOG (NIVEL, LOGGER, USUARIO, MENSAJE, EXCEPCION, CONTEXTO, APLICACION)"
                + " VALUES ('%p', '%c', '%u', '%T', %e, '%A', '%X{APLICACION}')");
        for (int i = 0; i < conexion.length; i += 2) {
            propiedades.setProperty("log4j.appender.BD." + conexion[i], conexion[i + 1]);
        }
        PropertyConfigurator.configure(propiedades);
    }

    private static List<String[]> filas() throws SQLException {
        List<String[]> filas = new ArrayList<>();
        try (ResultSet rs = bd.createStatement().executeQuery(
                "SELECT NIVEL, LOGGER, USUARIO, MENSAJE, EXCEPCION, CONTEXTO, APLICACION FROM LOG ORDER BY ID")) {
            while (rs.next()) {
                // Entries 0 to 6 hold NIVEL through APLICACION. JDBC columns start at 1, hence i +
                // 1.
                String[] fila = new String[7];
                for (int i = 0; i < fila.length; i++) {
                    fila[i] = rs.getString(i + 1);
                }
                filas.add(fila);
            }
        }
        return filas;
    }

    @Test
    public void agroLoggerRegistraCadaNivelEnElLoggerDeClaseODeNombre() throws SQLException {
        // The root logger is at TRACE, so all six levels reach the table.
        configurar(POR_URL);
        AgroLogger porClase = new AgroLogger(AgroDepuracionTest.class);
        AgroLogger porNombre = new AgroLogger("agro.prueba");
        porClase.trace("t");
        porClase.debug("d");
        porClase.info("i");
        porNombre.warn("w");
        porNombre.error("e");
        porNombre.fatal("f");
        String[] niveles = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL"};
        List<String[]> filas = filas();
        assertEquals(niveles.length, filas.size());
        for (int i = 0; i < niveles.length; i++) {
            assertEquals(niveles[i], filas.get(i)[0]);
            // The first three rows come from the class-based logger, which is named after the
            // class's full name.
            assertEquals(i < 3 ? AgroDepuracionTest.class.getName() : "agro.prueba", filas.get(i)[1]);
        }
    }

    @Test
    public void agroLoggerAnadeLosDatosSQLYNoRegistraNoLoggableException() throws SQLException {
        configurar(POR_URL);
        AgroLogger logger = new AgroLogger("agro");
        // Both NoLoggableException events, including the one using an anonymous subclass, are
        // skipped, which leaves two rows.
        logger.warn("ya registrada", new NoLoggableException(new Exception()));
        logger.fatal("tampoco", new NoLoggableException(new Exception()) { });
        logger.error("fallo", new SQLException("mal", "42S02", 42102));
        // A null message is stored as an empty string.
        logger.error(null, new Exception("sin mensaje"));
        List<String[]> filas = filas();
        assertEquals(2, filas.size());
        assertEquals("fallo\nSQL Error Code: [42102]\nSQL State: [42S02]", filas.get(0)[3]);
        assertTrue(filas.get(0)[4].startsWith("java.sql.SQLException: mal<br />"));
        assertEquals("", filas.get(1)[3]);
        assertTrue(filas.get(1)[4].startsWith("java.lang.Exception: sin mensaje<br />"));
    }

    @Test
    public void msgDaElTextoConClaseMetodoYParametros() throws SQLException {
        configurar(POR_URL);
        new AgroLogger("agro").info(Msg.format("alta", String.class, "guardar", 7, new int[] {1, 2}));
        new AgroLogger("agro").info(Msg.format("solo"));
        List<String[]> filas = filas();
        assertEquals("alta java.lang.String guardar [7, [1, 2]]", filas.get(0)[3]);
        // With no class, method or parameters, the three separators remain: "solo", then three
        // spaces, then "[]".
        assertEquals("solo   []", filas.get(1)[3]);
    }

    @Test
    public void agroSesionGuardaLaSesionEnElContextoDelHilo() {
        Timestamp tiempo = new Timestamp(0);
        AgroSesion.setUsuario(null);
        // A null user reads back as the string "null".
        assertEquals("null", AgroSesion.getUsuario());
        AgroSesion.setUsuario("ana");
        AgroSesion.setAplicacion("/agro");
        AgroSesion.setTiempo(tiempo);
        AgroSesion.put("finca", "olivar");
        assertEquals("ana", AgroSesion.getIdUsuario());
        assertEquals(tiempo, AgroSesion.get(AgroSesion.TIEMPO));
        // The four entries are the user, the application, the time and "finca".
        assertEquals(4, AgroSesion.getContext().size());
        AgroSesion.remove("finca");
        // Only the user is removed; the application stays.
        AgroSesion.destruirUsuario();
        assertNull(AgroSesion.get("finca"));
        assertNull(AgroSesion.getUsuario());
        assertEquals("/agro", AgroSesion.getAplicacion());
        AgroSesion.clear();
        // After clear, the context is null, not empty.
        assertNull(AgroSesion.getContext());
    }

    @Test
    public void agroLayoutDaTextoListoParaSQL() throws SQLException {
        configurar(POR_URL);
        AgroSesion.setUsuario("o'neil");
        AgroSesion.setAplicacion("/agro");
        AgroSesion.put("finca", "l'olivar");
        new AgroLogger("agro").warn("it's", new Exception("can't"));
        AgroSesion.clear();
        new AgroLogger("agro").info("sin sesion");
        List<String[]> filas = filas();
        String[] fila = filas.get(0);
        assertEquals("WARN", fila[0]);
        assertEquals("agro", fila[1]);
        assertEquals("o'neil", fila[2]);
        assertEquals("it's", fila[3]);
        // Apostrophes in the user, message and context come back unchanged. In the exception text,
        // each apostrophe is stored as a double quote.
        assertTrue(fila[4], fila[4].startsWith("java.lang.Exception: can\"t<br />\tat agro.depuracion.AgroDepuracionTest."));
        assertEquals("<br />{finca=l'olivar}", fila[5]);
        assertEquals("/agro", fila[6]);
        fila = filas.get(1);
        // Without a session, the user and context are empty strings.
        assertEquals("", fila[2]);
        assertNull(fila[4]);
        assertEquals("", fila[5]);
    }

    @Test
    public void agroAppenderPorUrlEnviaUsuarioYClaveEnBlancoComoNinguno() throws SQLException {
        configurar(POR_URL);
        new AgroLogger("agro").info("uno");
        assertEquals(1, filas().size());
        AgroAppender appender = (AgroAppender) Logger.getRootLogger().getAppender("BD");
        // The blank credentials are reported as null, yet the row is still written.
        assertNull(appender.getUser());
        assertNull(appender.getPassword());
    }

    @Test
    public void agroAppenderPorDatasourceTomaYDevuelveUnaConexionDelPool() throws Exception {
        JdbcConnectionPool pool = JdbcConnectionPool.create(URL, "", "");
        // rebind replaces any binding already under that name in the shared context.
        new InitialContext().rebind("jdbc/agro", pool);
        configurar("datasource", "jdbc/agro");
        new AgroLogger("agro").info("por el pool");
        new AgroLogger("agro").info("otra vez");
        // No active connections after two events means each event's connection went back to the
        // pool.
        assertEquals(0, pool.getActiveConnections());
        assertEquals(2, filas().size());
        pool.dispose();
        PrintStream err = System.err;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // System.err is captured, because configuring an unknown datasource name reports the
        // failure there rather than throwing. The original stream is restored in finally.
        System.setErr(new PrintStream(salida, true));
        try {
            configurar("datasource", "jdbc/ninguno");
        } finally {
            System.setErr(err);
        }
        assertTrue(salida.toString(), salida.toString().contains("jdbc/ninguno"));
    }

    @Test
    public void depuracionRegistraEnElLoggerDeLaClaseLlamante() throws SQLException {
        configurar(POR_URL);
        Depuracion.informar("aviso");
        Depuracion.informarExcepcion(new IllegalStateException("roto"), "fallo");
        List<String[]> filas = filas();
        assertEquals("INFO", filas.get(0)[0]);
        assertEquals("ERROR", filas.get(1)[0]);
        for (String[] fila : filas) {
            // Both Depuracion calls log under the logger of the class that called them, here the
            // test class.
            assertEquals(AgroDepuracionTest.class.getName(), fila[1]);
        }
        assertTrue(filas.get(1)[4].startsWith("java.lang.IllegalStateException: roto<br />"));
    }
}
