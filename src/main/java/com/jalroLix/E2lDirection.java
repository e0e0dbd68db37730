/*
 * Maps a bearing or a pair of points to a localized compass-direction name. The constructor fills
 * a 16-entry list from string resources, and every lookup indexes into it, so directionAngle rows
 * and list positions must line up. getDirection(double) matches degrees against 22.5° sectors. The
 * point-pair overloads classify only the signs of the latitude and longitude differences into
 * eight directions, and getDirection2 passes a spherical angle to the degree lookup.
 */
package com.jalroLix;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.baidu.mapapi.model.LatLng;
import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class E2lDirection
{
  public static final String TAG = "E2lDirection";

  private List<String> 	m_aryDirection=null;
  
  /**
   * Sector bounds in degrees, one row per list index. Row 0 wraps past 360, so no number satisfies
   * it directly, and getDirection uses it as the fallback.
   */
  private final float directionAngle[][] = {
		  {348.75f, 11.25f},		
		  {11.25f, 33.75f},		
		  {33.75f, 56.25f},		
		  {56.25f, 78.75f},		
		  {78.75f, 101.25f},		
		  {101.25f, 123.75f},		
		  {123.75f, 146.25f},		
		  {146.25f, 168.75f},		
		  {168.75f, 191.25f},		
		  {191.25f, 213.75f},		
		  {213.75f, 236.25f},		
		  {236.25f, 258.75f},		
		  {258.75f, 281.25f},		
		  {281.25f, 303.75f},		
		  {303.75f, 326.25f},		
		  {326.25f, 348.75f},			
  };
  
	/**
	 * initDirection must fill the list before any getDirection call; its returned count is ignored
	 * here.
	 */
	public E2lDirection(Context context)
	{
		initDirection(context);
	}

	// 根据角度获取方向名称
	public String getDirection(double azimuth) {
		// Starts at 1 because row 0 wraps around 0°.
		int i= 1;
		double m_dAzimuth = azimuth;
		String direction = "";
		
    // Removes whole turns from values above 360, so 400 becomes 40, which falls in row 2 (33.75 to
    // 56.25).
    while (m_dAzimuth - 360 > 0) {
  		m_dAzimuth -= 360;
  	}
    
		for (; i < directionAngle.length; i++) {
			if ((m_dAzimuth - directionAngle[i][0]) > 0
				&& (directionAngle[i][1] - m_dAzimuth) > 0) {
				direction = m_aryDirection.get(i);
				break;
			}
		}		
		// No row from 1 to 15 matched, which covers the wrapped north sector, so index 0 is used.
		if (0 == direction.length()) {
			return m_aryDirection.get(0);
		}
		return direction;
	}

	/**
	 * 得到两点之间的方向
	 */
	public String getDirection(LatLng from, LatLng to) {
		// dx is the latitude difference and dy the longitude difference, each scaled by 1e6 and
		// truncated, so differences under a millionth of a degree count as zero. Example: (30,
		// 120) to (30.5, 119.5) gives dx 500000 and dy −500000, which is index 14.
		int dx = (int) ((to.latitude - from.latitude) * 1E6);
		int dy = (int) ((to.longitude - from.longitude) * 1E6);
		// Only even indices are produced. A due-north move and identical points both keep index 0.
		int i_direction = 0;
		
		if (dx > 0) {
			if (dy > 0) {
				i_direction = 2;
			} else if (dy == 0) {

			} else {
				i_direction = 14;
			}
		} else if (dx == 0) {
			if (dy > 0) {
				i_direction = 4;
			} else if (dy == 0) {

			} else {
				i_direction = 12;
			}
		} else {
			if (dy > 0) {
				i_direction = 6;
			} else if (dy == 0) {
				i_direction = 8;
			} else {
				i_direction = 10;
			}
		}
		
		return m_aryDirection.get(i_direction);
	}    

	/**
	 * 得到两点之间的方向
	 */
	public String getDirection(LatLonPoint from, LatLonPoint to) {
		// Same classification as the LatLng overload, but reads the LatLonPoint getters.
		int dx = (int) ((to.getLatitude() - from.getLatitude()) * 1E6);
		int dy = (int) ((to.getLongitude() - from.getLongitude()) * 1E6);
		int i_direction = 0;
		
		if (dx > 0) {
			if (dy > 0) {
				i_direction = 2;
			} else if (dy == 0) {

			} else {
				i_direction = 14;
			}
		} else if (dx == 0) {
			if (dy > 0) {
				i_direction = 4;
			} else if (dy == 0) {

			} else {
				i_direction = 12;
			}
		} else {
			if (dy > 0) {
				i_direction = 6;
			} else if (dy == 0) {
				i_direction = 8;
			} else {
				i_direction = 10;
			}
		}
		
		return m_aryDirection.get(i_direction);
	}    
	  	
	// 根据两点的球面角获取方向名称
	public String getDirection2(LatLng from, LatLng to) {
		
		// The angle comes back in radians, from 0 to π, and is passed unchanged to
		// getDirection(double).
		double m_dAzimuth = E2MxGeographic.mx_spheric_angle(from.longitude, from.latitude, to.longitude, to.latitude);

		return getDirection(m_dAzimuth);		
	}
		
	// 初始化方向
	private int initDirection(Context context) {
		
		// Each call replaces the list. List positions are the contract with directionAngle and the
		// point-pair overloads, so inserting or reordering entries shifts every lookup.
		m_aryDirection	= new ArrayList<String>();
		m_aryDirection.add(0, context.getString(R.string.str_map_direction_north));
		m_aryDirection.add(1, context.getString(R.string.str_map_direction_north_east));
		m_aryDirection.add(2, context.getString(R.string.str_map_direction_northeast));
		m_aryDirection.add(3, context.getString(R.string.str_map_direction_east_northerly));
		m_aryDirection.add(4, context.getString(R.string.str_map_direction_east));
		m_aryDirection.add(5, context.getString(R.string.str_map_direction_east_southeast));
		m_aryDirection.add(6, context.getString(R.string.str_map_direction_southeast));
		m_aryDirection.add(7, context.getString(R.string.str_map_direction_south_easterly));
		m_aryDirection.add(8, context.getString(R.string.str_map_direction_south));
		m_aryDirection.add(9, context.getString(R.string.str_map_direction_south_west));
		m_aryDirection.add(10, context.getString(R.string.str_map_direction_southwest));
		m_aryDirection.add(11, context.getString(R.string.str_map_direction_west_southerly));
		m_aryDirection.add(12, context.getString(R.string.str_map_direction_west));
		m_aryDirection.add(13, context.getString(R.string.str_map_direction_west_north));
		m_aryDirection.add(14, context.getString(R.string.str_map_direction_northwest));
		m_aryDirection.add(15, context.getString(R.string.str_map_direction_north_west));
		
		return m_aryDirection.size();	
	}
}
