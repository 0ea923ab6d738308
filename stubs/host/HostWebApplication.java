// Stands in for the host web application (the intranet application the workflow server belongs to,
// which can't be had): only the endpoints the server calls, under the settings row application_url.
package host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.xerces.impl.dv.util.Base64;
import org.jdom.input.SAXBuilder;

import com.garvitor.workflow.DaltaTix.SocketLibrary;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HostWebApplication {

    /** The ini key of the port; its default is the port of application_url in config/schema.sql. */
    public static final String PK__PORT = "host_web_application_port";
    public static final int PORT_DEFAULT = 10080;

    /** The block size of writes to the builder port, as the builder's buffer_size parameter gives its own. */
    private static final int BUILDER_BUFFER_SIZE = 4096;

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
        server.createContext("/workflow_builder_proxy.shtml", exchange -> answer(exchange, HostWebApplication::builderProxy));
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

    /**
     * workflow_builder_proxy.shtml: each request of the builder's HttpsWorkflowServerConnector handed on to the
     * server's builder port (workflow_builder_port of the ini, on this machine) in the exchanges of its socket
     * connector, WorkflowServerConnector; the answer in the form the HTTP connector reads.
     */
    static String builderProxy(Map form) throws Exception {
        String type = (String) form.get("request_type");
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(prop__Ini.getProperty("workflow_builder_port").trim()));
        SocketLibrary sl = new SocketLibrary(socket, true);
        sl.setOutputBufferSize(BUILDER_BUFFER_SIZE);
        try {
            if ("test_connection".equals(type)) {
                return "PONG";
            }
            if (!sl.doCreateInputAndOutputStreams()) {
                throw new IOException("no streams to the builder port");
            }
            String request = (String) form.get("wfbuilder_request");
            if ("simple".equals(type)) {
                return exchange(sl, request);
            }
            if ("getTemplate".equals(type)) {
                // the model statement comes first, then the template once it is acknowledged
                byte[] model = sl.write(request) ? sl.readByteArr() : null;
                String template = (model != null && sl.write("OK")) ? sl.read() : null;
                if (template == null || new SAXBuilder().build(new StringReader(template)).getRootElement().getChild("ERROR") != null) {
                    return "<response><result is_ok=\"ERROR\">The workflow server gave no template.</result></response>";
                }
                return "<response><result is_ok=\"OK\"/><model_statement>" + new String(Base64.encode(model), "UTF-8")
                    + "</model_statement><template encoding=\"urlencoded\">" + URLEncoder.encode(template, "UTF-8") + "</template></response>";
            }
            if ("writeWorkflowTemplate".equals(type)) {
                // the order the server reads them in; it acknowledges each with WRITE_WORKFLOW_OK, then answers the id
                List parts = new ArrayList();
                parts.add(request);
                parts.add(Base64.decode(((String) form.get("template_picture")).getBytes("UTF-8")));
                parts.add(Base64.decode(((String) form.get("model_statement")).getBytes("UTF-8")));
                parts.add(Base64.decode(((String) form.get("large_picture")).getBytes("UTF-8")));
                parts.add(form.get("num_of_steps"));
                for (int i = 0; i < Integer.parseInt((String) form.get("num_of_steps")); i++) {
                    parts.add(form.get("step_id_" + i));
                    parts.add(Base64.decode(((String) form.get("step_picture_" + i)).getBytes("UTF-8")));
                }
                for (int i = 0; i < parts.size(); i++) {
                    String answer = exchange(sl, parts.get(i));
                    if (answer.indexOf("WRITE_WORKFLOW_OK") < 0) {
                        return answer;
                    }
                }
                return exchange(sl, null);
            }
            return "ERROR:unknown request_type " + type;
        } finally {
            sl.close();
        }
    }

    /** Writes a text or bytes (none for null) to the builder port and reads its answer. */
    private static String exchange(SocketLibrary sl, Object part) throws IOException {
        boolean isWritten = part == null || (part instanceof String ? sl.write((String) part) : sl.writeByteStream((byte[]) part));
        String answer = isWritten ? sl.read() : null;
        if (answer == null) {
            throw new IOException("no answer from the workflow server's builder port");
        }
        return answer;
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
