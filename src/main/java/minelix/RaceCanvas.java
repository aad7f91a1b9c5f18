/*
 * Runs a three-lap pseudo-3D road race on a full-screen canvas, along with its splash, menu, track
 * and car pickers, pause and settings screens, and time tables. The constructor fills the tuning
 * tables and starts a thread whose run() loads settings and menu art, then calls updateState about
 * every 66 ms. updateState advances the screen held in gameState and repaints. keyPressed and
 * keyReleased set driving flags or call the show methods that switch screens, and those show
 * methods swap the menu, preview and race image groups, unloading the others before loading their
 * own. prepareRace turns per-track tables into per-segment arrays that updateRace steps through
 * and drawRace projects, and best laps and unlocked tracks are kept as a slash-separated string in
 * a SaveStore.
 */
package minelix;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RaceCanvas extends FullCanvas implements Runnable
{
    /**
     * Fills every tuning table, state code and counter before starting the game thread, because
     * run() reads them at once; the thread start is the last statement, so all of them are
     * assigned first. The per-car arrays are indexed by selectedCar (0 to 2) and fuelGain by
     * trackIndex (0 to 2). The state codes 0 to 14 are the values gameState takes in updateState,
     * keyPressed and paint.
     */
    RaceCanvas(RoadRacerMIDlet midlet, Display display)
    {
        greyColor = -5592406;
        darkBlueColor = -12445166;
        yellowColor = -256;
        orangeColor = -24318;
        roadColor = -7778756;
        roadEdgeColor = -7778756;
        whiteColor = -1118482;
        lateralOffset = 0;
        scrollPosition = 0;
        trackOffset = 0;
        steerState = 0;
        segmentIndex = 0;
        distanceAccum = 0;
        speed = 0;
        selectedCar = 0;
        trackIndex = 0;
        menuIndex = 0;
        random = null;
        // Fuel added at each checkpoint, per track. resetRace also starts the tank at this value
        // plus 20, so track 0 starts with 42 and tracks 1 and 2 start with 45.
        fuelGain = (new byte[] {
            22, 25, 25
        });
        nextCheckpoint = 0;
        startValue = 1;
        extraValue = 10;
        lapNumber = 1;
        trackLength = 0;
        turnDirection = 0;
        turnTimer = 0;
        // Per-car driving tables read in updateRace: the acceleration term is enginePower / (speed
        // + 100) + 5, maxSpeed caps speed, and a smaller steerStep makes steering move faster. At
        // speed 200, car 0 gains 1500 / 300 + 5 = 10 per tick, while car 2 gains 5000 / 300 + 5 =
        // 21.
        enginePower = (new int[] {
            1500, 2300, 5000
        });
        maxSpeed = (new int[] {
            1000, 900, 930
        });
        steerStep = (new int[] {
            5, 3, 7
        });
        opponentCount = 8;
        fuelTick = 0;
        fuel = 0;
        stateTimer = 0;
        unlockedTracks = 0;
        // 89985 ticks is the largest time kept. At 15 ticks per second it formats as 99'59''00,
        // and raceTime is capped at it, so it also marks a lap or track with no recorded time.
        bestTime = 89985;
        lapTimes = (new int[] {
            89985, 89985, 89985
        });
        bestTimes = (new int[] {
            89985, 89985, 89985
        });
        // The order of these labels is the menuIndex order dispatched in keyPressed: 0 opens track
        // select, 1 best times, 2 options, 3 instructions, 4 about, and 5 quits through the
        // MIDlet.
        menuLabels = (new String[] {
            "Championship", "Best Times", "Settings", "Help", "About", "Exit Game"
        });
        menuCode0 = 0;
        menuCode1 = 1;
        menuCode2 = 2;
        menuCode3 = 3;
        menuCode4 = 4;
        menuCode5 = 5;
        scrollY = 0;
        scrollFlags = 0;
        optionRow = 0;
        settingsRow = 0;
        returnState = 0;
        splashState = 0;
        titleState = 1;
        carSelectState = 2;
        trackSelectState = 3;
        countdownState = 4;
        raceState = 5;
        finishState = 6;
        gameOverState = 7;
        settingsMenuState = 8;
        menuState = 9;
        instructionsState = 10;
        aboutState = 11;
        soundOptionsState = 12;
        bestTimesState = 13;
        lapSummaryState = 14;
        // gameState starts at 0, the splash, which updateState leaves once stateTimer passes 15,
        // about a second at the 66 ms tick.
        gameState = 0;
        this.midlet = midlet;
        this.display = display;
        // Starting the thread here means run(), not the caller, performs init(): settings load,
        // sound setup and menu image loading all happen on the game thread.
        new Thread(this).start();
    }

    /**
     * On first launch the store has no record, so the current defaults are encoded and appended.
     * After that the last stored string is parsed, which overwrites soundOn, vibrationOn,
     * unlockedTracks and bestTimes.
     */
    private void loadSettings()
    {
        if(settingsStore.getRecordCount() == 0)
            settingsStore.appendString(encodeSettings());
        else
            parseSettings(settingsStore.readLastString());
    }

    /**
     * Splits the string on '/' into six fields: sound flag, vibration flag, unlocked track count
     * and the three best times. For the default record "true/true/0/89985/89985/89985/" followed
     * by ten '*', the loop collects exactly six fields. The trailing stars are never stored,
     * because no '/' follows them.
     */
    private void parseSettings(String s)
    {
        int i = 0;
        int k = s.length();
        String field = "";
        String fields[] = new String[6];
        // Characters are appended to the current field until a '/' closes it, so a field only
        // counts when its slash is present; an unterminated last field is dropped.
        for(int j = 0; j < k; j++)
            if(s.charAt(j) != '/')
                field += s.charAt(j);
            else
            {
                fields[i] = field;
                field = "";
                i++;
            }

        // A missing (null) field or a bad number throws inside the try and is swallowed. The
        // fields already applied keep their new values and the rest keep their current ones.
        try
        {
            if(fields[0].equals("true"))
                soundOn = true;
            else
                soundOn = false;
            if(fields[1].equals("true"))
                vibrationOn = true;
            else
                vibrationOn = false;
            // Stored as a byte and compared with trackIndex in keyPressed, drawTrackSelect and
            // updateRace, so 0 means only the first track is open.
            unlockedTracks = (byte)Integer.parseInt(fields[2]);
            bestTimes[0] = Integer.parseInt(fields[3]);
            bestTimes[1] = Integer.parseInt(fields[4]);
            bestTimes[2] = Integer.parseInt(fields[5]);
        }
        catch(Exception exception) { }
    }

    /**
     * Writes through writeLastString, the counterpart of the readLastString used in loadSettings,
     * so the next launch parses exactly this string.
     */
    public void saveSettings()
    {
        settingsStore.writeLastString(encodeSettings());
    }

    /**
     * Joins the six values with a '/' after each, then pads with '*' to at least 40 characters.
     * The default string is 30 characters long and gets ten stars. A longer string is left as it
     * is, and parseSettings ignores the padding because it holds no slash.
     */
    private String encodeSettings()
    {
        String s = soundOn + "/" + vibrationOn + "/" + unlockedTracks + "/" + bestTimes[0] + "/" + bestTimes[1] + "/" + bestTimes[2] + "/";
        for(int i = s.length(); i < 40; i++)
            s += "*";

        return s;
    }

    /**
     * Clears every per-race counter before a new race. trackLength must be zero here because
     * loadTrack adds the segment counts onto it. bestTime starts from the stored best of the
     * chosen track, so a lap only counts as a new record when it beats that.
     */
    private void resetRace()
    {
        checkpointFlash = 0;
        lateralOffset = 0;
        scrollPosition = 0;
        trackOffset = 0;
        steerState = 0;
        distanceAccum = 0;
        speed = 0;
        nextCheckpoint = 0;
        trackLength = 0;
        turnDirection = 0;
        turnTimer = 0;
        fuelTick = 0;
        stateTimer = 0;
        raceTime = 0;
        fuel = (byte)(fuelGain[trackIndex] + 20);
        bestTime = bestTimes[trackIndex];
        lapNumber = 1;
        segmentIndex = 0;
    }

    /**
     * Loads the race image group. All loads share one try, so a missing resource stops the
     * remaining loads and leaves those fields null. Car image index 0 is car1.png, 1 is car3.png
     * and 2 is car2.png; the player draws carImages[selectedCar] and opponents use index 0 or 1.
     */
    private void loadRaceImages()
    {
        try
        {
            carImages = new Image[3];
            carImages[0] = Image.createImage("/car1.png");
            carImages[1] = Image.createImage("/car3.png");
            carImages[2] = Image.createImage("/car2.png");
            backgroundImages = new Image[3];
            // Only the current track's background and grass are loaded, into that track's slot.
            // The other two slots stay null, which works because drawRace only reads slot
            // trackIndex.
            if(trackIndex == 0)
                backgroundImages[0] = Image.createImage("/bg2.png");
            else if(trackIndex == 1)
                backgroundImages[1] = Image.createImage("/bg3.png");
            else
                backgroundImages[2] = Image.createImage("/bg.png");
            grassImages = new Image[3];
            if(trackIndex == 0)
                grassImages[0] = Image.createImage("/grass-paris.png");
            else if(trackIndex == 1)
                grassImages[1] = Image.createImage("/grass-barlin.png");
            else
                grassImages[2] = Image.createImage("/grass-london.png");
            interfaceImage = Image.createImage("/interface.png");
            otherImage = Image.createImage("/other.png");
            ptImage = Image.createImage("/pt.png");
            fontsImage = Image.createImage("/fonts.png");
            smokeImage = Image.createImage("/smoke.png");
            checkpointImage = Image.createImage("/checkpoint.png");
            flagImage = Image.createImage("/flag.png");
            ptImage2 = Image.createImage("/pt.png");
            tunnelImage = Image.createImage("/tunnel.png");
            textImage = Image.createImage("/text.png");
            ptImage3 = Image.createImage("/pt.png");
            flag2Image = Image.createImage("/flag2.png");
            blankImage = DirectUtils.createImage(1, 1, 0);
            // The FontRenderer is shared by all three image groups: every load method assigns it
            // and every unload method nulls it. Callers must therefore unload before loading, as
            // the show methods do.
            font = new FontRenderer("/fonts2.png");
            boxImage = Image.createImage("/box.png");
        }
        catch(Exception exception) 
        {
        	exception.printStackTrace();
        }
    }

    /**
     * Drops the race image group so its memory can be reclaimed before another group loads.
     * boxImage is left alone here even though loadRaceImages sets it; the menu and preview loaders
     * assign it again.
     */
    private void unloadRaceImages()
    {
        if(carImages != null)
        {
            carImages[0] = null;
            carImages[1] = null;
            carImages[2] = null;
            carImages = null;
        }
        if(backgroundImages != null)
        {
            backgroundImages[0] = null;
            backgroundImages[1] = null;
            backgroundImages[2] = null;
            backgroundImages = null;
        }
        if(grassImages != null)
        {
            grassImages[0] = null;
            grassImages[1] = null;
            grassImages[2] = null;
            grassImages = null;
        }
        interfaceImage = null;
        otherImage = null;
        ptImage = null;
        fontsImage = null;
        smokeImage = null;
        checkpointImage = null;
        flagImage = null;
        ptImage2 = null;
        tunnelImage = null;
        textImage = null;
        ptImage3 = null;
        flag2Image = null;
        blankImage = null;
        font = null;
    }

    /**
     * Loads the images used by the track and car pickers. previewCar doubles as the sign that this
     * group is present; showCarSelect and showTrackSelect check it.
     */
    private void loadPreviewImages()
    {
        try
        {
            selectorImage = Image.createImage("/pt.png");
            previewCar = Image.createImage("/car0.png");
            boxImage = Image.createImage("/box.png");
            selectImage = Image.createImage("/select.png");
            markerImage = Image.createImage("/pt.png");
            flagImage = Image.createImage("/flag.png");
            trackImage = Image.createImage("/track.png");
            cityImage = Image.createImage("/city.png");
            fontsImage2 = Image.createImage("/fonts.png");
            font = new FontRenderer("/fonts2.png");
        }
        catch(IOException ioexception)
        {
        	ioexception.printStackTrace();
        }
    }

    /**
     * Loads the menu group. logoImage is the field that the splash, title, menu, pause and lap
     * summary screens test to decide whether this group must be reloaded.
     */
    private void loadMenuImages()
    {
        try
        {
            logoImage = Image.createImage("/n30.png");
            coverImage = Image.createImage("/cover.png");
            fontsImage2 = Image.createImage("/fonts2.png");
            selectImage = Image.createImage("/select.png");
            boxImage = Image.createImage("/box.png");
            font = new FontRenderer("/fonts2.png");
        }
        catch(Exception exception)
        {
        	exception.printStackTrace();
        }
    }

    /**
     * Releases the menu group, including logoImage, so the next menu-type screen reloads it.
     */
    private void unloadMenuImages()
    {
        logoImage = null;
        coverImage = null;
        fontsImage2 = null;
        selectImage = null;
        boxImage = null;
        font = null;
    }

    /**
     * Releases the picker group, including previewCar, so the next picker screen reloads it.
     */
    private void unloadPreviewImages()
    {
        selectorImage = null;
        previewCar = null;
        boxImage = null;
        selectImage = null;
        markerImage = null;
        flagImage = null;
        trackImage = null;
        cityImage = null;
        fontsImage2 = null;
        font = null;
    }

    /**
     * Sizes and seeds the opponent arrays: 8 cars on track 0, 12 on track 1 and 15 on track 2. It
     * must run after loadTrack, because start positions are taken modulo trackLength, which is
     * zero until the track is built.
     */
    private void initOpponents()
    {
        if(trackIndex == 1)
            opponentCount = 12;
        else if(trackIndex == 2)
            opponentCount = 15;
        else
            opponentCount = 8;
        opponentFlags = new byte[opponentCount];
        opponentLanes = new byte[opponentCount];
        opponentSegments = new int[opponentCount];
        opponentSpeeds = new int[opponentCount];
        opponentOffsets = new int[opponentCount];
        opponentTicks = new int[opponentCount];
        for(int i = 0; i < opponentCount; i++)
        {
            // opponentLanes picks the car image each opponent uses in drawRace, alternating
            // between 0 and 1.
            opponentLanes[i] = (byte)(i % 2);
            // Spreads opponents over the lap: car i starts near trackLength / (i + 1), plus up to
            // 300 segments of random jitter. With a 1000-segment lap, car 0 lands between 0 and
            // 300 after the wrap, and car 1 between 500 and 800.
            opponentSegments[i] = (trackLength / (i + 1) + randomInt(300)) % trackLength;
            // Lateral offsets cycle through five values by i % 5: -72, -24, 24, 72 and 120.
            // drawRace maps -100 to 100 across the road width, so the last value places the car
            // past the right edge.
            opponentOffsets[i] = -120 + (i % 5 + 1) * 48;
            // Speeds run from 500 to 900, in the same units as the player's speed: each 1000
            // accumulated moves the car one segment.
            opponentSpeeds[i] = 500 + randomInt(400);
        }

    }

    /**
     * Builds the per-segment arrays for the chosen track from three tables. trackData holds
     * (value, count) pairs, written as count copies into trackHeights. lapData holds (group,
     * extra) pairs that give tunnel marker segments. segmentData holds (group, value, start,
     * length) quadruples, written into trackBends. A group is a block of two trackData pairs, so
     * group g covers pairs 2g and 2g + 1. checkpointSegments ends with 0, so the checkpoint cycle
     * restarts at the lap line.
     */
    private void loadTrack()
    {
        int i = 0;
        int j = 0;
        int l = 0;
        int trackData[];
        int lapData[];
        int segmentData[];
        if(trackIndex == 0)
        {
            checkpointSegments = new int[4];
            checkpointSegments[0] = 287;
            checkpointSegments[1] = 576;
            checkpointSegments[2] = 863;
            checkpointSegments[3] = 0;
            trackData = (new int[] {
                0, 50, 0, 50, 1, 10, 0, 30, -1, 10, 
                0, 30, -1, 10, 0, 30, 1, 10, 0, 30, 
                2, 12, 0, 10, 1, 10, 0, 40, -1, 10, 
                0, 20, -1, 20, 0, 5, 1, 15, 0, 25, 
                -1, 10, 0, 25, 1, 10, 0, 20, 1, 10, 
                0, 50, -2, 12, 0, 8, 2, 8, 0, 30, 
                -1, 10, 0, 70, -1, 20, 0, 40, 1, 15, 
                0, 40, 1, 10, 0, 60, 1, 5, 0, 130, 
                1, 10, 0, 50, -2, 12, 1, 5, 1, 10, 
                0, 50
            });
            lapData = (new int[] {
                19, 50, 19, 110
            });
            segmentData = (new int[] {
                2, -1, 10, 40, 6, -1, 0, 30, 15, -1, 
                5, 20, 16, 1, 5, 30, 18, -1, 10, 20, 
                19, -1, 60, 80
            });
        } else
        if(trackIndex == 1)
        {
            checkpointSegments = new int[4];
            checkpointSegments[0] = 330;
            checkpointSegments[1] = 660;
            checkpointSegments[2] = 990;
            checkpointSegments[3] = 0;
            trackData = (new int[] {
                0, 80, 1, 10, 0, 30, -1, 30, 0, 40, 
                1, 10, 0, 20, 1, 10, 0, 50, 1, 10, 
                0, 40, -1, 15, 0, 10, -1, 10, 0, 15, 
                1, 10, 0, 10, -1, 10, 0, 50, -2, 15, 
                0, 100, 1, 15, 0, 20, -1, 15, 0, 20, 
                -1, 15, 0, 20, 1, 10, 0, 30, 2, 15, 
                0, 10, -1, 10, 0, 60, 1, 10, 0, 50, 
                2, 15, 0, 20, 1, 10, 0, 15, 1, 15, 
                0, 8, -2, 15, 0, 50, -1, 12, 0, 25, 
                -1, 12, 0, 20, -1, 15, 0, 30, -1, 12, 
                0, 10, 1, 10, 0, 10, 1, 15, 0, 12, 
                2, 15, 0, 70, 0, 30
            });
            lapData = (new int[] {
                9, 50, 10, 0, 24, 20, 24, 50
            });
            segmentData = (new int[] {
                2, -3, 10, 20, 3, 2, 30, 30, 5, -1, 
                0, 10, 8, 2, 0, 30, 10, 2, 20, 10, 
                11, -3, 0, 50, 13, -2, 10, 30, 14, 2, 
                20, 20, 16, 1, 10, 20, 17, -2, 0, 50, 
                18, -2, 30, 40, 19, -1, 60, 80, 24, 1, 
                0, 30, 25, 1, 10, 30, 26, -2, 10, 20, 
                30, 2, 10, 30
            });
        } else
        {
            checkpointSegments = new int[4];
            checkpointSegments[0] = 377;
            checkpointSegments[1] = 754;
            checkpointSegments[2] = 1131;
            checkpointSegments[3] = 0;
            trackData = (new int[] {
                0, 40, 1, 10, 0, 25, 1, 18, 0, 40, 
                1, 12, 0, 30, -1, 12, 0, 25, 1, 10, 
                0, 15, 2, 15, 0, 30, 1, 18, 0, 70, 
                -1, 12, 0, 25, -1, 13, 0, 40, -1, 15, 
                0, 60, 1, 8, 0, 30, -1, 13, 0, 35, 
                -1, 10, 0, 15, -1, 13, 0, 30, 2, 13, 
                0, 25, 1, 10, 0, 70, 1, 10, 0, 30, 
                1, 14, 0, 15, 1, 12, 0, 35, -1, 12, 
                0, 30, -1, 8, 0, 60, 1, 10, 0, 40, 
                1, 10, 0, 25, 1, 13, 0, 30, 1, 15, 
                0, 10, -1, 10, 0, 50, 1, 8, 0, 40, 
                -1, 8, 0, 45, 1, 8, 0, 25, -2, 15, 
                0, 30, 2, 15, 0, 10, -1, 8, 0, 30, 
                0, 20
            });
            lapData = (new int[] {
                1, 10, 2, 20, 15, 20, 21, 10, 26, 10, 
                27, 10
            });
            segmentData = (new int[] {
                1, -1, 10, 40, 2, -4, 30, 20, 2, 1, 
                50, 30, 5, -1, 0, 20, 6, -2, 10, 30, 
                6, 1, 40, 20, 8, 1, 20, 30, 9, -2, 
                0, 30, 10, 2, 0, 30, 13, -5, 30, 30, 
                15, -2, 15, 20, 16, 1, 5, 30, 17, -2, 
                10, 20, 18, -1, 10, 20, 19, -1, 60, 10, 
                23, -3, 10, 20, 24, 3, 10, 20, 25, -2, 
                10, 20, 26, 2, 10, 20, 26, -1, 35, 40, 
                30, 1, 10, 10
            });
        }
        // The first pass sums the counts into trackLength and records one marker per lapData pair:
        // at the first count of a matching group, the marker is the length through that pair plus
        // the extra. On track 2, group 1 first matches at the third pair, where the length is 40 +
        // 10 + 25 = 75, so lapMarkers[0] = 85. Group 2 matches at the fifth pair, with length 133,
        // so lapMarkers[1] = 153.
        lapMarkers = new int[lapData.length / 2];
        for(int j1 = 1; j1 < trackData.length; j1 += 2)
        {
            boolean flag = false;
            trackLength += trackData[j1];
            if(j * 2 < lapData.length && j1 / 4 == lapData[j * 2])
            {
                lapMarkers[j] = trackLength + lapData[j * 2 + 1];
                j++;
                flag = true;
            }
            // After a match, the count is taken back off and j1 steps back. The same pair is then
            // summed again on the next pass and can match the next lapData entry too, which lets
            // two markers share one group, as on track 0.
            if(flag)
            {
                trackLength -= trackData[j1];
                j1 -= 2;
            }
        }

        // Both arrays hold one entry per segment and start at zero, so segments that no table
        // entry covers add nothing to the offsets in updateRace and drawRace.
        trackHeights = new byte[trackLength];
        trackBends = new byte[trackLength];
        // The second pass writes the arrays; i is the first segment of the current trackData pair.
        // When a segmentData entry names the current group, trackBends gets its value from i +
        // start for length segments, and k1 steps back so the same pair is checked against the
        // next entry before its heights are written. On track 0, the entry (2, -1, 10, 40) is
        // found at pair 4, which starts at segment 140, so segments 150 to 189 get -1.
        for(int k1 = 0; k1 < trackData.length; k1 += 2)
            if(l * 4 < segmentData.length && segmentData[l * 4] == k1 / 4)
            {
                for(int l1 = i + segmentData[l * 4 + 2]; l1 < i + segmentData[l * 4 + 2] + segmentData[l * 4 + 3]; l1++)
                    trackBends[l1] = (byte)segmentData[l * 4 + 1];

                l++;
                k1 -= 2;
            } else
            {
                for(int i2 = 0; i2 < trackData[k1 + 1]; i2++)
                    trackHeights[i++] = (byte)trackData[k1];

            }

    }

    /**
     * Runs on the game thread before the first tick. Sound and the settings store are created
     * first, because loadSettings reads the store and showSplash needs the menu images just
     * loaded.
     */
    private void init()
    {
        soundEffects = new SoundEffects();
        settingsStore = new SaveStore("N60_EN_ROADRACER");
        loadSettings();
        loadMenuImages();
        showSplash();
    }

    /**
     * The game loop: each pass runs one updateState, then sleeps for whatever is left of a 66 ms
     * tick. That gives at most about 15 ticks per second, the rate the time displays assume when
     * they divide ticks by 15. A tick that takes longer than 66 ms is not made up, so slow frames
     * stretch game time.
     */
    public void run()
    {
        init();
        short tick = 66;
    	while(true) 
        {
    		long start = System.currentTimeMillis();
    		
    		updateState();
    		
    		int elapsed = (int) (System.currentTimeMillis() - start);
    				
    		if(elapsed<tick) 
    		{
	    		try {
					Thread.sleep(tick-elapsed);
				}
	    		catch (Exception e) { }
    		}
        } 
	}

    /**
     * Advances the current screen by one tick. Splash and title move on by themselves after their
     * timers, the countdown starts the race after 45 ticks, the race runs physics and counts
     * raceTime, and the other screens just repaint. stateTimer is incremented after the switch, so
     * any show method that zeroes it restarts that screen's delay.
     */
    private void updateState()
    {
        switch(gameState)
        {
        case 0: // '\0'
            if(stateTimer > 15)
            {
                showTitleScreen();
                repaint();
            }
            break;

        case 1: // '\001'
            // The title lasts only until stateTimer passes 1, about two ticks, unless a key press
            // in keyPressed leaves it sooner.
            if(stateTimer > 1)
            {
                if(soundOn && soundEffects != null)
                    soundEffects.stopSound();
                showMenu();
            }
            repaint();
            break;

        case 5: // '\005'
            updateRace();
            // raceTime counts ticks of the current lap. updateRace resets it at each lap line, and
            // it stops at 89985, so the formatted time never passes 99'59''00.
            raceTime++;
            if(raceTime > 89985)
                raceTime = 89985;
            break;

        case 4: // '\004'
            // prepareRace zeroes stateTimer, so the race starts 46 ticks, about three seconds,
            // after the car is picked; drawCountdown changes its caption after tick 30.
            if(stateTimer > 45)
                startRace();
            repaint();
            break;

        case 7: // '\007'
            repaint();
            break;

        // The finish screen does not repaint. Its only frame is drawn by the serviceRepaints at
        // the end of the updateRace call that finished the race.
        case 6: // '\006'
            break;

        case 3: // '\003'
            repaint();
            break;

        case 2: // '\002'
            repaint();
            break;

        case 8: // '\b'
            repaint();
            break;

        case 9: // '\t'
            repaint();
            break;

        case 10: // '\n'
            repaint();
            break;

        case 11: // '\013'
            repaint();
            break;

        case 12: // '\f'
            repaint();
            break;

        case 13: // '\r'
            repaint();
            break;
            
        case 14:
        	repaint();
        	break;
        }
        stateTimer++;
    }

    /**
     * Runs one tick of racing physics. Steering moves scrollPosition, the pedals change speed, and
     * the speed accumulator moves the car along segments. Each new segment can end a lap, hit a
     * checkpoint, shift the road by its curvature and raise a turn warning. Fuel then drops once
     * every 15 ticks, the contact and edge checks apply, and the frame is painted at once.
     */
    private void updateRace()
    {
        byte offsetLimit = 75;
        // steerState chooses the car sprite in carLayouts: 1 on the first tick of a left press and
        // 2 while it is held, with 3 and 4 the same for right. On release, 2 falls back to 1 and 4
        // to 3 for a single tick before reaching 0, so the turned sprite eases back.
        if(steerLeft)
        {
            if(steerState == 1 || steerState == 2)
                steerState = 2;
            else
                steerState = 1;
            // Steering stops once scrollPosition is 50 away from trackOffset. Each step moves by
            // one, plus one more when the new value is a multiple of steerStep. For car 0 (step
            // 5), going left from 0 gives -1, -2, -3, -4, then -6, so the difference can end at
            // -50 or -51 before the guard holds.
            if(scrollPosition - trackOffset > -50)
            {
                scrollPosition--;
                if(scrollPosition % steerStep[selectedCar] == 0)
                    scrollPosition--;
            }
        } else
        if(steerRight)
        {
            if(steerState == 3 || steerState == 4)
                steerState = 4;
            else
                steerState = 3;
            if(scrollPosition - trackOffset < 50)
            {
                scrollPosition++;
                if(scrollPosition % steerStep[selectedCar] == 0)
                    scrollPosition++;
            }
        } else
        if(steerState == 4)
            steerState = 3;
        else
        if(steerState == 2)
            steerState = 1;
        else
            steerState = 0;
        // Throttle, or either steering key, speeds the car: below 200 it jumps to 200, then gains
        // enginePower / (speed + 100) + 5, up to maxSpeed. The brake only acts when neither of
        // those is held, taking 20 per tick.
        if(accelerate || steerLeft || steerRight)
        {
            if(speed < 200)
                speed = 200;
            speed += enginePower[selectedCar] / (speed + 100) + 5;
            if(speed > maxSpeed[selectedCar])
                speed = maxSpeed[selectedCar];
        } else
        if(brake)
            speed -= 20;
        // Coasting drag is 7000 / (speed + 1): 6 per tick at 1000 but 69 at 100, so a rolling car
        // slows sharply near the bottom. Steering drag above 800 uses the car's power: car 0 at
        // 900 gains 6, reaching 906, then loses 1800 / 1006 + 5 = 6. Steering therefore holds it
        // at 900, below its 1000 cap.
        if(coasting)
            speed -= 7000 / (speed + 1);
        else
        if(steerLeft || steerRight)
            if(speed > 800)
                speed -= (enginePower[selectedCar] + 300) / (speed + 100) + 5;
            else
                speed -= 1000 / (speed + 100) + 5;
        updateOpponents();
        // Clamping after the drag keeps speed from going negative; coasting at speed 0 would
        // otherwise subtract 7000.
        if(speed < 0)
            speed = 0;
        // distanceAccum counts thousandths of a segment. Speed never exceeds the largest maxSpeed
        // of 1000, so the accumulator stays below 2000 after adding speed, and one subtraction is
        // enough. The car therefore advances at most one segment per tick; at speed 500 it
        // advances every second tick.
        distanceAccum += speed;
        if(distanceAccum >= 1000)
        {
            distanceAccum -= 1000;
            segmentIndex++;
            // Drift is applied once per segment, in proportion to how far steering leads the road
            // and to speed. A difference of 50 at speed 1000 moves lateralOffset by 50 * 1000 /
            // 1300 = 38, and the result is clamped to plus or minus 75 below.
            lateralOffset += (scrollPosition - trackOffset) * speed / 1300;
            // Passing the last segment ends a lap: the lap's tick count goes into lapTimes, is
            // compared with bestTime, and lapNumber advances. lapNumber is 1 to 3 while racing, so
            // lapTimes[lapNumber - 1] stays in range.
            if(segmentIndex + 1 > trackLength)
            {
                segmentIndex = 0;
                lapTimes[lapNumber - 1] = raceTime;
                if(raceTime < bestTime)
                    bestTime = raceTime;
                lapNumber++;
                // After the third lap: unlock the next track (not past the last), keep the best
                // lap time and persist it before the finish screen.
                if(lapNumber > 3)
                {
                    if(trackIndex != 2 && trackIndex >= unlockedTracks)
                        unlockedTracks = (byte)(trackIndex + 1);
                    if(bestTime < bestTimes[trackIndex])
                        bestTimes[trackIndex] = bestTime;
                    saveSettings();
                    if(soundOn && soundEffects != null)
                    {
                        soundEffects.stopSound();
                        soundEffects.playFinishSound();
                    }
                    showFinish();
                } else
                {
                    // Between laps raceTime restarts, so each lapTimes entry and bestTime is a
                    // single lap's time, not a running total.
                    raceTime = 0;
                }
            }
            // Checkpoints are taken in order from checkpointSegments. The last entry is 0, so
            // after the third checkpoint the index waits for the lap line and then wraps to 0 for
            // the next lap. The state guard stops a checkpoint firing on the tick that showed the
            // finish. Fuel can reach 99 + 25 = 124 here before the cap below, which still fits in
            // a byte.
            if(gameState != finishState && gameState != gameOverState && checkpointSegments[nextCheckpoint] == segmentIndex)
            {
                checkpointFlash += startValue;
                nextCheckpoint++;
                if(nextCheckpoint >= checkpointSegments.length)
                    nextCheckpoint = 0;
                if(soundOn && soundEffects != null)
                    soundEffects.playCheckpointSound();
                fuel += fuelGain[trackIndex];
            }
            // Each segment's trackHeights value is added to trackOffset, which is subtracted from
            // scrollPosition in the drift above. A run of segments valued 1 lowers that difference
            // by one per segment, pulling lateralOffset negative until steering right raises
            // scrollPosition.
            trackOffset += trackHeights[(segmentIndex + 1) % trackLength];
            if(lateralOffset > offsetLimit)
                lateralOffset = offsetLimit;
            else
            if(lateralOffset < -offsetLimit)
                lateralOffset = -offsetLimit;
            if(lateralOffset > offsetLimit)
                lateralOffset = offsetLimit;
            else
            if(lateralOffset < -offsetLimit)
                lateralOffset = -offsetLimit;
            // The turn warning looks 9 and 10 segments ahead; the first matching test sets
            // turnDirection and restarts turnTimer at 1. For example, 0 at the 9th and -1 at the
            // 10th gives -1, 0 then 2 gives 2, and 0 then 1 gives 1. No change leaves the last
            // warning in place.
            int i = (segmentIndex + 9) % trackLength;
            int j = (segmentIndex + 10) % trackLength;
            if(trackHeights[j] <= -2 && trackHeights[i] > 2)
            {
                turnDirection = -2;
                turnTimer = 1;
            } else
            if(trackHeights[j] < 0 && trackHeights[i] >= 0)
            {
                turnDirection = -1;
                turnTimer = 1;
            } else
            if(trackHeights[j] >= 2 && trackHeights[i] < 2)
            {
                turnDirection = 2;
                turnTimer = 1;
            } else
            if(trackHeights[j] > 0 && trackHeights[i] <= 0)
            {
                turnDirection = 1;
                turnTimer = 1;
            }
        }
        // Fuel works as a countdown clock: fuelTick grows by startValue (1) per tick, and every 15
        // ticks, about a second, one unit is taken unless timerFrozen is set. paint ends the race
        // when fuel reaches 0.
        fuelTick += startValue;
        if(fuel > 99)
            fuel = 99;
        if(fuelTick >= 15)
        {
            fuelTick = 0;
            if(!timerFrozen)
                fuel--;
            if(fuel < 0)
                fuel = 0;
        }
        // Contact with an opponent on the next segment, within 38 offset units, only calls
        // vibrate; speed is not changed.
        for(int k = 0; k < opponentCount; k++)
        {
            if(opponentSegments[k] == segmentIndex + 1 && opponentOffsets[k] > lateralOffset - 38 && opponentOffsets[k] < lateralOffset + 38 && vibrationOn)
                soundEffects.vibrate();
        }

        // Running within 10 units of the 75 limit above speed 500 costs a twentieth of speed each
        // tick, which is 50 at speed 1000.
        if((lateralOffset > offsetLimit - 10 || lateralOffset < -offsetLimit + 10) && speed > 500)
        {
            if(vibrationOn)
                soundEffects.vibrate();
            speed -= speed / 20;
        }
        // serviceRepaints makes paint run before this tick returns. The fuel check in paint, which
        // can switch gameState to game over, therefore happens within the same tick, and a
        // just-finished race gets its finish frame painted now.
        repaint();
        serviceRepaints();
    }

    /**
     * Moves each opponent with the same accumulator scheme as the player: one segment per 1000 of
     * its speed, wrapping to 0 after the last segment. Opponents keep the offset and speed set in
     * initOpponents.
     */
    private void updateOpponents()
    {
        for(int i = 0; i < opponentCount; i++)
        {
            opponentTicks[i] += opponentSpeeds[i];
            if(opponentTicks[i] >= 1000)
            {
                opponentTicks[i] -= 1000;
                opponentSegments[i]++;
                if(opponentSegments[i] + 1 > trackLength)
                    opponentSegments[i] = 0;
            }
            if(opponentOffsets[i] > 90 || opponentOffsets[i] < -90)
            {
            }
        }

    }

    /**
     * Handles a key press for the current screen; keys outside a screen's cases are ignored. The
     * negative codes share cases with number keys, so each acts like the number key grouped with
     * it. lastKey is stored after every press, for the two-key checks in the race case.
     */
    protected void keyPressed(int keyCode)
    {
        switch(gameState)
        {
        case 0: // '\0'
            break;

        // The car picker wraps selectedCar through 0 to 2: keys 6 and 8 step down and keys 2 and 4
        // step up, the reverse of the track picker below.
        case 2: // '\002'
            switch(keyCode)
            {
            case -4: 
            case -2: 
            case KEY_NUM6:
            case KEY_NUM8:
                if(--selectedCar < 0)
                    selectedCar = 2;
                break;

            case -3: 
            case -1: 
            case KEY_NUM2:
            case KEY_NUM4:
                if(++selectedCar > 2)
                    selectedCar = 0;
                break;

            case -7: 
                showTrackSelect();
                break;

            case -6: 
            case -5: 
            case KEY_NUM5:
                // prepareRace builds the track and opponents for the trackIndex last chosen in the
                // track picker and starts the countdown.
                prepareRace();
                break;

            default:
                break;
            }
            break;

        case 3: // '\003'
            switch(keyCode)
            {
            case -6: 
            case -5: 
            case KEY_NUM5:
                // Browsing can reach locked tracks, but the car picker only opens when trackIndex
                // is at most unlockedTracks, the same test behind the LOCKED label in
                // drawTrackSelect.
                if(trackIndex <= unlockedTracks)
                    showCarSelect();
                break;

            case -4: 
            case -2: 
            case KEY_NUM6:
            case KEY_NUM8:
                if(++trackIndex > 2)
                    trackIndex = 0;
                break;

            case -3: 
            case -1: 
            case KEY_NUM2:
            case KEY_NUM4:
                if(--trackIndex < 0)
                    trackIndex = 2;
                break;

            case -7: 
                showMenu();
                break;

            default:
                break;
            }
            break;

        // Each press sets one driving flag and clears its opposite and coasting; keyReleased
        // clears the flag again. Left and right exclude each other, as do throttle and brake, but
        // a steering key and a pedal can be held together.
        case 5: // '\005'
            switch(keyCode)
            {
            case -3: 
            case KEY_NUM1:
                steerRight = false;
                coasting = false;
                steerLeft = true;
                break;

            case -4: 
            case KEY_NUM3:
                steerLeft = false;
                coasting = false;
                steerRight = true;
                break;

            case -1: 
            case KEY_NUM2:
                brake = false;
                coasting = false;
                accelerate = true;
                break;

            case -2: 
            case KEY_NUM5:
                coasting = false;
                accelerate = false;
                brake = true;
                break;

            // After key 7, pound moves the car to 30 segments before the lap line and sets the
            // third lap, so the next wrap finishes the race. Star after 7 toggles timerFrozen,
            // which stops the fuel countdown.
            case KEY_POUND:
                if(lastKey == KEY_NUM7)
                {
                    segmentIndex = trackLength - 30;
                    lapNumber = 3;
                }
                break;

            case KEY_STAR:
                if(lastKey == KEY_NUM7)
                    timerFrozen = !timerFrozen;
                break;

            // Opens the pause menu, which swaps in the menu images. The race fields are untouched
            // and updateRace stops running, so Resume continues where the race stopped.
            case -7: 
            case -6: 
                showSettings();
                break;

            default:
                break;
            }
            break;

        case 6: // '\006'
            switch(keyCode)
            {
            case KEY_NUM5:
            case -7: 
            case -6: 
            case -5: 
                showLapSummary();
                repaint();
                break;
            }
            break;

        case 7: // '\007'
            switch(keyCode)
            {
            case KEY_NUM5:
            case -7: 
            case -6: 
            case -5: 
                if(soundOn && soundEffects != null)
                {
                    soundEffects.stopSound();
                    soundEffects.playBeepSound();
                }
                showMenu();
                break;
            }
            break;

        case 1: // '\001'
            if(soundOn && soundEffects != null)
                soundEffects.stopSound();
            showMenu();
            repaint();
            break;

        case 4: // '\004'
            break;

        // The pause menu rows wrap from 0 to 2: Resume, Settings (sound options, which return
        // here) and Back to title (the main menu). startRace reloads the race images and continues
        // without resetting the race.
        case 8: // '\b'
            switch(keyCode)
            {
            case -2: 
            case KEY_NUM9:
                if(++settingsRow > 2)
                    settingsRow = 0;
                break;

            case -1: 
            case KEY_NUM2:
                if(--settingsRow < 0)
                    settingsRow = 2;
                break;

            case -7: 
                startRace();
                break;

            case -6: 
            case -5: 
            case KEY_NUM5:
                if(settingsRow == 0)
                    startRace();
                else
                if(settingsRow == 1)
                    showOptions();
                else
                if(settingsRow == 2)
                    showMenu();
                break;
            }
            break;

        // menuIndex wraps over the six labels, and the select keys dispatch on it.
        case 9: // '\t'
            switch(keyCode)
            {
            case -2: 
            case KEY_NUM8:
                if(++menuIndex >= menuLabels.length)
                    menuIndex = 0;
                break;

            case -1: 
            case KEY_NUM2:
                if(--menuIndex < 0)
                    menuIndex = (byte)(menuLabels.length - 1);
                break;

            case -6: 
            case -5: 
            case KEY_NUM5:
                switch(menuIndex)
                {
                case 1: // '\001'
                    showBestTimes();
                    break;

                case 2: // '\002'
                    showOptions();
                    break;

                case 0: // '\0'
                    showTrackSelect();
                    break;

                case 3: // '\003'
                    showInstructions();
                    break;

                case 4: // '\004'
                    showAbout();
                    break;
                    
                case 5: // '\005'
                    midlet.quit();
                    break;
                    
                default:
                    break;
                }
                break;

                default:
                break;
            }
            break;

        // Instructions, about and best times scroll by one step per press, but only in a direction
        // that the last drawText call reported through scrollFlags: bit 2 lets scrollY grow and
        // bit 1 lets it shrink.
        case 10: // '\n'
        case 11: // '\013'
        case 13: // '\r'
            switch(keyCode)
            {
            case -2: 
            case KEY_NUM8:
                if((scrollFlags & 2) == 2)
                    scrollY++;
                break;

            case -1: 
            case KEY_NUM2:
                if((scrollFlags & 1) == 1)
                    scrollY--;
                break;

            case -7: 
            case -6: 
            case -5: 
            case KEY_NUM5:
                showMenu();
                break;
            }
            break;

        // In sound options, keys 4, 5 and 6 and their grouped codes toggle the highlighted
        // setting, while 2 and 9 and theirs flip optionRow between 0 and 1.
        case 12: // '\f'
            switch(keyCode)
            {
            case -6: 
            case -5: 
            case -4: 
            case -3: 
            case KEY_NUM4:
            case KEY_NUM5:
            case KEY_NUM6:
                if(optionRow == 0)
                    soundOn = !soundOn;
                else
                if(optionRow == 1)
                    vibrationOn = !vibrationOn;
                break;

            case -2: 
            case -1: 
            case KEY_NUM2:
            case KEY_NUM9:
                optionRow = 1 - optionRow;
                break;

            case -7: 
                // Leaving saves the toggles and returns to whichever screen opened the options, as
                // recorded in returnState by showOptions.
                saveSettings();
                if(returnState == settingsMenuState)
                    showSettings();
                else
                    showMenu();
                break;

            default:
                break;
            }
            break;

        // The lap summary scrolls like the text screens and leads back to the track picker, where
        // the newest unlocked track is preselected.
        case 14:
        	switch(keyCode)
            {
            case -2: 
            case KEY_NUM8:
                if((scrollFlags & 2) == 2)
                    scrollY++;
                break;

            case -1: 
            case KEY_NUM2:
                if((scrollFlags & 1) == 1)
                    scrollY--;
                break;

            case -7: 
            case -6: 
                showTrackSelect();
                break;

            default:
                break;
            }
            break;
            
        default:
        	break;
        }
        lastKey = keyCode;
    }

    /**
     * Clears the matching driving flag on any screen. Once no flag is held, coasting turns on. It
     * stays off from the start of a race until the first release, so the car does not coast before
     * a key has been let go.
     */
    protected void keyReleased(int keyCode)
    {
        switch(keyCode)
        {
        default:
            break;

        case -3: 
        case KEY_NUM1:
            steerLeft = false;
            break;

        case -4: 
        case KEY_NUM3:
            steerRight = false;
            break;

        case -1: 
        case KEY_NUM2:
            accelerate = false;
            break;

        case -2: 
        case KEY_NUM5:
            brake = false;
            break;
        }
        if(!coasting && !steerLeft && !steerRight && !accelerate && !brake)
            coasting = true;
    }

    /**
     * Returns a value from 0 to max inclusive: nextInt() % (max + 1) lies between -max and max,
     * and the sign is dropped. The generator is seeded with the clock on first use.
     */
    private int randomInt(int max)
    {
        if(random == null)
            random = new Random(System.currentTimeMillis());
        int i = random.nextInt() % (max + 1);
        return i >= 0 ? i : -i;
    }

    /**
     * Draws the lap clock as MM'SS'' in the left 39 pixels of the HUD, one character per 6-pixel
     * column. With raceTime at 1000 ticks, 1000 / 15 = 66 seconds, so min is 1 and sec is 6, shown
     * as 01'06''.
     */
    private void drawRaceTimer(Graphics g)
    {
        int indexes[] = new int[3];
        if(gameState == 4);
        g.setClip(0, 0, 39, 22);
        g.drawImage(interfaceImage, 0, 0, 20);
        int sec = raceTime / 15 % 60;
        int min = raceTime / 15 / 60;
        indexes[0] = min % 10;
        indexes[1] = min / 10 % 10;
        font.drawText(g, "" + indexes[1], 3, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        font.drawText(g, "" + indexes[0], 9, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        font.drawText(g, "'", 15, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        indexes[0] = sec % 10;
        indexes[1] = sec / 10 % 10;
        font.drawText(g, "" + indexes[1], 21, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        font.drawText(g, "" + indexes[0], 27, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        font.drawText(g, "''", 33, 0, 0, -5, getWidth(), -5, getHeight(), 0);
    }

    /**
     * Draws the race HUD over the road: lap number, speed dial and three-digit speed, blinking
     * fuel, turn arrows, checkpoint banner, hundredths, then the lap clock. Each glyph is cut from
     * a sprite sheet by setting a clip the size of the glyph and drawing the whole sheet shifted
     * so the glyph lands inside it.
     */
    private void drawHud(Graphics g)
    {
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
        g.setClip(39, 0, getWidth(), 13);
        g.drawImage(interfaceImage, 0, 0, 20);
        byte labelX[] = {
            2, 24, 40, 57
        };
        byte labelWidth[] = {
            18, 14, 15, 16
        };
        // Laps 1 and 2 each crop a different width from fontsImage into the same spot; any higher
        // value shows the third crop.
        if(lapNumber == 1)
        {
            g.setClip(77, 1, 13, 5);
            g.drawImage(fontsImage, 77, -14, 20);
        } else
        if(lapNumber == 2)
        {
            g.setClip(77, 1, 15, 5);
            g.drawImage(fontsImage, 63, -14, 20);
        } else
        {
            g.setClip(77, 1, 17, 5);
            g.drawImage(fontsImage, 47, -14, 20);
        }
        g.setClip(84, 53, 11, 11);
        g.drawImage(otherImage, 37, 52, 20);
        g.setColor(0xaa0000);
        int arc;
        // The needle angle is -speed / 5 - 150, brought into 0 to 359 by adding 360. Speed 0 gives
        // 210, 500 gives 110 and 1000 gives 10, a sweep of 200 degrees.
        for(arc = -speed * 200 / 1000 - 150; arc > 360; arc -= 360);
        for(; arc < 0; arc += 360);
        // The listed angles are nudged up by one degree, so speed 0 draws at 211.
        if(arc == 210 || arc == 143 || arc == 128 || arc == 87 || arc == 45 || arc == 30 || arc == -37)
            arc++;
        g.fillArc(86, 55, 8, 8, arc, 0);
        g.setColor(255, 150, 7);
        g.setClip(83, 46, 14, 7);
        g.fillRect(83, 46, 14, 7);
        // The readout scales speed by 233 / 1000, so 1000 shows 233 and 900 shows 209. At top
        // speed a random 0 or 1 is added, so the number flickers.
        int formated = speed * 233 / 1000;
        if(speed == maxSpeed[selectedCar])
            formated += randomInt(1);
        // startX is each digit's left edge in the small digit strip and digitWidth is its width.
        // Clipping to digitWidth at the target x and shifting the sheet left by startX shows a
        // single digit.
        byte startX[] = {
            0, 4, 6, 9, 12, 16, 19, 23, 26, 30
        };
        byte digitWidth[] = {
            3, 1, 2, 2, 3, 2, 3, 2, 3, 3
        };
        int indexes[] = new int[3];
        indexes[0] = formated % 10;
        indexes[1] = formated / 10 % 10;
        indexes[2] = formated / 100 % 10;
        g.setClip(84, 47, digitWidth[indexes[2]], 5);
        g.drawImage(fontsImage, 84 - startX[indexes[2]], 38, 20);
        g.setClip(88, 47, digitWidth[indexes[1]], 5);
        g.drawImage(fontsImage, 88 - startX[indexes[1]], 38, 20);
        g.setClip(92, 47, digitWidth[indexes[0]], 5);
        g.drawImage(fontsImage, 92 - startX[indexes[0]], 38, 20);
        // At 5 or more, the fuel count is drawn on every frame. Below 5 it is skipped whenever
        // raceTime is a multiple of fuel + 1, so at 1 it shows every other tick; at 0 it shows
        // steadily. A beep plays on each frame drawn with fuel under 5.
        if(fuel == 0 || fuel >= 5 || raceTime % (fuel + 1) != 0)
        {
            indexes[0] = fuel % 10;
            indexes[1] = fuel / 10 % 10;
            byte startX2[] = {
                0, 7, 12, 19, 26, 33, 40, 47, 54, 61
            };
            byte digitWidth2[] = {
                6, 4, 6, 6, 6, 6, 6, 6, 6, 6
            };
            g.setClip(getWidth() / 2 - 6, 10, digitWidth2[indexes[1]], 8);
            g.drawImage(fontsImage, (getWidth() / 2 - 6) - startX2[indexes[1]], 10, 20);
            g.setClip(getWidth() / 2, 10, digitWidth2[indexes[0]], 8);
            g.drawImage(fontsImage, getWidth() / 2 - startX2[indexes[0]], 10, 20);
            if(fuel < 5 && soundOn && soundEffects != null)
                soundEffects.playBeepSound();
        }
        // A warning shows while turnTimer is 1 to 14. turnTimer grows here once per painted frame
        // and stays at 15 until updateRace starts a new warning. Codes -2 and 1 draw the arrow
        // crop mirrored.
        if(turnTimer > 0 && turnTimer < 15)
        {
            if(turnDirection == -2)
            {
                g.setClip(getWidth() / 2 - 6, 20, 13, 13);
                directgraphics.drawImage(otherImage, getWidth() / 2 - 6 + 13, 20, 24, DirectGraphics.FLIP_HORIZONTAL);
            } else
            if(turnDirection == -1)
            {
                g.setClip(getWidth() / 2 - 6, 20, 13, 13);
                g.drawImage(otherImage, getWidth() / 2 - 6 - 16, 20, 20);
            } else
            if(turnDirection == 1)
            {
                g.setClip(getWidth() / 2 - 6, 20, 13, 13);
                directgraphics.drawImage(otherImage, getWidth() / 2 - 6 + 16 + 13 - 1, 20, 24, DirectGraphics.FLIP_HORIZONTAL);
            } else
            if(turnDirection == 2)
            {
                g.setClip(getWidth() / 2 - 6, 20, 13, 13);
                g.drawImage(otherImage, getWidth() / 2 - 6 - 1, 20, 20);
            }
            turnTimer++;
        }
        // checkpointFlash starts at 1 when a checkpoint is taken and counts up once per frame;
        // after 15 it returns to 0. The banner is drawn on even counts, so it blinks on alternate
        // frames for about 15 frames.
        if(checkpointFlash != 0)
        {
            checkpointFlash++;
            if(checkpointFlash > 15)
                checkpointFlash = 0;
            if(checkpointFlash % 2 == 0)
            {
                g.setClip(getWidth() / 2 - 24, 37, 49, 7);
                g.drawImage(checkpointImage, getWidth() / 2 - 24, 37, 20);
            }
        }
        // Hundredths of a second: raceTime 1000 gives 1000 * 100 / 15 = 6666, so 66, drawn at x 39
        // and 45, right of the clock.
        int ms = raceTime * 100 / 15 % 100;
        int sec = raceTime / 15 % 60;
        int min = raceTime / 15 / 60;
        indexes[0] = ms % 10;
        indexes[1] = ms / 10 % 10;
        font.drawText(g, "" + indexes[1], 39, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        font.drawText(g, "" + indexes[0], 45, 0, 0, -5, getWidth(), -5, getHeight(), 0);
        drawRaceTimer(g);
    }

    /**
     * Draws whatever gameState calls for. paint is also where a race with no fuel left switches to
     * game over.
     */
    protected void paint(Graphics g)
    {
        switch(gameState)
        {
        case 0: // '\0'
            g.setClip(0, 0, getWidth(), getHeight());
            if(logoImage != null)
                g.drawImage(logoImage, (getWidth() - 36) / 2, (getHeight() - 11) / 2, 20);
            break;

        case 1: // '\001'
            g.setClip(0, 0, getWidth(), getHeight());
            g.drawImage(coverImage, 0, 0, 20);
            break;

        case 5: // '\005'
            drawRace(g);
            // Checked after drawing, so the frame in which fuel runs out is still shown. From then
            // on updateState only repaints the game-over caption and no longer calls updateRace.
            if(fuel <= 0)
            {
                if(soundOn && soundEffects != null)
                {
                    soundEffects.stopSound();
                    soundEffects.playGameOverSound();
                }
                gameState = gameOverState;
            }
            break;

        case 4: // '\004'
            drawCountdown(g);
            break;

        case 6: // '\006'
            drawFinishBanner(g);
            break;

        case 7: // '\007'
            drawGameOver(g);
            break;

        case 2: // '\002'
            drawCarSelect(g);
            break;

        case 8: // '\b'
            drawSettingsMenu(g);
            break;

        case 9: // '\t'
            drawMenuItem(g);
            break;

        case 10: // '\n'
            drawInstructions(g);
            break;

        case 11: // '\013'
            drawAbout(g);
            break;

        case 12: // '\f'
            drawSoundOptions(g);
            break;

        case 13: // '\r'
            drawBestTimes(g);
            break;

        case 3: // '\003'
            drawTrackSelect(g);
            break;
            
        case 14:
        	drawLapSummary(g);
        	break;
        	
        default:
        	break;
        }
    }

    
    /**
     * Lists the three lap times and their total in min'ss''hh form on the framed panel. A lap not
     * completed in this race keeps its earlier value, or 89985 if it was never set.
     */
    private void drawLapSummary(Graphics g) 
	{
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);

    	drawBackground(g);

    	int tl = lapTimes[0];
		int min = tl/15/60;
		int sec = tl/15%60;
		int ms = tl*100/15%100;
    	// Seconds and hundredths are zero-padded to two digits, so a lap of 1000 ticks reads
    	// 1'06''66.
    	String s1 = "" + min + "'" + (sec < 10 ? "0" : "") + sec + "''" + (ms < 10 ? "0" : "") + ms + "\n\n";
    	tl = lapTimes[1];
		min = tl/15/60;
		sec = tl/15%60;
		ms = tl*100/15%100;
		String s2 = "" + min + "'" + (sec < 10 ? "0" : "") + sec + "''" + (ms < 10 ? "0" : "") + ms + "\n\n";
		tl = lapTimes[2];
		min = tl/15/60;
		sec = tl/15%60;
		ms = tl*100/15%100;
		String s3 = "" + min + "'" + (sec < 10 ? "0" : "") + sec + "''" + (ms < 10 ? "0" : "") + ms;
		
		tl = lapTimes[0] + lapTimes[1] + lapTimes[2];
		min = tl/15/60;
		sec = tl/15%60;
		ms = tl*100/15%100;
		
		String s4 =  "" + min + "'" + (sec < 10 ? "0" : "") + sec + "''" + (ms < 10 ? "0" : "") + ms + " \n\n";
		
		font.drawText(g, "Lap Time", getWidth() / 2, 4, 0, 0, getWidth(), 0, 118, 1);
		String text = "" + s1 + "" + s2 + "" + s3 + "\n\nToal\n" + s4 + "";
		// drawText returns the scroll flags that keyPressed reads; bit 1 also draws the arrow at
		// the top, and bit 2 the flipped arrow at the bottom.
		scrollFlags = font.drawText(g, text, 4, 14, scrollY, 3, getWidth() - 3, 13, getHeight() - 17, 0);

		if ((scrollFlags & 0x1) == 0x1) 
		{
			g.setClip(getWidth() - 5, 13, 5, 3);
			g.drawImage(fontsImage2, getWidth() - 5 - 217, 13, Graphics.TOP | Graphics.LEFT);
		}

		if ((scrollFlags & 0x2) == 0x2) 
		{
			g.setClip(getWidth() - 5, getHeight() - 15, 5, 3);
			dg.drawImage(fontsImage2, getWidth() - 5 - 217, getHeight() - 15 + 2, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		}

		font.drawText(g, "done", 0, getHeight() - 7, 0, 0, getWidth(), 0, getHeight(), 0);
	}



	/**
	 * Shows the stored best lap for each of the three tracks in the same min'ss''hh format; a
	 * track never finished shows 99'59''00.
	 */
	private void drawBestTimes(Graphics g) 
	{
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);

    	drawBackground(g);

		String s1 = "Paris :\n   " + bestTimes[0] / 15 / 60 + "'" + (bestTimes[0] / 15 % 60 < 10 ? "0" : "") + bestTimes[0] / 15 % 60
    	 		+ "''" + (bestTimes[0] * 100 / 15 % 100 < 10 ? "0" : "") + bestTimes[0] * 100 / 15 % 100 + "\n"; 
    	
		String s2 = "\nBerlin :\n   " + bestTimes[1] / 15 / 60 + "'" + (bestTimes[1] / 15 % 60 < 10 ? "0" : "") + bestTimes[1] / 15 % 60
    	 		+ "''" + (bestTimes[1] * 100 / 15 % 100 < 10 ? "0" : "") + bestTimes[1] * 100 / 15 % 100 + "\n"; 

		String s3 = "\nLondon :\n   " + bestTimes[2] / 15 / 60 + "'" + (bestTimes[2] / 15 % 60 < 10 ? "0" : "") + bestTimes[2] / 15 % 60
    	 		+ "''" + (bestTimes[2] * 100 / 15 % 100 < 10 ? "0" : "") + bestTimes[2] * 100 / 15 % 100 + "\n"; 
    	
		font.drawText(g, "Best Times", getWidth() / 2, 4, 0, 0, getWidth(), 0, 118, 1);
		String text = "" + s1 + "" + s2 + "" + s3 + "";
		scrollFlags = font.drawText(g, text, 4, 14, scrollY, 3, getWidth() - 3, 13, getHeight() - 17, 0);

		if ((scrollFlags & 0x1) == 0x1) 
		{
			g.setClip(getWidth() - 5, 13, 5, 3);
			g.drawImage(fontsImage2, getWidth() - 5 - 217, 13, Graphics.TOP | Graphics.LEFT);
		}

		if ((scrollFlags & 0x2) == 0x2) 
		{
			g.setClip(getWidth() - 5, getHeight() - 15, 5, 3);
			dg.drawImage(fontsImage2, getWidth() - 5 - 217, getHeight() - 15 + 2, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		}

		font.drawText(g, "back", getWidth() - 1, this.getHeight() - 7, 0, 0, this.getWidth() + 10, 0, this.getHeight() + 10, 2);
	}



	/**
	 * Draws the pause menu with a highlight bar behind the selected row. Rows start at y 20 and
	 * sit 8 pixels apart, matching settingsRow 0 to 2.
	 */
	private void drawSettingsMenu(Graphics g) 
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		
		drawBackground(g);

		font.drawText(g, "Setting", this.getWidth() / 2, 4, 0, 0, this.getWidth(), 0, 118, 1);

		g.setClip(7, 20 + 8 * settingsRow, this.getWidth() - 7, 28 + 8 * settingsRow);
		// The bar is filled as an ARGB polygon whose 0xaa alpha leaves the panel partly visible
		// through it.
		dg.fillPolygon(new int[] { 7, this.getWidth() - 7, this.getWidth() - 7, 7 }, 0, 
				new int[] { 20 + 8 * settingsRow, 20 + 8 * settingsRow, 28 + 8 * settingsRow, 28 + 8 * settingsRow }, 0,  
				4, 0xaaffffff);
		
		font.drawText(g, "Resume", this.getWidth() / 2, 20, 0, 0, this.getWidth(), 0, this.getHeight() - 20, 1);
		font.drawText(g, "Settings", this.getWidth() / 2, 28, 0, 0, this.getWidth(), 0, this.getHeight() - 20, 1);
		font.drawText(g, "Back to title", this.getWidth() / 2, 36, 0, 0, this.getWidth(), 0, this.getHeight() - 20, 1);
		font.drawText(g, "select", 0, this.getHeight() - 7, 0, 0, this.getWidth(), 0, this.getHeight(), 0);
		font.drawText(g, "back", getWidth() - 1, this.getHeight() - 7, 0, 0, this.getWidth() + 10, 0, this.getHeight() + 10, 2);
	}



	/**
	 * Uses the same layout as the pause menu, with two rows: optionRow 0 is sound and 1 is
	 * vibration, each showing its current On or Off.
	 */
	private void drawSoundOptions(Graphics g) 
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		drawBackground(g);

    	font.drawText(g, "Setting", this.getWidth() / 2, 4, 0, 0, this.getWidth(), 0, 118, 1);

		g.setClip(6, 20 + 8 * optionRow, this.getWidth() - 6, 28 + 8 * optionRow);
		dg.fillPolygon(new int[] { 6, this.getWidth() - 6, this.getWidth() - 6, 6 }, 0, 
				new int[] { 20 + 8 * optionRow, 20 + 8 * optionRow, 28 + 8 * optionRow, 28 + 8 * optionRow }, 0,  
				4, 0xaaffffff);
		
		font.drawText(g, "Sound", 10, 20, 0, 0, 128, 0, 118, 0);
		font.drawText(g, soundOn ? "On" : "Off", 70, 20, 0, 0, 128, 0, 118, 0);
		font.drawText(g, "vibration", 10, 28, 0, 0, 128, 0, 118, 0);
		font.drawText(g, vibrationOn ? "On" : "Off", 70, 28, 0, 0, 128, 0, 118, 0);
		font.drawText(g, "select", 0, this.getHeight() - 7, 0, 0, this.getWidth() + 10, 0, this.getHeight() + 10, 0);
		font.drawText(g, "back", this.getWidth() - 1, this.getHeight() - 7, 0, 0, this.getWidth() + 10, 0, this.getHeight() + 10, 2);
	}



	/**
	 * Shows the program credits as scrollable text; the arrows use the same scrollFlags bits as
	 * the other text screens.
	 */
	private void drawAbout(Graphics g) 
	{
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);

    	drawBackground(g);

		String text = "Examplesoft\nRoad Racer\nv. 1.00\n\nProgram by Examplesoft\nExamplesoft 2004."
			+ "\nAll rights reserved.";
		font.drawText(g, "About", getWidth() / 2, 4, 0, 0, getWidth(), 0, 118, 1);
		
		scrollFlags = font.drawText(g, text, 4, 14, scrollY, 3, getWidth() - 3, 13, getHeight() - 17, 0);

		if ((scrollFlags & 0x1) == 0x1) 
		{
			g.setClip(getWidth() - 5, 13, 5, 3);
			g.drawImage(fontsImage2, getWidth() - 5 - 217, 13, Graphics.TOP | Graphics.LEFT);
		}

		if ((scrollFlags & 0x2) == 0x2) 
		{
			g.setClip(getWidth() - 5, getHeight() - 15, 5, 3);
			dg.drawImage(fontsImage2, getWidth() - 5 - 217, getHeight() - 15 + 2, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		}

		font.drawText(g, "back", getWidth() - 1, this.getHeight() - 7, 0, 0, this.getWidth() + 10, 0, this.getHeight() + 10, 2);
	}



	/**
	 * Draws the shared framed panel: a full-screen fill, box.png at the four corners, two
	 * overlapping opaque rectangles joining them, and a bar along the bottom 7 pixels where the
	 * soft-key labels are written.
	 */
	private void drawBackground(Graphics g) 
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.setColor(0x002e0000);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		g.drawImage(boxImage, 3, 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(boxImage, this.getWidth() - 3, 3, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(boxImage, 3, this.getHeight() - 12, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(boxImage, this.getWidth() - 3, this.getHeight() - 12, Graphics.BOTTOM | Graphics.RIGHT);
		dg.fillPolygon(new int[] { 9, this.getWidth() - 9, this.getWidth() - 9, 9 }, 0, 
				new int[] { 4, 4, this.getHeight() - 12, this.getHeight() - 12 }, 0,  
				4, 0xFFFFBE00);
		dg.fillPolygon(new int[] { 4, this.getWidth() - 4, this.getWidth() - 4, 4 }, 0, 
				new int[] { 9, 9, this.getHeight() - 12, this.getHeight() - 12 }, 0,  
				4, 0xFFFFBE00);	
		
		g.drawImage(boxImage, -3, this.getHeight() - 8, Graphics.TOP | Graphics.LEFT);
		g.drawImage(boxImage, this.getWidth() + 3, this.getHeight() - 8, Graphics.TOP | Graphics.RIGHT);
		dg.fillPolygon(new int[] { 0, this.getWidth(), this.getWidth(), 0 }, 0, 
				new int[] { this.getHeight() - 7, this.getHeight() - 7, this.getHeight(), this.getHeight() }, 0,  
				4, 0xFFFFBE00);
	}



	/**
	 * Scrollable instructions; here the arrows are drawn at the left edge instead of the right.
	 */
	private void drawInstructions(Graphics g) 
	{
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		drawBackground(g);

    	String text = "Be the 1st car in completing 3 laps. Accelerate, steer and brake wisely to pass all the challenging bends and make sure your opponents don't pass you"
    			+ ".\n\n2, up\n  Accelerate\n1, left\n  Turn left\n3, right\n  Turn right\n5, down\n  Brake\n"; 
    	font.drawText(g, "Instruction", getWidth() / 2, 4, 0, 0, getWidth(), 0, 118, 1);
		
		scrollFlags = font.drawText(g, text, 4, 14, scrollY, 3, getWidth() - 3, 13, getHeight() - 17, 0);

		if ((scrollFlags & 0x1) == 0x1) 
		{
			g.setClip(0, 13, 5, 3);
			g.drawImage(fontsImage2, -217, 13, Graphics.TOP | Graphics.LEFT);
		}

		if ((scrollFlags & 0x2) == 0x2) 
		{
			g.setClip(0, getHeight() - 15, 5, 3);
			dg.drawImage(fontsImage2, -217, getHeight() - 15 + 2, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
		}

		font.drawText(g, "back", getWidth() - 1, this.getHeight() - 7, 0, 0, this.getWidth() + 10, 0, this.getHeight() + 10, 2);
	}



	/**
	 * The main menu shows one label at a time over the cover, with arrows above and below it. The
	 * arrows are always drawn, since the list wraps both ways.
	 */
	private void drawMenuItem(Graphics g) 
	{
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.setClip(0, 0, getWidth(), getHeight());
		g.drawImage(coverImage, 0, 0, 20);

		g.setClip(getWidth() / 2 - 2, getHeight() - 11 - 5, 5, 3);
		g.drawImage(fontsImage2, getWidth() / 2 - 2 - 217, getHeight() - 11 - 5, Graphics.TOP | Graphics.LEFT);

		g.setClip(getWidth() / 2 - 2, getHeight() - 2, 5, 3);
		dg.drawImage(fontsImage2, getWidth() / 2 - 2 - 217, getHeight() - 2 + 2, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);

		font.drawText(g, menuLabels[menuIndex], getWidth() / 2, getHeight() - 6 - 5, 0, 0, 300, 0, 300, 1);
	}



	/**
	 * Draws the track picker from crops of the preview images; trackIndex chooses which flag, city
	 * crop and map crop appear. A locked track shows LOCKED in place of the select label, using
	 * the same test as keyPressed.
	 */
	private void drawTrackSelect(Graphics g) 
	{
		g.setColor(0x002e0000);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		if (trackIndex == 0) 
		{
			g.setClip(6, 32, 16, 14);
			g.drawImage(flagImage, -10, 32, 20);
		}
		else if (trackIndex == 1) 
		{
			g.setClip(6, 32, 16, 14);
			g.drawImage(flagImage, 6, 32, 20);
		}
		else 
		{
			g.setClip(6, 32, 16, 14);
			g.drawImage(flagImage, -26, 32, 20);
		}

	
		if (trackIndex == 0) 
		{
			g.setClip(5, 23, 26, 7);
			g.drawImage(cityImage, 5, 16, 20);
		}
		else if (trackIndex == 1) 
		{
			g.setClip(3, 23, 26, 7);
			g.drawImage(cityImage, 3, 9, 20);
		}
		else 
		{
			g.setClip(1, 23, 26, 7);
			g.drawImage(cityImage, 1, 23, 20);
		}

		g.setClip(35, 15, 60, 37);
		g.drawImage(selectImage, -61, 15, 20);

		g.setClip(29, 18, 5, 3);
		g.drawImage(selectImage, -53, -14, 20);
		g.setClip(29, 47, 5, 3);
		g.drawImage(selectImage, -60, 15, 20);

		g.setClip(0, 0, 96, 11);
		g.drawImage(selectImage, 0, 0, 20);

		if (trackIndex == 0) 
		{
			g.setClip(40, 17, 49, 32);
			g.drawImage(trackImage, 40, 17, 20);
		}
		else if (trackIndex == 1) 
		{
			g.setClip(40, 17, 50, 32);
			g.drawImage(trackImage, -62, 17, 20);
		}
		else 
		{
			g.setClip(40, 17, 51, 32);
			g.drawImage(trackImage, -10, 17, 20);
		}

		if (trackIndex > unlockedTracks)
			font.drawText(g, "LOCKED", this.getWidth() / 2 + 16, this.getHeight() / 2, 0, 0, this.getWidth(), 0, this.getHeight(), 1);
		else {
			g.setClip(0, getHeight() - 9, 96, 9);
			g.drawImage(selectImage, 0, getHeight() - 9 - 22, 20);
		}
	}



	/**
	 * The car picker crops previewCar in 47-pixel columns: car 2 is drawn at 41 - 94, so its
	 * column lands in the 47-pixel window at x 41. The selector strip moves up 10 pixels per car.
	 */
	private void drawCarSelect(Graphics g)
    {
        g.setColor(0x2e0000);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setClip(0, 0, getWidth(), 11);
        g.drawImage(selectImage, 0, -11, 20);
        g.setClip(35, 15, 60, 37);
        g.drawImage(selectImage, -61, 15, 20);
        g.setClip(29, 18, 5, 3);
        g.drawImage(selectImage, -53, -14, 20);
        g.setClip(29, 47, 5, 3);
        g.drawImage(selectImage, -60, 15, 20);
        g.setClip(45, 170, 10, 13);
        if(markerImage != null)
            g.drawImage(markerImage, 45, 170, 20);
        g.setClip(4, 20, 21, 10);
        if(selectorImage != null)
            g.drawImage(selectorImage, 4, 20 - 10 * selectedCar, 20);
        g.setClip(4, 34, 21, 10);
        if(selectorImage != null)
            g.drawImage(selectorImage, -17, 34 - 10 * selectedCar, 20);
        g.setClip(41, 17, 47, 32);
        if(previewCar != null)
            g.drawImage(previewCar, 41 - selectedCar * 47, 17, 20);
        g.setClip(0, getHeight() - 9, 96, 9);
        g.drawImage(selectImage, 0, getHeight() - 9 - 22, 20);
    }

    /**
     * Draws the race under the banner only when stateTimer is 0, the frame painted by updateRace
     * as the race ends; any later paint in this state draws only the banner.
     */
    private void drawFinishBanner(Graphics g)
    {
        if(stateTimer == 0)
            drawRace(g);
        g.setClip(getWidth() / 2 - 22, 22, 40, 18);
        g.drawImage(flag2Image, getWidth() / 2 - 22, 22, 20);
        g.setClip(getWidth() / 2 - 32, 32, 64, 18);
        g.drawImage(textImage, getWidth() / 2 - 32, -43, 20);
    }

    /**
     * Draws only the game-over caption crop; updateState repaints it each tick without redrawing
     * the race behind it.
     */
    private void drawGameOver(Graphics g)
    {
        g.setClip(getWidth() / 2 - 29, 30, 58, 34);
        g.drawImage(textImage, getWidth() / 2 - 29, -11, 20);
    }

    /**
     * The countdown paints the race scene, which does not move yet, with one caption crop until
     * tick 30 and another after it.
     */
    private void drawCountdown(Graphics g)
    {
        drawRace(g);
        if(stateTimer > 30)
        {
            g.setClip(getWidth() / 2 - 27, 32, 55, 20);
            g.drawImage(textImage, getWidth() / 2 - 27, 11, 20);
        } else
        {
            g.setClip(getWidth() / 2 - 35, 32, 72, 21);
            g.drawImage(textImage, getWidth() / 2 - 35, 32, 20);
        }
    }

    

    /**
     * Draws one tunnel facade tile from a grid of 43 by 52 cells, placed relative to the tunnel
     * centre px and mouth bottom py and raised by the mouth height ph. drawTunnelPieceAt below
     * does the same without ph. The caller's clip decides which part shows.
     */
    private void drawTunnelPiece(DirectGraphics directgraphics, int x, int y, int px, int py, int ph)
    {
        directgraphics.drawImage(tunnelImage, px - 43 * x, py - ph - 52 * y - 53, 20, 0);
    }

    private void drawTunnelPieceAt(DirectGraphics directgraphics, int x, int y, int px, int py)
    {
        directgraphics.drawImage(tunnelImage, px - 43 * x, py - 52 * y - 53, 20, 0);
    }

    /**
     * Renders the road as ten slices from the horizon toward the car, nearest last so it covers
     * the rest. A first pass sums curvature (trackHeights) and slope (trackBends) over the next
     * ten segments to find the far end. A look-ahead pass then finds tunnel entrances, interiors
     * and exits and the grass line, and the background or tunnel fill follows. The main pass
     * unwinds the sums slice by slice, drawing road, poles, tunnel walls and opponents; the
     * player's car, smoke and HUD come last.
     */
    private void drawRace(Graphics g)
    {
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
        boolean poleVisible = false;
        boolean checkpointStripe = false;
        boolean tunnelEntrance = false;
        boolean insideTunnel = false;
        boolean tunnelExit = false;
        int opponentX[] = new int[opponentCount];
        int poleLeftX = 0;
        int poleRightX = 0;
        int poleY = 0;
        int poleStep = 0;
        int tunnelLeft = 0;
        int tunnelRight = 0;
        int tunnelBottom = 0;
        int tunnelMarkY = 0;
        int tunnelHeight = 0;
        int x1[] = new int[4];
        int y1[] = new int[4];
        int x2[] = new int[4];
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int baseOffset = 0;
        int bendAcc = 0;
        // Slice widths follow perspective / i + 5: with perspective 40, the nearest slice (i = 1)
        // is 45 and the farthest (i = 10) is 9. The inner road half-width is twice this, and the
        // outer edge is 1.2 times that.
        int stepWidth = perspective / 11 + 5;
        g.setColor(skyColor[trackIndex]);
        g.setClip(0, 9, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        int offsetX = baseOffset - (scrollPosition - trackOffset);
        int baseX = centerX;
        for(int i = 1; i < 11; i++)
        {
            stepWidth = perspective / i + 5;
            offsetX += trackHeights[(segmentIndex + i) % trackLength];
            bendAcc += trackBends[(segmentIndex + i) % trackLength];
            if(i != 1)
            {
                // startValue is 1 and extraValue is 10. Each step therefore moves the far point
                // sideways by the full running curvature sum but down by only a tenth of the
                // running slope sum, with the division truncating toward zero.
                centerX = (centerX * startValue + offsetX) / startValue;
                centerY = (centerY * extraValue + bendAcc) / extraValue;
            } else
            {
                int curveLeft = baseX - stepWidth * 2 + offsetX;
                int curveRight = baseX + stepWidth * 2 + offsetX;
            }
        }

        // The far end is shifted against lateralOffset, so when the car drifts right the road is
        // drawn further left.
        int curX = (centerX - lateralOffset) * startValue - offsetX;
        int curY = (centerY * extraValue - bendAcc) / extraValue;
        int horizon = getHeight() / 2;
        int edgeLeftTop = curX - stepWidth * 2 + offsetX;
        int edgeRightTop = curX + stepWidth * 2 + offsetX;
        int roadTopY = horizon + stepWidth + bendAcc;
        int roadTopY2 = horizon + stepWidth + bendAcc;
        int edgeLeftBot = curX - (stepWidth * 2 * 12) / 10 + offsetX;
        int edgeRightBot = curX + (stepWidth * 2 * 12) / 10 + offsetX;
        int groundY = roadTopY;
        int grassY = groundY;
        int prevAccY = bendAcc;
        int prevOffX = offsetX;
        int prevHorizonY = horizon;
        int prevCurX = curX;
        int prevRoadY = roadTopY;
        int prevEdgeLeft = edgeLeftTop;
        int prevEdgeRight = edgeRightTop;
        int tunnelSignX = 0;
        int tunnelSegIdx = 0;
        boolean drawingFirst = true;
        // look ahead for tunnel entrances and exits within the visible segments
        for(int back = 10; back > 0; back--)
        {
            // Walks the same ten slices as the main pass, using copies of its variables, so tunnel
            // positions and the grass line are known before anything is drawn.
            prevOffX -= trackHeights[(segmentIndex + back) % trackLength];
            prevAccY -= trackBends[(segmentIndex + back) % trackLength];
            int stepW = perspective / back + 5;
            int stepY = prevHorizonY + stepW + prevAccY;
            // grassY becomes the far edge of the first slice whose near edge is at or below it on
            // screen; the grass image is drawn from there down.
            if(drawingFirst && stepY >= prevRoadY)
            {
                grassY = prevRoadY;
                drawingFirst = false;
            }
            // lapMarkers are read in pairs as tunnel entrance and exit. An entrance or exit within
            // sight records that slice's screen rectangle and step index. Slices from 10 after the
            // entrance to 10 before the exit count as inside the tunnel.
            for(int t = 0; t < lapMarkers.length; t += 2)
            {
                if(segmentIndex + back == lapMarkers[t])
                {
                    tunnelEntrance = true;
                    tunnelLeft = prevEdgeLeft;
                    tunnelRight = prevEdgeRight;
                    tunnelBottom = prevRoadY;
                    tunnelMarkY = prevRoadY;
                    tunnelHeight = stepW;
                    tunnelSegIdx = back;
                } else
                if(segmentIndex + back >= lapMarkers[t] + 10 && segmentIndex + back <= lapMarkers[t + 1] - 10)
                {
                    insideTunnel = true;
                } else
                if(segmentIndex + back == lapMarkers[t + 1])
                {
                    tunnelExit = true;
                    tunnelLeft = prevEdgeLeft;
                    tunnelRight = prevEdgeRight;
                    tunnelBottom = prevRoadY;
                    tunnelMarkY = prevRoadY;
                    tunnelHeight = stepW;
                    tunnelSegIdx = back;
                }
            }

            prevRoadY = stepY;
            prevEdgeLeft = prevCurX - (stepW * 2 * 12) / 10 + prevOffX;
            prevEdgeRight = prevCurX + (stepW * 2 * 12) / 10 + prevOffX;
            prevCurX = (prevCurX * startValue - prevOffX) / startValue;
            prevHorizonY = (prevHorizonY * extraValue - prevAccY) / extraValue;
        }

        // Inside a tunnel the whole view is filled dark and the background and grass are skipped.
        // The sign crop is picked by track, from row 2, 1 or 0 of tunnelImage, and drawn only when
        // its top lies above the grass line.
        if(insideTunnel)
        {
            g.setColor(darkBlueColor);
            g.setClip(0, 9, getWidth(), getHeight());
            g.fillRect(0, 0, getWidth(), getHeight());
            tunnelSignX = edgeLeftBot - 7;
            g.setColor(0xffffff);
            g.setClip(tunnelSignX + 8, roadTopY - 17, 41, 17);
            if(roadTopY - 19 < grassY)
            {
                int iconY = 0;
                if(trackIndex == 0)
                    iconY = 2;
                else
                if(trackIndex == 1)
                    iconY = 1;
                g.drawImage(tunnelImage, tunnelSignX - 1 + 8, roadTopY - 17 - 17 * iconY, 20);
            }
        } else
        {
            // Approaching an exit, the view is filled dark and the clip is narrowed to the exit
            // mouth, so the scenery appears only through the opening.
            if(tunnelExit)
            {
                g.setColor(darkBlueColor);
                g.setClip(0, 9, getWidth(), getHeight());
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setClip(tunnelLeft, tunnelBottom - tunnelHeight, tunnelRight - tunnelLeft, tunnelHeight);
            } else
            {
                g.setClip(0, 9, getWidth(), getHeight());
            }
            // The background scrolls opposite to scrollPosition and wraps by the image width. On
            // track 0, with width 120, scrollPosition 130 gives bgX -130, which becomes 110 after
            // adding 120 twice.
            int bgX = -scrollPosition;
            int bgRow = 0;
            int bgWidth;
            if(trackIndex == 0)
                bgWidth = 120;
            else
            if(trackIndex == 1)
                bgWidth = 133;
            else
                bgWidth = 92;
            for(; bgX > bgWidth; bgX -= bgWidth);
            for(; bgX < 0; bgX += bgWidth);
            // Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT, so the same tile is drawn on both sides
            // of bgX and the two copies meet there. Its top sits at y 22, or higher when the
            // ground line rises.
            g.drawImage(backgroundImages[trackIndex], bgX, groundY - 70 >= 22 ? 22 : groundY - 70, 20);
            g.drawImage(backgroundImages[trackIndex], bgX, groundY - 70 >= 22 ? 22 : groundY - 70, 24);
            g.drawImage(grassImages[trackIndex], 0, grassY, 20);
        }
        boolean firstVisible = true;
        int prevStepWidth = perspective / 11 + 5;
        int curve4[] = new int[4];
        int curve5[] = new int[4];
        // When an entrance is in sight, its mouth rectangle is filled dark before the road, so
        // road slices beyond it are drawn over a dark opening. Otherwise the arrays stay zero and
        // the fill covers nothing.
        if(tunnelEntrance)
        {
            curve4[0] = tunnelLeft;
            curve4[1] = tunnelLeft;
            curve4[2] = tunnelRight;
            curve4[3] = tunnelRight;
            curve5[0] = tunnelBottom;
            curve5[1] = tunnelBottom - tunnelHeight;
            curve5[2] = tunnelBottom - tunnelHeight;
            curve5[3] = tunnelBottom;
        }
        directgraphics.fillPolygon(curve4, 0, curve5, 0, 4, darkBlueColor);
        // draw the road from the far segment towards the car
        for(int k = 10; k > 0; k--)
        {
            // Subtracting this slice's values before projecting unwinds the first pass, so slice k
            // is placed with the curvature and slope of the segments before it.
            offsetX -= trackHeights[(segmentIndex + k) % trackLength];
            bendAcc -= trackBends[(segmentIndex + k) % trackLength];
            int segWidth = perspective / k + 5;
            // The next checkpoint's segment is drawn in whiteColor across the inner road, and the
            // flag is cleared after use so only that slice turns white.
            if(checkpointSegments[nextCheckpoint] == (segmentIndex + k) % trackLength)
                checkpointStripe = true;
            x1[0] = edgeLeftTop;
            x1[1] = curX - segWidth * 2 + offsetX;
            x1[2] = curX + segWidth * 2 + offsetX;
            x1[3] = edgeRightTop;
            y1[0] = roadTopY;
            y1[1] = horizon + segWidth + bendAcc;
            y1[2] = horizon + segWidth + bendAcc;
            y1[3] = roadTopY2;
            x2[0] = edgeLeftBot;
            x2[1] = curX - (segWidth * 2 * 12) / 10 + offsetX;
            x2[2] = curX + (segWidth * 2 * 12) / 10 + offsetX;
            x2[3] = edgeRightBot;
            boolean visible = false;
            // A slice is drawn only if its near edge is at or below its far edge on screen. Slices
            // hidden behind a crest are skipped, along with their poles and opponents.
            if(y1[1] >= y1[0])
            {
                visible = true;
                if(firstVisible)
                    firstVisible = false;
                // Slices beyond the exit mouth are clipped to it, with the clip top kept at or
                // below the HUD line at y 9.
                if(tunnelExit && k > tunnelSegIdx)
                    g.setClip(tunnelLeft, tunnelBottom - tunnelHeight > 9 ? tunnelBottom - tunnelHeight : 9, tunnelRight - tunnelLeft, tunnelHeight);
                else
                    g.setClip(0, 9, getWidth(), getHeight());
                // The wider outer quad is split into two triangles and drawn first. The narrower
                // inner quad is drawn over it in stripeLight or stripeDark by segment parity, so
                // the outer band shows at both edges.
                directgraphics.fillTriangle(x2[0], y1[0], x2[1], y1[1], x2[2], y1[2], (segmentIndex + k) % 2 == 0 ? roadColor : roadEdgeColor);
                directgraphics.fillTriangle(x2[0], y1[0], x2[2], y1[2], x2[3], y1[3], (segmentIndex + k) % 2 == 0 ? roadColor : roadEdgeColor);
                directgraphics.fillTriangle(x1[0], y1[0], x1[1], y1[1], x1[2], y1[2], checkpointStripe ? whiteColor : (segmentIndex + k) % 2 == 0 ? stripeLight[trackIndex] : stripeDark[trackIndex]);
                directgraphics.fillTriangle(x1[0], y1[0], x1[2], y1[2], x1[3], y1[3], checkpointStripe ? whiteColor : (segmentIndex + k) % 2 == 0 ? stripeLight[trackIndex] : stripeDark[trackIndex]);
                checkpointStripe = false;
                // Every 15th segment outside tunnels gets a pair of poles. The nearest such slice
                // seen so far is remembered and drawn in the opponent loop below, so the poles
                // overlap the road already drawn.
                if(!insideTunnel && !tunnelExit && (segmentIndex + k) % 15 == 0 && (!tunnelEntrance || k <= tunnelSegIdx))
                {
                    poleStep = k;
                    poleVisible = true;
                    poleLeftX = curX - (segWidth * 2 * 12) / 10 + offsetX;
                    poleRightX = curX + (segWidth * 2 * 12) / 10 + offsetX;
                    poleY = y1[1];
                }
                // On every fourth segment near a tunnel, orange and then yellow wall panels are
                // drawn on both sides. Each panel is drawn only if its corners are in order and it
                // stays clear of the sign area, from tunnelSignX to tunnelSignX + 74.
                if((insideTunnel || tunnelExit && k < tunnelSegIdx || tunnelEntrance && k > tunnelSegIdx) && (segmentIndex + k) % 4 == 0)
                {
                    curve4[0] = x2[1] - segWidth / 15 - 10;
                    curve4[1] = x2[1] - segWidth / 15 - 10;
                    curve4[2] = x2[0] + segWidth / 15 - 10;
                    curve4[3] = x2[0] + segWidth / 15 - 10;
                    curve5[0] = y1[1] - (segWidth * 12) / 10 - segWidth / 15;
                    curve5[1] = y1[1] - segWidth + segWidth / 15;
                    curve5[2] = y1[0] - prevStepWidth + segWidth / 15;
                    curve5[3] = y1[0] - (prevStepWidth * 12) / 10 - segWidth / 15;
                    if(curve4[1] < curve4[2] && curve4[3] < tunnelSignX)
                        directgraphics.fillPolygon(curve4, 0, curve5, 0, 4, orangeColor);
                    curve4[0] = x2[2] + segWidth / 15 + 10;
                    curve4[1] = x2[2] + segWidth / 15 + 10;
                    curve4[2] = x2[3] - segWidth / 15 + 10;
                    curve4[3] = x2[3] - segWidth / 15 + 10;
                    if(curve4[1] > curve4[2] && curve4[0] > tunnelSignX + 67 + 7)
                        directgraphics.fillPolygon(curve4, 0, curve5, 0, 4, orangeColor);
                    curve4[0] = x2[1] - 10;
                    curve4[1] = x2[1] - 10;
                    curve4[2] = x2[0] - 10;
                    curve4[3] = x2[0] - 10;
                    curve5[0] = y1[1] - (segWidth * 12) / 10;
                    curve5[1] = y1[1] - segWidth;
                    curve5[2] = y1[0] - prevStepWidth;
                    curve5[3] = y1[0] - (prevStepWidth * 12) / 10;
                    if(curve4[1] < curve4[2] && curve4[3] < tunnelSignX)
                        directgraphics.fillPolygon(curve4, 0, curve5, 0, 4, yellowColor);
                    curve4[0] = x2[2] + 10;
                    curve4[1] = x2[2] + 10;
                    curve4[2] = x2[3] + 10;
                    curve4[3] = x2[3] + 10;
                    if(curve4[1] > curve4[2] && curve4[0] > tunnelSignX + 67 + 7)
                        directgraphics.fillPolygon(curve4, 0, curve5, 0, 4, yellowColor);
                }
            }
            // At the entrance slice the facade is tiled three times: above the mouth, then to its
            // left and to its right in bands twice the mouth height, with each clip kept below y
            // 9.
            if(tunnelEntrance && k == tunnelSegIdx)
            {
                int tunnelCenter = (tunnelLeft + tunnelRight) / 2;
                g.setClip(tunnelLeft, tunnelBottom - tunnelHeight * 2 > 9 ? tunnelBottom - tunnelHeight * 2 : 9, tunnelRight - tunnelLeft, tunnelHeight);
                for(int col = -1; col < 3; col++)
                {
                    for(int row = 1; row < 4; row++)
                        drawTunnelPiece(directgraphics, col, row, tunnelCenter, tunnelBottom, tunnelHeight);

                }

                g.setClip(tunnelLeft - tunnelHeight, tunnelBottom - tunnelHeight * 2 > 9 ? tunnelBottom - tunnelHeight * 2 : 9, tunnelHeight, tunnelHeight * 2);
                for(int col = 0; col < 4; col++)
                {
                    for(int row = 1; row < 4; row++)
                        drawTunnelPieceAt(directgraphics, col, row, tunnelCenter, tunnelBottom);

                }

                g.setClip(tunnelRight, tunnelBottom - tunnelHeight * 2 > 9 ? tunnelBottom - tunnelHeight * 2 : 9, tunnelHeight, tunnelHeight * 2);
                for(int col = -1; col < 4; col++)
                {
                    for(int row = 1; row < 4; row++)
                        drawTunnelPieceAt(directgraphics, col, row, tunnelCenter, tunnelBottom);

                }

                // Clearing the flag makes nearer slices count as outside the tunnel when the wall
                // panels are chosen.
                tunnelEntrance = false;
            }
            // The pole is drawn inside the opponent loop but only once per slice, because
            // poleVisible is cleared straight after the first pass.
            for(int opponent = 0; opponent < opponentCount; opponent++)
            {
                if(visible)
                {
                    if(k == poleStep)
                    {
                        if(poleVisible)
                        {
                            int spriteIndex = 0;
                            // spriteRects[0] gives the pole's source x, y, width and height in
                            // otherImage. The left pole ends at the left road edge, and the right
                            // pole starts at the right edge.
                            poleLeftX -= spriteRects[spriteIndex][2];
                            poleY -= spriteRects[spriteIndex][3];
                            g.setClip(poleLeftX, poleY, spriteRects[spriteIndex][2], spriteRects[spriteIndex][3]);
                            g.drawImage(otherImage, poleLeftX - spriteRects[spriteIndex][0], poleY - spriteRects[spriteIndex][1], 20);
                            g.setClip(poleRightX, poleY, spriteRects[spriteIndex][2], spriteRects[spriteIndex][3]);
                            g.drawImage(otherImage, poleRightX - spriteRects[spriteIndex][0], poleY - spriteRects[spriteIndex][1], 20);
                        }
                        poleVisible = false;
                    }
                    if(opponentSegments[opponent] == (segmentIndex + k) % trackLength)
                    {
                        // Opponents are placed across the slice's far edge at (offset + 100) / 200
                        // of its width: offset -72 puts a car 28 / 200, or 14 percent, of the way
                        // from left to right.
                        opponentX[opponent] = x1[0] + (x1[3] - x1[0]) * (opponentOffsets[opponent] + 100) / 200;
                        // Slices more than three steps away get the small 13 by 8 crop; nearer
                        // ones get the 25 by 15 crop.
                        if(k > 3)
                        {
                            g.setClip(opponentX[opponent] - 6, y1[0] - 8, 13, 8);
                            directgraphics.drawImage(carImages[opponentLanes[opponent]], opponentX[opponent] - 6 - 25, roadTopY - 8, 20, 0);
                        } else
                        {
                            g.setClip(opponentX[opponent] - 12, y1[0] - 15, 25, 15);
                            directgraphics.drawImage(carImages[opponentLanes[opponent]], opponentX[opponent] - 12 - 34, roadTopY - 9 - 15, 20, 0);
                        }
                    }
                }
            }

            // This slice's near edge becomes the next slice's far edge, and curX and horizon are
            // unwound the same way as in the look-ahead pass.
            edgeLeftTop = x1[1];
            edgeRightTop = x1[2];
            roadTopY = y1[1];
            roadTopY2 = y1[2];
            edgeLeftBot = x2[1];
            edgeRightBot = x2[2];
            curX = (curX * startValue - offsetX) / startValue;
            horizon = (horizon * extraValue - bendAcc) / extraValue;
            prevStepWidth = segWidth;
        }

        // steerState picks the crop and mirroring of the player's car: 0 takes a 25-pixel crop at
        // offset 34, 1 and 2 a mirrored 30-pixel crop at offset 30, and 3 and 4 an unmirrored
        // 30-pixel crop at offset 0.
        CarLayout carlayout = carLayouts[steerState];
        g.setClip(carX, carY, carlayout.width, 15);
        directgraphics.drawImage(carImages[selectedCar], carX - carlayout.offsetX, carY - 9, 20, carlayout.mirrored ? DirectGraphics.FLIP_HORIZONTAL : 0);
        // Smoke appears on the side away from the turn, and is mirrored for right turns.
        if(steerRight)
        {
            g.setClip(carX - 12, getHeight() - 7, 22, 7);
            directgraphics.drawImage(smokeImage, carX - 12, getHeight() - 7, 20, DirectGraphics.FLIP_HORIZONTAL);
        } else
        if(steerLeft)
        {
            g.setClip(carX + 19, getHeight() - 7, 22, 7);
            directgraphics.drawImage(smokeImage, carX + 19, getHeight() - 7, 20, 0);
        }
        carFlip = !carFlip;
        g.setClip(0, 8, getWidth(), getHeight());
        drawHud(g);
    }

    /**
     * The show methods set gameState and make sure their screen's image group is loaded. Those
     * using menu images test logoImage and reload only when that group is missing, unloading the
     * others first.
     */
    public void showLapSummary()
    {
    	if(logoImage == null)
    	{
    		unloadRaceImages();
    		unloadPreviewImages();
    		loadMenuImages();
    	}
    	scrollY = 0;
        gameState = lapSummaryState;
    }


    /**
     * Opened from the race as the pause menu, with settingsRow starting on Resume.
     */
    public void showSettings()
    {
        if(logoImage == null)
        {
            unloadRaceImages();
            unloadPreviewImages();
            loadMenuImages();
        }
        settingsRow = 0;
        gameState = settingsMenuState;
    }

    
    public void showBestTimes()
    {
        scrollY = 0;
        gameState = bestTimesState;
        if(soundOn && soundEffects != null)
        {
            soundEffects.stopSound();
            soundEffects.playBeepSound();
        }
    }
    
    /**
     * Records where the options screen was opened from, so leaving it returns to the pause menu or
     * the main menu.
     */
    public void showOptions()
    {
        scrollY = 0;
        returnState = gameState;
        gameState = soundOptionsState;
        if(soundOn && soundEffects != null)
        {
            soundEffects.stopSound();
            soundEffects.playBeepSound();
        }
    }

    public void showInstructions()
    {
        scrollY = 0;
        gameState = instructionsState;
        if(soundOn && soundEffects != null)
        {
            soundEffects.stopSound();
            soundEffects.playBeepSound();
        }
    }


    public void showAbout()
    {
        scrollY = 0;
        gameState = aboutState;
        if(soundOn && soundEffects != null)
        {
            soundEffects.stopSound();
            soundEffects.playBeepSound();
        }
    }

    /**
     * Also asks SoundEffects to load its sounds when sound is on.
     */
    public void showMenu()
    {
        if(logoImage == null)
        {
            unloadRaceImages();
            unloadPreviewImages();
            loadMenuImages();
        }
        gameState = menuState;
        if(soundOn && soundEffects != null)
            soundEffects.loadSounds();
    }

    public void showSplash()
    {
        if(logoImage == null)
        {
            unloadRaceImages();
            unloadPreviewImages();
            loadMenuImages();
        }
        gameState = splashState;
    }

    /**
     * Swaps in the picker images only when previewCar is missing.
     */
    public void showCarSelect()
    {
        if(previewCar == null)
        {
            unloadMenuImages();
            unloadRaceImages();
            loadPreviewImages();
        }
        stateTimer = 0;
        gameState = carSelectState;
    }

    /**
     * Switches to racing without resetting anything, so it serves both the end of the countdown
     * and Resume from the pause menu. It reloads images only if the pause dropped them.
     */
    public void startRace()
    {
        if(carImages == null)
        {
            unloadMenuImages();
            unloadPreviewImages();
            loadRaceImages();
        }
        if(soundOn && soundEffects != null)
            ;
        gameState = raceState;
        gameStarted = true;
    }

    public void showTitleScreen()
    {
        if(logoImage == null)
        {
            unloadRaceImages();
            unloadPreviewImages();
            loadMenuImages();
        }
        stateTimer = 0;
        gameState = titleState;
    }

    /**
     * Order matters here: resetRace zeroes trackLength, loadTrack rebuilds the arrays and the
     * length for trackIndex, and initOpponents needs that length. The countdown then runs for 46
     * ticks before startRace.
     */
    public void prepareRace()
    {
        if(carImages == null)
        {
            unloadMenuImages();
            unloadPreviewImages();
            loadRaceImages();
        }
        resetRace();
        loadTrack();
        initOpponents();
        stateTimer = 0;
        gameState = countdownState;
    }

    /**
     * Each visit starts on the newest unlocked track.
     */
    public void showTrackSelect()
    {
        if(previewCar == null)
        {
            unloadMenuImages();
            unloadRaceImages();
            loadPreviewImages();
        }
        stateTimer = 0;
        trackIndex = unlockedTracks;
        gameState = trackSelectState;
        if(soundOn && soundEffects != null)
        {
            soundEffects.stopSound();
            soundEffects.playBeepSound();
        }
    }

    /**
     * Called from updateRace while the finishing tick is still running; zeroing stateTimer makes
     * drawFinishBanner draw the race once under the banner.
     */
    public void showFinish()
    {
        stateTimer = 0;
        gameState = finishState;
    }

    private byte checkpointFlash = 0;
    private int lateralOffset;
    private int scrollPosition;
    private int trackOffset;
    /**
     * Sprite state 0 to 4, used as the index into carLayouts.
     */
    private byte steerState;
    /**
     * Current segment of the lap, from 0 to trackLength - 1.
     */
    private int segmentIndex;
    private int distanceAccum;
    private int speed;
    private byte selectedCar;
    private byte trackIndex;
    private byte menuIndex;
    private Random random;
    private int checkpointSegments[];
    private int lapMarkers[];
    private byte fuelGain[];
    private int nextCheckpoint;
    /**
     * Fixed at 1; used as the fuel tick step, the checkpoint flash start and a divisor in the road
     * projection.
     */
    private final int startValue;
    /**
     * Fixed at 10; divides the slope sums in drawRace.
     */
    private final int extraValue;
    private byte lapNumber;
    private int trackLength;
    private byte turnDirection;
    private int turnTimer;
    /**
     * Per-segment curvature, added to trackOffset in updateRace and to the horizontal offsets in
     * drawRace.
     */
    private byte trackHeights[];
    /**
     * Per-segment slope, added to the vertical offsets in drawRace.
     */
    private byte trackBends[];
    private final int enginePower[];
    private final int maxSpeed[];
    private final int steerStep[];
    private int opponentCount;
    private byte opponentFlags[];
    private byte opponentLanes[];
    /**
     * The segment each opponent is on; opponentTicks holds its thousandths of a segment toward the
     * next one.
     */
    private int opponentSegments[];
    private int opponentSpeeds[];
    private int opponentOffsets[];
    private int opponentTicks[];
    private byte fuelTick;
    /**
     * Seconds of fuel left, from 0 to 99; the race is lost in paint when it reaches 0.
     */
    private byte fuel;
    /**
     * Ticks since the current screen began, incremented at the end of every updateState.
     */
    private int stateTimer;
    private byte unlockedTracks;
    /**
     * Best single lap of the current race, starting from the stored best for the track.
     */
    private int bestTime;
    /**
     * Stored best lap per track, in ticks, saved with the settings.
     */
    public int bestTimes[];
    private SaveStore settingsStore;
    private final String menuLabels[];
    private final byte menuCode0;
    private final byte menuCode1;
    private final byte menuCode2;
    private final byte menuCode3;
    private final byte menuCode4;
    private final byte menuCode5;
    private int scrollY;
    /**
     * Flags from the last scrolling drawText: bit 1 allows scrolling up and bit 2 allows scrolling
     * down.
     */
    private int scrollFlags;
    private int optionRow;
    private int settingsRow;
    private int returnState;
    private final byte splashState;
    private final byte titleState;
    private final byte carSelectState;
    private final byte trackSelectState;
    private final byte countdownState;
    private final byte raceState;
    private final byte finishState;
    private final byte gameOverState;
    private final byte settingsMenuState;
    private final byte menuState;
    private final byte instructionsState;
    private final byte aboutState;
    private final byte soundOptionsState;
    private final byte bestTimesState;
    private final byte lapSummaryState;
    /**
     * Current screen code, changed by the show methods, by updateRace and by paint.
     */
    private int gameState;
    private final RoadRacerMIDlet midlet;
    private final Display display;
    private SoundEffects soundEffects;
    public boolean soundOn = true;
    public boolean vibrationOn = true;
    private FontRenderer font;
    private Image carImages[];
    private Image backgroundImages[];
    private Image grassImages[];
    private Image interfaceImage;
    private Image otherImage;
    private Image ptImage;
    private Image fontsImage;
    private Image smokeImage;
    private Image checkpointImage;
    private Image flagImage;
    private Image ptImage2;
    private Image tunnelImage;
    private Image textImage;
    private Image selectorImage;
    private Image previewCar;
    private Image boxImage;
    private Image selectImage;
    private Image markerImage;
    private Image trackImage;
    private Image flag2Image;
    private Image blankImage;
    private Image ptImage3;
    private Image logoImage;
    private Image coverImage;
    private Image cityImage;
    private Image fontsImage2;
    private int perspective = 40;
    private boolean steerLeft = false;
    private boolean steerRight = false;
    private boolean accelerate = false;
    private boolean brake = false;
    private boolean coasting = false;
    private boolean carFlip = false;
    private boolean gameStarted = false;
    private boolean finishReady = false;
    private boolean spareFlag = false;
    /**
     * Top-left screen position of the player's car sprite.
     */
    private int carX = 36;
    private int carY = 50;
    /**
     * Tick count of each of the three laps of the last race.
     */
    private int lapTimes[];
    private int raceTime = 0;
    private int lastKey = 0;
    private boolean timerFrozen = false;
    /**
     * Source rectangles (x, y, width, height) in otherImage; only the first, used for the poles,
     * is read.
     */
    private int[][] spriteRects = {
        {
            31, 1, 14, 12
        }, {
            15, 20, 26, 22
        }, {
            0, 30, 14, 12
        }
    };
    int spareCounter = 0;
    /**
     * Crop settings for the player's car sprite, one per steerState.
     */
    private final CarLayout carLayouts[] = {
        new CarLayout() {

            {
                offsetX = 34;
                width = 25;
                mirrored = false;
            }
        }, new CarLayout() {

            {
                offsetX = 30;
                width = 30;
                mirrored = true;
            }
        }, new CarLayout() {

            {
                offsetX = 30;
                width = 30;
                mirrored = true;
            }
        }, new CarLayout() {

            {
                offsetX = 0;
                width = 30;
                mirrored = false;
            }
        }, new CarLayout() {

            {
                offsetX = 0;
                width = 30;
                mirrored = false;
            }
        }
    };
    private final int[][] menuIconRects = {
        {
            0x99, 0, 17, 11
        }, {
            129, 0, 15, 9
        }, {
            130, 9, 23, 14
        }, {
            0x9a, 0x0b, 24, 12
        }
    };
    /**
     * Inner road colours per track, alternating by segment parity; skyColor fills the view behind
     * the background.
     */
    private final int[] stripeLight = {
        -5212088, -865349, -3354477
    };
    private final int[] stripeDark = {
        -2841024, -2704957, -4605038
    };
    private final int[] skyColor = {
        -67380, -5605788, -11752635
    };
    private final int greyColor;
    private final int darkBlueColor;
    private final int yellowColor;
    private final int orangeColor;
    private final int roadColor;
    private final int roadEdgeColor;
    private final int whiteColor;

}

/**
 * Describes one player-car sprite crop: offsetX shifts the sheet left, width is the clip width,
 * and mirrored flips the crop horizontally.
 */
class CarLayout
{
    int offsetX;
    int width;
    boolean mirrored;

    CarLayout()
    {
    }
}
