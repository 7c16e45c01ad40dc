package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Vector;

/**
 * STAND-IN for the SMS shortcode router (shortcode.url.router of server.properties): a loopback
 * HTTP server that prints the msisdn and msg of each request it receives and answers 200.
 *
 * Start: mvn test-compile exec:java@router-stub [-Dexec.args="PORT"]
 */
public class SmsRouterStub implements HttpHandler
{
	/** "msisdn msg" of each request received, in order */
	public final Vector received = new Vector();

	private final HttpServer server;

	public SmsRouterStub(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public void start()
	{
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String msisdn = "";
		String msg = "";
		String query = exchange.getRequestURI().getRawQuery();
		String[] pairs = query == null ? new String[0] : query.split("&");
		for(int i = 0; i < pairs.length; i++)
		{
			String[] pair = pairs[i].split("=", 2);
			String value = pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "";
			if(pair[0].equals("msisdn"))
				msisdn = value;
			else if(pair[0].equals("msg"))
				msg = value;
		}
		System.out.println("msisdn=" + msisdn + " msg=" + msg);
		received.add(msisdn + " " + msg);
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7002;
		new SmsRouterStub(port).start();
		System.out.println("SMS router stand-in on http://127.0.0.1:" + port + "/router");
	}
}
