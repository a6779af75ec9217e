/*
 * Tests bar history requests through the DBC history manager. Each test connects a fresh manager,
 * sends requests built by request(), and reads the callbacks a Recorder collected. ask() waits for
 * onComplete, so every onResponse chunk has arrived before a test reads them, and dates() flattens
 * those chunks into MMdd strings in arrival order. names() and errors() reduce the recorded calls
 * to their method names, with onError carrying its status name or numeric code. The tests cover
 * aggregation by period, chunking, bar counts, forward and max-bar options, back adjustment, the
 * option string DbcUtil builds and the error paths.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.Recorder;
import com.caltarex.jstandard.beans.history.DefaultHistoricalBarRequest;
import com.caltarex.jstandard.beans.history.HistoricalBar;
import com.caltarex.jstandard.beans.history.HistoricalBarRequest;
import com.caltarex.jstandard.beans.requestoption.DbcBackAdjustRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcKeyValuePairRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcMaxBarsRequestOption;
import com.caltarex.jstandard.beans.responseoption.DbcBackAdjustMetaDataResponseOption;
import com.caltarex.jstandard.event.HistoricalBarEvent;
import com.caltarex.jstandard.event.HistoricalBarListener;
import com.caltarex.jstandard.event.SymbolEvent;
import com.caltarex.jstandard.managers.HistoryManager;
import com.caltarex.jstandard.managers.ResourceManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Bar history (DbcHistoryManager) against the native stand-in and the sample data (MSFT daily bars 2024-01-22..2024-02-09, 10 bars a reply). */
public class DbcHistoryManagerTest {

    /**
     * Static and started at 100, so ids keep rising across every test of the class in one run; the
     * first request gets 101.
     */
    private static final java.util.concurrent.atomic.AtomicLong TURNAROUNDS = new java.util.concurrent.atomic.AtomicLong(100);

    private HistoryManager manager;
    private Recorder connection;

    @Before
    public void connect() throws Exception {
        manager = ResourceManagerFactory.getFactory("DBC").createHistoryManager();
        connection = Recorder.connect(manager);
    }

    @After
    public void disconnect() throws Exception {
        manager.disconnect();
    }

    private static HistoricalBarRequest request(String begin, String end, HistoricalBarRequest.PERIOD period) throws Exception {
        // A new format per call keeps the non-thread-safe SimpleDateFormat out of shared state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // A turnaround of its own for each request: the manager removes a finished request's
        // listener only after its onComplete, when the next request may already be registered.
        HistoricalBarRequest request = new DefaultHistoricalBarRequest(TURNAROUNDS.incrementAndGet());
        // A null date stays null, which the tests use to leave one or both ends of the range open.
        request.setBeginDate(begin == null ? null : format.parse(begin));
        request.setEndDate(end == null ? null : format.parse(end));
        request.setPeriod(period);
        return request;
    }

    private static Recorder ask(HistoryManager manager, String symbol, HistoricalBarRequest request) throws Exception {
        Recorder rec = new Recorder();
        manager.request(symbol, rec.listener(HistoricalBarListener.class), request);
        // The failure message lists every recorded call, which shows how far the request got
        // before onComplete failed to come.
        assertNotNull(rec.calls().toString(), rec.await("onComplete"));
        return rec;
    }

    private static List<String> dates(Recorder rec) {
        SimpleDateFormat format = new SimpleDateFormat("MMdd");
        List<String> out = new ArrayList<>();
        for (Object e : rec.events("onResponse"))
            for (HistoricalBar bar : ((HistoricalBarEvent) e).getHistoricalBarList()) out.add(format.format(bar.getDate()));
        return out;
    }

    @Test
    public void connectGetStatusDisconnect() throws Exception {
        // Recorder.connect has already seen onConnected, so the status is read at once without
        // waiting.
        assertEquals("DBCAPI_STATUS_CONNECTED", String.valueOf(((DbcResourceStatus) manager.getStatus()).getConnectionState()));
        manager.disconnect();
        assertNotNull(connection.await("onDisconnected"));
    }

