/*
 * Receives SMS requests over HTTP GET, labels the sending channel, and either forwards certain
 * keyword messages to a router URL or records per-MSISDN request times. Settings come from
 * properties files under the JBoss config directory. init reads operator.properties once for the
 * gateway host, and every GET rereads server.properties for flags, URLs and the timer. The static
 * request-time table is shared by all requests and only emptied in destroy. No response body is
 * written; the only status this code sets itself is 502 when routing fails.
 */
package com.garnolia.servlet;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public final class HttpConnectorServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final int CHANNEL = 1;
	/**
	 * Maps an MSISDN to the time in milliseconds of its last non-keyword request; Hashtable
	 * synchronizes each call.
	 */
	private static Hashtable ht = new Hashtable();

  private static ServletContext sContext = null;

	private static PropertyResourceBundle bundle;

	private static String addrIsat;
	private static String addrTsel;

	private static Logger log = Logger.getLogger("SMSC");

	public HttpConnectorServlet(){}

	public void init() throws ServletException
	{
		try
		{
			sContext = getServletConfig().getServletContext();
			// If this load fails, the error is logged and addrTsel stays null, so every request
			// without an smsc parameter is labelled bin.
			InputStream input = new FileInputStream(System.getProperty("jboss.server.config.dir", "/usr/local/jboss/configuration") + "/operator.properties");
			bundle = new PropertyResourceBundle(input);
			URI uriTsel = new URI(bundle.getString("sms.gateway.telkomsel.url"));
			addrTsel = uriTsel.getHost();
			
			input.close();
		}
		catch(Throwable e)
		{
			log.error("operator.properties not read", e);
		}
	}

	public void destroy()
	{
		ht.clear();
		ht = null;
	}
	/****************************************************************
	* doGet
	* ------
	* @param request
	* @param response
	*
	* @throws ServletException
	* @throws IOException
	***************************************************************/
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Reloaded on every request into the static bundle, replacing the operator settings from
		// init; an IOException here propagates before the try below.
		InputStream input = new FileInputStream(System.getProperty("jboss.server.config.dir", "/usr/local/jboss/configuration") + "/server.properties");
		bundle = new PropertyResourceBundle(input);
		input.close();

		request.setCharacterEncoding("UTF-8");

		String smsc = "";

		if(request.getParameter("smsc") != null)
		{
			smsc = request.getParameter("smsc").toLowerCase();
		
			if(smsc.startsWith("push") || smsc.startsWith("pull"))
			   smsc = "mdm";
		}
		else
		{
			// Compares the caller's address text with the host taken from the configured gateway
			// URL as-is, so a match needs both written in the same form.
			if(request.getRemoteAddr().equals(addrTsel))
			   smsc = "tel";
			else
			   smsc = "bin";
		}
		
		System.out.println("HttpConnectorServlet via " + smsc + " invoked ...");

		try
		{
			// the maintenance flag is read but does not change the flow
			bundle.getString("engine.maintenance").equals("1");

			// A missing sms parameter throws NullPointerException here. In the timing branch a
			// missing msisdn does the same, since Hashtable rejects null keys. The catch only
			// prints the message.
			String msg = request.getParameter("sms").toLowerCase().trim();
            
        	URL coreUrl = null;
        	StringBuffer sb = null;
        	HttpURLConnection con = null;

        	if(msg.startsWith("ps") || msg.startsWith("top") || msg.startsWith("hft") || msg.startsWith("alfa") || msg.startsWith("trx"))
        	{
				// Forwarding happens only while shortcode.maintenance is 1; with any other value
				// these keyword messages get no further handling.
				if(bundle.getString("shortcode.maintenance").equals("1"))
      		 	{
					///////////////////////////////
					// HTTPConnector Router
					///////////////////////////////
    
      		 	    sb = new StringBuffer();
              
      		 		sb.setLength(0);
      		 		sb.append(bundle.getString("shortcode.url.router"));
          		 	sb.append('?');
          		 	sb.append("msisdn=");
          		 	// String.valueOf turns a missing msisdn into the text null instead of failing.
          		 	sb.append(URLEncoder.encode(String.valueOf(request.getParameter("msisdn")),"UTF-8"));
      		   	    sb.append("&msg=");
      		   	    sb.append(URLEncoder.encode(request.getParameter("sms").toLowerCase(),"UTF-8"));
              
				  	try
				  	{
					  	coreUrl = new URL(sb.toString());
				  		con = (HttpURLConnection)coreUrl.openConnection();
              
				  		con.setRequestMethod("POST");
				  		con.connect();
              
				  		// Only a non-200 router status becomes a 502 for the caller; the router's
				  		// body is not read.
				  		if(con.getResponseCode() != HttpURLConnection.HTTP_OK)
				  			response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
              
				  		con.disconnect();
              
				  		coreUrl = null;
				  		con = null;
				  		sb = null;
				  	}
				  	catch(Exception ex)
				  	{
				  		log.error("["+request.getParameter("msisdn")+"] router not reached", ex);
				  		response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
				  	}
      			}
        	}
			else
			{
				// track the time between consecutive requests of the same msisdn
				if(ht.get(request.getParameter("msisdn")) == null)
				{
					ht.put(request.getParameter("msisdn"),new Long(System.currentTimeMillis()));
				}
				else
				{
					Long l1 = (Long) ht.get(request.getParameter("msisdn"));
					Long l2 = new Long(System.currentTimeMillis());
					
					System.out.println("["+request.getParameter("msisdn")+"]"+" Elapsed Time : "+(l2-l1));
					
					// servlet.timer is in milliseconds. E.g. with 5000 and a gap of 3000 ms the
					// notice prints 5, while a longer gap prints only the elapsed time; either way
					// the stored time moves to now.
					if((l2 - l1) <= (Integer.parseInt(bundle.getString("servlet.timer"))))
					{
						System.out.println("["+request.getParameter("msisdn")+"]"+" Transaksi berurutan: "+((Integer.parseInt(bundle.getString("servlet.timer"))/1000)));
					}
					ht.put(request.getParameter("msisdn"),l2);
				}
 			}
		}
		catch(Exception e)
		{
			System.err.println("["+request.getParameter("msisdn")+"]"+e.getMessage());
		}
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{}
}
