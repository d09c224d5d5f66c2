package bralaRio;

import java.applet.AudioClip;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The base of every simulation agent class. The simulation's own classes, named after their agent
 * kind, override the hooks and call the services below.
 */
public class ActiveAgent extends Agent {
	private byte direction = 4;
	private boolean active = true;

	/** Called once when a run starts. */
	public void initialize() {
	}

	/** Called once when a run is stopped. */
	public void cleanUp() {
	}

	/** The agent's behaviour in one simulation cycle. */
	public void whileRunning() {
	}

	/** Called by the worksheet once each cycle. */
	public void tasks() {
		if (active)
			whileRunning();
	}

	public void set(String attributeName, float value) {
		_attributes.setAttribute(attributeName, value);
	}

	/** The value of the attribute, 0 when the agent has none of that name. */
	public float getMyFloatAttribute(String attributeName) {
		Attribute attribute = _attributes.getAttribute(attributeName);
		return (attribute == null) ? 0 : attribute.getFloatval();
	}

	public Attribute[] getAllAttributes() {
		return _attributes.getAllAttributes();
	}

	public void set_direction(byte newDirection) {
		direction = newDirection;
	}

	public void setActive(boolean isActive) {
		active = isActive;
	}

	/** Colours the agent with an entry of the colour palette; -1 takes its colour away. */
	public void set_color(int index) {
		setColor(index < 0 ? null : AgentsheetsSubstrate.COLORS[index]);
	}

	public void saveAsXML(Writer w) throws IOException {
		int color = Arrays.asList(AgentsheetsSubstrate.COLORS).indexOf(currentColor);
		w.write("<agent name=\"" + displayName(getName()) + "\" x=\"" + column + "\" y=\"" + row
				+ "\" depiction=\"" + displayName(getCurrentDepictionName()) + "\" active=\"" + active
				+ "\" direction=\"" + direction + "\" color=\"" + color + "\" >\n");
		Attribute[] attributes = getAllAttributes();
		for (int i = 0; i < attributes.length; i++)
			w.write("<attribute name=\"" + attributes[i].getIdentifier() + "\" value=\""
					+ attributes[i].getFloatval() + "\" >\n");
		if (attributes.length > 0)
			w.write("</agent>\n");
	}

	/** Takes the agent off the sheet and out of the simulation. */
	public void erase() {
		super.erase();
		worksheet().activeAgentQueue.removeElement(this);
	}

	private AgentsheetsWorksheet worksheet() {
		return (AgentsheetsWorksheet) theSheet;
	}

	//
	// The worksheet's services for the simulation's code
	//

	/** Says the words: the message line shows them, and the other agents hear them for a while. */
	public void say(String words) {
		addHearSay(this, words, worksheet().getSimTimeStamp());
		theSheet.container.printStatus(words);
		worksheet().agentSpeech(getLocation(), words.length(), this);
	}

	/** True when another agent said these words, ignoring case, and they are not forgotten yet. */
	public boolean hear(String words) {
		for (Enumeration e = ((Vector) hearSay.clone()).elements(); e.hasMoreElements(); ) {
			AgentsWords said = (AgentsWords) e.nextElement();
			if (said.agent != this && said.words.equalsIgnoreCase(words))
				return true;
		}
		return false;
	}

	/** True while the key with this Mac key code counts as pressed. */
	public boolean key_pressed(int macKeyCode) {
		return worksheet().checkKey(macKeyCode, this);
	}

	/** True during the cycle in which the host recognised this phrase. */
	public boolean speech_recognized(String phrase) {
		return worksheet().checkSpeechRecognized(phrase);
	}

	/** Plays the simulation's sound of this name. */
	public void play_sound(String soundName) {
		AudioClip clip = ResLoader.loadAudioClip(soundName + Constants.DOT_AUDIO_EXT, theSheet.container);
		if (clip != null)
			clip.play();
	}

	/** The value of the simulation property, 0 when there is none of that name. */
	public float get_property(String propertyName) {
		Attribute property = theSheet.container.getPropertyObject(propertyName);
		return (property == null) ? 0 : property.getFloatval();
	}

	public void set_property(String propertyName, float value) {
		theSheet.container.setProperty(propertyName, value);
	}
}
