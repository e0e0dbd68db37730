/*
 * Turns a device parameter reply of the form code&…&body into individual settings and exposes them
 * through accessor methods. The constructor that takes text and parser(String) both reset every
 * field and then run parser(). parser() records the reply code, continues only when it is 0, and
 * reads body lines of the form KEY:value; called on its own, parser() reuses the stored text
 * without resetting. Manager entries live in one sorted map, which mgrVal and mgrKey read as two
 * parallel lists of at least three items, and toString renders most fields for display, printing
 * PARA_NULL for empty ones.
 */
package com.taltarex;

import com.lorvetix.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DevParam
{

	/**
	 * Placeholder that toString prints for an empty field or an empty SOS list.
	 */
	private final String PARA_NULL		= "PARA_NULL";
	private final String TAG			= "DevParam";


	/**
	 * Raw reply text that parser() reads; reset() empties it.
	 */
	private String		m_szContxt;
	private String		m_szImei;
	private String		m_szApn;
	private String		m_szIp;
	private String		m_szTimer;
	private String		m_szCenter;
	private List<String> m_lstSos;	
	/**
	 * Manager entries, each keyed by the manager digit followed by its description and holding the
	 * number as its value. Because it is a TreeMap, iteration runs in key order, so single-digit
	 * prefixes come out as 1, 2, 3.
	 */
	private Map<String,String> m_mapMgr;
	private String		m_szLang;
	private String		m_szGmt;
	private	String		m_szHbt;
	private	String		m_szDelay;
	/**
	 * Reply code from the last parse. It is "6" for empty text, and the result of
	 * AppMoreInfoTabOpt.getOptCode when the text does not split into three parts. Otherwise it is
	 * the first part, and parsing continues only when that part is "0".
	 */
	private	String		m_szOptCode;
	private	String		m_szShift;

	final public static String	PARA_VAL_LANG_EN	= "EN";
	final public static String	PARA_VAL_LANG_CN	= "CN";
	

	public final static class CmdKey
	{
		public static final class Hongyuan
		{
			public final static String	CMD_MYSELF						= "MYSELF";
		};
		
		public static final class Eelink
		{
			public final static String	VERSION							= "VERSION";
		};

	}


	/**
	 * Body keys that parser() compares, ignoring case, with the text before the first colon of
	 * each line.
	 */
	public final static class ParaKey
	{
		public final static class Eelink
		{
			public final static String	PARA_KEY_IMEI					= "IMEI";
			public final static String	PARA_KEY_APN					= "APN";
			public final static String	PARA_KEY_IP						= "IP";
			public final static String	PARA_KEY_TIMER					= "TIMER";
			public final static String	PARA_KEY_CENTER					= "CENTER";
			public final static String	PARA_KEY_SOS					= "SOS";
			public final static String	PARA_KEY_MANAGER01				= "MANAGER01";
			public final static String	PARA_KEY_MANAGER02				= "MANAGER02";
			public final static String	PARA_KEY_MANAGER03				= "MANAGER03";
			public final static String	PARA_KEY_LANG					= "LANG";
			public final static String	PARA_KEY_GMT					= "GMT";
			public final static String	PARA_KEY_HBT					= "HBT";
			public final static String	PARA_KEY_DELAY					= "DELAY";
			public final static String	PARA_KEY_SHIFT					= "SHIFT";
		};

	};

	/* web话的操作码的码号 */
	public final static class httpCmdId
	{
		public final static class hongyuan
		{
			public final static String	AZ20							= "5";
		}

		public final static class eelink
		{
			public final static String	fence							= "1";
			public final static String	obd								= "2";
			public final static String	language						= "3";
			public final static String	master_num						= "4";
			public final static String	sos_num							= "5";
			public final static String	cut_link						= "6";
			public final static String	query_ver						= "7";
			public final static String	send_sms						= "8";
			public final static String	send_cmd							= "9";
			public final static String	query_para						= "10";
			public final static String	recv_sms						= "11";
			public final static String	standby_mode						= "18";
		}
	}

	public static final class Protocol
	{
		public static final String hongyuan		= "1";
		public static final String tianqin		= "2";
		public static final String goomi			= "3";
		public static final String eelink			= "4";
	}

	public static final class Type
	{
		public static final int 	undefined	= 0; 
		public static final int 	TK11X		= 1; 
		public static final int 	K9			= 2; 
		public static final int 	EDOG		= 3; 
		public static final int 	GOT10		= 4; 
	}

	public DevParam()
	{
		reset();
	}

	/**
	 * Parses at once and drops the boolean result, so call optErrCode() afterwards and check it
	 * for "0".
	 */
	public DevParam(String value)
	{
		reset();

		this.m_szContxt = value;
		parser();
	}

	/**
	 * Clears every parsed field, including the context. It also puts a new empty SOS list and a
	 * new empty manager map in place, so a list returned earlier by sos() is not emptied.
	 */
	public void reset()
	{
		this.m_szImei = "";
		this.m_szApn = "";
		this.m_szIp = "";
		this.m_szTimer = "";
		this.m_szCenter = "";
		this.m_lstSos = new ArrayList<String>();
		this.m_mapMgr = new TreeMap<String,String>();
		this.m_szLang = "";
		this.m_szGmt = "";
		this.m_szHbt = "";
		this.m_szDelay = "";
		this.m_szContxt = "";
		this.m_szOptCode = "";
		this.m_szShift = "";
	}

	/**
	 * Only stores the text; nothing is parsed until parser() is called.
	 */
	public void contxt(String value)
	{
		m_szContxt = value;
	}

	public String contxt()
	{
		return m_szContxt;
	}

	public void imei(String value)
	{
		m_szImei = value;
	}

	public String imei()
	{
		return m_szImei;
	}

	public void apn(String value)
	{
		m_szApn = value;
	}

	public String apn()
	{
		return m_szApn;
	}

	public void ip(String value)
	{
		m_szIp = value;
	}

	public String ip()
	{
		return m_szIp;
	}

	public void timer(String value)
	{
		m_szTimer = value;
	}

	public String timer()
	{
		return m_szTimer;
	}

	public void center(String value)
	{
		m_szCenter = value;
	}

	public String center()
	{
		return m_szCenter;
	}

	public void sos(List<String> value)
	{
		m_lstSos = value;
	}

	public List<String> sos()
	{
		return m_lstSos;
	}

	/**
	 * Copies the manager numbers in key order, then pads with empty strings to at least three
	 * items; if there are more than three entries, all of them are kept. Example: a single entry
	 * gives [number, "", ""].
	 */
	public List<String> mgrVal()
	{
		Collection<String> values = this.m_mapMgr.values();
		List<String> list = new ArrayList<String>();
		for(String s : values)
		{
			list.add(s);
		}
		int size = list.size();
		for(int i =size;i<3;i++)
		{
			list.add("");
		}

		return list;
	}

	/**
	 * Builds one label per manager entry, in the same order as mgrVal. The label is the
	 * description (the key minus its leading digit) when there is one, otherwise prefix plus the
	 * 1-based position. The list is then padded with prefix+n up to n=3. Example: keys "1Dad" and
	 * "3" with prefix "M" give [Dad, M2, M3].
	 */
	public List<String> mgrKey(String prefix)
	{
		Set<String> standard = this.m_mapMgr.keySet();
		List<String> str = new ArrayList<String>();
		int i = 1;
		for(String s : standard)
		{
			if(s.length()>1)
			{
				str.add(s.substring(1));
			}
			else
			{
				str.add(prefix+i);
			}
			i++;
		}
		int size = str.size();
		for(i =size+1;i<4;i++)
		{
			str.add(prefix+i);
		}

		return str;
	}


	public void lang(String value)
	{
		m_szLang = value;
	}

	public String lang()
	{
		return m_szLang;
	}

	public void gmt(String value)
	{
		m_szGmt = value;
	}

	public String gmt()
	{
		return m_szGmt;
	}

	public void hbt(String value)
	{
		m_szHbt = value;
	}

	public String hbt()
	{
		return m_szHbt;
	}

	public void delay(String value)
	{
		m_szDelay = value;
	}

	public String delay()
	{
		return m_szDelay;
	}
	
	public String shift()
	{
		return m_szShift;
	}
	
	public String optErrCode()
	{
		return m_szOptCode;
	}

	/**
	 * Stores the text only after reset(), since reset() clears the context as well.
	 */
	public boolean parser(String value)
	{
		reset();
		m_szContxt = value;

		return parser();
	}

	/**
	 * Does not reset, so fields missing from this text keep their earlier values, and SOS items
	 * are inserted ahead of any already in the list.
	 */
	public boolean parser()
	{
		m_szOptCode = "6";

		if (0 == this.m_szContxt.length())
			return false;

		String[] c = this.m_szContxt.split("&");
		if ((null == c) || (3 != c.length)) // exception
		{
			m_szOptCode = AppMoreInfoTabOpt.getOptCode(m_szContxt);
			return false;
		}

		// code
		m_szOptCode = c[0].replaceAll("\n", "").replaceAll("\r", "");
		// Any code other than 0 stops here, before the body is read.
		if(!m_szOptCode.equals("0"))
		{
			return false;
		}

		// c[1] is not read; only the third part holds the KEY:value lines.
		String[] context = c[2].split("\n");
		if (null == context)
			return false;

		for (int i = 0; i < context.length; i++)
		{
			String[] kv = context[i].split(":");
			// Lines without a colon are skipped.
			if ((null == kv) || (2 > kv.length)) // exception
				continue;

			kv[0] = kv[0].replaceAll("\n", "").replaceAll("\r", "");
			kv[1] = kv[1].replaceAll("\n", "").replaceAll("\r", "");
			if (3 == kv.length)
			{
				kv[2] = kv[2].replaceAll("\n", "").replaceAll("\r", "");
				kv[1] = kv[1] + ":" + kv[2];
			}
			if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_IMEI))
			{
				this.m_szImei = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_APN))
			{
				this.m_szApn = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_IP))
			{
				this.m_szIp = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_TIMER))
			{
				this.m_szTimer = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_CENTER))
			{
				this.m_szCenter = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_SOS))
			{
				// Inserts the comma-separated items at positions 0, 1, 2…, which keeps their
				// order.
				String[] sos = kv[1].split(",");
				if (null != sos)
				{
					for (int j = 0; j < sos.length; j++)
					{
						this.m_lstSos.add(j, sos[j]);
					}
				}
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_LANG))
			{
				this.m_szLang = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_GMT))
			{
				this.m_szGmt = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_HBT))
			{
				this.m_szHbt = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_DELAY))
			{
				this.m_szDelay = kv[1];
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_MANAGER01) || kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_MANAGER02)
					||kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_MANAGER03))
			{
				String[] number_desc = kv[1].split(",");
				if(number_desc == null)
				{
					number_desc = new String[0];
				}
				// The last character of the key is the manager digit, e.g. MANAGER02 gives 2. A
				// value of 12345,Dad then stores key 2Dad with number 12345; without a comma the
				// key is just 2.
				String number = kv[0].substring(kv[0].length()-1);
				this.m_mapMgr.put(number + (number_desc.length>1?number_desc[1]:""),(number_desc.length>0?number_desc[0]:""));
			}
			else if (kv[0].equalsIgnoreCase(ParaKey.Eelink.PARA_KEY_SHIFT))
			{
				this.m_szShift = kv[1];
			}
		}

		// Returns true once the code is 0, even if no line matched a known key.
		return true;
	}

	/**
	 * Leaves out manager entries, SHIFT and the reply code, and shows at most the first three SOS
	 * items.
	 */
	@Override
	public String toString()
	{
		String str = "{";

		str += "IMEI: ";
		str += (m_szImei.length() > 0) ? m_szImei : PARA_NULL;
		str += "; ";

		str += "APN: ";
		str += (m_szApn.length() > 0) ? m_szApn : PARA_NULL;
		str += "; ";

		str += "IP: ";
		str += (m_szIp.length() > 0) ? m_szIp : PARA_NULL;
		str += "; ";

		str += "TIMER: ";
		str += (m_szTimer.length() > 0) ? m_szTimer : PARA_NULL;
		str += "; ";

		str += "CENTER: ";
		str += (m_szCenter.length() > 0) ? m_szCenter : PARA_NULL;
		str += "; ";

		str += "SOS: ";
		if ((null == m_lstSos) || (0 == m_lstSos.size()))
		{
			str += "{" + PARA_NULL + "}; ";
		}
		else if (1 == m_lstSos.size())
		{
			str += "{"+m_lstSos.get(0)+"}; ";
		}
		else if (2 == m_lstSos.size())
		{
			str += "{"+m_lstSos.get(0)+", "+m_lstSos.get(1)+"}; ";
		}
		else // 3 or more entries: only the first three are shown
		{
			str += "{" + m_lstSos.get(0) + ", " + m_lstSos.get(1) + ", " + m_lstSos.get(2) + "}; ";
		}

		str += "LANG: ";
		str += (m_szLang.length() > 0) ? m_szLang : PARA_NULL;
		str += "; ";

		str += "GMT: ";
		str += (m_szGmt.length() > 0) ? m_szGmt : PARA_NULL;
		str += "; ";

		str += "HBT: ";
		str += (m_szHbt.length() > 0) ? m_szHbt : PARA_NULL;
		str += "; ";

		str += "DELAY: ";
		str += (m_szDelay.length() > 0) ? m_szDelay : PARA_NULL;
		str += "; ";

		str += "}";

		return str;
	}

}
