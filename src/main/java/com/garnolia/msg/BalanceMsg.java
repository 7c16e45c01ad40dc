package com.garnolia.msg;

import com.garnolia.util.ResponseMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOUtil;

public class BalanceMsg
{
	private String type;
	private String traceNo;
	private String procCode;
	private String pin;
	
	public BalanceMsg(String msg)
	{
		this.type     = msg.substring(0,2);
		this.traceNo  = msg.substring(2,6);
		this.procCode = msg.substring(6,10);
		this.pin      = msg.substring(23,29);
	}
	
	public Hashtable getParameters()
	{
		Hashtable struct = new Hashtable();
		
		struct.put("PIN",pin);
		struct.put("TransactionDateTime",new Date());
		struct.put("ProcessingCode","790000");
		struct.put("TraceNo",traceNo);
		struct.put("MerchantType","6017");
		struct.put("MerchantID","J2ME");
		
		return struct;
	}
	
	/********************************************************************************
	 * COMPOSED RESPONSE : 
	 * ------------------- 
	 * <Type>              Position 1-2    request type + 1
	 * <Trace No.>         Position 3-6
	 * <Proc Code>         Position 7-10
	 * <Reff ID>           Position 11-22
	 * <Flag>              Position 23-23
	 * <Response Code>     Position 24-25
	 * <Reserved>          Position 26-29
	 * <Trans. Currency>   Position 30-32
	 * <Balance>           Position 33-44  the balance the gateway answers
	 * <Delimiter>         Position 45-45 
	 * 
	 * <Timestamp>         ISODate.getDateTime
	 * <Delimiter>         '|'
	 * <Message>           response code message
	 * <Delimiter>         '|'
	 * ---------------------------------------------------------------------  
	********************************************************************************/
	public String composeResponse(HashMap retval)
	{
		String referenceNo = " ";
		String balance = " ";
		
		if(retval.containsKey("ReferenceNo"))
			referenceNo = retval.get("ReferenceNo").toString();
		
		int responseCode = Integer.parseInt(retval.get("ResponseCode").toString());
		
		if(responseCode == 0)
			balance = Long.toString((long)Double.parseDouble(retval.get("Balance").toString()));
		
		StringBuffer sbuff = new StringBuffer(80);
		
		try
		{
			sbuff.replace( 0, 2,ISOUtil.zeropad(Integer.toString(Integer.parseInt(type)+1),2)); //Type
			sbuff.replace( 2, 6,ISOUtil.strpad(traceNo,4)); //TraceNo
			sbuff.replace( 6,10,procCode); //procCode
			sbuff.replace(10,22,ISOUtil.strpad(referenceNo,12)); //ReferenceNo
			sbuff.replace(22,23,"0"); //Flag
			sbuff.replace(23,25,ISOUtil.zeropad(Integer.toString(responseCode),2)); //Response Code
			sbuff.replace(25,29,"    "); //Reserve
			sbuff.replace(29,32,"IDR"); //Trx Curr
			sbuff.replace(32,44,ISOUtil.strpad(balance,12)); //Balance
			sbuff.replace(44,45,"|"); //Delimiter
			sbuff.append(ISODate.getDateTime(new Date())); //Timestamp
			sbuff.append("|");
			sbuff.append(ResponseMapper.getErrorMessage(responseCode)); //Message
			sbuff.append("|");
		}
		catch(Exception e){ e.printStackTrace();}
		
		return sbuff.toString();
	}
}
