/*
 * Holds a named simulation property whose value is either a float or a string, with input and
 * output flags and plot settings. Only the identifier and float accessors are synchronized.
 */
package bralaRio;

import java.awt.Color;

import bralaRio.plot.PlotParameters;

public final class Attribute {
	
	private String identifier;
	private float floatval;
	/**
	 * True for float attributes; the string constructor sets it false and leaves the float at 0.
	 */
	private boolean floatType;
	private String stringval;
	private boolean input;
	private boolean output;
	private PlotParameters plotParameters;
	
	public Attribute() {
		// Default attribute: null identifier, float value 0.
		this(null, 0.0F);
	}
	
	public Attribute(String id, float fv) {
		identifier = id;
		floatval = fv;
		floatType = true;
		stringval = null;
		input = true;
		output = true;
		// Plotting starts disabled, with range 0 to 100 and the identifier as both labels, drawn
		// in red.
		plotParameters=new PlotParameters(false,0.0,100.0,id,id,Color.red);
	}
	
	public Attribute(String id, String sv) {
		this(id, 0.0F);
		floatType = false;
		stringval = sv;
	}
	
	public synchronized String getIdentifier() {
		return identifier;
	}
	
	synchronized void setIdentifier(String id) {
		identifier = id;
	}
	
	synchronized float getFloatval() {
		return floatval;
	}
	
	synchronized void setFloatval(float fv) {
		floatval = fv;
	}
	
	boolean getFloatType() {
		return floatType;
	}
	
	void setStringval(String sv){
		stringval=sv;
	}
	
	String getStringval(){
		return stringval;
	}
	
	public void setInput(boolean b) {
		input = b;
	}

	public boolean isInput() {
		return input;
	}
	
	public void setOutput(boolean b) {
		output = b;
	}

	public boolean isOutput() {
		return output;
	}

	public boolean isPlotterEnabled(){
		return plotParameters.isPlotterEnabled();
	}
	
	public PlotParameters getPlotParameters(){
		return plotParameters;
	}

}
