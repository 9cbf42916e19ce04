/*
 * Holds one process-wide lookup from two-letter uppercase country codes to holiday calendar id
 * strings on Google Calendar. A static field builds the single instance when the class is
 * initialized, and the private constructor copies a fixed table of code/id pairs into a HashMap.
 * getInstance hands that same instance to every caller, who then reads the public map directly.
 * The map is already full by the time getInstance can return. A code missing from the table yields
 * null from a HashMap get rather than an error, and nothing here reloads or refreshes the data at
 * run time.
 */
package com.valletor.worldtimeplanner;

import java.util.HashMap;

/**
 * Eager singleton: the JVM runs the static field initializer below once, under its
 * class-initialization lock, so the table is built a single time. Every thread that reaches
 * getInstance sees the same fully built object. Because the constructor is private, no other code
 * can build a second copy with a different map. The class itself has no methods that change the
 * data after construction, so whatever the constructor stores is what callers read unless they
 * change the public map themselves.
 */
public class CountryCalendarIDMapData {


  /**
   * ************************************************************************************************
   * Class variables
   * *************************************************************************************************
   */
  private static CountryCalendarIDMapData countryCalendarMapData = new CountryCalendarIDMapData();
  /**
   * Keyed by the exact code strings in the table, such as "GB" or "US". Lookups are
   * case-sensitive, so "gb" finds nothing and get returns null; callers must pass uppercase codes.
   * The field is public and not final, so it is the same map object for every caller of
   * getInstance. Any put or remove made through it is seen by all other users of the instance. It
   * is assigned once, inside the constructor, before the instance is published through the static
   * field.
   */
  public HashMap<String, String> calendarIDMap;


