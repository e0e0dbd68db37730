// Stand-in for XCL-Charts' XEnum (not served): the dot styles the line chart draws.
package org.xclcharts.renderer;

public class XEnum {

	public enum DotStyle {
		DOT, PRISMATIC
	}
}