    @Test
    public void weeklyBarsAreAggregatedFromTheDailyBarsInTheRange() throws Exception {
        // Weekly bars are dated by each week's last trading day, here the Fridays 0126, 0202 and
        // 0209, and are built only from daily bars inside the range.
        Recorder rec = ask(manager, "MSFT", request("2024-01-23", "2024-02-09", HistoricalBarRequest.PERIOD.WEEKLY));
        HistoricalBarEvent event = rec.await("onResponse");
        // Three weekly bars fit in one reply, so the first onResponse is also the last.
        assertTrue(event.isLastHistoricalBarList());
        assertEquals(Arrays.asList("0126", "0202", "0209"), dates(rec));
        HistoricalBar first = event.getHistoricalBarList().get(0);
        assertEquals("MSFT", first.getSymbol());
        assertEquals(392.89, first.getOpen(), 1e-9);
        assertEquals(395.37, first.getHigh(), 1e-9);
        assertEquals(381.76, first.getLow(), 1e-9);
        assertEquals(382.87, first.getClose(), 1e-9);
        assertEquals(9300000, first.getVolume(), 1e-9);
        assertEquals("HIST_RESPONSE_SUCCESS", rec.<SymbolEvent>await("onComplete").getStatusString());
    }

    @Test
    public void dailyBarsComeInChunksAndTheLastOneCompletes() throws Exception {
        // The 13 daily bars from 01-23 to 02-08, skipping the weekends, are more than one reply
        // holds, so they come in two chunks, in date order.
        Recorder rec = ask(manager, "MSFT", request("2024-01-23", "2024-02-08", HistoricalBarRequest.PERIOD.DAILY));
        List<HistoricalBarEvent> chunks = rec.events("onResponse");
        assertEquals(2, chunks.size());
        assertFalse(chunks.get(0).isLastHistoricalBarList());
        assertTrue(chunks.get(1).isLastHistoricalBarList());
        assertEquals(Arrays.asList("0123", "0124", "0125", "0126", "0129", "0130", "0131", "0201", "0202", "0205", "0206",
                "0207", "0208"), dates(rec));
        assertEquals(Arrays.asList("onRequested", "onResponse", "onResponse", "onComplete"), names(rec));
    }

    @Test
    public void countForwardMaxBarsAndMonthlyOptionsReachTheServer() throws Exception {
        // With no dates and a bar count of 3, the three latest bars come back: 0207, 0208 and
        // 0209.
        HistoricalBarRequest last = request(null, null, HistoricalBarRequest.PERIOD.DAILY);
        last.setBarCount(3);
        assertEquals(Arrays.asList("0207", "0208", "0209"), dates(ask(manager, "MSFT", last)));

        HistoricalBarRequest first = request("2024-01-24", null, HistoricalBarRequest.PERIOD.DAILY);
        first.setBarCount(3);
        // Forward counts the 3 bars from the begin date instead, giving 0124, 0125 and 0126.
        first.addOption(new DbcForwardRequestOption(true));
        assertEquals(Arrays.asList("0124", "0125", "0126"), dates(ask(manager, "MSFT", first)));

        HistoricalBarRequest capped = request(null, null, HistoricalBarRequest.PERIOD.MONTHLY);
        // A cap of 1 leaves one monthly bar, the latest month, dated 0209 by its last daily bar.
        capped.addOption(new DbcMaxBarsRequestOption(1));
        Recorder rec = ask(manager, "MSFT", capped);
        assertEquals(Arrays.asList("0209"), dates(rec));
        assertEquals(381.75, rec.<HistoricalBarEvent>await("onResponse").getHistoricalBarList().get(0).getHigh(), 0);
    }

    @Test
    public void theBackAdjustmentEchoedInTheReplyBecomesMetadata() throws Exception {
        HistoricalBarRequest request = request("2024-02-09", "2024-02-09", HistoricalBarRequest.PERIOD.DAILY);
        // A back adjustment of 2 goes out with the request, and the value in the reply is attached
        // to the bar as BACK_ADJUST metadata.
        request.addOption(new DbcBackAdjustRequestOption(2));
        HistoricalBar bar = ask(manager, "MSFT", request).<HistoricalBarEvent>await("onResponse").getHistoricalBarList().get(0);
        assertEquals(2L, (long) ((DbcBackAdjustMetaDataResponseOption) bar.getMetaDataResponse(
                HistoricalBar.RESPONSE_METADATA_OPTION.BACK_ADJUST)).getValue());
    }

