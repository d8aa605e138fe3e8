/*
 * Plays one sound twice and checks, by reflection on SoundPlayer's static sounds table, that each
 * file name keeps one player. The player gets a clip on the first play and is reused on the
 * second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.junit.Test;

public class SoundPlayerTest {

  @Test
  public void playsAFileFromSoundsAndReusesItsClip() {
    Hashtable<?, ?> sounds = (Hashtable<?, ?>) GameHarness.get(SoundPlayer.class, "sounds");

    SoundPlayer.play("Roll.snd");
    Object player = sounds.get("Roll.snd");
    assertNotNull(GameHarness.get(player, "clip"));

    SoundPlayer.play("Roll.snd");
    assertSame(player, sounds.get("Roll.snd"));
    assertEquals(1, sounds.size());
  }
}
