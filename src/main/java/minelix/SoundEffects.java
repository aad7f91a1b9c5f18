/*
 * Wraps five preloaded Nokia tone sequences and a vibration call behind one method per game event.
 * The constructor builds a single-tone beep, then loadSounds turns each melodies row into a Sound.
 * Each play method picks a sound by index through playSound, which remembers it in currentSound so
 * stopSound can halt it. Music is started with loop count 0 and the other effects with 1.
 */
package minelix;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

// Plays tone sequences through the Nokia Sound API
class SoundEffects implements SoundListener {
    private Sound beep=null;
    /**
     * The last sound passed to playSound, or null before any play; stopSound acts only on it.
     */
    private Sound currentSound=null;


     public void soundStateChanged(Sound sound, int event) {
    }
    
    private void playSound(int index,int loops) {
        try {
            // Stored before play, so stopSound can reach it even if play throws. An unloaded
            // sounds array or a bad index is printed with the loop count rather than thrown.
            currentSound=sounds[index]; 
            currentSound.play( loops );
        }
        catch (Exception e) {
            System.out.println("sound loops="+loops+", "+currentSound);
        }
    }    
       void loadSounds() {
        // The count 5 must match the number of melodies rows and the index constants below.
        sounds = new Sound[5];
        for(int index = 0; index < 5; ++index) {
         System.out.println(index);    
            sounds[index] = new Sound(melodies[index], Sound.FORMAT_TONE);
            System.out.println("ok"+melodies[index]);
            // The listener is this object, whose soundStateChanged ignores every event.
            sounds[index].setSoundListener(this);
            sounds[index].setGain(250);
            sounds[index].init(melodies[index],Sound.FORMAT_TONE);
            System.out.println(sounds[index]);
        }
    }
     
    public void stopSound() {
       // Stops only the sound most recently passed to playSound.
       if (currentSound!=null){
         currentSound.stop();
       }
       else
        System.out.println(currentSound) ;
    }

    /**
     * Indices into both sounds and melodies; they follow the order of the melodies rows.
     */
    private final int checkpointSound=0,beepSound=1,music=2,gameOverSound=3,finishSound=4;
         private  Sound[] sounds = null;
   /**
    * Loop count 0, which the Nokia Sound API treats as repeating until stopped; the effects below
    * pass 1 to play once.
    */
   void playMusic() {
       playSound(music,0);
    }
   void playGameOverSound() {
       playSound(gameOverSound,1);
    }
   public void playFinishSound() {
       playSound(finishSound,1);
    }  
   public void playBeepSound() {
       playSound(beepSound,1);
    }
   public void playCheckpointSound() {
       playSound(checkpointSound,1);
    }
   private static final byte[][] melodies = new byte[][]{
      new byte[]{2, 74, 58, 64, 4, 0, 17, 24, -125, 16, 49, 3, 16, 49, 3, 16, 49, 0, 0},
      new byte[]{2, 74, 58, 64, 4, 0, 7, 24, -125, 80, 0},
      new byte[]{2, 74, 58, 64, 4, 1, -1, 24, 85, -122, -96, 98, 5, -32, 86, 5, -40, 77, -120, 52, -60, -107, 97, -88, 24, -127, 120, 21, -127, 120, 19, -127, 40, 19, -127, 40, 19, -127, 86, 26, -127, -120, 23, -127, 88, 23, 97, 54, 32, -45, 18, 85, -122, -96, 98, 5, -32, 86, 8, 53, 3, -112, 73, 40, 19, -127, 88, 19, -127, 86, 26, -127, -120, 23, -127, 88, 23, 97, 54, 32, -45, 18, 85, -122, -96, 98, 5, -32, 86, 5, -32, 78, 4, -96, 78, 4, -96, 78, 5, 88, 106, 6, 32, 94, 5, 96, 93, -124, -40, -125, 76, 73, 86, 26, -127, -120, 23, -127, 88, 32, -44, 18, 106, 8, 49, 4, -104, -127, 120, 21, -127, 116, -107, 97, 118, 24, 97, -92, -105, 65, 118, 23, 73, 86, 23, 97, -122, 26, 74, 14, 33, 39, 24, 102, 6, -96, 102, 5, -32, 86, 5, 32, 74, 8, 57, 4, -110, -127, 72, 21, -127, 120, 32, -29, 18, 113, -121, 24, -125, -116, 73, -58, 28, 97, -104, 26, -127, -104, 23, -127, 88, 20, -127, 40, 32, -28, 18, 74, 5, 32, 86, 5, -32, -125, 76, 56, -60, -110, 97, 86, 20, 98, 14, 49, 37, 88, 106, 6, 32, 94, 5, 96, 93, -124, -40, -125, 76, 73, 86, 26, -127, -120, 23, -127, 88, 23, -127, 56, 18, -127, 56, 18, -127, 56, 21, 97, -88, 24, -127, 120, 21, -127, 118, 19, 98, 13, 49, 37, 88, 106, 6, 32, 94, 5, 96, -125, 80, 57, 4, -110, -127, 56, 21, -127, 56, 21, 97, -88, 24, -127, 120, 21, -127, 118, 19, 98, 13, 49, 37, 88, 106, 6, 32, 94, 5, 96, 94, 4, -32, 74, 4, -32, 74, 4, -32, 85, -122, -96, 98, 5, -32, 86, 5, -40, 77, -120, 52, -60, -107, 97, -88, 24, -127, 120, 21, -126, 13, 65, 38, -96, -125, 16, 73, -120, 23, -127, 88, 23, 73, 86, 23, 97, -122, 26, 73, 116, 23, 97, 116, -107, 97, 118, 0, 0},
      new byte[]{2, 74, 58, 64, 4, 0, 25, 32, -125, 9, 51, 3, 112, 73, 54, -104, 105, 86, 32, -88, 10, -128, 0},
      new byte[]{2, 74, 58, 64, 4, 0, 19, 32, -125, 9, 45, 3, 16, 52, -45, 13, 52, -61, -128, 0}
   };
    private static final byte[] unusedBytesA = new byte[0];
    private static final byte[] unusedBytesB = new byte[0];
    private static final byte[] unusedBytesC = new byte[0];
    
   SoundEffects() {
        // Frequency 988 and duration 4000 are passed to the single-tone Sound constructor.
        beep = new Sound(988, 4000);
        loadSounds();
    }

   void vibrate() {
     try {
         // Intensity 100 for 200 ms; any exception it throws is discarded.
         DeviceControl.startVibra(100, 200);
     } catch (Exception e) {}    
   }
}