    @Test
    public void theOptionsStringDbcUtilBuilds() {
        HistoricalBarRequest request = new DefaultHistoricalBarRequest(1L);
        request.addOption(new DbcForwardRequestOption(true)).addOption(new DbcBackAdjustRequestOption(3));
        // The count comes first, then the options in the order added, then the interval. With a
        // count of 5 and a period, every part gets a leading space. A count of 0 and a null period
        // leave NBARS and BARINTV out, and then the string has no leading space.
        assertEquals(" NBARS=5 FORWARD=T BACKADJT=3 BARINTV=Weekly",
                DbcUtil.convertToBarHistType(request.getOptions(), 5, HistoricalBarRequest.PERIOD.WEEKLY));
        assertEquals("FORWARD=T BACKADJT=3", DbcUtil.convertToBarHistType(request.getOptions(), 0, null));
        // Date's deprecated constructor takes the year minus 1900 and a zero-based month, so 124,
        // 1, 9 is 9 February 2024, which becomes yyyyMMdd 20240209.
        assertEquals(20240209, DbcUtil.convertDateToNativeLong(new java.util.Date(124, 1, 9)).intValue());
        // A null date becomes -1.
        assertEquals(-1, DbcUtil.convertDateToNativeLong(null).intValue());
    }

    @Test
    public void unknownSymbolEmptyRangeAndBadRequestEndInError() throws Exception {
        // An unknown symbol, a range without bars, a reversed range and an unknown option all
        // still end in onComplete after their onError. The last two carry -12, a code whose status
        // has no name.
        assertEquals(Arrays.asList("onRequested", "onError:HIST_RESPONSE_ERROR_UNKNOWN", "onComplete"),
                errors(ask(manager, "NOSUCH", request("2024-01-22", "2024-02-09", HistoricalBarRequest.PERIOD.DAILY))));
        assertEquals(Arrays.asList("onRequested", "onError:HIST_RESPONSE_ERROR_NO_DATA", "onComplete"),
                errors(ask(manager, "MSFT", request("2023-01-01", "2023-12-31", HistoricalBarRequest.PERIOD.DAILY))));
        assertEquals(Arrays.asList("onRequested", "onError:-12", "onComplete"),
                errors(ask(manager, "MSFT", request("2024-02-09", "2024-01-22", HistoricalBarRequest.PERIOD.DAILY))));
        HistoricalBarRequest unknownOption = request(null, null, HistoricalBarRequest.PERIOD.DAILY);
        unknownOption.addOption(new DbcKeyValuePairRequestOption("COLOUR", "BLUE"));
        assertEquals(Arrays.asList("onRequested", "onError:-12", "onComplete"), errors(ask(manager, "MSFT", unknownOption)));
    }

    @Test
    public void aRequestTheNativeCallRefusesEndsInErrorAtOnce() throws Exception {
        Recorder rec = new Recorder();
        // An empty symbol fails inside the request call: errors() is read at once and finds
        // onError after onRequested, with no onComplete.
        manager.request("", rec.listener(HistoricalBarListener.class), request(null, null, HistoricalBarRequest.PERIOD.DAILY));
        assertEquals(Arrays.asList("onRequested", "onError:-111"), errors(rec));
    }

    @Test
    public void notConnectedIsRefusedAtOnce() throws Exception {
        manager.disconnect();
        assertNotNull(connection.await("onDisconnected"));
        Recorder rec = new Recorder();
        manager.request("MSFT", rec.listener(HistoricalBarListener.class), request(null, null, HistoricalBarRequest.PERIOD.DAILY));
        // After the disconnect, the request is likewise refused within the call and no onComplete
        // follows.
        assertEquals(Arrays.asList("onRequested", "onError:DBCAPI_ERROR_NOTCONNECTED"), errors(rec));
    }

    static List<String> names(Recorder rec) {
        List<String> out = new ArrayList<>();
        for (Recorder.Call c : rec.calls()) out.add(c.method);
        return out;
    }

    /** The calls, onError with its status (the code when the status has no name). */
    static List<String> errors(Recorder rec) {
        List<String> out = new ArrayList<>();
        for (Recorder.Call c : rec.calls()) {
            SymbolEvent e = (SymbolEvent) c.event;
            // Every recorded event is cast to SymbolEvent, those of onRequested and onComplete
            // included. When the status string contains UNKNOWN_STATUS, the numeric code is
            // written instead, as in onError:-12.
            out.add(!c.method.equals("onError") ? c.method
                    : c.method + ":" + (e.getStatusString().contains("UNKNOWN_STATUS") ? String.valueOf(e.getStatusCode()) : e.getStatusString()));
        }
        return out;
    }
}
