// Stand-in for XCL-Charts' IFormatterDoubleCallBack (not served): formats the label of a data point.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {

	String doubleFormatter(Double value);
}
