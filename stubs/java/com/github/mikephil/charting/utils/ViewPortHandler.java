// Stand-in for MPAndroidChart's ViewPortHandler: handed to value formatters as in the library; the
// stand-in chart keeps its content area itself, so this holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
