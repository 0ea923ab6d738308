// Stands in for the host web application (the intranet application the workflow server belongs to,
// which can't be had): only the endpoints the server calls, under the settings row application_url.
package host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HostWebApplication {

    /** The ini key of the port; its default is the port of application_url in config/schema.sql. */
    public static final String PK__PORT = "host_web_application_port";
    public static final int PORT_DEFAULT = 10080;

    private static String str__DB_Url;
    private static Properties prop__Ini;

    /** args[0]: the server's ini (config/garvitor.ini): database_host, database_name, database_user, database_password and host_web_application_port. */
    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "../config/garvitor.ini");
    }

    public static HttpServer start(String iniFile) throws IOException {
        prop__Ini = new Properties();
        FileInputStream in = new FileInputStream(iniFile);
        try {
            prop__Ini.load(in);
        } finally {
            in.close();
        }
        str__DB_Url = "jdbc:mariadb://" + prop__Ini.getProperty("database_host") + "/" + prop__Ini.getProperty("database_name");
        int port = Integer.parseInt(prop__Ini.getProperty(PK__PORT, String.valueOf(PORT_DEFAULT)).trim());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // one context per endpoint of the host application
        server.createContext("/service_proxy.shtml", exchange -> answer(exchange, HostWebApplication::serviceProxy));
        server.start();
        return server;
    }

    /** service_proxy.shtml: request_type=get_document_path answers "OK:<folder the file named by the id lies in>". */
    static String serviceProxy(Map form) throws SQLException {
        if (!"get_document_path".equals(form.get("request_type"))) {
            return "ERROR:unknown request_type " + form.get("request_type");
        }
        // a document's file is <documents_dir><id>; an id is known once the objects table holds it
        // or the objects id sequence has handed it out (a new version is stored before its row)
        Connection c = connect();
        try {
            PreparedStatement st = c.prepareStatement(
                "SELECT s.value FROM settings s WHERE s.name = 'documents_dir' AND (EXISTS (SELECT 1 FROM objects WHERE id = ?)"
                + " OR ? BETWEEN 1 AND (SELECT MAX(id) FROM objects_id_seq))");
            st.setString(1, (String)form.get("id"));
            st.setString(2, (String)form.get("id"));
            ResultSet rs = st.executeQuery();
            return rs.next() ? "OK:" + rs.getString(1) : "ERROR:no document with id " + form.get("id");
        } finally {
            c.close();
        }
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(str__DB_Url, prop__Ini.getProperty("database_user"), prop__Ini.getProperty("database_password"));
    }

    /** The fields of a form-encoded POST body (and of the query string). */
    static Map readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        Map form = new HashMap();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** An endpoint: the form of the request in, the text of the answer out. */
    interface Endpoint {
        String handle(Map form) throws Exception;
    }

    static void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        String text;
        try {
            text = endpoint.handle(readForm(exchange));
        } catch (Exception e) {
            text = "ERROR:" + e;
        }
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
