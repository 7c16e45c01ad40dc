package com.garnolia;

import gateway.GatewayStub;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The program as web.xml joins it, in an embedded Jetty, with the gateway stand-in behind it;
 * each on a free loopback port. Each test class runs in a JVM of its own.
 */
public class Servers
{
	public static final long START_BALANCE = 100000;

	private static final List PLAIN = Arrays.asList(new String[] { "Version", "ProductCode", "Type" });

	private static String base;
	private static GatewayStub gateway;

	public static void start(boolean withGateway) throws Exception
	{
		freshDatabases();
		int gatewayPort = freePort();
		String gatewayUrl = "http://127.0.0.1:" + gatewayPort + "/connector/posgateway";
		System.setProperty("izone.gateway.url", gatewayUrl);
		System.setProperty("ismart.gateway.url", gatewayUrl);
		System.setProperty("pcsmart.gateway.url", gatewayUrl);
		if(withGateway)
		{
			gateway = new GatewayStub(gatewayPort, START_BALANCE);
			gateway.start();
		}

		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/** Empties the tests' databases (under h2.baseDir), so that each test class starts on new ones. */
	public static void freshDatabases()
	{
		File[] files = new File(System.getProperty("h2.baseDir"), "data").listFiles();
		for(int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/** Runs the statement on one of the databases as an operator does, on a connection of its own. */
	public static void operator(String database, String sql, String... values) throws Exception
	{
		Connection connection = DriverManager.getConnection("jdbc:h2:./data/" + database + ";AUTO_SERVER=TRUE", "sa", "");
		PreparedStatement statement = connection.prepareStatement(sql);
		for(int i = 0; i < values.length; i++)
			statement.setString(i + 1, values[i]);
		statement.executeUpdate();
		connection.close();
	}

	public static int freePort() throws Exception
	{
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** An XML-RPC call to /xmlrpc with one struct of the given names and values. */
	public static HashMap call(String method, String... fields) throws Exception
	{
		Hashtable struct = new Hashtable();
		for(int i = 0; i < fields.length; i += 2)
			struct.put(fields[i], fields[i + 1]);
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL(base + "/xmlrpc"));
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		return (HashMap) client.execute(method, new Object[] { struct });
	}

	/**
	 * An XML-RPC call of a terminal: the fields other than Version, ProductCode and Type are
	 * encrypted under the terminal's key.
	 */
	public static HashMap terminalCall(String method, String terminalID, String mac, String key, String... fields) throws Exception
	{
		String[] all = new String[fields.length + 4];
		all[0] = "TerminalID";
		all[1] = terminalID;
		all[2] = "MACAddress";
		all[3] = mac;
		for(int i = 0; i < fields.length; i += 2)
		{
			all[i + 4] = fields[i];
			all[i + 5] = PLAIN.contains(fields[i]) ? fields[i + 1] : encrypt(fields[i + 1], key);
		}
		return call(method, all);
	}

	/** The body of an HTTP GET of the path and query. */
	public static String get(String path) throws Exception
	{
		return read(new URL(base + path).openStream());
	}

	/** The body of an HTTP POST of the form to the path. */
	public static String post(String path, String form) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return read(connection.getInputStream());
	}

	/** The status of an HTTP GET of the path and query. */
	public static int status(String path) throws Exception
	{
		return ((HttpURLConnection) new URL(base + path).openConnection()).getResponseCode();
	}

	private static String read(InputStream in) throws Exception
	{
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return body;
	}

	/** The last request that the gateway stand-in received. */
	public static Map sentToGateway()
	{
		return gateway.lastRequest;
	}

	public static int code(Map result)
	{
		return Integer.parseInt(result.get("ResponseCode").toString());
	}

	/** A client field encrypted as the XML-RPC clients do: Blowfish under the hex key, as hex. */
	public static String encrypt(String text, String hexKey) throws Exception
	{
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
		cipher.init(true, new KeyParameter(Hex.decode(hexKey)));
		byte[] out = new byte[cipher.getOutputSize(text.length())];
		int length = cipher.processBytes(text.getBytes(), 0, text.length(), out, 0);
		length += cipher.doFinal(out, length);
		return new String(Hex.encode(out, 0, length));
	}
}
