/*
 * Parses a device reply into parallel name and value lists. The reply must split on "&" into
 * exactly three parts. The first part, with line breaks removed, becomes the error code, and only
 * "0" lets the third part be read as newline-separated "name:value" lines. Lookups by name ignore
 * case, and toString prints the pairs.
 */
package com.taltarex;

import android.util.Log;

import com.lorvetix.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.List;

public class DevPairList
{
	private final String SPLIT_PAIR_FLAG = "\n";
	private final String SPLIT_ITEM_FLAG = ":";
   private final String TAG = "DevParam";
	/**
	 * Null until reset or contxt sets it; parser() needs it, so after the no-argument constructor
	 * use parser(String).
	 */
	private String       m_szContxt      = null;
	private String       m_szOptCode     = null;
	private List<String> m_lstName       = null;
	private List<String> m_lstVal        = null;

	public static final String QUERY_FENCE_VERSION = "1.8.5";
	public static final String PARA_KEY_EL_VER_VER = "VERSION";
	public static final String PARA_KEY_EL_VER_BLD = "BUILD";
	public static final String PARA_KEY_EL_VER_SYS = "SYSTEM";

	public DevPairList()
	{
	}

	public void reset()
	{
		m_szContxt  = "";
		m_szOptCode = "";

		m_lstName   = new ArrayList<String>();
		m_lstVal    = new ArrayList<String>();
	}

	public DevPairList(String contxt)
	{
		reset();
		contxt(contxt);
		parser();
	}

	public void contxt(String contxt)
	{
		m_szContxt = contxt;
	}
	
	public String contxt()
	{
		return m_szContxt;
	}
	
	public List<String> name()
	{
		return m_lstName;
	}
	
	public List<String> val()
	{
		return m_lstVal;
	}
	
	public String optErrCode()
	{
	   return m_szOptCode;
	}
	
	/**
	 * Clears earlier pairs and code before parsing, so a failed parse leaves both lists empty.
	 */
	public boolean parser(String contxt)
	{
	   reset();
	   contxt(contxt);
	   return parser();
	}
	
	public boolean parser()
	{
	   // The code stays "6" when the text is empty.
	   m_szOptCode = "6";

	   if(0 == m_szContxt.length())  return false;

	   // Java's split drops trailing empty parts, so "0&x&" yields two parts and takes the
	   // getOptCode branch; the middle part is never read.
	   String[] ary3 = m_szContxt.split("&");
      if(null == ary3)              return false;

      if(3 != ary3.length)
      {
         m_szOptCode = AppMoreInfoTabOpt.getOptCode(m_szContxt);
         return false;
      }

      // 包括错误码，传入错误码
      m_szOptCode = ary3[0].replaceAll("\n", "").replaceAll("\r", "");
      // 错误码不为0，不解析
      if( !m_szOptCode.equals("0"))
      {
         return false;
      }

      Log.i(TAG, "ary3[2] = " + ary3[2]);

      // 拆解 payload
      String[] aryItems = ary3[2].split(SPLIT_PAIR_FLAG);
      if(null == aryItems)          return false;

      m_lstName = new ArrayList<String>();
      m_lstVal  = new ArrayList<String>();

      for(int i = 0; i < aryItems.length; i++)
      {
         // A value may itself contain ":", so the pieces after the name are joined back: "Ver:1:2"
         // gives name "Ver" and value "1:2", while "Ver:" splits to one piece and is skipped.
         String[] aryItemsVal  = aryItems[i].split(SPLIT_ITEM_FLAG);

         Log.i(TAG, "aryItems[" + i + "] -> " + aryItems[i]);

         if(null != aryItemsVal)
         {
            Log.i(TAG, "aryItemsVal.length = " + aryItemsVal.length);

            if(2 <= aryItemsVal.length)
            {
               String name = aryItemsVal[0].replaceAll("\n", "").replaceAll("\r", "");
               String val  = aryItemsVal[1].replaceAll("\n", "").replaceAll("\r", "");

               for(int j = 2; j < aryItemsVal.length; j++)
               {
                  val += (SPLIT_ITEM_FLAG + aryItemsVal[j].replaceAll("\n", "").replaceAll("\r", ""));
               }

               Log.i(TAG, "{" + name + ": " + val + "}");

               m_lstName.add(name);
               m_lstVal.add(val);
            }
         }
      }

      return true;
	}

	public String val4key(String key)
	{
		for(int i = 0; i < this.m_lstName.size(); i++)
		{
			// Matching ignores case, the first match wins when a name repeats, and null is
			// returned when the name is absent.
			if(key.equalsIgnoreCase(m_lstName.get(i)))	return m_lstVal.get(i);
		}

		return null;
	}
	
	public String toString()
	{
		String val = "{";

		for(int i = 0; i < m_lstName.size(); i++)
		{
			  val += (m_lstName.get(i) + ": " + m_lstVal.get(i) + "; ");
		}

		// Drops the trailing "; "; with no pairs the text is just "{}".
		if(val.length() > 1) val = val.substring(0, val.length() - 2);
	   val += "}";

		return val;
	}
}
