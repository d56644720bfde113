/*
 * A background service that runs on each scheduled wake-up and announces the time, or plays an
 * alarm, using a beep, recorded clips and vibration, all driven by values in the BEEP_PREFERENCES
 * file. execute reads the "key" extra and turns it into "boot" while the stored boot flag is 1. It
 * records the call state, loads every setting into fields and opens descriptors for the spoken
 * parts. It then runs the chime sequence for "repeat" or "test", or the alarm sequence for "alarm"
 * or "testalarm". The two play overloads share the busy, mPlayer and mCurrentVolume fields, and
 * each puts the music-stream volume back when it finishes. The window and day checks read ot, doo,
 * otv, doov and prefs, so they only give meaningful results after execute has loaded those fields.
 */
package dv.artem.beep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class WorkerService extends WakeLockService {
     /**
      * Passed to play as its bezzvuk argument; when true, playback starts even if the ringer mode
      * is not normal.
      */
     boolean bezzvuk;

     boolean onlymin;

     boolean onlyhrs;
     boolean otdo;
     boolean playeveryhbeep;
     /**
      * Start hour (0-24) of the chime window; execute fills it from PREF_OT or from the per-day
      * key, and isTime reads it together with doo.
      */
     int ot;
     int lang;
     int doo;
     /**
      * Start hour of the second window tested by isTimeV; execute reads it from PREF_OTV and pairs
      * it with doov.
      */
     int otv;
     int doov;
     boolean vibrahour;
     boolean systemvol;
     boolean vibmod;
     boolean vibmodA;
     boolean isplay;
     boolean speake;
     boolean speakeA;
     boolean speakn;
     boolean speaknA;
     boolean speak;
     boolean speakA;
     boolean speakrov2;
     boolean speakrov2A;
     boolean speakstart;
     boolean speakstarts;
     boolean speakstartsA;
     boolean speakrov;
     boolean speakrovA;
     boolean dontplay;
     boolean playh;
     boolean playhv;
     /**
      * Nonzero blocks every play call; it starts from the stored call flag, and play sets it to 1
      * when music is active and dontplay is on, so all later parts of the same run stay silent.
      */
     int busy;
     /**
      * How many times the hour sound repeats, clamped to 1..12. It becomes the twelve-hour value
      * when playh is set, and 1 when speaking is on.
      */
     int raz;
     int iRaz;
     int vraz;
     int vrazA;
     int vtime;
     /**
      * Pause in milliseconds that execute sleeps between the spoken parts.
      */
     int delay;
     /**
      * Passed to play as its delay, so it is the gap between repeats of one sound rather than
      * between parts.
      */
     int delayho;
     int interval;

     String zvuk;
     String zvukH;
     String zvukstart;
     String zvukstartA;
     int volumes;
     /**
      * Target music-stream volume index for play; the value 100 is treated specially and means the
      * stream maximum.
      */
     float volume;

     /**
      * Stream volume saved just before play changes it, and written back in play's finally block.
      */
     private int mCurrentVolume;
     private ExtResource mExtRes;
     private MediaPlayer mPlayer;
     private AudioManager mAudioManager;

     public static final String USER_PREFERENCE = "BEEP_PREFERENCES";


     public static final String PREF_DO = "PREF_DOO";
     public static final String PREF_OT = "PREF_OT";


     public static final String PREF_VIBRA = "PREF_VIBRA";

     public static final String PREF_VOLUME = "PREF_VOLUME";

     public static final String PREF_YOU_SOUND = "PREF_YOU_SOUND";

     public static final String PREF_SYSTEM = "PREF_SYSTEM";

     public static final String PREF_PATH = "PREF_PATH";

     public static final String PREF_PLAY = "PREF_PLAY";
     public static final String PREF_PLAYH = "PREF_PLAYH";
     public static final String PREF_INTERVAL = "PREF_INTERVAL";

     public static final String PREF_CALL = "PREF_CALL";
     public static final String PREF_ONLYMIN = "PREF_ONLYMIN";
     public static final String PREF_ONLYHRS = "PREF_ONLYHRS";

     public static final String PREF_RAZ = "PREF_RAZ";
     public static final String PREF_VTIME = "PREF_VTIME";

     public static final String PREF_MONDAY = "PREF_MONDAY";
     public static final String PREF_TUESDAY = "PREF_TUESDAY";
     public static final String PREF_WEDNESDAY = "PREF_WEDNESDAY";
     public static final String PREF_THURSDAY = "PREF_THURSDAY";
     public static final String PREF_FRIDAY = "PREF_FRIDAY";
     public static final String PREF_SATURDAY = "PREF_SATURDAY";
     public static final String PREF_SUNDAY = "PREF_SUNDAY";
     public static final String PREF_BEZZV = "PREF_BEZZV";

     public static final String INTENT_SERVICE_START = "dv.artem.beep.SERVICE_START";
     public static final String INTENT_SERVICE_DONE = "dv.artem.beep.SERVICE_DONE";
     boolean otdoday;
     boolean ampm;
     SharedPreferences prefs;
     TelephonyManager telManager;
     /**
      * Hour on a 12-hour clock (1..12); Calendar.HOUR gives 0 at midnight and noon, and that 0 is
      * mapped to 12.
      */
     int twelveHour;

     public WorkerService() {
         super("WorkerService");
     }

     /**
      * Looks up a public static int field by name on class c through reflection and returns its
      * value, or 0 if the field is missing or can't be read; failures are only printed.
      */
     public static int getResId(String variableName, Class<?> c) {

         int resId = 0;
         try {
             Field field = c.getField(variableName);

             try {
                 resId = field.getInt(null);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }

         return resId;
     }

     /**
      * Runs once per delivered intent. The "key" extra selects the branch: "repeat" (the default),
      * "test", "alarm" or "testalarm". Any other key, including the "boot" substitute, skips
      * playback and only broadcasts, clears the boot flag and reschedules.
      */
     @Override
     protected void execute(Intent intent) {
         // Listeners get SERVICE_START before any work and SERVICE_DONE at the end, including on
         // runs where nothing plays.
         sendBroadcast(INTENT_SERVICE_START, "");
         String param = intent.getStringExtra("key");

         if (param == null) {
             param = "repeat";
         }
         // The run after a boot plays nothing, but still arms the next one of its own key.
         String next = param;

         prefs = this.getBaseContext().getSharedPreferences(
                 USER_PREFERENCE, MODE_PRIVATE);

         // A stored boot flag of 1 forces the "boot" key, which matches none of the four playing
         // keys below; the flag is reset to 0 at the end of every run.
         int boot = prefs.getInt("boot", 0);
         if (boot == 1) {
             param = "boot";
         }

         if (param.equals("testalarm") || param.equals("test") || param.equals("repeat") || param.equals("alarm")) {
             TelephonyManager telManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
             // Writes the current call state to PREF_CALL as "1" (ringing or off hook) or "0"
             // (idle); it is read back into busy just below, so play makes no sound during a call.
             switch (telManager.getCallState()) {
                 case TelephonyManager.CALL_STATE_RINGING:
                     SharedPreferences.Editor editor1 = prefs.edit();
                     editor1.putString(PREF_CALL, "1");
                     editor1.commit();
                     break;

                 case TelephonyManager.CALL_STATE_OFFHOOK:
                     SharedPreferences.Editor editor2 = prefs.edit();
                     editor2.putString(PREF_CALL, "1");
                     editor2.commit();
                     break;

                 case TelephonyManager.CALL_STATE_IDLE:
                     SharedPreferences.Editor editor3 = prefs.edit();
                     editor3.putString(PREF_CALL, "0");
                     editor3.commit();
                     break;
             }

             zvuk = prefs.getString(PREF_PATH, "");
             zvukstart = prefs.getString("PREF_PATH_START", "");
             zvukstartA = prefs.getString("PREF_PATH_START_A", "");
             systemvol = prefs.getBoolean("PREF_SYSTEM", true);
             issound = prefs.getBoolean("PREF_YOU_SOUND", false);
             bezzvuk = prefs.getBoolean(PREF_BEZZV, false);
             vibmod = prefs.getBoolean("PREF_VIBRA", false);
             vibmodA = prefs.getBoolean("PREF_VIBRA_A", false);
             isplay = prefs.getBoolean(PREF_PLAY, true);
             playh = prefs.getBoolean("PREF_PLAYH", false);
             speak = prefs.getBoolean("PREF_SPEAK", false);
             speakA = prefs.getBoolean("PREF_SPEAK_A", true);

             vibrahour = prefs.getBoolean("PREF_VIBRAINTERVAL", false);
             speakn = prefs.getBoolean("PREF_SPEAKN", false);
             speaknA = prefs.getBoolean("PREF_SPEAKN_A", false);


             speake = prefs.getBoolean("PREF_SPEAKE", false);
             speakeA = prefs.getBoolean("PREF_SPEAKE_A", false);


             speakrov = prefs.getBoolean("PREF_SPEAKROV", false);
             speakrovA = prefs.getBoolean("PREF_SPEAKROV_A", false);



             speakrov2 = prefs.getBoolean("PREF_SPEAKROV2", false);
             speakrov2A = prefs.getBoolean("PREF_SPEAKROV2_A", false);
             speakstart = prefs.getBoolean("PREF_SPEAKSTART", true);
             speakstarts = prefs.getBoolean("PREF_SPEAKSTARTS",false);
             speakstartsA = prefs.getBoolean("PREF_SPEAKSTARTS_A", false);
             dontplay = prefs.getBoolean("PREF_DONTPLAY", false);
             playeveryhbeep = prefs.getBoolean("PREF_HOURBEEP", false);
             onlymin = prefs.getBoolean("PREF_ONLYMIN", false);
             onlyhrs = prefs.getBoolean("PREF_ONLYHRS", false);
             ampm = prefs.getBoolean("PREF_AMPM", true);
             boolean vplaysn = prefs.getBoolean("PREF_VPLAYSN", false);
             // Integer.parseInt would throw on the float-style strings listed here, so each of
             // them is mapped to "100", which play treats as maximum volume.
             String oldvolumes = prefs.getString(PREF_VOLUME, "100");
             if (oldvolumes.equals("0.3f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.2f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("1.0f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.01f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.05f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.9f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.8f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.7f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.5f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.4f") )
             {oldvolumes= String.valueOf(100);}
             if (oldvolumes.equals("0.1f") )
             {oldvolumes= String.valueOf(100);}

             volumes = Integer.parseInt(oldvolumes);

             delay = Integer.parseInt(prefs.getString("PREF_DELAY", "50"));

             delayho = Integer.parseInt(prefs.getString("PREF_DELAYHO", "50"));

             lang = Integer.parseInt(prefs.getString("PREF_LANG", "0"));

             vtime = Integer.parseInt(prefs.getString(PREF_VTIME, "200"));

             // Reads back the flag written by the call-state switch above.
             busy = Integer.parseInt(prefs.getString(PREF_CALL, "0"));

             // Clamps the count: above 12 becomes 12 and 0 becomes 1; for example, "20" gives 12
             // beeps.
             raz = Integer.parseInt(prefs.getString(PREF_RAZ, "1"));
             iRaz = 0;
             if (raz > 12) {
                 raz = 12;
             }
             if (raz == 0) {
                 raz = 1;
             }


             // Vibration counts are capped at 12 but not raised from 0; a count of 0 makes Vibra
             // loop zero times.
             vraz = Integer.parseInt(prefs.getString("PREF_VRAZ", "1"));
             vrazA = Integer.parseInt(prefs.getString("PREF_VRAZ_A", "1"));
             if (vraz > 12) {
                 vraz = 12;
             }
             if (vrazA > 12) {
                 vrazA = 12;
             }
             playhv = prefs.getBoolean("PREF_VPLAYH", false);
             // A value that fails to parse falls back to 9 (start) or 23 (end), the same values as
             // the defaults.
             try {
                 ot = Integer.parseInt(prefs.getString(PREF_OT, "9"));
             } catch (NumberFormatException nfe) {
                 ot = 9;
             }
             try {
                 doo = Integer.parseInt(prefs.getString(PREF_DO, "23"));
             } catch (NumberFormatException nfe) {
                 doo = 23;
             }

             otdo = prefs.getBoolean("PREF_OTDO", false);
             // Calendar DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the per-day keys end
             // in that number, for example PREF_OT_2 for Monday.
             int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ;
             otdoday = prefs.getBoolean("PREF_OTDO_" + day, false);

            // Per-day start/end hours override the common ones
            if (otdo)
            {
                if (otdoday) {
                    try {
                        // The common hour is the default, so a day without its own key keeps it; a
                        // per-day value that fails to parse resets to 9 or 23, not to the common
                        // hour.
                        ot = Integer.parseInt(prefs.getString(PREF_OT + "_" + String.valueOf(day), String.valueOf(ot)));

                    } catch (NumberFormatException nfe) {
                        ot = 9;
                    }
                    try {
                        doo = Integer.parseInt(prefs.getString(PREF_DO + "_" + String.valueOf(day), String.valueOf(doo)));
                    } catch (NumberFormatException nfe) {
                        doo = 23;
                    }
                }
            }

             // Hours are capped at 24, so an end of 24 makes the window run to the end of the day
             // (HOUR_OF_DAY never goes above 23).
             if (doo > 24) {
                 doo = 24;
             }
             if (ot > 24) {
                 ot = 24;
             }

             try {
                 otv = Integer.parseInt(prefs.getString("PREF_OTV", "23"));
             } catch (NumberFormatException nfe) {
                 otv = 23;
             }
             try {
                 doov = Integer.parseInt(prefs.getString("PREF_DOOV", "9"));
             } catch (NumberFormatException nfe) {
                 doov = 9;
             }

             if (doov > 24) {
                 doov = 24;
             }
             if (otv > 24) {
                 otv = 24;
             }


             // A local that shadows the interval field. Values of 60 or more become 60, and a
             // parse failure leaves 0, which turns off the repeat chime below.
             int interval = 0;
             try {
                 interval = Integer.parseInt(prefs.getString(PREF_INTERVAL, "60"));
             } catch (Exception e) {
             }
             if (interval >= 60) {
                 interval = 60;
             }

             twelveHour = Calendar.getInstance().get(Calendar.HOUR);
             if (twelveHour == 0) {
                 twelveHour = 12;
             }
             // Hour-count mode: at 15:00 Calendar.HOUR is 3, so the beep plays 3 times; at 0:xx or
             // 12:xx it plays 12 times.
             if (playh == true) {
                 raz = twelveHour;
             }
             if (playhv == true) {
                 vraz = twelveHour;
             }
             // The built-in beep is the default hour sound; when speaking is on, it is replaced by
             // the spoken hour clip.
             int resId = R.raw.beep;

             int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
             int min = Calendar.getInstance().get(Calendar.MINUTE);

             // Per-hour custom sound: the key uses the 24-hour value, because the hour is only
             // switched to twelve-hour form further down; for example, 14:00 reads PREF_PATH_14.
             if (issound == false && playeveryhbeep == true) {
                 zvukH = prefs.getString("PREF_PATH" + "_" + hour, "");
                 if (zvukH.length() > 0) {
                     zvuk = zvukH;
                 }
             }
             // Inside the otv/doov window, PREF_VOLUMEHOURV replaces the volume unless the system
             // volume is used, and vibration can be turned off with PREF_VIBRAINTERVAL.
             if (isTimeV() == true && systemvol == false) {
                 volumes = Integer.parseInt(prefs.getString("PREF_VOLUMEHOURV", "15"));
             }
             if (isTimeV() == true && vibrahour == true) {
                 vibmod = false;
             }
             volume = volumes;
             String langpak = prefs.getString("PREF_PAK", "");
             AssetFileDescriptor afd = getResources().openRawResourceFd(resId);
             AssetFileDescriptor afdn = null;
             AssetFileDescriptor afdr = null;
             AssetFileDescriptor afdz = null;
             AssetFileDescriptor afdm = null;

             // With ampm off, the hour clip is named from the twelve-hour value, so 15:00 loads
             // h_3 instead of h_15.
             if (ampm == false) {
                 hour = twelveHour;
             }
             // For alarm keys, PREF_SPEAK_A turns on speaking even if the chime's own speak
             // setting is off.
             if (speakA == true && (param.equals("testalarm") || param.equals("alarm"))) {
                 speak = true;
             }
             // In speaking mode the hour is spoken once from afd, so raz is forced to 1 and zvuk
             // is cleared to keep the custom-file branch from running.
             if (speak == true) {
                 raz = 1;
                 zvuk = "";
                 // A missing PREF_PAK package throws NameNotFoundException, which is ignored;
                 // descriptors are only swapped when mExtRes is non-null, so otherwise afd keeps
                 // the beep.
                 try {
                     mExtRes = new ExtResource(this, langpak);
                 } catch (PackageManager.NameNotFoundException e) {
                 }
                 if (mExtRes != null) {

                     // The beep descriptor opened above is closed before afd is pointed at the
                     // hour clip, so it is not left open.
                     try {afd.close();} catch (IOException e) {e.printStackTrace();}
                     // Clip names follow the pattern h_<hour> and m_<minute>, plus fixed now, rov
                     // and start clips. play skips any descriptor that is null.
                     afd = mExtRes.getAssetFileDescriptor("h" + "_" + hour);
                     afdm = mExtRes.getAssetFileDescriptor("m" + "_" + min);
                     afdn = mExtRes.getAssetFileDescriptor("now");
                     afdr = mExtRes.getAssetFileDescriptor("rov");
                     afdz = mExtRes.getAssetFileDescriptor("start");

                 }

             }

             // The periodic chime plays only inside the ot/doo window, on an enabled weekday, with
             // a nonzero interval, and only for the "repeat" key.
             if (isTime() == true && isWeek() && interval > 0 && param.equals("repeat")) {
                 // vplaysn picks when vibration happens: before the sounds when true, after them
                 // when false.
                 if (vibmod == true && vplaysn) {
                     Vibra(this, vraz);
                 }


                     // Opening clip: the custom file zvukstart is used when speakstarts is on and
                     // a path is set; otherwise the start clip from the package is played.
                     if ( (speakstart==true && speak==true)||(speakstarts==true && speak==true ))
                     {
                         if (speakstarts == true && zvukstart.length() > 0) {
                             play(zvukstart, volume, 1, bezzvuk, systemvol, delayho);
                         } else {
                             play(volume, 1, afdz, bezzvuk, systemvol, delayho);
                         }

                         try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                     }

                     //Now
                     if (speak==true && speakn==true)
                     {
                         play(volume, 1, afdn, bezzvuk, systemvol, delayho);
                         try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                     }

                     // The rov clip plays before the hour when speakrov2 is set; with speakrov on,
                     // it only plays on the full hour (minute 0).
                     if (speak==true && speakrov2==true)
                     {
                         if (speakrov == false) {
                             play(volume, 1, afdr, bezzvuk, systemvol, delayho);
                         } else {
                             if (min == 0) {
                                 play(volume, 1, afdr, bezzvuk, systemvol, delayho);
                             }
                         }

                             try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                     }


                     // Hour part: the beep or spoken hour plays raz times from afd unless onlymin
                     // is set; a configured custom file zvuk is played instead only when issound
                     // and speak are off.
                     if (issound == true || zvuk.length() <= 0 || speak == true) {
                         if (onlymin == false) {
                             play(volume, raz, afd, bezzvuk, systemvol, delayho);
                         }
                     } else {
                         play(zvuk, volume, raz, bezzvuk, systemvol, delayho);

                     }

                     //Minutes

                     if (speak == true && min > 0 && onlyhrs == false) {

                             try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}

                         play(volume, 1, afdm, bezzvuk, systemvol, delayho);

                             try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}

                     }


                     // Without speakrov2, the rov clip can come after the minutes instead, when
                     // speake is set, with the same full-hour rule.
                     if (speak==true && speakrov2!=true && speake==true) {

                             try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}

                         if (speakrov == false) {
                             play(volume, 1, afdr, bezzvuk, systemvol, delayho);

                         } else {
                             if (min == 0) {
                                 play(volume, 1, afdr, bezzvuk, systemvol, delayho);
                             }
                         }

                     }


                 if (vibmod == true && vplaysn==false) {
                     Vibra(this, vraz);
                 }
             }


             // Same sequence as the chime, but with no window, weekday or interval check, and
             // bezzvuk forced to true so it sounds whatever the ringer mode.
             if (param.equals("test")) {
                 if (vibmod == true && vplaysn) {
                     Vibra(this, vraz);
                 }

                 if ( (speakstart==true && speak==true)||(speakstarts==true && speak==true))
                 {
                     if (speakstarts == true && zvukstart.length() > 0) {
                         play(zvukstart, volume, 1, true, systemvol, delayho);
                     } else {
                         play(volume, 1, afdz, true, systemvol, delayho);
                     }

                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 //Now
                 if (speak==true && speakn==true)
                 {
                     play(volume, 1, afdn, true, systemvol, delayho);

                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 if (speak==true && speakrov2==true)
                 {
                     if (speakrov == false) {
                         play(volume, 1, afdr, true, systemvol, delayho);
                     } else {
                         if (min == 0) {
                             play(volume, 1, afdr, true, systemvol, delayho);
                         }
                     }

                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 if (issound == true || zvuk.length() <= 0 || speak == true) {
                     if (onlymin == false) {
                         play(volume, raz, afd, true, systemvol, delayho);
                     }
                 } else {
                     play(zvuk, volume, raz, true, systemvol, delayho);

                 }

                 //Minutes

                 if (speak==true && min > 0 && onlyhrs == false) {

                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}

                     play(volume, 1, afdm, true, systemvol, delayho);

                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 if (speak==true && speakrov2!=true && speake==true) {

                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}

                     if (speakrov == false) {
                         play(volume, 1, afdr, true, systemvol, delayho);

                     } else {
                         if (min == 0) {
                             play(volume, 1, afdr, true, systemvol, delayho);
                         }
                     }

                 }

                 if (vibmod == true && vplaysn==false) {
                     Vibra(this, vraz);
                 }
             }


             // Alarm settings: PREF_PLAY_ALARM gates the whole alarm block, and the stored repeat
             // count is 0-based, so a stored 2 plays the start sound 3 times.
             boolean PlayAChecked = false;
             try {
                 PlayAChecked = prefs.getBoolean("PREF_PLAY_ALARM", false);
             } catch (Exception e) {
             }





             int razA = 0;
             try {
                 razA = prefs.getInt("PREF_RAZ_ALARM", 0);
             } catch (Exception e) {
             }
             razA = razA + 1;

             // The alarm uses its own volume (default index 8). Every alarm play passes systemvol
             // false, so the stream volume is always set, and "100" means the maximum.
             volumes=Integer.parseInt(prefs.getString("PREF_VOL_A", "8"));
             volume = volumes;
             // A real alarm checks the alarm weekdays (isWeekA), while "testalarm" checks the
             // chime weekdays (isWeek); both also need PREF_PLAY_ALARM.
             if ((isWeekA() && param.equals("alarm")) && PlayAChecked || (isWeek() && param.equals("testalarm")) && PlayAChecked) {

                 if (vibmodA == true && vplaysn) {
                     Vibra(this, vrazA);
                 }

                 // The start sound is repeated razA times, with delayho between repeats, from the
                 // custom file zvukstartA when set and enabled, otherwise from the start clip.
                 if (zvukstartA.length() > 0 &&speakstartsA==true ) {
                     play(zvukstartA, volume, razA, true, false, delayho);

                 } else {
                     play(volume, razA, afdz, true, false, delayho);

                 }
                 try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 // A custom start file gets twice the usual gap before the next part.
                 if (zvukstartA.length() > 0 &&speakstartsA==true) {
                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}

                 }
                 //Now
                 if (speakA==true && speaknA==true)
                 {
                     play(volume, 1, afdn, true, false, delayho);
                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 if (speakA==true && speakrov2A==true)
                 {
                     if (speakrovA == false) {
                         play(volume, 1, afdr, true, false, delayho);

                     } else {
                         if (min == 0) {
                             play(volume, 1, afdr, true, false, delayho);
                         }
                     }
                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 // raz is 1 here, because speakA being true forced speak on above, which set raz
                 // to 1.
                 if (speakA==true)
                 {
                     play(volume, raz, afd, true, false, delayho);
                 }

                 //Minutes
                 if (speakA == true && min > 0) {
                     // Unlike the chime, the alarm speaks minutes without checking onlyhrs.
                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                     play(volume, 1, afdm, true, false, delayho);
                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                 }


                 if (speakA==true && speakrov2A!=true && speakeA==true) {
                     try {Thread.sleep(delay);} catch (InterruptedException e) {e.printStackTrace();}
                     if (speakrovA == false) {
                         play(volume, 1, afdr, true, false, delayho);

                     } else {
                         if (min == 0) {
                             play(volume, 1, afdr, true, false, delayho);
                         }
                     }
                 }

                 if (vibmodA == true&& vplaysn==false) {
                     Vibra(this, vrazA);
                 }
             }
             // Closes the descriptors that no play above closed: parts left unspoken, or all of them
             // when play returned early.
             for (AssetFileDescriptor fd : new AssetFileDescriptor[] {afd, afdn, afdr, afdz, afdm}) {
                 try {if (fd != null) fd.close();} catch (IOException e) {e.printStackTrace();}
             }
         }
         // The boot flag is cleared on every run, so only the first run after a boot stays silent.
         sendBroadcast(INTENT_SERVICE_DONE, "");
         SharedPreferences.Editor editor = prefs.edit();
         editor.putInt("boot", 0);
         editor.commit();
         // The next run is armed from next, the original key, so a boot-silenced run still
         // reschedules its own chain; "test" schedules nothing.
         if (SdkSpecificScheduler.isSDK19()) {
             ScheduleNextRun(next);
         }
     }

     /**
      * Arms the following wake-up: "repeat" passes the interval to ServiceUtils.setAlarm, without
      * the 60 cap used in execute and with 0 on a parse failure; alarm keys pass PREF_PLAY_ALARM
      * to AlarmUtils.setAlarm.
      */
     private void ScheduleNextRun(String params) {
         prefs = this.getSharedPreferences(
                 USER_PREFERENCE, MODE_PRIVATE);

         if (params.equals("repeat")) {
             int interval = 0;
             try {
                 interval = Integer.parseInt(prefs.getString(PREF_INTERVAL, "60"));
             } catch (Exception e) {

             }

             ServiceUtils.setAlarm(this.getBaseContext(), interval);

         } else if (params.equals("testalarm") || params.equals("alarm")) {
             boolean PlayChecked = false;
             try {
                 PlayChecked = prefs.getBoolean("PREF_PLAY_ALARM", false);
             } catch (Exception e) {
             }
             AlarmUtils.setAlarm(this.getBaseContext(), PlayChecked);
         }
     }

     /**
      * Vibrates raz pulses of vtime ms each. vibrate returns immediately, so sleeping vtime+150
      * before each later pulse leaves a 150 ms pause; with vtime 200, pulses start at 0, 350 and
      * 700 ms. Any exception ends the pulses.
      */
     private void Vibra(Context context, int raz) {
         Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
         for (int i = 0; i < raz; i++) {
             try {
                 if (i > 0) {
                     Thread.sleep(vtime + 150);
                 }
                 v.vibrate(vtime);
             } catch (Exception e) {
                 e.printStackTrace();
                 return;
             }
         }
     }

     /**
      * When true, the built-in beep or spoken hour is used even if a custom sound path is
      * configured.
      */
     boolean issound;
     /**
      * Plays the audio file at fileName razs times, waiting delay ms between repeats, then
      * restores the music-stream volume. It does nothing while busy is nonzero, and any error is
      * printed and still ends in cleanup.
      */
     private void play(String fileName, float volume, final int razs, boolean bezzvuk, boolean systemvol, int delay) {
         mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
         // Setting the busy field here also silences every later play call in the same execute
         // run.
         if (mAudioManager.isMusicActive() && dontplay == true) {
             busy = 1;
         }
         if (busy == 0) {
             mPlayer = new MediaPlayer();
             // The volume is saved before any change, so the finally block can put it back even if
             // playback fails.
             mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
             int currentMode = mAudioManager.getRingerMode();
             mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
             try {

                 mPlayer.setDataSource(fileName);

                 mPlayer.prepare();
                 // The volume is only changed when music is not already playing; otherwise the
                 // sound plays at the current level.
                 if (!systemvol && !mAudioManager.isMusicActive() && volume == 100.0f) {
                     volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                 }
                 if (!systemvol && !mAudioManager.isMusicActive())
                 {
                     mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int) volume, 0);
                 }
                 for (int i = 0; i < razs; i++) {
                     if (i > 0) {
                         Thread.sleep(delay);
                         if (mPlayer.isPlaying() == true) {
                             mPlayer.stop();
                         }

                     }
                     // && binds tighter than ||, so playback needs isplay and either a normal
                     // ringer mode or bezzvuk set.
                     if (isplay && currentMode == AudioManager.RINGER_MODE_NORMAL || isplay && bezzvuk) {
                         mPlayer.start();
                     }
                     // Polls every 100 ms for up to 100 times, so each repeat waits at most about
                     // 10 seconds before moving on.
                     for (int iI = 0; iI < 100; iI++) {
                         if (mPlayer.isPlaying()) {
                             Thread.sleep(100);
                         } else {
                             break;
                         }
                     }
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
                 // The player is released on every path, including exceptions, and the saved
                 // stream volume is written back.
                 mPlayer.reset();
                 mPlayer.release();
                 mPlayer = null;
                 mAudioManager.setStreamVolume(
                         AudioManager.STREAM_MUSIC,
                         mCurrentVolume,
                         0
                 );

             }
         }
     }


     /**
      * Same flow as the file overload, but it plays from an asset descriptor, uses a local player,
      * and waits up to 190 polls of 250 ms (47.5 seconds) per repeat. A null descriptor returns at
      * once.
      */
     private void play(float volume, final int razs, AssetFileDescriptor afd, boolean bezzvuk, boolean systemvol, int delay) {
         if (afd == null) {
             return;
         }

         mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
         if (mAudioManager.isMusicActive() && dontplay == true) {
             busy = 1;
         }
         if (busy == 0) {
             MediaPlayer mPlayer = new MediaPlayer();
             mPlayer.reset();
             try {
                 // Errors from setting the source or preparing are ignored; playback still
                 // continues, and any later failure is caught by the outer try.
                 mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                 mPlayer.prepare();
             } catch (IllegalArgumentException e) {
             } catch (IllegalStateException e) {
             } catch (IOException e) {
             }

             mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
             int currentMode = mAudioManager.getRingerMode();
             mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
             try {
                 if (!systemvol && !mAudioManager.isMusicActive() && volume == 100.0f) {
                     volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                 }
                 if (!systemvol && !mAudioManager.isMusicActive())
                 {
                     mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
                 }
                 for (int i = 0; i < razs; i++) {
                     if (i > 0) {
                         Thread.sleep(delay);
                         if (mPlayer.isPlaying() == true) {
                             mPlayer.stop();
                         }

                     }
                     if (isplay && currentMode == AudioManager.RINGER_MODE_NORMAL || isplay && bezzvuk) {
                         mPlayer.start();
                     }
                     for (int iI = 0; iI < 190; iI++) {
                         if (mPlayer.isPlaying()) {
                             Thread.sleep(250);
                         } else {
                             break;
                         }
                     }
                     // The descriptor is closed inside the loop, after the first repeat; the
                     // player already holds the prepared data, so later repeats still play, and
                     // the final cleanup in execute closes it again.
                     afd.close();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
                 mPlayer.reset();
                 mPlayer.release();
                 mAudioManager.setStreamVolume(
                         AudioManager.STREAM_MUSIC,
                         mCurrentVolume,
                         0
                 );

             }
         }
     }

     /**
      * Reports whether today's chime weekday is enabled; any day without a stored value counts as
      * enabled.
      */
     public boolean isWeek() {
         int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ;

         boolean isWeek = (day == 1 && prefs.getBoolean("PREF_SUNDAY", true)) ||
                 (day == 2 && prefs.getBoolean("PREF_MONDAY", true)) ||
                 (day == 3 && prefs.getBoolean("PREF_TUESDAY", true)) ||
                 (day == 4 && prefs.getBoolean("PREF_WEDNESDAY", true)) ||
                 (day == 5 && prefs.getBoolean("PREF_THURSDAY", true)) ||
                 (day == 6 && prefs.getBoolean("PREF_FRIDAY", true)) ||
                 (day == 7 && prefs.getBoolean("PREF_SATURDAY", true));
         return isWeek;
     }


    /**
     * Same check against the alarm weekday keys (the names ending in _ALARM), which also default
     * to enabled.
     */
    public boolean isWeekA() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ;

        boolean isWeek = (day == 1 && prefs.getBoolean("PREF_SUNDAY_ALARM", true)) ||
                (day == 2 && prefs.getBoolean("PREF_MONDAY_ALARM", true)) ||
                (day == 3 && prefs.getBoolean("PREF_TUESDAY_ALARM", true)) ||
                (day == 4 && prefs.getBoolean("PREF_WEDNESDAY_ALARM", true)) ||
                (day == 5 && prefs.getBoolean("PREF_THURSDAY_ALARM", true)) ||
                (day == 6 && prefs.getBoolean("PREF_FRIDAY_ALARM", true)) ||
                (day == 7 && prefs.getBoolean("PREF_SATURDAY_ALARM", true));
        return isWeek;
    }


     /**
      * Tests the current hour against the ot/doo window, with the end hour excluded. Equal bounds
      * mean all day. When start > end the window wraps past midnight; for example, 22 to 7 accepts
      * 23 and 3 but not 12.
      */
     public boolean isTime() {
         int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

         boolean isTime = false;

         if (ot == doo) {
             isTime = true;
         } else {
             if (ot < doo) {
                 if (hour >= ot && hour < doo) {
                     isTime = true;
                 }
             } else if (ot > doo) {
                 if (hour >= 0 && hour < doo) {
                     isTime = true;
                 } else if (hour >= ot) {
                     isTime = true;
                 }
             }
         }

         return isTime;
     }

     /**
      * Same window test for otv/doov, except that equal bounds mean never. With the defaults of 23
      * and 9, the window covers 23:00 through 8:59.
      */
     public boolean isTimeV() {
         int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

         boolean isTime = false;

         if (otv == doov) {
             isTime = false;
         } else {
             if (otv < doov) {
                 if (hour >= otv && hour < doov) {
                     isTime = true;
                 }
             } else if (otv > doov) {
                 if (hour >= 0 && hour < doov) {
                     isTime = true;

                 } else if (hour >= otv) {
                     isTime = true;
                 }
             }
         }

         return isTime;
     }


     /**
      * Builds an intent whose action is the given key and broadcasts it.
      */
     private void sendBroadcast(String key, String str) {
         Intent in = new Intent(key);
         sendBroadcast(in);
     }
 }
