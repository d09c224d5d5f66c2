import java.util.Enumeration;
import java.util.Random;

import bralaRio.ActiveAgent;
import bralaRio.BackgroundAgent;

/**
 * Sample simulation: a ladybug walks one cell a cycle in a random free direction, counting its
 * steps; on the key H it says hello and chirps, and it turns red when it hears hello.
 */
public class Ladybug extends ActiveAgent {
    private static final int KEY_H = 4;    // the Mac key code of H
    private static final int[][] DIRECTIONS = { { 0, 1 }, { -1, 0 }, { 0, -1 }, { 1, 0 } };
    private static final Random random = new Random();

    public void whileRunning() {
        if (key_pressed(KEY_H)) {
            say("hello");
            play_sound("chirp");
        }
        if (hear("hello"))
            changeCurrentDepiction(getDepictionIndex("Ladybug_red"));
        int first = random.nextInt(DIRECTIONS.length);
        for (int i = 0; i < DIRECTIONS.length; i++) {
            int[] d = DIRECTIONS[(first + i) % DIRECTIONS.length];
            if (isFree(d[0], d[1])) {
                moveTo(false, d[0], d[1]);
                set("steps", getMyFloatAttribute("steps") + 1);
                set_property("Ladybug_steps", get_property("Ladybug_steps") + 1);
                return;
            }
        }
    }

    /** A cell on the sheet that holds nothing but its background. */
    private boolean isFree(int rowOffset, int columnOffset) {
        Enumeration stack = getAllAgents(false, rowOffset, columnOffset);
        return stack != null && stack.nextElement() instanceof BackgroundAgent && !stack.hasMoreElements();
    }
}
