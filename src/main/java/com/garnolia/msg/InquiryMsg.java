/*
 * Parses an inquiry request string into fields, turns them into a parameter table for a back end,
 * and builds the fixed-width, pipe-delimited reply from the back end's result map. The String
 * constructor fills the header, product and customer fields. getParameters reads pin, traceNo,
 * productCode and customerID. composeResponse reads traceNo, procCode, productCode and customerID
 * and takes everything else from the result map. The no-arg constructor plus setters, as in main,
 * is the other way to fill those fields before calling composeResponse.
 */
package com.garnolia.msg;

import com.garnolia.util.ResponseMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOUtil;

public class InquiryMsg
{
	private String type;
	private String traceNo;
	private String procCode;
	private String hwCode;
	private String pin;
	private String currency;
	private String amount;
	private String productCode;
	private String customerID;
	/**
	 * These four fields are only set through setters; composeResponse declares locals named
	 * responseCode and referenceNo, so none of them feeds the reply.
	 */
	private String responseCode;
	private String timeStamp;
	private String referenceNo;
	private String additionalData;
	
   /**
    * The first token must be at least 44 characters and be followed by two more tokens; a shorter
    * header throws StringIndexOutOfBoundsException and missing tokens throw
    * NoSuchElementException. StringTokenizer treats consecutive '|' as one, so an empty product
    * code would shift the customer ID into its place. Character 22 of the header is skipped, so
    * pin comes from 23 to 29.
    */
   public InquiryMsg(String msg)
	{
	   StringTokenizer token = new StringTokenizer(msg,"|");
		
		msg = token.nextToken();
		this.type      = msg.substring(0,2);
		this.traceNo   = msg.substring(2,6);
		this.procCode  = msg.substring(6,10);
		this.hwCode    = msg.substring(10,22);
		this.pin       = msg.substring(23,29);
		this.currency  = msg.substring(29,32);
		this.amount    = msg.substring(32,44);
		this.productCode = token.nextToken();
		this.customerID  = token.nextToken();
		token = null;
	}
   
   public InquiryMsg(){}

	public String getType()
	{  return type;}
	
	public void setType(String type)
	{  this.type = type;}
	
	public String getTraceNo()
	{  return traceNo;}
	
	public void setTraceNo(String traceNo)
	{  this.traceNo = traceNo;}
	
	public String getProcCode()
	{  return procCode;}
	
	public void setProcCode(String procCode)
	{  this.procCode = procCode;}
	
	public String getHwCode()
	{  return hwCode;}
	
	public void setHwCode(String hwCode)
	{  this.hwCode = hwCode;}
	
	public String getPin()
	{  return pin;}
	
	public void setPin(String pin)
	{  this.pin = pin;}
	
	public String getCurrency()
	{  return currency;}
	
	public void setCurrency(String currency)
	{  this.currency = currency;}
	
	public String getAmount()
	{  return amount;}
	
	public void setAmount(String amount)
	{  this.amount = amount;}
	
	public String getProductCode()
	{  return productCode;}
	
	public void setProductCode(String productCode)
	{  this.productCode = productCode;}
	
	public String getCustomerID()
	{  return customerID;}
	
	public void setCustomerID(String customerID)
	{  this.customerID = customerID;}
	
	public String getResponseCode()
	{  return responseCode;}
	
	public void setResponseCode(String responseCode)
	{  this.responseCode = responseCode;}
	
	public String getTimeStamp()
	{  return timeStamp;}
	
	public void setTimeStamp(String timeStamp)
	{  this.timeStamp = timeStamp;}
	
	public String getReferenceNo()
	{  return referenceNo;}
	
	public void setReferenceNo(String referenceNo)
	{  this.referenceNo = referenceNo;}
	
	public String getAdditionalData()
	{  return additionalData;}
	
	public void setAdditionalData(String additionalData)
	{  this.additionalData = additionalData;}
	
	/**
	 * Hashtable rejects null values, so pin, traceNo, productCode and customerID must all be set
	 * or put throws NullPointerException. The remaining entries are fixed constants, and
	 * TransactionDateTime is the current time.
	 */
	public Hashtable getParameters()
	{
		Hashtable struct = new Hashtable();
		
		struct.put("PIN",pin);
		struct.put("TransactionDateTime",new Date());
		struct.put("ProcessingCode","730000");
		struct.put("TraceNo",traceNo);
		struct.put("MerchantType","6017");
		struct.put("MerchantID","J2ME");
		struct.put("NetworkIID","002");
		struct.put("ProductCode", productCode);
		
		// For PPLN and DEV2 the payee gets a leading zero, e.g. customer ID 532050000001 becomes
		// 0532050000001; every other product passes it unchanged.
		if(!productCode.equals("PPLN") && !productCode.equals("DEV2"))
		  struct.put("Payee",customerID);
		else
		  struct.put("Payee","0"+customerID);
		
		return struct;
	}
	
