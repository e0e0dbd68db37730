/*
 * Splits a response on '&' into a list: the first part with all line breaks removed, then the
 * remaining parts in order.
 */
package com.evraRex;

import java.util.ArrayList;
import java.util.List;

public class ResponseSplit {

	private String m_szResponse = "";
	
	public ResponseSplit(String szResponse) {
		m_szResponse = szResponse;
	}
	
	public List<String> split() {
		
		List<String> lst = new ArrayList<String>();
		
		String[] arrayRsp = m_szResponse.split("&");
		if (null != arrayRsp) {
			
			lst.add(arrayRsp[0].replaceAll("\n", "").replaceAll("\r", ""));
			
			if (2 <= arrayRsp.length) {
				
				String szBody = arrayRsp[1];
				// With exactly two parts every '!' is removed from the second part, e.g.
				// "ok\r\n&data!" gives ["ok", "data"]; with three or more parts, all parts after
				// the first are kept as they are.
				if (2 == arrayRsp.length) {
					
					szBody = arrayRsp[1].replaceAll("!", "");
					
				} 
				
				lst.add(szBody);
			
				if (3 <= arrayRsp.length) {
					
					for (int i = 2; i < arrayRsp.length; i++) {
						
						lst.add(arrayRsp[i]);
						
					}
				}
			}
		}
		
		return lst;
		
	}
}
