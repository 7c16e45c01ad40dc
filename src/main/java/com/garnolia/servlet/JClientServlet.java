/*
 * Accepts a message by GET or POST, passes it to a Jclient instance created in init, and writes
 * the result with a trailing '|' as the response body. The msg parameter takes priority over the
 * body; otherwise the first body line containing "msg" is used whole.
 */
package com.garnolia.servlet;

import com.garnolia.handler.Jclient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class JClientServlet extends HttpServlet
{
	private static Logger log = Logger.getLogger("MCU");
	private static Jclient connector;

	public JClientServlet(){}

	public void init() throws ServletException
	{
		connector = new Jclient();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doRequest(request,response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doRequest(request,response);
	}
	
	/**
	 * The body is read even when the parameter is set. If no line matches, msg stays null and is
	 * passed on as null. Any exception from process leaves the reply empty, without the trailing
	 * delimiter.
	 */
	public void doRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
	  	String line = "";
		String msg = request.getParameter("msg");
	  	InputStreamReader isr = new InputStreamReader(request.getInputStream());
	  	
	  	BufferedReader br = new BufferedReader(isr);
	  	// skip body lines until one contains "msg"
	  	while((line=br.readLine()) != null && !line.contains("msg"));
  	        
		if(msg == null)
			msg = line;
				
		log.info("Incoming MSG: "+msg);
		
		String retval = "";
		
		try
		{
			retval = connector.process(msg);
			retval = retval + "|";
		}
		catch(Exception e) { log.error("ERROR", e); }
		
		log.info("Outgoing MSG: "+retval);
				
		// Writes with the platform default charset; closing the writer also closes the response
		// stream.
		OutputStreamWriter ost = new OutputStreamWriter(response.getOutputStream());
		BufferedWriter bw = new BufferedWriter(ost);
				
		bw.write(retval);
				
		bw.close();
	}
}