	/********************************************************************************
	 * COMPOSED RESPONSE : 
	 * ------------------- 
	 * <Type>              Position 1-2
	 * <Trace No.>         Position 3-6
	 * <Proc Code>         Position 7-10
	 * <Reff ID>           Position 11-22
	 * <Flag>              Position 23-23
	 * <Response Code>     Position 24-25
	 * <Reserved>          Position 26-29
	 * <Trans. Currency>   Position 30-32
	 * <Trans. Amount>     Position 33-44
	 * <Delimiter>         Position 45-45 
	 * 
	 * <Product Code>      Product Code
	 * <Delimiter>         '|'
	 * <Customer ID>       padded right with spaces to 16
	 * <Delimiter>         '|'
	 * <Timestamp>         ISODate.getDateTime
	 * <Delimiter>         '|'
	 * <Message>           customer data or error message
	 * <Delimiter>         '|'
	 * ---------------------------------------------------------------------  
	********************************************************************************/
	public String composeResponse(HashMap retval)
	{
		String customerNm = " ";
		String referenceNo = " ";
		String addData = " ";
  		
		if(retval.containsKey("ReferenceNo"))
		   referenceNo = retval.get("ReferenceNo").toString();
  		
		// ResponseCode must be present and numeric; without it this throws NullPointerException,
		// and text such as "00" parses to 0.
		int responseCode = Integer.parseInt(retval.get("ResponseCode").toString());
  		
		if(responseCode == 0)
		{
			String data = retval.get("ResponseData").toString();
			StringTokenizer datas = new StringTokenizer(data, "|");
			// The first token is read only to skip it; the second token, trimmed and prefixed with
			// a newline, becomes the message text.
			customerNm = datas.nextToken().trim();
			customerNm = "\n"+datas.nextToken().trim();
			
			while(datas.hasMoreTokens())
			{
				String next = datas.nextToken();
				
				// Takes the 12 characters after the 8-character label, so the label is expected at
				// the start of the token. The result replaces any ReferenceNo from the map, and a
				// matching token shorter than 20 characters throws
				// StringIndexOutOfBoundsException.
				if(next.contains("PLN Ref:"))
					referenceNo = next.substring(8,20);
			}
		}
		else
  			customerNm = "\n"+ResponseMapper.getErrorMessage(responseCode);
  		

		String amount = " ";
		if(retval.containsKey("Amount"))
		{
			// Drops the fraction, e.g. "52496.0" becomes 52496.
			long am = (long)Double.parseDouble(retval.get("Amount").toString());
			amount = Long.toString(am);
		}
  		
		if(retval.containsKey("AdditionalData"))
		{
  	  		addData = (String) retval.get("AdditionalData");
  	  		
  			if(productCode.equals("PPLN") || productCode.equals("DEV2"))
  	  		   addData = addData+"0P";
  		}
		
		// Each replace starts at the current end of the still-empty buffer, so it acts like an
		// append. The header comes out right only if every piece has exactly its slot width. A
		// shorter piece, such as a 3-character procCode, leaves the buffer short, and the next
		// replace throws StringIndexOutOfBoundsException. The catch prints that exception and the
		// partial buffer is returned.
		StringBuffer sbuff = new StringBuffer(750);
  		
		try
		{
			sbuff.replace( 0, 2,"11"); //Type
			sbuff.replace( 2, 6,ISOUtil.strpad(traceNo,4)); //TraceNo
			sbuff.replace( 6,10,procCode); //procCode
			sbuff.replace(10,22,ISOUtil.strpad(referenceNo,12)); //ReferenceNo
			sbuff.replace(22,23,"0"); //Flag
			// zeropad left-fills with zeros, e.g. 5 becomes "05"; a code of three or more digits
			// makes it throw.
			sbuff.replace(23,25,ISOUtil.zeropad(Integer.toString(responseCode),2)); //Response Code
			sbuff.replace(25,29,"    "); //Reserve
			sbuff.replace(29,32,"IDR"); //Trx Curr
			sbuff.replace(32,44,ISOUtil.strpad(amount,12)); //Trx Amount
			sbuff.replace(44,45,"|"); //Delimiter
			sbuff.append(productCode); //Product Code
			sbuff.append("|");
			sbuff.append(ISOUtil.strpad(customerID,16)); //Customer ID
			sbuff.append("|");
			// ISODate.getDateTime gives the local time as MMddHHmmss.
			sbuff.append(ISODate.getDateTime(new Date())); //Timestamp
			sbuff.append("|");
			sbuff.append(customerNm); //Customer data or error message
			sbuff.append("|");
		}
  		catch(Exception e){ e.printStackTrace();}
  		
  		return sbuff.toString();
  	}
  	
  	/**
  	 * Builds a sample result map and prints the composed reply twice. The ResponseData token
  	 * carrying "PLN Ref:" overrides the ReferenceNo entry, and the amount goes out as 52496.
  	 */
  	public static void main(String[] args)
  	{
  		HashMap res = new HashMap();
  		InquiryMsg n = new InquiryMsg();
  		
  		n.setTraceNo("1");
  		n.setProcCode("9400");
  		n.setCurrency("IDR");
  		n.setCustomerID("532050000001");
  		n.setProductCode("DEV2");
  		
  		res.put("Amount","52496.0");
  		res.put("ResponseCode","00");
  		res.put("ProductCode","DEV2");
  		res.put("AdditionalData","21111328588601 537410360759 0PURNOMO                  R1  0000013005353741123            0093600000000000000000000000FE0B681F1384471782E0CF4D110F607E                                ");
  		res.put("ReferenceNo","810831209805");
  		res.put("ResponseData","17PEMBELIAN TOKEN PREPAID PLN|Nama :PURNOMO |Payee:537410360759 |PLN Ref:FE0B681F1388471782E0CF4D110F607E|Admin Bank:Rp.1600|Amount:Rp.0|");
  		
  		String s = n.composeResponse(res);
  		
  		System.out.println(s+"\n"+s);
  	}
}
