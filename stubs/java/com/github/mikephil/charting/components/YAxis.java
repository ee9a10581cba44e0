// Stand-in for MPAndroidChart's YAxis (labels at the left of the chart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
