/*
 * Geometry and coordinate helpers for points held as E2lPoint. mx_isInPolygon counts ray crossings
 * to test whether a point lies inside a polygon, and the polygons are built from the static {lng,
 * lat} tables. mx_inChina puts quick box checks in front of those polygon tests. mx_distance turns
 * a spherical law-of-cosines angle into a great-circle distance. The coordinate functions chain
 * together: mx_wgs2gcj adds a polynomial-and-sine offset, mx_gcj2wgs inverts it by calling the
 * forward step repeatedly, the gcj/bd pair adds a small polar perturbation plus fixed offsets, and
 * mx_wgs2bd and mx_bd2wgs compose these steps. Every member is static, and no method writes to a
 * field.
 */
package com.jalroLix;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/************************************************************************
* 功  能:	圆周率、经纬度数组、经纬度转换类
* 描述信息:							
************************************************************************/
public class E2MxGeographic
{
	/**
	 * Tag for the Log.i calls in the conversion methods.
	 */
	public  static final String		TAG                = E2MxGeographic.class.getSimpleName();
	/**
	 * Equals π×50/3 and is used only as the frequency factor inside the sine and cosine terms of
	 * mx_gcj2bd and mx_bd2gcj.
	 */
	public  static final double 	X_PI            =  3.1415926535897932384626*50/3;
	public  static final double		MX_EARTH_RADIUS_MIN	= 6378245;
	/**
	 * Multiplies the central angle in mx_distance, so distances come out in the unit of this
	 * constant.
	 */
	public  static final double		MX_EARTH_RADIUS		= 6371004;
	public  static final double 	MX_EE           =  0.00669342162296594323;

	/**
	 * Each row is {longitude, latitude}, the reverse of E2lPoint's constructor order, and
	 * mx_getRegionPolygon swaps them. Vertices run in boundary order and mx_isInPolygon closes the
	 * ring itself, so the first vertex is not repeated at the end.
	 */
	private static final Double China[][] = {
		{124.27734380000, 39.82541310000},
		{134.86816410000, 43.85037450000},
		{134.95605470000, 48.45835190000},
		{122.51953130000, 54.57206170000},
		{116.01562500000, 49.80963160000},
		{114.65332030000, 45.58328980000},
		{95.44921880000, 44.55916340000},
		{87.05566410000000, 49.80963160000},
		{73.69628910000000, 40.07807140000},
		{79.32128910000000, 30.52441330000},
		{91.88964840000000, 27.37176730000},
		{96.85546880000000, 28.14950320000},
		{97.31612138328140, 28.13278464439288},
		{97.62259736328573, 28.45601053797315},
		{98.15656805456398, 28.06891692600969},
		{98.36939612791463, 27.51024138624895},
		{98.73949797867878, 27.51807047472287},
		{98.69200053246323, 25.92044637095632},
		{97.74620956710018, 24.97658820433628},
		{97.57051881531183, 24.47899369684862},
		{97.59394360753605, 23.9441381472833},
		{98.87975563142317, 24.0839370994176},
		{99.05966242838794, 23.10155256452272},
		{99.59815529582865, 22.96404412405946},
		{99.23137039312134, 22.12421030679199},
		{100.0212619102638, 21.95152869735512},
		{100.3786388922703, 21.46822448210743},
		{101.0915919085341, 21.72178803229557},
		{101.2911558118574, 21.16358804110269},
		{101.8262739700534, 21.21758063051652},
		{101.7821419200609, 21.83507251424621},
		{101.5617735096093, 22.21140515320734},
		{102.0846304877719, 22.4307444726696},
		{102.2387695, 22.3703963},
		{106.3586426, 22.7964393},
		{109.1381836, 17.5288207},
		{113.7167358, 21.3405485},
		{113.5230160, 22.2124375},
		{113.7895203, 22.2865550},
		{114.0003204, 22.5017731},
		{114.0782547, 22.5014559},
		{114.3566895, 22.5826315},
		{115.6091309, 21.3303151},
		{123.5192871, 28.6520306},
		{121.5087891, 33.9798087}
	};
	