  /**
   * Runs exactly once, from the static field initializer, and takes no arguments. Its only input
   * is the literal table, so the one failure it could meet is a malformed row. A row with fewer
   * than two strings would throw ArrayIndexOutOfBoundsException during class initialization. That
   * would surface as an ExceptionInInitializerError on first use of the class, after which the
   * class could not be used in that process.
   */
  private CountryCalendarIDMapData() {

    // Each row is a pair: index 0 is the country code used as the map key, and index 1 is the
    // calendar id returned for it. Rows appear ordered by the id string rather than by the code,
    // which is why, for example, AU comes before AT. The order has no effect on lookups because a
    // HashMap keeps no order. Ids are copied as they stand and are never parsed or checked here,
    // so changing an id takes effect just by editing its row.
    String[][] CountryCalendarIDList = {{"AD", "en.ad#holiday@group.v.calendar.google.com"},
        {"AE", "en.ae#holiday@group.v.calendar.google.com"},
        {"AF", "en.af#holiday@group.v.calendar.google.com"},
        {"AG", "en.ag#holiday@group.v.calendar.google.com"},
        {"AI", "en.ai#holiday@group.v.calendar.google.com"},
        {"AL", "en.al#holiday@group.v.calendar.google.com"},
        {"AM", "en.am#holiday@group.v.calendar.google.com"},
        {"AO", "en.ao#holiday@group.v.calendar.google.com"},
        {"AR", "en.ar#holiday@group.v.calendar.google.com"},
        {"AS", "en.as#holiday@group.v.calendar.google.com"},
        {"AU", "en.australian#holiday@group.v.calendar.google.com"},
        {"AT", "en.austrian#holiday@group.v.calendar.google.com"},
        {"AW", "en.aw#holiday@group.v.calendar.google.com"},
        {"AZ", "en.az#holiday@group.v.calendar.google.com"},
        {"BA", "en.ba#holiday@group.v.calendar.google.com"},
        {"BB", "en.bb#holiday@group.v.calendar.google.com"},
        {"BD", "en.bd#holiday@group.v.calendar.google.com"},
        {"BE", "en.be#holiday@group.v.calendar.google.com"},
        {"BF", "en.bf#holiday@group.v.calendar.google.com"},
        {"BH", "en.bh#holiday@group.v.calendar.google.com"},
        {"BI", "en.bi#holiday@group.v.calendar.google.com"},
        {"BJ", "en.bj#holiday@group.v.calendar.google.com"},
        {"BL", "en.bl#holiday@group.v.calendar.google.com"},
        {"BM", "en.bm#holiday@group.v.calendar.google.com"},
        {"BN", "en.bn#holiday@group.v.calendar.google.com"},
        {"BO", "en.bo#holiday@group.v.calendar.google.com"},
        {"BR", "en.brazilian#holiday@group.v.calendar.google.com"},
        {"BS", "en.bs#holiday@group.v.calendar.google.com"},
        {"BT", "en.bt#holiday@group.v.calendar.google.com"},
        {"BG", "en.bulgarian#holiday@group.v.calendar.google.com"},
        {"BW", "en.bw#holiday@group.v.calendar.google.com"},
        {"BY", "en.by#holiday@group.v.calendar.google.com"},
        {"BZ", "en.bz#holiday@group.v.calendar.google.com"},
        {"CA", "en.canadian#holiday@group.v.calendar.google.com"},
        {"CD", "en.cd#holiday@group.v.calendar.google.com"},
        {"CF", "en.cf#holiday@group.v.calendar.google.com"},
        {"CG", "en.cg#holiday@group.v.calendar.google.com"},
        {"CH", "en.ch#holiday@group.v.calendar.google.com"},
        {"CN", "en.china#holiday@group.v.calendar.google.com"},
        {"CI", "en.ci#holiday@group.v.calendar.google.com"},
        {"CK", "en.ck#holiday@group.v.calendar.google.com"},
        {"CL", "en.cl#holiday@group.v.calendar.google.com"},
        {"CM", "en.cm#holiday@group.v.calendar.google.com"},
        {"CO", "en.co#holiday@group.v.calendar.google.com"},
        {"CR", "en.cr#holiday@group.v.calendar.google.com"},
        {"HR", "en.croatian#holiday@group.v.calendar.google.com"},
        {"CU", "en.cu#holiday@group.v.calendar.google.com"},
        {"CV", "en.cv#holiday@group.v.calendar.google.com"},
        {"CW", "en.cw#holiday@group.v.calendar.google.com"},
        {"CY", "en.cy#holiday@group.v.calendar.google.com"},
        {"CZ", "en.czech#holiday@group.v.calendar.google.com"},
        {"DK", "en.danish#holiday@group.v.calendar.google.com"},
        {"DJ", "en.dj#holiday@group.v.calendar.google.com"},
        {"DM", "en.dm#holiday@group.v.calendar.google.com"},
        {"DO", "en.do#holiday@group.v.calendar.google.com"},
        {"NL", "en.dutch#holiday@group.v.calendar.google.com"},
        {"DZ", "en.dz#holiday@group.v.calendar.google.com"},
        {"EC", "en.ec#holiday@group.v.calendar.google.com"},
        {"EE", "en.ee#holiday@group.v.calendar.google.com"},
        {"EG", "en.eg#holiday@group.v.calendar.google.com"},
        {"ER", "en.er#holiday@group.v.calendar.google.com"},
        {"ET", "en.et#holiday@group.v.calendar.google.com"},
        {"FI", "en.finnish#holiday@group.v.calendar.google.com"},
        {"FJ", "en.fj#holiday@group.v.calendar.google.com"},
        {"FK", "en.fk#holiday@group.v.calendar.google.com"},
        {"FM", "en.fm#holiday@group.v.calendar.google.com"},
        {"FO", "en.fo#holiday@group.v.calendar.google.com"},
        {"FR", "en.french#holiday@group.v.calendar.google.com"},
        {"GA", "en.ga#holiday@group.v.calendar.google.com"},
        {"GD", "en.gd#holiday@group.v.calendar.google.com"},
        {"GE", "en.ge#holiday@group.v.calendar.google.com"},
        {"DE", "en.german#holiday@group.v.calendar.google.com"},
        {"GG", "en.gg#holiday@group.v.calendar.google.com"},
        {"GH", "en.gh#holiday@group.v.calendar.google.com"},
        {"GI", "en.gi#holiday@group.v.calendar.google.com"},
        {"GL", "en.gl#holiday@group.v.calendar.google.com"},
        {"GM", "en.gm#holiday@group.v.calendar.google.com"},
        {"GN", "en.gn#holiday@group.v.calendar.google.com"},
        {"GQ", "en.gq#holiday@group.v.calendar.google.com"},
        {"GR", "en.greek#holiday@group.v.calendar.google.com"},
        {"GT", "en.gt#holiday@group.v.calendar.google.com"},
        {"GU", "en.gu#holiday@group.v.calendar.google.com"},
        {"GW", "en.gw#holiday@group.v.calendar.google.com"},
        {"GY", "en.gy#holiday@group.v.calendar.google.com"},
        {"HN", "en.hn#holiday@group.v.calendar.google.com"},
        {"HK", "en.hong_kong#holiday@group.v.calendar.google.com"},
        {"HT", "en.ht#holiday@group.v.calendar.google.com"},
        {"HU", "en.hungarian#holiday@group.v.calendar.google.com"},
        {"IN", "en.indian#holiday@group.v.calendar.google.com"},
        {"ID", "en.indonesian#holiday@group.v.calendar.google.com"},
        {"IQ", "en.iq#holiday@group.v.calendar.google.com"},
        {"IR", "en.ir#holiday@group.v.calendar.google.com"},
        {"IE", "en.irish#holiday@group.v.calendar.google.com"},
        {"IS", "en.is#holiday@group.v.calendar.google.com"},
        {"IT", "en.italian#holiday@group.v.calendar.google.com"},
        {"JP", "en.japanese#holiday@group.v.calendar.google.com"},
        {"JE", "en.je#holiday@group.v.calendar.google.com"},
        {"IL", "en.jewish#holiday@group.v.calendar.google.com"},
        {"JM", "en.jm#holiday@group.v.calendar.google.com"},
        {"JO", "en.jo#holiday@group.v.calendar.google.com"},
        {"KE", "en.ke#holiday@group.v.calendar.google.com"},
        {"KG", "en.kg#holiday@group.v.calendar.google.com"},
        {"KH", "en.kh#holiday@group.v.calendar.google.com"},
        {"KI", "en.ki#holiday@group.v.calendar.google.com"},
        {"KM", "en.km#holiday@group.v.calendar.google.com"},
        {"KN", "en.kn#holiday@group.v.calendar.google.com"},
        {"KP", "en.kp#holiday@group.v.calendar.google.com"},
        {"KW", "en.kw#holiday@group.v.calendar.google.com"},
        {"KY", "en.ky#holiday@group.v.calendar.google.com"},
        {"KZ", "en.kz#holiday@group.v.calendar.google.com"},
        {"LA", "en.la#holiday@group.v.calendar.google.com"},
        {"LV", "en.latvian#holiday@group.v.calendar.google.com"},
        {"LB", "en.lb#holiday@group.v.calendar.google.com"},
        {"LC", "en.lc#holiday@group.v.calendar.google.com"},
        {"LI", "en.li#holiday@group.v.calendar.google.com"},
        {"LT", "en.lithuanian#holiday@group.v.calendar.google.com"},
        {"LK", "en.lk#holiday@group.v.calendar.google.com"},
        {"LR", "en.lr#holiday@group.v.calendar.google.com"},
        {"LS", "en.ls#holiday@group.v.calendar.google.com"},
        {"LU", "en.lu#holiday@group.v.calendar.google.com"},
        {"LY", "en.ly#holiday@group.v.calendar.google.com"},
        {"MA", "en.ma#holiday@group.v.calendar.google.com"},
        {"MY", "en.malaysia#holiday@group.v.calendar.google.com"},
        {"MC", "en.mc#holiday@group.v.calendar.google.com"},
        {"MD", "en.md#holiday@group.v.calendar.google.com"},
        {"ME", "en.me#holiday@group.v.calendar.google.com"},
        {"MX", "en.mexican#holiday@group.v.calendar.google.com"},
        {"MF", "en.mf#holiday@group.v.calendar.google.com"},
        {"MG", "en.mg#holiday@group.v.calendar.google.com"},
        {"MH", "en.mh#holiday@group.v.calendar.google.com"},
        {"MK", "en.mk#holiday@group.v.calendar.google.com"},
        {"ML", "en.ml#holiday@group.v.calendar.google.com"},
        {"MM", "en.mm#holiday@group.v.calendar.google.com"},
        {"MN", "en.mn#holiday@group.v.calendar.google.com"},
        {"MO", "en.mo#holiday@group.v.calendar.google.com"},
        {"MP", "en.mp#holiday@group.v.calendar.google.com"},
        {"MQ", "en.mq#holiday@group.v.calendar.google.com"},
        {"MR", "en.mr#holiday@group.v.calendar.google.com"},
        {"MS", "en.ms#holiday@group.v.calendar.google.com"},
        {"MT", "en.mt#holiday@group.v.calendar.google.com"},
        {"MU", "en.mu#holiday@group.v.calendar.google.com"},
        {"MV", "en.mv#holiday@group.v.calendar.google.com"},
        {"MW", "en.mw#holiday@group.v.calendar.google.com"},
        {"MZ", "en.mz#holiday@group.v.calendar.google.com"},
        {"NA", "en.na#holiday@group.v.calendar.google.com"},
        {"NC", "en.nc#holiday@group.v.calendar.google.com"},
        {"NE", "en.ne#holiday@group.v.calendar.google.com"},
        {"NZ", "en.new_zealand#holiday@group.v.calendar.google.com"},
        {"NG", "en.ng#holiday@group.v.calendar.google.com"},
        {"NI", "en.ni#holiday@group.v.calendar.google.com"},
        {"NO", "en.norwegian#holiday@group.v.calendar.google.com"},
        {"NP", "en.np#holiday@group.v.calendar.google.com"},
        {"NR", "en.nr#holiday@group.v.calendar.google.com"},
        {"OM", "en.om#holiday@group.v.calendar.google.com"},
        {"PA", "en.pa#holiday@group.v.calendar.google.com"},
        {"PE", "en.pe#holiday@group.v.calendar.google.com"},
        {"PF", "en.pf#holiday@group.v.calendar.google.com"},
        {"PG", "en.pg#holiday@group.v.calendar.google.com"},
        {"PH", "en.philippines#holiday@group.v.calendar.google.com"},
        {"PK", "en.pk#holiday@group.v.calendar.google.com"},
        {"PM", "en.pm#holiday@group.v.calendar.google.com"},
        {"PL", "en.polish#holiday@group.v.calendar.google.com"},
        {"PT", "en.portuguese#holiday@group.v.calendar.google.com"},
        {"PR", "en.pr#holiday@group.v.calendar.google.com"},
        {"PW", "en.pw#holiday@group.v.calendar.google.com"},
        {"PY", "en.py#holiday@group.v.calendar.google.com"},
        {"QA", "en.qa#holiday@group.v.calendar.google.com"},
        {"RE", "en.re#holiday@group.v.calendar.google.com"},
        {"RO", "en.romanian#holiday@group.v.calendar.google.com"},
        {"RS", "en.rs#holiday@group.v.calendar.google.com"},
        {"RU", "en.russian#holiday@group.v.calendar.google.com"},
        {"RW", "en.rw#holiday@group.v.calendar.google.com"},
        {"ZA", "en.sa#holiday@group.v.calendar.google.com"},
        {"SA", "en.saudiarabian#holiday@group.v.calendar.google.com"},
        {"SB", "en.sb#holiday@group.v.calendar.google.com"},
        {"SC", "en.sc#holiday@group.v.calendar.google.com"},
        {"SD", "en.sd#holiday@group.v.calendar.google.com"},
        {"SH", "en.sh#holiday@group.v.calendar.google.com"},
        {"SG", "en.singapore#holiday@group.v.calendar.google.com"},
        {"SL", "en.sl#holiday@group.v.calendar.google.com"},
        {"SK", "en.slovak#holiday@group.v.calendar.google.com"},
        {"SI", "en.slovenian#holiday@group.v.calendar.google.com"},
        {"SM", "en.sm#holiday@group.v.calendar.google.com"},
        {"SN", "en.sn#holiday@group.v.calendar.google.com"},
        {"SO", "en.so#holiday@group.v.calendar.google.com"},
        {"KR", "en.south_korea#holiday@group.v.calendar.google.com"},
        {"ES", "en.spain#holiday@group.v.calendar.google.com"},
        {"SR", "en.sr#holiday@group.v.calendar.google.com"},
        {"SS", "en.ss#holiday@group.v.calendar.google.com"},
        {"ST", "en.st#holiday@group.v.calendar.google.com"},
        {"SV", "en.sv#holiday@group.v.calendar.google.com"},
        {"SE", "en.swedish#holiday@group.v.calendar.google.com"},
        {"SX", "en.sx#holiday@group.v.calendar.google.com"},
        {"SY", "en.sy#holiday@group.v.calendar.google.com"},
        {"SZ", "en.sz#holiday@group.v.calendar.google.com"},
        {"TW", "en.taiwan#holiday@group.v.calendar.google.com"},
        {"TC", "en.tc#holiday@group.v.calendar.google.com"},
        {"TD", "en.td#holiday@group.v.calendar.google.com"},
        {"TG", "en.tg#holiday@group.v.calendar.google.com"},
        {"TH", "en.th#holiday@group.v.calendar.google.com"},
        {"TJ", "en.tj#holiday@group.v.calendar.google.com"},
        {"TL", "en.tl#holiday@group.v.calendar.google.com"},
        {"TM", "en.tm#holiday@group.v.calendar.google.com"},
        {"TN", "en.tn#holiday@group.v.calendar.google.com"},
        {"TO", "en.to#holiday@group.v.calendar.google.com"},
        {"TT", "en.tt#holiday@group.v.calendar.google.com"},
        {"TR", "en.turkish#holiday@group.v.calendar.google.com"},
        {"TV", "en.tv#holiday@group.v.calendar.google.com"},
        {"TZ", "en.tz#holiday@group.v.calendar.google.com"},
        {"UG", "en.ug#holiday@group.v.calendar.google.com"},
        {"GB", "en.uk#holiday@group.v.calendar.google.com"},
        {"UA", "en.ukrainian#holiday@group.v.calendar.google.com"},
        {"US", "en.usa#holiday@group.v.calendar.google.com"},
        {"UY", "en.uy#holiday@group.v.calendar.google.com"},
        {"UZ", "en.uz#holiday@group.v.calendar.google.com"},
        {"VA", "en.va#holiday@group.v.calendar.google.com"},
        {"VC", "en.vc#holiday@group.v.calendar.google.com"},
        {"VE", "en.ve#holiday@group.v.calendar.google.com"},
        {"VG", "en.vg#holiday@group.v.calendar.google.com"},
        {"VI", "en.vi#holiday@group.v.calendar.google.com"},
        {"VN", "en.vietnamese#holiday@group.v.calendar.google.com"},
        {"VU", "en.vu#holiday@group.v.calendar.google.com"},
        {"WF", "en.wf#holiday@group.v.calendar.google.com"},
        {"WS", "en.ws#holiday@group.v.calendar.google.com"},
        {"YE", "en.ye#holiday@group.v.calendar.google.com"},
        {"YT", "en.yt#holiday@group.v.calendar.google.com"},
        {"ZM", "en.zm#holiday@group.v.calendar.google.com"},
        {"ZW", "en.zw#holiday@group.v.calendar.google.com"}
    };


    // Map each country code to its holiday calendar id
    calendarIDMap = new HashMap<String, String>();
    // Walks the rows from first to last. If the same code appeared in two rows, the later row's id
    // would replace the earlier one, since HashMap.put overwrites the value for an existing key.
    // The map therefore holds one id per distinct code, and its size equals the number of distinct
    // codes rather than necessarily the number of rows. The local array is not kept after this
    // loop; only the map survives as the class's data.
    for (int i = 0; i < CountryCalendarIDList.length; i++) {
      calendarIDMap.put(CountryCalendarIDList[i][0], CountryCalendarIDList[i][1]);
    }

  }  // CountryCalendarIDMapData

  /**
   * ************************************************************************************************
   * Singleton methods
   * *************************************************************************************************
   */
  public static CountryCalendarIDMapData getInstance() {
    // Returns the one instance created by the static field, never null and never a new object.
    // Callers that keep the result and callers that call this again therefore share the same
    // calendarIDMap. No locking is needed on this path because the field is assigned during class
    // initialization and is not reassigned by any code in this class. The first call to this
    // method is what triggers class initialization if nothing else has done so yet, so the table
    // build happens then.
    return countryCalendarMapData;
  }

}
