package bralaRio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads the simulation's files, images and sounds: relative to the applet's code base when it
 * has one, else from the class path. Images and sounds are cached by name.
 */
public final class ResLoader {
	private static final Hashtable images = new Hashtable();
	private static final Hashtable audioClips = new Hashtable();

	private ResLoader() {}

	private static URL find(String name, AgentsheetsSubstrate as) {
		URL codeBase = (as == null) ? null : as.getCodeBase();
		if (codeBase == null)
			return ResLoader.class.getClassLoader().getResource(name);
		try {
			return new URL(codeBase, name);
		} catch (MalformedURLException ex) {
			return null;
		}
	}

	/** The named file, or null when there is none. */
	public static InputStream getResourceAsStream(String name, AgentsheetsSubstrate as) {
		URL url = find(name, as);
		try {
			return (url == null) ? null : url.openStream();
		} catch (IOException ex) {
			return null;
		}
	}

	/** The named image, still loading, or null when there is none. */
	public static Image loadImage(String name, AgentsheetsSubstrate as, boolean cache) {
		Image image = (Image) images.get(name);
		if (image != null && cache)
			return image;
		URL url = find(name, as);
		if (url == null)
			return null;
		image = Toolkit.getDefaultToolkit().createImage(url);
		if (cache)
			images.put(name, image);
		return image;
	}

	/** The named image once it is loaded, or null when there is none. */
	public static Image loadImageFully(String name, AgentsheetsSubstrate as) {
		Image image = loadImage(name, as, true);
		if (image != null) {
			MediaTracker tracker = new MediaTracker(new Canvas());
			tracker.addImage(image, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		return image;
	}

	public static void updateImage(String name, Image image) {
		images.put(name, image);
	}

	/** The named sound, or null when there is none. */
	public static AudioClip loadAudioClip(String name, AgentsheetsSubstrate as) {
		AudioClip clip = (AudioClip) audioClips.get(name);
		if (clip == null) {
			URL url = find(name, as);
			if (url == null)
				return null;
			clip = Applet.newAudioClip(url);
			audioClips.put(name, clip);
		}
		return clip;
	}

	/** The sounds loaded so far. */
	public static Enumeration getAudioClips() {
		return audioClips.elements();
	}

	public static void clear() {
		images.clear();
		audioClips.clear();
	}
}