	/**
	 * Uses the same {lng, lat} layout; this table and the next two are tested only when mx_inChina
	 * gets IsHmt equal to 1.
	 */
	private static final Double hongkong[][] = {
		{113.9636921035892, 21.772276550332},
		{114.3609443048975, 22.02394277181807},
		{114.3066042956182, 22.1500684169368},
		{114.4249950555586, 22.41209883121825},
		{114.3222025866587, 22.5453757302162},
		{114.1909466618258, 22.56229792596915},
		{114.0165151493669, 22.50789789695055},
		{113.9238006806825, 22.44121252304293},
		{113.7185333027277, 22.20933992938516},
		{113.5959874358765, 21.99390621892676},
	};
	
	private static final Double mocao[][] = {
		{113.5756268854125, 22.10823752579427},
		{113.6029005343426, 22.13217226351377},
		{113.5883023890331, 22.21245644472693},
		{113.5766805274641, 22.21581569539084},
		{113.5620000590217, 22.21252491168598},
		{113.5513190068625, 22.21656199731514},
		{113.5396696496052, 22.21463828216771},
		{113.5327588222018, 22.21053043151983},
		{113.5352065368019, 22.20483680993527},
		{113.5349286953866, 22.20207125044559},
		{113.5340752444934, 22.19753416350723},
		{113.5273801111704, 22.18525144358328},
		{113.527026988176, 22.18047350377896},
		{113.5366547109001, 22.16282695339586},
		{113.5495788963959, 22.14486798612138},
		{113.5502206363071, 22.13912380801087},
		{113.5492856154887, 22.1059654918236}
	};
	
	private static final Double taiwan[][] = {
		{120.8782046009669, 21.88599546739351},
		{121.4966073066784, 23.12317814026136},
		{122.040341066666, 25.00247362442108},
		{121.5870676372546, 25.32399801195554},
		{121.006757354629, 25.05139177018439},
		{120.079473389912, 23.67019508590613},
		{119.9277053148485, 23.07939750265274},
		{120.7031696924082, 21.89605507010943}
	};
  /************************************************************************
  * 功  能： 点是否在线上方
  * 描  述： 
  * 
  *    // (点linep1到点linep2 直线)
  * 
  ************************************************************************/
  public static boolean mx_isCutLine(E2lPoint poldp, E2lPoint linep1, E2lPoint linep2)
  {
  	// True when a ray from poldp toward larger longitude crosses the edge linep1→linep2. The edge
  	// must span poldp's latitude, with its lower endpoint counted and its upper one not, so a
  	// vertex shared by two edges is crossed once and a horizontal edge never counts.
  	boolean isIn = false;
  	
  	// Upward edge, linep1.lat <= lat < linep2.lat. The products form a cross product, and because
  	// the latitude span is positive here, '>' means poldp lies west of the edge at that latitude.
  	// Example with (lat, lng): edge (0,10)→(10,10) and point (5,5) give 5×0 = 0 > (−5)×10 = −50,
  	// so the result is true.
  	if (poldp.m_dLat < linep2.m_dLat) {  		
  		if ((poldp.m_dLat >= linep1.m_dLat) && 
  			((poldp.m_dLat-linep1.m_dLat)*(linep2.m_dLng-linep1.m_dLng)>(poldp.m_dLng-linep1.m_dLng)*(linep2.m_dLat-linep1.m_dLat))) {
				isIn = true; // 点在线之上
  		} else {
  			isIn = false;
  		}  		
  	} else {  		
  		// Downward edge, linep2.lat <= lat < linep1.lat. The latitude span is negative here, so
  		// the comparison flips to '<' to express the same west-of-edge test.
  		if ((poldp.m_dLat < linep1.m_dLat) &&
  			((poldp.m_dLat-linep1.m_dLat)*(linep2.m_dLng-linep1.m_dLng)<(poldp.m_dLng-linep1.m_dLng)*(linep2.m_dLat-linep1.m_dLat))) {
					isIn = true; // 点在线之上
  		} else {
  			isIn = false;
  		}		
  	}
  	
  	return isIn;
  }
  
