package gateway;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;
import org.bouncycastle.util.encoders.Hex;

/**
 * STAND-IN for the payment gateways that the connector calls at .../connector/posgateway
 * (iZoneGateway, iZoneMultiGateway, iSmartGateway). It is not the real back end: a loopback
 * XML-RPC server that answers each gateway method the connector calls from the request itself.
 * Every answer has ResponseCode "00" and the request's fields but the PINs; activation issues a
 * fresh EncryptionKey; each terminal has a balance in memory, starting from the amount given at
 * start: deposits add to it, top-ups, tokens and payments take from it (51 when larger than it),
 * balance inquiries answer it. A method it does not know gets an XML-RPC fault. It keeps the
 * last request it received in lastRequest.
 *
 * Start: mvn test-compile exec:java@gateway-stub [-Dexec.args="PORT START_BALANCE"]
 */
public class GatewayStub implements XmlRpcHandlerMapping
{
	private static final List METHODS = Arrays.asList(new String[] {
		"iZoneGateway.subscriberInquiry", "iZoneGateway.balanceInquiry", "iZoneGateway.subscriberAndroInquiry",
		"iZoneGateway.subscriberDeposit", "iZoneGateway.paymentRequest", "iZoneGateway.paymentInquiry",
		"iZoneGateway.billingInquiry", "iZoneGateway.activateClient", "iZoneGateway.topupRequest",
		"iZoneGateway.tokenRequest", "iZoneGateway.topupInquiry", "iZoneGateway.changePIN",
		"iZoneGateway.paymentReservation", "iZoneGateway.getSchedule", "iZoneGateway.bookingRequest",
		"iZoneGateway.updatePaxRequest", "iZoneGateway.cancelBookingRequest", "iZoneGateway.getAgentBalance",
		"iZoneGateway.getOriginationRequest", "iZoneGateway.updateDestinationRequest",
		"iZoneGateway.updateOriginationRequest", "iZoneGateway.manualSeatRequest",
		"iZoneGateway.getSeatMapPerSubclass", "iZoneGateway.getDestinationRequest",
		"iZoneGateway.cancelPaymentRequest",
		"iZoneMultiGateway.activateClient",
		"iSmartGateway.loginClient", "iSmartGateway.activateClient", "iSmartGateway.tokenRequest",
		"iSmartGateway.topupRequest", "iSmartGateway.topupInquiry" });

	private static final List BALANCE = Arrays.asList(new String[] {
		"subscriberInquiry", "balanceInquiry", "subscriberAndroInquiry", "getAgentBalance" });

	private static final List DEBIT = Arrays.asList(new String[] {
		"topupRequest", "tokenRequest", "paymentRequest", "paymentReservation" });

	/** the last request received */
	public volatile Map lastRequest;

	private final WebServer server;
	private final long startBalance;
	private final Hashtable balances = new Hashtable();
	private final SecureRandom random = new SecureRandom();
	private long serial = 0;

	public GatewayStub(int port, long startBalance)
	{
		this.server = new WebServer(port, InetAddress.getLoopbackAddress());
		this.startBalance = startBalance;
		server.getXmlRpcServer().setHandlerMapping(this);
	}

	public void start() throws IOException
	{
		server.start();
	}

	public XmlRpcHandler getHandler(final String method) throws XmlRpcNoSuchHandlerException
	{
		if(!METHODS.contains(method))
			throw new XmlRpcNoSuchHandlerException("No such method: " + method);
		return new XmlRpcHandler() {
			public Object execute(XmlRpcRequest request) throws XmlRpcException {
				return answer(method.substring(method.indexOf('.') + 1), (Map) request.getParameter(0));
			}
		};
	}

	private synchronized Object answer(String method, Map request)
	{
		lastRequest = request;
		HashMap result = new HashMap(request);
		result.remove("PIN");
		result.remove("NewPIN");
		result.put("ResponseCode", "00");

		String terminalID = String.valueOf(request.get("TerminalID"));
		long balance = balances.containsKey(terminalID) ? ((Long) balances.get(terminalID)).longValue() : startBalance;

		if(method.equals("activateClient"))
		{
			byte[] key = new byte[16];
			random.nextBytes(key);
			result.put("EncryptionKey", new String(Hex.encode(key)));
		}
		else if(BALANCE.contains(method))
		{
			result.put("Balance", Long.toString(balance));
		}
		else if(method.equals("subscriberDeposit"))
		{
			long amount = amount(request);
			balances.put(terminalID, new Long(balance + amount));
			result.put("Balance", Long.toString(balance + amount));
			result.put("ReferenceNo", nextSerial());
		}
		else if(DEBIT.contains(method))
		{
			long amount = amount(request);
			if(amount > balance)
				result.put("ResponseCode", "51");
			else
			{
				balances.put(terminalID, new Long(balance - amount));
				result.put("Balance", Long.toString(balance - amount));
				result.put("ReferenceNo", nextSerial());
				result.put("VoucherSN", nextSerial());
			}
		}
		else if(method.equals("billingInquiry"))
		{
			result.put("ReferenceNo", nextSerial());
			result.put("ResponseData", "BILL " + request.get("ProductCode") + "|Payee:" + request.get("Payee") + "|");
		}
		return result;
	}

	private static long amount(Map request)
	{
		return (long) Double.parseDouble(request.get("Amount").toString().trim());
	}

	private String nextSerial()
	{
		serial++;
		return Long.toString(100000000000L + serial);
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
		long balance = args.length > 1 ? Long.parseLong(args[1]) : 1000000L;
		new GatewayStub(port, balance).start();
		System.out.println("Gateway stand-in on http://127.0.0.1:" + port + "/connector/posgateway, start balance " + balance);
	}
}
