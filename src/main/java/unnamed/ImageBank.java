/*
 * Caches screen images in a fixed table indexed by small byte ids, with each id naming one
 * resource path. The screens shown here call loadLevelImages with their set number, read images
 * with getImage, and call clearImages on leaving, which drops every cached image so the next
 * screen must load its own set. loadImage fills only empty slots, so ids shared between sets cost
 * nothing extra when already loaded. A path that fails at the jar root is retried under a folder
 * named by StringTable.locale.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageBank {
	
    /**
     * Position in this array is the id used everywhere else, and the number comments mark each
     * position, so inserting or removing an entry shifts every later id. The null slots 30, 34,
     * 48, 49, 50 and 63 are never requested by loadLevelImages, so getImage on them yields null.
     */
    private static final String[] imagePaths = {
        "/fightsignalarrow.png",     /*   0 */
        "/fighttime0.png",           /*   1 */
        "/numbers0.png",             /*   2 */
        "/fightpwrstat0.png",        /*   3 */
        "/fightpwrstat1.png",        /*   4 */
        "/fightkocpu.png",           /*   5 */
        "/fightkoplayer.png",        /*   6 */
        "/fightintro_match_back.png",/*   7 */
        "/star.png",                 /*   8 */
        "/fightintro_spar.png",      /*   9 */
        "/fightintro_match_boxing.png", /* 10 */
        "/fightintro_opp_back.png",  /*  11 */
        "/averyscore.png",           /*  12 */
        "/whuplumber.png",           /*  13 */
        "/thumprock.png",            /*  14 */
        "/benbell.png",              /*  15 */
        "/ronhook.png",              /*  16 */
        "/jabjones.png",             /*  17 */
        "/muhammadali.png",          /*  18 */
        "/fightintro_match_back1.png", /* 19 */
        "/round.png",                /*  20 */
        "/img_1.png",                /*  21 */
        "/img_2.png",                /*  22 */
        "/img_3.png",                /*  23 */
        "/img_4.png",                /*  24 */
        "/img_5.png",                /*  25 */
        "/lightmg5.png",             /*  26 */
        "/lightmg1.png",             /*  27 */
        "/lightmgnums.png",          /*  28 */
        "/lightmg2.png",             /*  29 */
        null,                        /*  30 */
        "/ready.png",                /*  31 */
        "/pause.png",                /*  32 */
        "/play.png",                 /*  33 */
        null,                        /*  34 */
        "/fightresultwinbig_2.png",  /*  35 */
        "/fightresultwinbig_1.png",  /*  36 */
        "/heavyweight.png",          /*  37 */
        "/of_the_world.png",         /*  38 */
        "/win.png",                  /*  39 */
        "/tied.png",                 /*  40 */
        "/lose.png",                 /*  41 */
        "/troomspar0.png",           /*  42 */
        "/troomchallenge3.png",      /*  43 */
        "/troomhbag0.png",           /*  44 */
        "/troomsbag0.png",           /*  45 */
        "/troomleft.png",            /*  46 */
        "/troomright.png",           /*  47 */
        null,                        /*  48 */
        null,                        /*  49 */
        null,                        /*  50 */
        "/mghits.png",               /*  51 */
        "/hbagnums.png",             /*  52 */
        "/font_ccharnums.png",       /*  53 */
        "/results.png",              /*  54 */
        "/sbagarrows.png",           /*  55 */
        "/sbagarrows2.png",          /*  56 */
        "/menuselector.png",         /*  57 */
        "/enable_sound.png",         /*  58 */
        "/exit.png",                 /*  59 */
        "/paused.png",               /*  60 */
        "/title2.png",               /*  61 */
        "/gwe_logo.png",             /*  62 */
        null,                        /*  63 */
        "/createchar1.png",          /*  64 */
        "/createchar2.png",          /*  65 */
        "/createchar3.png",          /*  66 */
        "/style_lightwt.png",        /*  67 */
        "/style_middlewt.png",       /*  68 */
        "/style_heavywt.png",        /*  69 */
        "/troomstat0.png",           /*  70 */
        "/alibubbletale.png",        /*  71 */
        "/alibubblecornertopleft.png",/*  72 */
        "/alibubblecornertopright.png",/* 73 */
        "/alibubblecornerbotleft.png",/*  74 */
        "/alibubblecornerbotright.png",/* 75 */
        "/alibubbleframeleft.png",   /*  76 */
        "/alibubbleframeright.png",  /*  77 */
        "/alibubbleframetop.png",    /*  78 */
        "/alibubbleframebot.png",    /*  79 */
        "/alividup.png",             /*  80 */
        "/alividdown.png",           /*  81 */
        "/bracket_0.png",            /*  82 */
        "/bracket_1.png",            /*  83 */
        "/bracket_2.png",            /*  84 */
        "/phone.png",                /*  85 */
        "/dyn.png",                  /*  86 */
        "/scale1.png",               /*  87 */
        "/scale2.png",               /*  88 */
        "/scale3.png",               /*  89 */
        "/control.png",              /*  90 */
        "/button.png"                /*  91 */
    };

    /**
     * Same length as imagePaths, 92 slots, so every id from 0 to 91 fits in a byte; a null slot
     * means not yet loaded or cleared.
     */
    private static final Image[] images = new Image[ImageBank.imagePaths.length];

    /**
     * Loads the image set for one screen; unlisted numbers, including 0, load nothing. ScrollLayer
     * loads set 16 and VolumeLayer loads set 17.
     */
    public static final void loadLevelImages(byte level) {
        switch (level) {
            // Set 1 loads a shared block of ids, then one intro id and one further id chosen by
            // mode, then a second block ending with 32.
            case 1:
                ImageBank.loadImage((byte) 0);
                ImageBank.loadImage((byte) 1);
                ImageBank.loadImage((byte) 2);
                ImageBank.loadImage((byte) 3);
                ImageBank.loadImage((byte) 4);
                ImageBank.loadImage((byte) 5);
                ImageBank.loadImage((byte) 6);
                ImageBank.loadImage((byte) 7);
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 11);
                ImageBank.loadImage((byte) 31);
                // Mode 1 picks from three ids by opponent % 4: 0 gives 12, 1 gives 13, and 2 and 3
                // both give 14. For example, opponent 6 gives 6 % 4 = 2, so id 14.
                if (GameData.mode == 1) {
                    ImageBank.loadImage((byte) 9);
                    switch (GameData.opponent % 4) {
                        case 0:
                            ImageBank.loadImage((byte) 12);
                            break;
                        case 1:
                            ImageBank.loadImage((byte) 13);
                            break;
                        default:
                            ImageBank.loadImage((byte) 14);
                            break;
                    }
                } else {
                    // Otherwise the choice follows level % 4 across ids 15 to 18; level 3 falls to
                    // the default and loads 18, as level 7 would.
                    ImageBank.loadImage((byte) 10);
                    switch (GameData.level % 4) {
                        case 0:
                            ImageBank.loadImage((byte) 15);
                            break;
                        case 1:
                            ImageBank.loadImage((byte) 16);
                            break;
                        case 2:
                            ImageBank.loadImage((byte) 17);
                            break;
                        default:
                            ImageBank.loadImage((byte) 18);
                            break;
                    }
                }
                ImageBank.loadImage((byte) 19);
                ImageBank.loadImage((byte) 20);
                ImageBank.loadImage((byte) 21);
                ImageBank.loadImage((byte) 22);
                ImageBank.loadImage((byte) 23);
                ImageBank.loadImage((byte) 24);
                ImageBank.loadImage((byte) 25);
                ImageBank.loadImage((byte) 26);
                ImageBank.loadImage((byte) 27);
                ImageBank.loadImage((byte) 28);
                ImageBank.loadImage((byte) 29);
                ImageBank.loadImage((byte) 32);
                return;
            // Set 2 holds the eleven ids 71 to 81, loaded in a different order from their
            // numbering.
            case 2:
                ImageBank.loadImage((byte) 81);
                ImageBank.loadImage((byte) 80);
                ImageBank.loadImage((byte) 71);
                ImageBank.loadImage((byte) 72);
                ImageBank.loadImage((byte) 73);
                ImageBank.loadImage((byte) 74);
                ImageBank.loadImage((byte) 75);
                ImageBank.loadImage((byte) 76);
                ImageBank.loadImage((byte) 77);
                ImageBank.loadImage((byte) 78);
                ImageBank.loadImage((byte) 79);
                return;
            // Set 3 is the single id 62.
            case 3:
                ImageBank.loadImage((byte) 62);
                return;
            // Sets 4 and 11 share ids 64, 65, 8, 53 and 67 to 69; set 4 adds 70, while set 11 adds
            // 46, 47 and 66.
            case 4:
                ImageBank.loadImage((byte) 64);
                ImageBank.loadImage((byte) 65);
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 53);
                ImageBank.loadImage((byte) 70);
                ImageBank.loadImage((byte) 67);
                ImageBank.loadImage((byte) 68);
                ImageBank.loadImage((byte) 69);
                return;
            // Set 5 reuses 32 from set 1; if set 1 is still loaded, that slot is not reloaded.
            case 5:
                ImageBank.loadImage((byte) 42);
                ImageBank.loadImage((byte) 43);
                ImageBank.loadImage((byte) 45);
                ImageBank.loadImage((byte) 44);
                ImageBank.loadImage((byte) 46);
                ImageBank.loadImage((byte) 47);
                ImageBank.loadImage((byte) 32);
                return;
            // Sets 6 to 9 all start with 8 and 19. Sets 7, 8 and 9 then add 57 and differ only in
            // their last id, 60, 59 and 58 respectively.
            case 6:
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 19);
                ImageBank.loadImage((byte) 51);
                ImageBank.loadImage((byte) 52);
                ImageBank.loadImage((byte) 53);
                ImageBank.loadImage((byte) 54);
                ImageBank.loadImage((byte) 55);
                ImageBank.loadImage((byte) 56);
                return;
            case 7:
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 19);
                ImageBank.loadImage((byte) 57);
                ImageBank.loadImage((byte) 60);
                return;
            case 8:
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 19);
                ImageBank.loadImage((byte) 57);
                ImageBank.loadImage((byte) 59);
                return;
            case 9:
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 19);
                ImageBank.loadImage((byte) 57);
                ImageBank.loadImage((byte) 58);
                return;
            // Set 10 loads 61 together with the three ids 82 to 84.
            case 10:
                ImageBank.loadImage((byte) 61);
                ImageBank.loadImage((byte) 82);
                ImageBank.loadImage((byte) 83);
                ImageBank.loadImage((byte) 84);
                return;
            case 11:
                ImageBank.loadImage((byte) 64);
                ImageBank.loadImage((byte) 65);
                ImageBank.loadImage((byte) 8);
                ImageBank.loadImage((byte) 53);
                ImageBank.loadImage((byte) 46);
                ImageBank.loadImage((byte) 47);
                ImageBank.loadImage((byte) 66);
                ImageBank.loadImage((byte) 67);
                ImageBank.loadImage((byte) 68);
                ImageBank.loadImage((byte) 69);
                return;
            // Set 12 loads four ids, while sets 13, 14 and 15 load a single id each, 39, 41 and
            // 40.
            case 12:
                ImageBank.loadImage((byte) 35);
                ImageBank.loadImage((byte) 37);
                ImageBank.loadImage((byte) 36);
                ImageBank.loadImage((byte) 38);
                return;
            case 13:
                ImageBank.loadImage((byte) 39);
                return;
            case 14:
                ImageBank.loadImage((byte) 41);
                return;
            case 15:
                ImageBank.loadImage((byte) 40);
                return;
            // Set 16 includes 80 and 81, which ScrollLayer draws only in its text view, plus 85,
            // 90 and 91 for its menu.
            case 16:
                ImageBank.loadImage((byte) 85);
                ImageBank.loadImage((byte) 90);
                ImageBank.loadImage((byte) 91);
                ImageBank.loadImage((byte) 80);
                ImageBank.loadImage((byte) 81);
                return;
            // Set 17 gives VolumeLayer id 86, the three ids 87 to 89 chosen by its selection, and
            // 85 and 57.
            case 17:
                ImageBank.loadImage((byte) 86);
                ImageBank.loadImage((byte) 87);
                ImageBank.loadImage((byte) 88);
                ImageBank.loadImage((byte) 89);
                ImageBank.loadImage((byte) 85);
                ImageBank.loadImage((byte) 57);
                return;
            // Set 18 shares 80 and 81 with set 16, and 32 with sets 1 and 5.
            case 18:
                ImageBank.loadImage((byte) 80);
                ImageBank.loadImage((byte) 81);
                ImageBank.loadImage((byte) 33);
                ImageBank.loadImage((byte) 32);
                return;
            default:
                return;
        }
    }

    /**
     * Nulls every slot, not only the current set, then asks the VM to collect. getImage then
     * returns null for all ids until their set is loaded again.
     */
    public static final void clearImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        System.gc();
    }

    /**
     * Does nothing for a slot that is already filled, which is what makes overlapping sets cheap.
     */
    private static final void loadImage(byte index) {
        if (images[index] == null) {
            try {
                boolean loaded = false;
                try {
                    // The first attempt uses the plain root path, for example /star.png for id 8.
                    images[index] = Image.createImage(imagePaths[index]);
                    loaded = true;
                } catch (IOException ignored) {
                    // fall through to localized fallback
                }
                // The fallback prefixes the locale folder: with a locale of de, id 8 would become
                // /de/star.png. If this also fails, the slot stays null and a later call tries
                // both paths again.
                if (!loaded) {
                    images[index] = Image.createImage(new StringBuffer().append("/").append(StringTable.locale).append(imagePaths[index]).toString());
                }
                return;
            } catch (IOException ignored) {
                return;
            }
        }
    }

    /**
     * Only reads the cache and returns null for ids not loaded since the last clearImages.
     */
    public static final Image getImage(byte index) {
        return images[index];
    }
}
