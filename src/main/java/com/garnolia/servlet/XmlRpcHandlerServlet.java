package com.garnolia.servlet;

import com.garnolia.db.HibernateSession;
import com.garnolia.db.HibernateSessionIsmart;
import com.garnolia.db.HibernateSessionIzone;
import com.garnolia.handler.Androclient;
import com.garnolia.handler.Ismart;
import com.garnolia.handler.Izone;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.webserver.XmlRpcServlet;

/**
 * The XML-RPC endpoint of the handlers named in XmlRpcServlet.properties. Before each call it
 * hands the caller's address to the handlers' setIP.
 */
public class XmlRpcHandlerServlet extends XmlRpcServlet
{
	private static final long serialVersionUID = 1L;

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		// opening each database once at start makes its tables exist before the first call
		HibernateSession.closeSession();
		HibernateSessionIsmart.closeSession();
		HibernateSessionIzone.closeSession();
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		String ip = request.getRemoteAddr();
		new Izone().setIP(ip);
		new Ismart().setIP(ip);
		new Androclient().setIP(ip);
		super.doPost(request, response);
	}
}