  /************************************************************************
  * 功  能：点是否在多边形内
  * 描  述： lng经度,lat纬度
  * 点poldp,多边形polygon
  ************************************************************************/
  public static boolean mx_isInPolygon(E2lPoint poldp, List<E2lPoint> polygon)
  {
  	// Even-odd rule: each crossing flips isIn, so an odd number of crossings means inside.
  	int iCnt = 0;
  	boolean isIn = false;
  	
  	// With fewer than two vertices there is no edge, so the result is false.
  	if (polygon.size() < 2) {
  		return isIn;
  	}

  	for (; iCnt < (polygon.size() - 1); iCnt++) {
  		if (mx_isCutLine(poldp, polygon.get(0 + iCnt), polygon.get(0+iCnt+1))) {
  			isIn = !isIn; // 与第iCnt条边相交
  		}
  	}
  	// Closing edge from the last vertex back to the first; returning !isIn is the same as one more
  	// flip.
  	if (mx_isCutLine(poldp, polygon.get(polygon.size()-1), polygon.get(0))) {
  		return !isIn; // 与闭合边(最后一点到第一点)相交
  	}
  	
    return isIn;
  }  
	
	/**
	 * Spherical law of cosines, acos(cos φ1·cos φ2·cos Δλ + sin φ1·sin φ2), with degrees converted
	 * to radians. It returns the central angle in radians, from 0 to π. Longitude comes before
	 * latitude in the arguments.
	 */
	public static double mx_spheric_angle(double lng1, double lat1, double lng2, double lat2) {
		
		double radLat1 =  lat1 * (Math.PI / 180);
		double radLat2 = lat2 * (Math.PI / 180);
		return Math.acos(Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(lng1 * (Math.PI / 180) - lng2 * (Math.PI / 180)) + Math.sin(radLat1) * Math.sin(radLat2));		
	}
	
	/**
	 * Central angle times MX_EARTH_RADIUS. Example: (lng 0, lat 0) to (lng 1, lat 0) gives π/180 ≈
	 * 0.0174533, and times 6371004 that is about 111195.
	 */
	public static double mx_distance(double lng1, double lat1, double lng2, double lat2) {
		
		// Near-identical points return 0 directly. Here the acos argument is 1, and rounding can
		// push it just above 1, where Math.acos returns NaN.
		if (Math.abs(lng1 - lng2)<=0.0000001 && Math.abs(lat1 - lat2)<=0.0000001) {
			return 0.0;
		}
		// Antipodal points (longitudes 180° apart, latitudes mirrored) return half the
		// circumference, πR, for the same reason at the −1 end.
		if (Math.abs(Math.abs(lng1 - lng2) - 180.0)<=0.0000001 && Math.abs(lat1 + lat2)<=0.0000001) {
			return MX_EARTH_RADIUS*Math.PI;
		}
		return mx_spheric_angle(lng1, lat1, lng2, lat2) * MX_EARTH_RADIUS;		
	}
	
	/**
	 * Builds a new list on every call. Column 1 holds latitude and column 0 longitude, to fit
	 * E2lPoint(lat, lng).
	 */
	public static List<E2lPoint> mx_getRegionPolygon(Double[][] region) {
		
		int iCnt = 0;
		List<E2lPoint> polygon = new ArrayList<E2lPoint>();
		
		for (; region.length > iCnt; iCnt++) {
			polygon.add(new E2lPoint(region[iCnt][1], region[iCnt][0]));
		}
		return polygon;
	}

	/**
	 * The arguments are latitude then longitude, unlike mx_distance. The box checks run first
	 * because the polygon tests rebuild their point lists on every call. Example: (39.9, 116.4)
	 * falls in the first inner rectangle and returns true without any polygon work.
	 */
	public static boolean mx_inChina(double lat, double lng, int IsHmt) {

		// 明显离开中国
		if (lat < 0.8293 || lat > 55.8271 || lng < 72.0040 || lng > 137.8347) {
			return false;
		}

		// 明显在中国境内的矩形区域
		if (lat > 30.63791 && lat < 44.54938) {
			if (lng > 79.49707 && lng < 121.4209) {
				return true;
			}
		}

		// 明显在中国境内的矩形区域
		if (lat > 23.67471 && lat < 30.63791) {
			if (lng > 97.58057 && lng < 117.8833) {
				return true;
			}
		}
		
		// 判断是否在中国,多边形
		E2lPoint poldp = new E2lPoint(lat, lng);
		// Reached only when no box decided; the mainland polygon is tried first.
		if (true == mx_isInPolygon(poldp, mx_getRegionPolygon(China))) {
			return true;
		}
		// 判断是否在香港,多边形
		if (1 == IsHmt) {
			// Any IsHmt other than 1 skips these three polygons, so a point inside only one of
			// them gives false.
			if (true == mx_isInPolygon(poldp, mx_getRegionPolygon(hongkong))) {
				return true;
			}
			// 判断是否在澳门,多边形
			if (true == mx_isInPolygon(poldp, mx_getRegionPolygon(mocao))) {
				return true;
			}
			// 判断是否在台湾,多边形
			if (true == mx_isInPolygon(poldp, mx_getRegionPolygon(taiwan))) {
				return true;
			}
		}
		return false;
	}

