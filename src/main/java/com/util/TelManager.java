/*
 * Wraps the platform TelephonyManager, which the constructor fetches once from the given Context,
 * and passes operator, SIM, network and call-state queries straight through to it. getCellInfo is
 * the one method that combines these queries: it picks a GSM or CDMA description from the network
 * type and then appends a count of all visible cells. Both location reads return null without fine
 * or coarse location permission, and in that case getCellInfo returns an empty string.
 */
package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;

public class TelManager {
	private Context m_cxt;
	private TelephonyManager m_tm;
	
		
	public TelManager(Context cxt) {
		m_cxt=cxt;
		m_tm=(TelephonyManager) m_cxt.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public int getCallState() {
		return m_tm.getCallState();
	}
	
	public String getCellInfo() 
	{
		int iNt=this.getNetworkType();
		String szCell="";
		// Only EDGE, GPRS and HSDPA take the GSM branch, and only CDMA, EVDO A/B and 1xRTT take
		// the CDMA branch; any other type leaves szCell empty, so the whole method returns an
		// empty string.
		if(iNt==TelephonyManager.NETWORK_TYPE_EDGE ||
		   iNt==TelephonyManager.NETWORK_TYPE_GPRS ||
		   iNt==TelephonyManager.NETWORK_TYPE_HSDPA) // GSM
		{
			int mcc=0;
			int mnc=0;
			GsmCellLocation gsmlc=(GsmCellLocation) this.getCelllocation();
			// no location permission: no cell description
			if(gsmlc!=null) {
				String szOper=this.getOperatorCode();
				// The operator code is split after its third character: for 310260 mcc becomes 310
				// and mnc 260, and a leading zero in mnc is lost by parseInt.
				mcc=Integer.parseInt(szOper.substring(0, 3));
				mnc=Integer.parseInt(szOper.substring(3));
				szCell="{NetworkType: "+iNt+", Cid: "+gsmlc.getCid()+", Lac: "+gsmlc.getLac()+", Mcc: "+mcc+", Mnc: "+mnc+"}";
			}
		}
		else if(iNt==TelephonyManager.NETWORK_TYPE_CDMA || iNt==TelephonyManager.NETWORK_TYPE_EVDO_B ||
			iNt==TelephonyManager.NETWORK_TYPE_EVDO_A ||
		   iNt==TelephonyManager.NETWORK_TYPE_1xRTT )  // CDMA
		{
			CdmaCellLocation cdmalc=(CdmaCellLocation) this.getCelllocation();
			// no location permission: no cell description
			if(cdmalc!=null) {
				int sid=cdmalc.getSystemId();
				String szOper=this.getOperatorCode();
				int bsid=cdmalc.getBaseStationId();
				int nid=cdmalc.getNetworkId();
				sid=Integer.parseInt(""+sid);
				int mcc=Integer.parseInt(szOper.substring(0,3));
				// The CDMA description puts the system id under the mnc key, while mcc still comes
				// from the first three characters of the operator code.
				szCell="{NetworkType: "+iNt+", StationId: "+bsid+", NetworkId: "+nid+", mcc: "+mcc+", mnc: "+sid+"}";
			}
		}
		Log.i("TelManager","type = "+iNt+", szCell = "+szCell);
		List<CellInfo> locList=this.getAllCellInfo();
		if(locList!=null && locList.size()>0){
			StringBuffer sb=new StringBuffer();
			sb.append("NeighboringCellInfo:{Cnt:"+locList.size()+", ");
				int iCul=0;
				// For 3 cells the loop runs twice, adding Cell1 and Cell2, and the lines below add
				// Cell3, so the block reads NeighboringCellInfo:{Cnt:3, Cell1: {}, Cell2: {},
				// Cell3: {}}.
				while(iCul < locList.size()-1) {
					++iCul;
					sb.append("Cell"+iCul+": {");
					sb.append("}, ");
				}
				sb.append("Cell"+(iCul+1)+": {");
				sb.append("}}");
				// The cell block is attached only when a serving-cell description exists.
				if(szCell.length()>0) szCell="{NetWork: "+szCell+", "+sb.toString()+"}";
		}

		return szCell;
	}

	public CellLocation getCelllocation() {
		// Either location permission is enough; with neither, the method returns null, so callers
		// must null-check.
		if (ContextCompat.checkSelfPermission(m_cxt,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(m_cxt, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		return m_tm.getCellLocation();
	}
	public List<CellInfo> getAllCellInfo() {
		if (ContextCompat.checkSelfPermission(m_cxt,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(m_cxt, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		return m_tm.getAllCellInfo();
	}

	public String getNetworkIsoPrefix() {
		return m_tm.getNetworkCountryIso();
	}
	
	public String getOperatorCode() {
		return m_tm.getNetworkOperator();
	}

	public String getOperatorName() {
		return m_tm.getNetworkOperatorName();
	}
	
	public int getNetworkType() {
		return m_tm.getNetworkType();
	}
	/**
	 * Reports the phone radio type from getPhoneType, not the network type.
	 */
	public int getNetworkSignalType() {
		return m_tm.getPhoneType();
	}
	
	public String getSimIsoPrefix() {
		return m_tm.getSimCountryIso();
	}
	public String getSimOperatorCode() {
		return m_tm.getSimOperator();
	}
	public String getSimOperatorName() {
		return m_tm.getSimOperatorName();
	}
	public int getSimState() {
		return m_tm.getSimState();
	}
	public boolean hasIcc() {
		return m_tm.hasIccCard();
	}
	public boolean hasRoaming() {
		return m_tm.isNetworkRoaming();
	}

}
