package host;

import java.applet.AudioClip;
import java.util.Enumeration;

import bralaRio.ResLoader;
import bralaRio.SimContext;

/**
 * Stand-in for the authoring environment that hosts the runtime (no such environment is part of
 * this project): it names the sample application, prints what it is asked to show or open, and
 * stops the sounds the runtime loaded. A host hands it in with AgentsheetsSubstrate.setSimContext.
 */
public class HostContext implements SimContext {

    public String getApplicationName() {
        return "Sample";
    }

    public void openBehaviorEditor(String agentName) {
        System.out.println("Behaviour editor for " + agentName);
    }

    public void showErrorMessage(String message) {
        System.out.println("Error: " + message);
    }

    public void stopAllSounds() {
        for (Enumeration clips = ResLoader.getAudioClips(); clips.hasMoreElements(); )
            ((AudioClip) clips.nextElement()).stop();
    }
}