	// 纬度_直线转换
	private static double mx_transformLat(E2lPoint point) {
		// The fields here hold offsets from (35, 105) made in mx_wgs2gcj, not raw coordinates. The
		// result is a polynomial in those offsets plus three groups of sine terms, and mx_wgs2gcj
		// scales it into a latitude shift.
		double ret =   -100.0+ point.m_dLng * 2.0 + point.m_dLat * 3.0 
				+ 0.2 * point.m_dLat * point.m_dLat + 0.1 * point.m_dLat * point.m_dLng 
				+ 0.2 * Math.sqrt(Math.abs(point.m_dLng));
		
		ret += (20.0 * Math.sin(6.0 * point.m_dLng * Math.PI) + 20.0 * Math.sin(2.0 * point.m_dLng * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(point.m_dLat * Math.PI) + 40.0 * Math.sin(point.m_dLat / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(point.m_dLat / 12.0 * Math.PI) + 320 * Math.sin(point.m_dLat * Math.PI / 30.0)) * 2.0 / 3.0;
		
		return ret;
	}

	// 经度_直线转换
	private static double mx_transformLng(E2lPoint point) {
		// Same shape as mx_transformLat with different coefficients, but all three sine groups use
		// only the longitude offset. The result becomes mg_posX, the east-west shift before
		// scaling.
		double ret =  300.0+ point.m_dLng + point.m_dLat * 2.0 + 0.1 * point.m_dLng * point.m_dLng 
				+ 0.1 * point.m_dLng * point.m_dLat +0.1 * Math.sqrt(Math.abs(point.m_dLng));
		
		ret += (20.0 * Math.sin(6.0 * point.m_dLng * Math.PI) + 20.0 * Math.sin(2.0 * point.m_dLng * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(point.m_dLng * Math.PI) + 40.0 * Math.sin(point.m_dLng / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(point.m_dLng / 12.0 * Math.PI) + 300.0 * Math.sin(point.m_dLng / 30.0 * Math.PI)) * 2.0 / 3.0;
		
		return ret;
	}

  /************************************************************************
  * 功  能：WGS84 坐标系(GPS原始坐标系) 转 国测局 坐标系  
  * 描  述： point 经纬度
  * return: E2lPoint 经纬度
  ************************************************************************/
	public static E2lPoint mx_wgs2gcj(E2lPoint point) {
		
		// Local copies of π, the axis and the squared eccentricity; a and ee equal
		// MX_EARTH_RADIUS_MIN and MX_EE.
		double pi = 3.14159265358979324;
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		double mg_posX, mg_posY;
		double mg_lng, mg_lat;
		
	  // 以(纬度35, 经度105)为偏移中心
		E2lPoint bjPoint = new E2lPoint(point.m_dLat-35.0, point.m_dLng-105.0);
		
		mg_posX = mx_transformLng(bjPoint);
		mg_posY = mx_transformLat(bjPoint);
		
		double m_dLatTem = point.m_dLat / 180.0 * pi;
		double magic = Math.sin(m_dLatTem);
		
		// magic = 1 − e²·sin²φ. From it, a/√magic is the prime-vertical radius and
		// a(1−e²)/magic^1.5 is the meridian radius used below.
		magic = 1 - ee * magic * magic;
																										
		double sqrtMagic = Math.sqrt(magic);
				 
		// Dividing each shift by its radius (times cos φ for longitude) and by π, then multiplying
		// by 180, turns the length shift into degrees.
		mg_lng = (mg_posX * 180.0) / (a / sqrtMagic * Math.cos(m_dLatTem) * pi);
		mg_lat = (mg_posY * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		// The shift is added to any input; mx_inChina is not consulted here.
		mg_lat += point.m_dLat;
		mg_lng += point.m_dLng;
		
		E2lPoint transPoint = new E2lPoint(mg_lat, mg_lng);
		
		// Logs every call, so mx_gcj2wgs produces two of these lines per conversion.
		Log.i(TAG, "{mx_wgs2gcj(" + point + ") = " + transPoint);
		
    return transPoint;
		
	}

  /************************************************************************
  * 功  能： 国测局 坐标系 转 WGS84 坐标系  
  * 描  述： 
  ************************************************************************/
	public static E2lPoint mx_gcj2wgs(E2lPoint point) {

		// Inverts mx_wgs2gcj by fixed-point iteration. The GCJ point is the first guess; the
		// forward transform runs, and the guess moves back by the error. Example: if the forward
		// result lands 0.005° east of the target, the guess moves 0.005° west. Exactly two passes
		// run, with no convergence check. lastPoint is a fresh copy, so the caller's point stays
		// unchanged.
		E2lPoint lastPoint = new E2lPoint(point.m_dLat, point.m_dLng);
		E2lPoint p1Point = mx_wgs2gcj(lastPoint);

		lastPoint.m_dLng += point.m_dLng - p1Point.m_dLng;
		lastPoint.m_dLat += point.m_dLat - p1Point.m_dLat;
		// The second pass measures the error that remains after the first correction.
		E2lPoint p2Point = mx_wgs2gcj(lastPoint);
		
		lastPoint.m_dLng += point.m_dLng - p2Point.m_dLng;
		lastPoint.m_dLat += point.m_dLat - p2Point.m_dLat;		

		Log.i(TAG, "{mx_gcj2wgs(" + point + ") = " + lastPoint);
		
		return lastPoint;
	}  

  /************************************************************************
  * 功  能： 国测局 坐标系 转 百度 坐标系  
  * 描  述： 
  ************************************************************************/
	public static E2lPoint mx_gcj2bd(E2lPoint point) {
		
		// Treats longitude as x and latitude as y for a polar conversion.
		double x = point.m_dLng;
		double y = point.m_dLat;
		
	  Log.i(TAG, "{mx_gcj2bd(" + point + ")");
		
    // The radius grows by 0.00002·sin(y·X_PI) and the angle by 0.000003·cos(x·X_PI). Then fixed
    // offsets of 0.0065 on longitude and 0.006 on latitude are added.
    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);

    // The constructor takes (lat, lng), so the sine part, y, comes first.
    E2lPoint transPoint = new E2lPoint(z * Math.sin(theta) + 0.006, (z * Math.cos(theta) + 0.0065));
    
    return transPoint;
	}

  /************************************************************************
  * 功  能： 百度 坐标系 转 国测局 坐标系  
  * 描  述： 
  ************************************************************************/
	public static E2lPoint mx_bd2gcj(E2lPoint point) {
		
		// Reverses the steps in the opposite order: fixed offsets first, then the perturbations.
		// The perturbations are evaluated on the offset-removed values rather than on the original
		// GCJ point, so the round trip matches only approximately.
		double x = point.m_dLng- 0.0065;
		double y = point.m_dLat - 0.006;
		
	  Log.i(TAG, "{mx_bd2gcj(" + point + ")");
		
	  double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
	  double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);

	  E2lPoint transPoint = new E2lPoint( z * Math.sin(theta), z * Math.cos(theta));
	  
	  return transPoint;		
	}

  /************************************************************************
  * 功  能： WGS84 坐标系 转 百度 坐标系  
  * 描  述： 中国坐标系特定函数
  ************************************************************************/
	public static E2lPoint mx_wgs2bd(E2lPoint point) {
		
	  Log.i(TAG, "{mx_wgs2bd(" + point + ")");
		
		// Order matters: the GCJ offset expects WGS input, and the Baidu step expects GCJ input.
		E2lPoint lastPoint = mx_gcj2bd(mx_wgs2gcj(point));
		
		return lastPoint;
	}

  /************************************************************************
  * 功  能： 百度 坐标系 转 WGS84 坐标系  
  * 描  述： 中国坐标系特定函数
  ************************************************************************/
	public static E2lPoint mx_bd2wgs(E2lPoint point) {
		
	  Log.i(TAG, "{mx_bd2wgs(" + point + ")");
		
		// Runs in the opposite order to mx_wgs2bd. The WGS step is the iterative inverse, so one
		// call here makes two forward calls.
		return mx_gcj2wgs(mx_bd2gcj(point));
	}

}
