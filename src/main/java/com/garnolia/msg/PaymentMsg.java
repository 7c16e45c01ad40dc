package com.garnolia.msg;

import com.garnolia.util.ResponseMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.jpos.iso.ISODate;
import org.jpos.iso.ISOUtil;

/**
 * A bill payment: the request of InquiryMsg (product code, customer ID) with the amount to pay.
 */
public class PaymentMsg extends InquiryMsg
{
	public PaymentMsg(String msg)
	{
		super(msg);
	}
	
	public Hashtable getParameters()
	{
		Hashtable struct = super.getParameters();
		
		struct.put("BillAmount",getAmount().trim());
		struct.put("Amount",getAmount().trim());
		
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
	 * <Trans. Amount>     Position 33-44
	 * <Delimiter>         Position 45-45 
	 * 
	 * <Product Code>      Product Code
	 * <Delimiter>         '|'
	 * <Customer ID>       padded right with spaces to 16
	 * <Delimiter>         '|'
	 * <Timestamp>         ISODate.getDateTime
	 * <Delimiter>         '|'
	 * <Message>           response code message
	 * <Delimiter>         '|'
	 * ---------------------------------------------------------------------  
	********************************************************************************/
	public String composeResponse(HashMap retval)
	{
		String referenceNo = " ";
		
		if(retval.containsKey("ReferenceNo"))
			referenceNo = retval.get("ReferenceNo").toString();
		
		int responseCode = Integer.parseInt(retval.get("ResponseCode").toString());
		
		StringBuffer sbuff = new StringBuffer(100);
		
		try
		{
			sbuff.replace( 0, 2,ISOUtil.zeropad(Integer.toString(Integer.parseInt(getType())+1),2)); //Type
			sbuff.replace( 2, 6,ISOUtil.strpad(getTraceNo(),4)); //TraceNo
			sbuff.replace( 6,10,getProcCode()); //procCode
			sbuff.replace(10,22,ISOUtil.strpad(referenceNo,12)); //ReferenceNo
			sbuff.replace(22,23,"0"); //Flag
			sbuff.replace(23,25,ISOUtil.zeropad(Integer.toString(responseCode),2)); //Response Code
			sbuff.replace(25,29,"    "); //Reserve
			sbuff.replace(29,32,"IDR"); //Trx Curr
			sbuff.replace(32,44,ISOUtil.strpad(getAmount().trim(),12)); //Trx Amount
			sbuff.replace(44,45,"|"); //Delimiter
			sbuff.append(getProductCode()); //Product Code
			sbuff.append("|");
			sbuff.append(ISOUtil.strpad(getCustomerID(),16)); //Customer ID
			sbuff.append("|");
			sbuff.append(ISODate.getDateTime(new Date())); //Timestamp
			sbuff.append("|");
			sbuff.append(ResponseMapper.getErrorMessage(responseCode)); //Message
			sbuff.append("|");
		}
		catch(Exception e){ e.printStackTrace();}
		
		return sbuff.toString();
	}
}
