// Stand-in for XCL-Charts' IFormatterTextCallBack (not served): formats an axis tick label.
package org.xclcharts.common;

public interface IFormatterTextCallBack {

	String textFormatter(String value);
}
