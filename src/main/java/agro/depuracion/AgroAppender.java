/*
 * Sends log4j events to a database through JDBC, taking connections from a JNDI DataSource when
 * one was found and otherwise from the parent's own driver-based connection. Setting the
 * datasource property looks up the pool right away, so it must happen before the first
 * getConnection call for pooled connections to be used. Lookup failures go to the error handler
 * and leave pool unset, which keeps the fallback path. Every connection handed out has autocommit
 * on.
 */
package agro.depuracion;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.ErrorCode;

public class AgroAppender extends JDBCAppender {

    private String datasource;
    private DataSource pool;

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;

        InitialContext context = null;
        try {
            context = new InitialContext();
        } catch (NamingException ex) {
            // If the context cannot be created, context stays null and the lookup below is
            // skipped, so pool keeps whatever value it had.
            super.errorHandler.error("No se ha podido obtener el datasource " + this.datasource, ex, ErrorCode.GENERIC_FAILURE);
        }
        if (context != null) {
            try {
                pool = (DataSource) context.lookup(this.datasource);
            } catch (NamingException ex) {
                super.errorHandler.error("No se ha podido obtener el datasource " + this.datasource, ex, ErrorCode.GENERIC_FAILURE);
            }
        }

    }

    @Override
    protected Connection getConnection() throws SQLException {
        Connection connection = null;

        if (pool != null) {
            connection = pool.getConnection();
        } else {
            // A user or password made only of blanks is replaced with null, so the parent gets
            // null rather than an empty string.
            if ((getUser() != null) && (getUser().trim().equals(""))) {
                setUser(null);
            }
            if ((getPassword() != null) && (getPassword().trim().equals(""))) {
                setPassword(null);
            }

            connection = super.getConnection();
        }
        if (connection != null) {
            // Autocommit makes each logging statement take effect without an explicit commit.
            connection.setAutoCommit(true);
        }
        return connection;
    }

    @Override
    protected void closeConnection(Connection connection) {
        // Connections from the pool are closed here, checking isClosed first so an already closed
        // one is not closed twice; the parent's hook still runs afterwards for both kinds of
        // connection.
        if ((pool != null) && (connection != null)) {
            try {
                if (!connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException ex) {
                super.errorHandler.error("No se ha podido cerrar la conexion", ex, ErrorCode.WRITE_FAILURE);
            }
        }
        super.closeConnection(connection);
    }
}
