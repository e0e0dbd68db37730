// Stand-in for XCL-Charts' DataAxis (not served): a value axis from 0 to its maximum, labelled every
// step, with finer tick marks dividing each step.
package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis extends Axis {

	private double axisMax = 100;
	private double axisSteps = 10;
	private double detailModeSteps = 1;
	private IFormatterTextCallBack labelFormatter;

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public double getAxisMax() {
		return axisMax;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public double getAxisSteps() {
		return axisSteps;
	}

	/** Number of finer parts each step is divided into by tick marks. */
	public void setDetailModeSteps(double steps) {
		detailModeSteps = steps;
	}

	public double getDetailModeSteps() {
		return detailModeSteps;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		labelFormatter = formatter;
	}

	public String getFormatterLabel(double value) {
		String text = String.valueOf(value);
		return labelFormatter == null ? text : labelFormatter.textFormatter(text);
	}
}
