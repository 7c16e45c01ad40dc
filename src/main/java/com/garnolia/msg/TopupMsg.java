/*
 * Parses a fixed-width top-up request, maps it to a back end parameter table keyed by voucher
 * type, and formats the fixed-width, pipe-delimited reply from the back end's result map. Only the
 * String constructor fills the fields, so getParameters and composeResponse both depend on it. The
 * reply reuses traceNo, procCode, amount and destination from the request. The fields are public,
 * so callers can also read or change them directly without the setters.
 */
package com.garnolia.msg;

import com.garnolia.util.ResponseMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOUtil;

public class TopupMsg
{
	public String type;
	public String traceNo;
	public String procCode;
	public String hwCode;
	public String pin;
	public String responseCode;
	public String currency;
	public String amount;
	public String productCode;
	public String destination;
	public String timeStamp;
	public String voucherSN;
	
    /**
     * Needs at least 50 characters or substring throws StringIndexOutOfBoundsException. Characters
     * 22, 44 and 48 are skipped. The destination runs from 49 up to but not including the last
     * character, e.g. a 62-character message gives a 12-character destination. Trace number and
     * amount are trimmed of padding.
     */
    public TopupMsg(String msg)
    {
    	this.type        = msg.substring(0,2);
    	this.traceNo     = msg.substring(2,6).trim();
    	this.procCode    = msg.substring(6,10);
    	this.hwCode      = msg.substring(10,22);
    	this.pin         = msg.substring(23,29);
    	this.currency    = msg.substring(29,32);
    	this.amount      = msg.substring(32,44).trim();
    	this.productCode = msg.substring(45,48);
    	this.destination = msg.substring(49,msg.length()-1);
	}
 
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
	
	public String getResponseCode()
	{  return responseCode;}
	
	public void setResponseCode(String responseCode)
	{  this.responseCode = responseCode;}
	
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
	
	public String getDestination()
	{  return destination;}
	
	public void setDestination(String destination)
	{  this.destination = destination;}
	
	public String getTimeStamp()
	{  return timeStamp;}
	
	public void setTimeStamp(String timeStamp)
	{  this.timeStamp = timeStamp;}
	
	public String getVoucherSN()
	{  return voucherSN;}
	
	public void setVoucherSN(String voucherSN)
	{  this.voucherSN = voucherSN;}
	
	/**
	 * Hashtable rejects null values, so pin, destination, traceNo and amount must be set. The
	 * amount is passed as the trimmed request text. Product codes other than the four listed get
	 * no VoucherType entry at all.
	 */
	public Hashtable getParameters()
	{
		Hashtable struct = new Hashtable();
		
		struct.put("PIN",pin);
		struct.put("TransactionDateTime",new Date());
		struct.put("Destination",destination);
		struct.put("ProcessingCode","700000");
		struct.put("TransactionID",traceNo);
		struct.put("Amount",amount);
		struct.put("MerchantType","6017");
		struct.put("MerchantID","J2ME");
		
		if(productCode.equals("TUI"))
			struct.put("VoucherType","R");
		else if(productCode.equals("TUX"))
			struct.put("VoucherType","X");
		else if(productCode.equals("TUS"))
			struct.put("VoucherType","S");
		else if(productCode.equals("TUD"))
			struct.put("VoucherType","ID");
		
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
	 * <Product Code>      always "ISI"
	 * <Delimiter>         |
	 * <Destination>       padded right with spaces to 16
	 * <Delimiter>         |
	 * <Timestamp>         ISODate.getDateTime
	 * <Delimiter>         |
	 * <Voucher SN>        padded right with spaces to 16
	 * <Delimiter>         |
	 * <Message>           response code message
	 * <Delimiter>         |
	 * ---------------------------------------------------------------------  
	********************************************************************************/
	public String composeResponse(HashMap retval)
	{
		String referenceNo = " ";
		
		if(retval.containsKey("ReferenceNo"))
			referenceNo = retval.get("ReferenceNo").toString();
		
		// ResponseCode is required and must parse as an integer; the message text comes from
		// ResponseMapper for every code, success included.
		int responseCode = Integer.parseInt(retval.get("ResponseCode").toString());
		
		String voucherSN = " ";
		String message = ResponseMapper.getErrorMessage(responseCode);
		
		// Codes 0 and 61 require a VoucherSN entry, or toString on null throws
		// NullPointerException; other codes send a single blank padded to 16.
		if(responseCode == 0 || responseCode == 61)
		   voucherSN = retval.get("VoucherSN").toString();
		
		// 63 is only the starting capacity; the buffer grows as fields are added. Each replace
		// lands at the current end, so procCode must be exactly 4 characters. If it is shorter,
		// the next replace throws; if it is longer, the next replace overwrites part of it. On a
		// throw the exception is printed and a partial reply is returned.
		StringBuffer sbuff = new StringBuffer(63);
		
		try
		{
			sbuff.replace( 0, 2,"21"); //Type
			sbuff.replace( 2, 6,ISOUtil.strpad(traceNo,4)); //TraceNo
			sbuff.replace( 6,10,procCode); //procCode
			sbuff.replace(10,22,ISOUtil.strpad(referenceNo,12)); //ReferenceNo
			sbuff.replace(22,23,"0"); //Flag
			sbuff.replace(23,25,ISOUtil.zeropad(Integer.toString(responseCode),2)); //Response Code
			sbuff.replace(25,29,"    "); //Reserve
			sbuff.replace(29,32,"IDR"); //Trx Curr
			sbuff.replace(32,44,ISOUtil.strpad(amount,12)); //Trx Amount
			sbuff.replace(44,45,"|"); //Delimiter
			// The reply always carries ISI here, whatever product code the request had.
			sbuff.append("ISI"); //Product Code
			sbuff.append("|");
			sbuff.append(ISOUtil.strpad(destination,16)); //Destination
			sbuff.append("|");
			sbuff.append(ISODate.getDateTime(new Date())); //Timestamp
			sbuff.append("|");
			sbuff.append(ISOUtil.strpad(voucherSN,16)); //Voucher SN
			sbuff.append("|");
			sbuff.append(message); //Message
			sbuff.append("|");
		}
		catch(Exception e){ e.printStackTrace();}
		
		return sbuff.toString();
	}
}
