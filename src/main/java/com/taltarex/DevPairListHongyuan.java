/*
 * Parses a device reply, split on "&" into exactly three parts, into parallel name and value
 * lists, and records whether the latest parse succeeded. The first part, stripped of line breaks,
 * is the error code; only "0" lets the third part be read as newline-separated "name:value" lines.
 * Results are read through val4key, names, vals and optErrCode, and isValidParser reports the
 * flag.
 */
package com.taltarex;

import com.lorvetix.tracker.AppMoreInfoTabOpt;

import java.util.ArrayList;
import java.util.List;

public class DevPairListHongyuan
{
	private final String SPLIT_PAIR_FLAG = "\n";
	private final String SPLIT_ITEM_FLAG = ":";
	private String       m_szContxt      = null;
	private String       m_szOptCode     = null;
	private List<String> m_lstName       = null;
	private List<String> m_lstVal        = null;
    
	public static final String PARA_KEY_HY_VERSION_APP = "App";
	public static final String PARA_KEY_HY_VERSION_BLD = "Build";
	public static final String PARA_KEY_HY_VERSION_IMEI= "Imei";
	public static final String PARA_KEY_HY_VERSION_MOD = "Modal";
	public static final String PARA_KEY_HY_VERSION_VER = "Ver";
	public static final String PARA_KEY_HY_MYSELF_PASSW= "PASSWORD";

    /**
     * Holds the outcome of the latest parser() call; reset leaves it unchanged.
     */
    private boolean m_bParser = false;
	public DevPairListHongyuan()
	{
	}

	/**
	 * Only this constructor supplies text; after the no-argument constructor m_szContxt is null
	 * and parser() throws NullPointerException on length().
	 */
	public DevPairListHongyuan(String contxt)
    {
        reset();
        m_szContxt = contxt;
        parser();
    }

    public boolean parser()
    {
        m_bParser   = false;
        // The flag is cleared first, so every early return reports failure; the code stays "6" for
        // empty text.
        m_szOptCode = "6";

        String[] ary3 = null;
        if(0 == m_szContxt.length())  return m_bParser;

        // Trailing empty parts are dropped by split, so "0&a&" yields two parts and goes to
        // getOptCode.
        ary3 = m_szContxt.split("&");
        if(null == ary3)              return m_bParser;

        if(3 != ary3.length)
        {
            m_szOptCode = AppMoreInfoTabOpt.getOptCode(m_szContxt);
            return m_bParser;
        }

        // 包括错误码，传入错误码
        m_szOptCode = ary3[0].replaceAll("\n", "").replaceAll("\r", "");
        // 错误码不为0，不解析
        if( !m_szOptCode.equals("0"))
        {
            return m_bParser;
        }

        // 拆解 payload
        String[] aryItems = ary3[2].split(SPLIT_PAIR_FLAG);
        if(null == aryItems)          return m_bParser;

        m_lstName = new ArrayList<String>();
        m_lstVal  = new ArrayList<String>();

        for(int i = 0; i < aryItems.length; i++)
        {
            // Extra ":" pieces are joined back into the value: "Modal:A:B" gives "A:B", while a
            // line with no value piece, such as "Imei:", is skipped.
            String[] aryItemsVal  = aryItems[i].split(SPLIT_ITEM_FLAG);

            if(null != aryItemsVal)
            {
                if(2 <= aryItemsVal.length)
                {
                    String name = aryItemsVal[0].replaceAll("\n", "").replaceAll("\r", "");
                    String val  = aryItemsVal[1].replaceAll("\n", "").replaceAll("\r", "");

                    for(int j = 2; j < aryItemsVal.length; j++)
                    {
                        val += (SPLIT_ITEM_FLAG + aryItemsVal[j].replaceAll("\n", "").replaceAll("\r", ""));
                    }

                    m_lstName.add(name);
                    m_lstVal.add(val);
                }
            }
        }

        // Set true even when no line yields a pair, so an empty payload still counts as parsed.
        m_bParser = true;
        return m_bParser;
    }

    public boolean isValidParser()
    {
        return m_bParser;
    }

    public void reset()
	{
		m_szContxt  = "";
		m_szOptCode = "";

		m_lstName   = new ArrayList<String>();
		m_lstVal    = new ArrayList<String>();
	}

	public String val4key(String key)
	{
		for(int i = 0; i < m_lstName.size(); i++)
		{
			// Matching ignores case and the first match wins, so "imei" finds "Imei"; an absent
			// name gives null.
			if(key.equalsIgnoreCase(m_lstName.get(i)))	return m_lstVal.get(i);
		}

		return null;
	}

    public List<String> names()
    {
        return m_lstName;
    }
    
    public List<String> vals()
    {
        return m_lstVal;
    }

	public String optErrCode()
	{
	   return m_szOptCode;
	}
	
	public String toString()
	{
		String val = "{";

		for(int i = 0; i < m_lstName.size(); i++)
		{
			  val += (m_lstName.get(i) + ": " + m_lstVal.get(i) + "; ");
		}

		// Removes the trailing "; "; with no pairs the text is "{}".
		if(val.length() > 1) val = val.substring(0, val.length() - 2);
	   val += "}";

		return val;
	}
}
