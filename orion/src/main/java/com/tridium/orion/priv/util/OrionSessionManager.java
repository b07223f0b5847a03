/*
 * Records where Orion database sessions are opened and closed while the orion.sessionManager log
 * is at trace level, and shows the results as spy pages. openSpy captures a stack per session in
 * shared static maps keyed by the session's identity hash, and snapshots every open entry whenever
 * the open count reaches a new peak. closeSpy stamps a closing stack, then moves the entry into a
 * ten-entry recently closed map and a sorted list of the longest-lived sessions. The constructor
 * registers SummaryPage, whose child pages render the open, peak, recently closed and longest
 * lists. Viewing an acknowledge or reset child page performs its removal as a side effect of
 * rendering. All state is static, so every instance feeds the same figures.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.sys.Nre;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.baja.log.Log;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.util.Array;
import javax.baja.util.TextUtil;

// This class produces and updates the 'Debug/System/Orion Session Manager' page
// To enable, and see the page, go to the 'spy' page for the platform and set the
// logger for orion.sessionManager to trace.  Then after a few minutes, go back
// to the 'Orion Session Manager' page.
//

public class OrionSessionManager
 {

    /**
     * openSpy, closeSpy and SummaryPage check this log's trace level first, so nothing is recorded
     * or counted while it is off.
     */
    static private Log LOG = Log.getLog("orion.sessionManager");

    /**
     * Open sessions keyed by getSessionId; acknowledging from the summary page removes an entry
     * here without changing count.
     */
    static private HashMap stacks = new HashMap();
    /**
     * Raised by each traced openSpy, lowered only when closeSpy finds the session still in stacks.
     */
    static private long count = 0;
    /**
     * Sessions ever opened while tracing; the summary page reports totalCount minus count as the
     * closed count.
     */
    static private long totalCount = 0;
    // The size of recently closed list of stack traces
    static private int CLOSED_MAX_ENTRIES = 10;
    // Peak count of open sessions (raised as it increases, not reset)
    static private long peakActiveCount = 0;
    // Map of all stacks at the peak time
    static private HashMap peakStacks = new HashMap();
    // Time of peak count
    static private BAbsTime peakActiveTime = BAbsTime.DEFAULT;
    // Map of recently closed stacks
    static private LinkedHashMap closedStacks =  new LinkedHashMap(CLOSED_MAX_ENTRIES) {
        // Called after each put; returning true evicts the eldest insertion, so the eleventh
        // distinct key pushes out the first. Re-putting an existing key keeps its original
        // position.
        @Override protected final boolean removeEldestEntry(Map.Entry eldest) {
            boolean result = false;

            if (size() > CLOSED_MAX_ENTRIES)
                result = true;

            return result;
        }
    };
    /**
     * Closed sessions with a non-zero open time, longest first; closeSpy trims it back to nine
     * entries whenever it reaches ten.
     */
    static private Array longestStacks = new Array();

    //---------------------------------------------------------------------------
    // getSessionId
    //---------------------------------------------------------------------------
    public static String getSessionId(DbOrionSession dbOrionSession) {
        // The identity hash keeps the key independent of how the session defines equality and
        // fixed for the object's life.
        return System.identityHashCode(dbOrionSession) + "";
    }

    //---------------------------------------------------------------------------
    // openSpy
    //---------------------------------------------------------------------------
    public void openSpy(DbOrionSession dbOrionSession)
    {
        // Sessions opened while tracing is off never enter stacks, so their later close takes the
        // not-found branch in closeSpy.
        if (!LOG.isTraceOn())
            return;

        count++;
        // At Long.MAX_VALUE the lifetime count restarts from the current open count, which makes
        // the summary's closed count read zero.
        if (Long.MAX_VALUE > totalCount)
            totalCount++;
        else
            totalCount = count;

        // Never thrown; it only captures the caller's stack at the moment of opening, for display
        // later.
        Exception ex = new Exception("OpenStackTrace");

        TimedStackTrace timedStackTrace = new TimedStackTrace(ex);

        stacks.put(getSessionId(dbOrionSession), timedStackTrace);

        // A new peak replaces the snapshot wholesale: with three open entries and a peak of two,
        // peakStacks becomes those three and the peak becomes three. The snapshot holds the same
        // TimedStackTrace objects as stacks, so later closes show through.
        if (count > peakActiveCount) {
            peakActiveTime = BAbsTime.now();
            peakActiveCount = count;
            peakStacks.clear();
            peakStacks.putAll(stacks);
        }

    }
    //---------------------------------------------------------------------------
    // closeSpy
    //---------------------------------------------------------------------------
    public void closeSpy(DbOrionSession dbOrionSession)
    {
        if (!LOG.isTraceOn())
            return;

        String sessionId = getSessionId(dbOrionSession);
        // A null result means the session was acknowledged, opened while tracing was off, or
        // already closed.
        TimedStackTrace timedStackTrace = (TimedStackTrace)stacks.remove(sessionId);

        if (null != timedStackTrace) {
            count--;
        } else {
            // an acknowledged session keeps its peak entry; else create a dead TimedStackTrace with null openTrace
            timedStackTrace = peakStacks.containsKey(sessionId) ? (TimedStackTrace)peakStacks.get(sessionId) : new TimedStackTrace(null);
        }
        Exception ex = new Exception("ClosedStackTrace");

        timedStackTrace.setClose(ex);

        // move to recently closed list of stack traces
        closedStacks.put(sessionId, timedStackTrace);

        if (null != peakStacks.get(sessionId)) {
            peakStacks.put(sessionId, timedStackTrace);
        }

        // A zero-millisecond entry, such as a fallback created just above and closed at once, is
        // kept out of the longest list.
        if (timedStackTrace.delta().getMillis() > 0) {
            longestStacks.add(timedStackTrace);

            // compareTo orders by descending open time, so after sorting index 0 is the longest.
            longestStacks = longestStacks.sort();
            // With nine held entries the add makes ten, the check matches and index nine, the
            // shortest, is removed, leaving nine.
            if (longestStacks.size() >= CLOSED_MAX_ENTRIES) {
                // Sorted from longest to shortest, so dropping the entry at the limit keeps the longest
                longestStacks.remove(CLOSED_MAX_ENTRIES-1);
            }
        }
    }
    //---------------------------------------------------------------------------
    // getPeakActiveCount
    //---------------------------------------------------------------------------
    public static long getPeakActiveCount()
    {
        // Not gated by the trace level; after a reset it reads zero until the next openSpy.
        return peakActiveCount;
    }

    public OrionSessionManager() {

        SummaryPage sp = new SummaryPage();

        // Registering the page under this name makes it reachable from the system spy pages.
        Nre.spySysManagers.add("orionSessionManager", sp);
    }
    //---------------------------------------------------------------------------
    // SummaryPage
    //---------------------------------------------------------------------------
    public static class SummaryPage extends SpyDir
    {
        public void write(SpyWriter out)
            throws Exception
        {
            BFacets milli = BFacets.make("showMilliseconds", true);

            out.startProps("Closed Stats");

            // With tracing off only the link to the log setup page is shown, even if recorded data
            // remains.
            if (!LOG.isTraceOn()) {
                out.prop("Orion Session Manager Not Active", "<a href='spy:/logSetup/trace-orion.sessionManager'>Click here to turn orion.sessionManager Log to 'trace' </a>");
                out.endProps();
                return;
            }
            // For example, seven opens with two still counted open give a closed count of five.
            out.prop("Closed Count", (totalCount - count) + "");
            out.prop("Recently Closed Stack Traces", "<a href='closed'>View</a>");
            out.prop("Longest Closed Stack Traces", "<a href='longestClosed'>View</a>");
            out.endProps();

            out.startProps("Peak Open Stats");
            out.prop("Peak Open Count", peakActiveCount + "");
            out.prop("Peak Open Time", peakActiveTime.toString(milli) + "");
            out.prop("Peak Open Stack Traces", "<a href='peakStacks'>View</a>");
            out.endProps();

            out.startProps("Currently Open Stats");
            out.prop("Open Count", count + "");

            Collection openStackValues = stacks.values();
            Set openStackKeys = stacks.keySet();

            // values() and keySet() of the same unmodified HashMap iterate in the same order, so
            // index j pairs each key with its own trace.
            Object[] openStackValuesArray= openStackValues.toArray();
            Object[] openStackKeysArray= openStackKeys.toArray();

            // Acknowledged sessions left stacks but still sit in count; for example, count 4 with
            // 3 entries shows 1.
            if (count != openStackKeysArray.length)
                out.prop("Acknowledged Open Count", (count-openStackKeysArray.length) + "");

            for (int j = openStackValuesArray.length -1; j >= 0 ; j--) {

                // Each render registers an acknowledge child named by the index; rendering it
                // removes that key from stacks.
                RemoveSpy removeSpy = new RemoveSpy(openStackKeysArray[j], j+"", stacks);

                add(j+"", removeSpy);

                out.prop("Open Session " + openStackKeysArray[j], "<a href='" + j + "'>Acknowledge</a>");

                TimedStackTrace tst = (TimedStackTrace)openStackValuesArray[j];
                out.prop("Open Time ", tst.delta());

                // Entries in stacks come only from openSpy, so openTrace holds the opening stack.
                Exception ex = tst.openTrace;

                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                // Each stack line becomes its own unnamed property row.
                String[] lines = TextUtil.split(sw.toString(), '\n');

                for (int i = 0; i < lines.length; i++) {
                    if (i == 0)
                        out.prop("", lines[i].toString());
                    else
                        out.prop("", lines[i].toString());
                }
            }
            out.endProps();

        }

        public SummaryPage()
        {
            // These child names are the targets of the summary page's View links.
            add("closed", new ClosedSpy());
            add("peakStacks", new PeakStacksSpy());
            add("longestClosed", new LongestClosedSpy());
        }


    }
    //---------------------------------------------------------------------------
    // PeakStacksSpy
    //---------------------------------------------------------------------------
    public static class PeakStacksSpy extends SpyDir
    {
        public void write(SpyWriter out)
        {
            out.startProps();

            Collection values = peakStacks.values();

            Set keys = peakStacks.keySet();

            Object obj[] = values.toArray();
            Object key [] = keys.toArray();

            BFacets milli = BFacets.make("showMilliseconds", true);

            out.prop("Peak Open Time", peakActiveTime.toString(milli) + "");

            out.prop("Peak Open Stacks Count", key.length+"");

            // Keep this here so if not reset after increasing.
            if (peakActiveCount != key.length)
                peakActiveCount = key.length;

            if (obj.length > 1)
                out.prop("", "<a href='resetStats'>Reset Stats</a>");

            for (int i = obj.length -1; i >= 0 ; i--) {

                TimedStackTrace tst = (TimedStackTrace)obj[i];

                // A null closeTrace means the session is still open, so delta runs up to now.
                if (null == tst.closeTrace) {
                    out.prop("Open Session " + key[i] , "");
                }
                else {
                    out.prop("Closed Session " + key[i] , "");
                }

                if (null == tst.closeTrace)
                    out.prop("Time Session has been Open ", tst.delta());
                else
                    out.prop("Time Session was Open ", tst.delta());

                // closeSpy only writes back sessions already in the snapshot, so every peak entry
                // came from openSpy and has an openTrace.
                Exception ex = tst.openTrace;

                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                String[] lines = TextUtil.split(sw.toString(), '\n');

                for (int j = 0; j < lines.length; j++) {
                    if (j == 0)
                        out.prop("", lines[j].toString());
                    else
                        out.prop("", lines[j].toString());
                }
            }
            out.endProps();
        }


        public String getTitle()
        {
            return "peakStacks";
        }


        public PeakStacksSpy()
        {
            // Viewing this child clears the peak snapshot and zeroes the peak count.
            add("resetStats", new RemoveAllSpy("resetStats", "Peak Stats Reset", "Return to Peak Stats", peakStacks));
        }
    }

    //---------------------------------------------------------------------------
    // LongestClosedSpy
    //---------------------------------------------------------------------------
    public static class LongestClosedSpy extends SpyDir
    {
        public void write(SpyWriter out)
        {
            out.startProps();

            out.prop("", "<a href='removeAllLongest'>Reset Longest</a>");

            // Read in index order, so the longest open time is listed first.
            Object longestStacksTrimmed[] = (Object[])longestStacks.trim();

            for (int i = 0; i < longestStacksTrimmed.length; i++) {

                // Sessions here are labelled by rank, not by session id.
                out.prop("Closed Session " + i , "");

                TimedStackTrace tst = (TimedStackTrace)longestStacksTrimmed[i];

                out.prop("Time Session was Open ", tst.delta());

                BFacets milli = BFacets.make("showMilliseconds", true);

                out.prop("Close Time", tst.closeTime.toString(milli));

                // The closing stack is shown, since fallback entries have no opening stack.
                Exception ex = tst.closeTrace;

                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                String[] lines = TextUtil.split(sw.toString(), '\n');

                for (int j = 0; j < lines.length; j++) {
                    if (j == 0)
                        out.prop("", lines[j].toString());
                    else
                        out.prop("", lines[j].toString());
                }
            }


            out.endProps();
        }


        public String getTitle()
        {
            return "longestClosed";
        }


        public LongestClosedSpy()
        {
            add("removeAllLongest", new RemoveAllLongSpy("removeAllLongest", "Longest Stack Traces Reset", "Return"));
        }
    }
    //---------------------------------------------------------------------------
    // ClosedSpy
    //---------------------------------------------------------------------------
    public static class ClosedSpy extends SpyDir
    {
        public void write(SpyWriter out)
        {
            out.startProps();

            Collection c = closedStacks.values();

            Object obj [] = c.toArray();

            Collection s = closedStacks.keySet();
            Object key [] = s.toArray();

            out.prop("Recently Closed Stack Traces Count", key.length+"");

            if (obj.length > 1)
                out.prop("", "<a href='removeAll'>Acknowledge All</a>");

            // closedStacks keeps insertion order, so reading from the last index lists the newest
            // close first.
            for (int i = obj.length -1; i >= 0 ; i--) {

                // closedStacks is passed as a HashMap since LinkedHashMap extends it; RemoveSpy
                // tells the two maps apart by that type.
                RemoveSpy removeSpy = new RemoveSpy(key[i], i+"", closedStacks);

                add(i+"", removeSpy);

                out.prop("Closed Session " + key[i] , "<a href='" + i + "'>Acknowledge</a>");

                TimedStackTrace tst = (TimedStackTrace)obj[i];

                out.prop("Time Session was Open ", tst.delta());

                BFacets milli = BFacets.make("showMilliseconds", true);

                out.prop("Close Time", tst.closeTime.toString(milli));

                // Every entry went through setClose in closeSpy, so closeTrace and closeTime are
                // set.
                Exception ex = tst.closeTrace;

                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                String[] lines = TextUtil.split(sw.toString(), '\n');

                for (int j = 0; j < lines.length; j++) {
                    if (j == 0)
                        out.prop("", lines[j].toString());
                    else
                        out.prop("", lines[j].toString());
                }
            }


            out.endProps();
        }


        public String getTitle()
        {
            return "closed";
        }


        public ClosedSpy()
        {
            add("removeAll", new RemoveAllSpy("removeAll", "All Closed Stack Traces Acknowledged", "Return to Closed Traces Summary", closedStacks));
        }
    }

    //---------------------------------------------------------------------------
    // RemoveAllSpy
    //---------------------------------------------------------------------------
    public static class RemoveAllSpy extends SpyDir
    {
        private Object key;
        private String title;
        private HashMap hashMap;
        private String  ackMsg;
        private String  navMsg;

        public void write(SpyWriter out)
        {
            // Rendering is the action: each view of this page clears the shared map.
            hashMap.clear();

            // The identity check singles out the peak snapshot; zeroing the peak lets the next
            // openSpy with any open session take a fresh snapshot.
            if (peakStacks == hashMap)
                peakActiveCount = 0;

            out.startProps();
            out.prop(ackMsg, "<a href='..'>" + navMsg + "</a>");
            out.endProps();
        }


        public String getTitle()
        {
            return title;
        }


        public RemoveAllSpy(String title, String ack, String nav, HashMap hashMap)
        {
            this.title = title;
            this.hashMap = hashMap;
            ackMsg = ack;
            navMsg = nav;
        }
    }
    //---------------------------------------------------------------------------
    // RemoveAllLongSpy
    //---------------------------------------------------------------------------
    public static class RemoveAllLongSpy extends SpyDir
    {
        private Object key;
        private String title;
        private HashMap hashMap;
        private String  ackMsg;
        private String  navMsg;

        public void write(SpyWriter out)
        {
            // Each view of this page empties the longest list.
            longestStacks.clear();

            out.startProps();
            out.prop(ackMsg, "<a href='..'>" + navMsg + "</a>");
            out.endProps();
        }


        public String getTitle()
        {
            return title;
        }


        public RemoveAllLongSpy(String title, String ack, String nav)
        {
            this.title = title;
            ackMsg = ack;
            navMsg = nav;
        }
    }
    //---------------------------------------------------------------------------
    // RemoveSpy
    //---------------------------------------------------------------------------
    public static class RemoveSpy extends SpyDir
    {
        private Object key;
        private String title;
        private HashMap hashMap;

        public void write(SpyWriter out)
        {
            // Removing from stacks leaves count unchanged, which is what the summary's
            // acknowledged open count measures.
            hashMap.remove(key);

            out.startProps();
            // closedStacks is the only LinkedHashMap handed to RemoveSpy, so this picks the return
            // link for the closed list versus the summary page.
            if (hashMap instanceof LinkedHashMap)
                out.prop("Stack Trace Acknowledged", "<a href='..'>Return to Closed Traces Summary</a>");
            else
                out.prop("Stack Trace Acknowledged", "<a href='..'>Return to Orion Session Manager</a>");
            out.endProps();
        }


        public String getTitle()
        {
            return title;
        }


        public RemoveSpy(Object key, String title, HashMap hashMap)
        {
            this.key = key;
            this.title = title;
            this.hashMap = hashMap;
        }
    }
    //---------------------------------------------------------------------------
    // TimedStackTrace
    //---------------------------------------------------------------------------
    static class TimedStackTrace implements Comparable
    {
        /**
         * Set at construction, so a fallback entry made in closeSpy starts at its close time.
         */
        BAbsTime open = BAbsTime.now();
        BAbsTime closeTime;    // null if never closed

        Exception openTrace, closeTrace;
        void setClose(Exception ex)
        {
            closeTime = BAbsTime.now();
            closeTrace = ex;
        }

        public int compareTo(Object obj)
        {
            // Compares the argument's delta against this one, reversing the natural order so
            // longer open times sort first.
            return ((TimedStackTrace)obj).delta().compareTo(delta());
        }

        /**
         * While closeTime is null, delta runs to now, so an open session's time grows on each
         * render.
         */
        BRelTime delta() { return open.delta(closeTime != null ? closeTime : BAbsTime.now()); }

        TimedStackTrace(Exception ex)
        {
            openTrace = ex;
        }
    }

}
